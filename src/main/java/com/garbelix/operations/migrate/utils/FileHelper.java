/*
 * Static helpers that check, read, create and write files and app assets. Failures are logged and
 * returned as false, null or "" instead of being thrown, so callers must check the return values.
 */
package com.garbelix.operations.migrate.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and asset helpers of the operations core. Text is read and written as UTF-8.
 */
public class FileHelper {

    public static final String TAG = "FileHelper";

    /**
     * Tests existence by opening the asset and closing it at once; a null context or name, or any
     * open error, gives false.
     */
    public static boolean isFileExistsInAssets(Context context, String fileName) {
        if (context == null || fileName == null) {
            return false;
        }
        try (InputStream is = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The asset's text, or "" when it can't be read.
     */
    public static String readTxtFileFromAssets(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            return new String(readAll(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Because the error is logged and "" is returned, a missing asset and an empty one
            // look the same to callers.
            Log.e(TAG, "read asset " + fileName + " error.", e);
            return "";
        }
    }

    /**
     * Creates the file and its parent folders when missing; true when the file exists afterwards.
     */
    public static boolean createFileIfNotExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            // An existing directory at this path gives false; no file is created over it.
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The result of mkdirs is ignored; if it fails, createNewFile below throws and the
            // method returns false.
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "create file " + path + " error.", e);
            return false;
        }
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True when the directory already exists, or when mkdirs creates it together with any
        // missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Replaces the file's content.
     */
    public static void writeStringToFile(String path, String content) {
        // With append set to false the file is truncated first; a missing file is created, but its
        // parent folder must already exist.
        try (OutputStream os = new FileOutputStream(path, false)) {
            os.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "write file " + path + " error.", e);
        }
    }

    /**
     * The file's text, or null when it is missing or can't be read.
     */
    public static String readStringFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream is = new FileInputStream(file)) {
            return new String(readAll(is), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "read file " + path + " error.", e);
            return null;
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; the caller owns and closes the
     * stream.
     */
    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        return os.toByteArray();
    }
}
