/*
 * A request body that streams a file from disk into the given output stream in 1024-byte chunks,
 * reporting progress to an optional listener. readBytes opens and closes the file itself. The
 * output stream belongs to the caller and is left open.
 */
package com.garbelix.operations.migrate.service.network.http.request;

import com.garbelix.operations.migrate.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HTTPRequestFileBody extends HTTPRequestBody {

    public static final String TAG = "HTTPRequestFileBody";
    public int length = 0;
    public File content;

    public HTTPRequestFileBody(File content) {
        this.content = content;
    }

    public HTTPRequestFileBody(HTTPRequestFileBody body) {
        this.content = body.content;
    }

    @Override
    public long length() {
        // File.length returns 0 for a missing file rather than throwing.
        return content.length();
    }

    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener listener) throws Exception {
        long sentBytes = 0;
        long totalLength;
        InputStream is = null;
        try {
            // Listener errors are logged and swallowed so they never abort the upload. onStart
            // fires before the file is opened, so it still runs when the file is missing.
            if (listener != null) {
                try {
                    listener.onStart();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }

            totalLength = content.length();
            is = new FileInputStream(content);
            int len;
            byte[] bytes = new byte[1024];
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
                sentBytes += len;
                // Progress is cumulative: a 2500-byte file read in full chunks reports 1024, 2048
                // and 2500, each against a total of 2500. An empty file triggers only onStart.
                if (listener != null) {
                    try {
                        listener.onProgress(sentBytes, totalLength);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }
}
