/*
 * Serializes a list of parts into a multipart body framed by a boundary. Build collects parts,
 * each a body plus raw header lines, and a boundary, then build() creates the body and copies the
 * collected part references into it. readBytes writes each part in list order and hands each
 * part's payload to that part body's own readBytes, with the same stream and listener.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HTTPRequestMultipartBody extends HTTPRequestBody {
    public static final byte[] COLONSPACE = {58, 32};
    public static final String CRLF = "\r\n";
    public static final String DASHDASH = "--";
    public byte[] boundary;
    public int length;
    public List<Part> parts;
    public static final String TAG = "HTTPRequestMultipartBody";

    public static class Build {
        public byte[] boundary;
        public List<Part> parts;

        public Build() {
            this.parts = new ArrayList();
        }

        /**
         * Each call adds one part at the end, so parts are written in call order; a null list
         * gives a part with no header lines, and header strings are later written exactly as
         * given, one per line.
         */
        public Build appendBody(HTTPRequestBody httpRequestBody, List<String> list) {
            HTTPRequestMultipartBody.Part part = new HTTPRequestMultipartBody.Part((PartMarker)null);
            part.body = httpRequestBody;
            if(list != null) {
                part.headers.addAll(list);
            }

            this.parts.add(part);
            return this;
        }

        public HTTPRequestMultipartBody.Build boundary(byte[] boundary) {
            this.boundary = boundary;
            return this;
        }

        public HTTPRequestMultipartBody build() {
            HTTPRequestMultipartBody multipartBody = new HTTPRequestMultipartBody(this.boundary);
            multipartBody.parts.addAll(this.parts);
            return multipartBody;
        }
    }

    public static class Part {
        public HTTPRequestBody body;
        public List<String> headers;

        public Part() {
            this.headers = new ArrayList<String>();
        }

        Part(PartMarker marker) {
            this();
        }
    }

    static final class PartMarker {
    }

    public HTTPRequestMultipartBody(byte[] boundary) {
        this.parts = new ArrayList<Part>();
        this.length = 0;
        this.boundary = boundary;
    }

    public long length() {
        return this.length;
    }

    /**
     * Example: boundary bytes "xyz" and one part with header "Content-Type: text/plain" and body
     * "hi" produce --xyz CRLF Content-Type: text/plain CRLF CRLF hi CRLF --xyz-- CRLF; with no
     * parts only the closing --xyz-- CRLF is written.
     */
    public void readBytes(OutputStream outputStream, HTTPRequestWriteListener httpRequestWriteListener) throws Exception {
        for(HTTPRequestMultipartBody.Part part : this.parts) {
            outputStream.write("--".getBytes());
            outputStream.write(this.boundary);
            outputStream.write("\r\n".getBytes());
            for(String header : part.headers) {
                outputStream.write(header.getBytes());
                outputStream.write("\r\n".getBytes());
            }

            // This empty line ends the part's header block, so it is written even when the part
            // has no headers.
            outputStream.write("\r\n".getBytes());
            part.body.readBytes(outputStream, httpRequestWriteListener);
            outputStream.write("\r\n".getBytes());
        }

        outputStream.write("--".getBytes());
        outputStream.write(this.boundary);
        outputStream.write("--".getBytes());
        outputStream.write("\r\n".getBytes());
    }
}
