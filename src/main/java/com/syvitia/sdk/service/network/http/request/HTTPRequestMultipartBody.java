/*
 * Builds a multipart HTTP request body. The nested Build collects parts, each a child body with
 * raw header lines, plus a boundary, and build copies them into a new instance. getBytes first
 * adds up the size of every delimiter, header line, blank line and child body so it can allocate
 * one buffer of exactly that size. It then writes each part as dashes, boundary, CRLF, the header
 * lines each ended by CRLF, a blank CRLF, the body bytes and a CRLF, and closes with dashes,
 * boundary, dashes, CRLF. length caches the size of the last encoding.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>HTTPRequestMultipartBody class.</p>
 */
public class HTTPRequestMultipartBody extends HTTPRequestBody {

    private static final String TAG = "HTTPRequestMultipartBody";

    private static final byte[] COLONSPACE = new byte[]{':', ' '};
    private static final String CRLF = "\r\n";
    private static final String DASHDASH = "--";

    private byte[] boundary;
    private List<Part> parts = new ArrayList<>();

    /**
     * Byte count of the last getBytes result; zero means no encoding has run yet.
     */
    private int length = 0;

    /**
     * <p>Constructor for HTTPRequestMultipartBody.</p>
     *
     * @param boundary a {@link byte} array.
     */
    public HTTPRequestMultipartBody(byte[] boundary) {
        this.boundary = boundary;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] getBytes() {
        // The size must be exact, because the buffer is allocated once and filled completely.
        int length = 0;
        //compute body length
        for (Part part : parts) {
            // This relies on each child's length() matching the byte count its getBytes returns.
            length += part.body.length();
            for (String partHeaderLine : part.headerLines) {
                length += partHeaderLine.getBytes().length + CRLF.getBytes().length;
            }
            length += CRLF.getBytes().length;
        }
        // One opening delimiter per part: with 2 parts and a 10-byte boundary this adds
        // 2*(2+10+2)=28 bytes.
        length += (parts.size() * (DASHDASH.getBytes().length + boundary.length + CRLF.getBytes().length));
        // This counts the CRLF written after each part's body.
        length += parts.size() * CRLF.getBytes().length;

        // The closing delimiter: with a 10-byte boundary this is 2+10+2+2=16 bytes.
        length += (DASHDASH.getBytes().length + boundary.length + DASHDASH.getBytes().length + CRLF.getBytes().length);

        LogUtils.d(TAG, "total length:"+length);

        ByteBuffer byteBufferWrap = ByteBuffer.allocate(length);

        for (Part part : parts) {
            byteBufferWrap.put(DASHDASH.getBytes());

            byteBufferWrap.put(boundary);

            byteBufferWrap.put(CRLF.getBytes());

            for (String header : part.headerLines) {
                byteBufferWrap.put(header.getBytes());

                byteBufferWrap.put(CRLF.getBytes());
            }

            byteBufferWrap.put(CRLF.getBytes());

            byte[] body = part.body.getBytes();
            if (body != null) {
                byteBufferWrap.put(body);
            }

            byteBufferWrap.put(CRLF.getBytes());
        }

        byteBufferWrap.put(DASHDASH.getBytes());

        byteBufferWrap.put(boundary);

        byteBufferWrap.put(DASHDASH.getBytes());

        byteBufferWrap.put(CRLF.getBytes());

        // array() returns the whole backing array, whose length is the allocated size.
        this.length = byteBufferWrap.array().length;
        return byteBufferWrap.array();
    }

    @Override
    public long length(){
        // Even with no parts the closing delimiter is written, so after one encoding the cached
        // size is above zero.
        if(length == 0){
            getBytes();
        }
        return this.length;
    }

    private static class Part {
        List<String> headerLines = new ArrayList<>();
        HTTPRequestBody body;
    }

    /**
     * <p>Build class.</p>
     */
    public static class Build {
        byte[] boundary;
        private List<Part> parts = new ArrayList<>();

        /**
         * <p>appendBody.</p>
         *
         * @param body a {@link HTTPRequestBody} object.
         * @param headerLines a {@link List} object.
         * @return a {@link com.syvitia.sdk.service.network.http.request.HTTPRequestMultipartBody.Build} object.
         */
        public Build appendBody(HTTPRequestBody body, List<String> headerLines) {
            Part part = new Part();
            part.body = body;

            // A null header list is treated as no headers.
            if (headerLines != null) {
                part.headerLines.addAll(headerLines);
            }

            parts.add(part);
            return this;
        }

        /**
         * <p>boundary.</p>
         *
         * @param boundary a {@link byte} array.
         * @return a {@link com.syvitia.sdk.service.network.http.request.HTTPRequestMultipartBody.Build} object.
         */
        public Build boundary(byte[] boundary) {
            this.boundary = boundary;
            return this;
        }

        /**
         * <p>build.</p>
         *
         * @return a {@link HTTPRequestMultipartBody} object.
         */
        public HTTPRequestMultipartBody build() {
            HTTPRequestMultipartBody httpRequestMultipartBody = new HTTPRequestMultipartBody(this.boundary);
            // Copies the builder's part list, so parts appended to the builder afterwards do not
            // reach this body.
            httpRequestMultipartBody.parts.addAll(parts);
            return httpRequestMultipartBody;
        }
    }
}
