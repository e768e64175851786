package com.garbelix.wrapper.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading and saving the bodies of the wrapper's HTTP answers.
 */
public class FileHelper {

    /**
     * The whole stream as UTF-8 text.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // The caller keeps ownership of the stream and closes it.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // The bytes are decoded only once, at the end, so a multi-byte character split across two
        // reads stays whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Writes the stream to the file fileName in the directory path (made when missing); null when
     * it can't be written.
     */
    public static File writeSDFromInput(String path, String fileName, InputStream inputStream) {
        File dir = new File(path);
        // mkdirs failing, for example for lack of permission, gives null before any file is made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, fileName);
        // An existing file of that name is overwritten. The output is closed here, but the input
        // is left open.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            // A half-written file is removed, so null always means no file is left behind.
            file.delete();
            return null;
        }
    }
}
