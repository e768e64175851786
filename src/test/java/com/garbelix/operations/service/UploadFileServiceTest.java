/*
 * Runs the panels' upload code against a LocalServer. UploadFileService sends a video in parts,
 * one multipart request per part carrying the upload token, and HTTPRequest posts an image as a
 * multipart form. Both calls are checked right after they return, with no waiting, so each is
 * expected to finish its HTTP work on the calling thread. The Listener collects the outcome, and
 * tearDown stops the server that each test created.
 */
package com.garbelix.operations.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.garbelix.operations.migrate.LocalServer;
import com.garbelix.operations.service.net.HTTPRequest;
import com.garbelix.operations.service.net.HTTPResponseForFileUploadListener;
import com.garbelix.operations.service.net.MultipartFormDataFile;
import com.garbelix.operations.service.upload.bean.FileBean;
import com.garbelix.operations.service.upload.bean.UploadFileInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The uploads of the panels against a local server: the video's parts after its upload token,
 * and an image as a multipart form.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileServiceTest {
    LocalServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    static FileBean bean(File file, String type) {
        return new FileBean("LiveChat", "item-1", "file://" + file.getAbsolutePath(), 7, file.getAbsolutePath(), 2, 90, 5 * 1024, "ch-1", type);
    }

    /**
     * Records the outcome for the assertions: a file exception becomes a failure carrying its
     * code, and each progress value is appended.
     */
    static class Listener implements UploadFileService.UploadFileResponseListener {
        final AtomicReference<String> finished = new AtomicReference<>();
        final AtomicReference<Exception> failed = new AtomicReference<>();
        final List<Float> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onFinished(String result) {
            finished.set(result);
        }

        @Override
        public void onFailure(Exception e) {
            failed.set(e);
        }

        @Override
        public void onFileException(String code) {
            failed.set(new Exception(code));
        }

        @Override
        public void onProgress(float value) {
            progress.add(value);
        }

        /**
         * True once either a result or a failure has been recorded.
         */
        boolean done() {
            return finished.get() != null || failed.get() != null;
        }
    }

    @Test
    public void aVideoGoesUpInFiveMegabyteParts() throws Exception {
        server = new LocalServer(r -> {
            // The part whose chunk field is 1, the second one counting from 0, is answered with
            // chunks_done true; the part before it gets false.
            boolean last = r.bodyText().contains("name=\"chunk\"\r\n\r\n1\r\n");
            return new String[]{"200", "application/json", "{\"data\":{\"index\":0,\"chunks_done\":" + last + "},\"error\":{\"code\":0}}"};
        });
        File video = File.createTempFile("clip", ".mp4");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            // A 6 MB file: with 5 MB parts that makes two chunks, of 5 MB and 1 MB, and the chunks
            // field must report 2.
            f.setLength(6 * 1024 * 1024);
        }
        FileBean bean = bean(video, "video");
        Listener listener = new Listener();
        new UploadFileService(RuntimeEnvironment.getApplication()).uploadFileByParts(server.url() + "/upload", "tk-5",
                new UploadFileInfo(bean, bean.getUri(), bean.getPath(), 7, "video"), listener);
        // No wait here: uploadFileByParts must have finished and reported before it returns.
        assertTrue(listener.done());
        assertEquals(null, listener.failed.get());
        assertTrue(listener.finished.get().contains("\"chunks_done\":true"));
        assertEquals(2, server.received.size());
        String first = server.received.get(0).bodyText();
        assertTrue(first.contains("name=\"upload_token\"\r\n\r\ntk-5"));
        assertTrue(first.contains("name=\"chunks\"\r\n\r\n2"));
        // The file part is named with the bean's upload id.
        assertTrue(first.contains("name=\"upload_filename\";filename=\"" + bean.getFileUploadId() + "\""));
        // The first request holds the full 5 MB part plus the form fields, so it exceeds 5 MB; the
        // second holds the remaining 1 MB and stays under 2 MB.
        assertTrue(server.received.get(0).body.length > 5 * 1024 * 1024);
        assertTrue(server.received.get(1).body.length < 2 * 1024 * 1024);
        // The last progress report must be exactly 100.
        assertEquals(Float.valueOf(100f), listener.progress.get(listener.progress.size() - 1));
        video.delete();
    }

    @Test
    public void aRejectedPartEndsTheUploadAsFailed() throws Exception {
        // Every part is answered with error code 3201, so the very first part already fails.
        server = new LocalServer(r -> new String[]{"200", "application/json", "{\"error\":{\"code\":3201,\"message\":\"bad token\"}}"});
        File video = File.createTempFile("clip", ".mp4");
        try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
            f.setLength(6 * 1024 * 1024);
        }
        FileBean bean = bean(video, "video");
        Listener listener = new Listener();
        new UploadFileService(RuntimeEnvironment.getApplication()).uploadFileByParts(server.url() + "/upload", "tk-5",
                new UploadFileInfo(bean, bean.getUri(), bean.getPath(), 7, "video"), listener);
        assertEquals(null, listener.finished.get());
        assertEquals("Response error:3201", listener.failed.get().getMessage());
        // Only one request: the upload stops at the rejected part and never sends the second.
        assertEquals(1, server.received.size());
        video.delete();
    }

    @Test
    public void anImageGoesUpAsAJpegFormPartWithItsFields() throws Exception {
        server = new LocalServer(r -> new String[]{"200", "application/json", "{\"code\":1,\"data\":{\"url\":\"https://cdn/x.jpeg\"}}"});
        Context context = RuntimeEnvironment.getApplication();
        File image = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 64 by 64 PNG is written to disk, yet the form part is expected to be named with
            // .jpeg.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FileBean bean = bean(image, "image");
        bean.setUri(image.getAbsolutePath());
        MultipartFormDataFile part = new UploadFileService.TSHMultipartFormDataFile(bean, bean.getPath(), bean.getUri());
        Map<String, String> params = new HashMap<>();
        params.put("item_id", "item-1");
        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<Exception> failed = new AtomicReference<>();
        HTTPRequest request = new HTTPRequest();
        request.setInSampleSize(2);
        request.setQuality(90);
        // Sends a Cookie header, one text field and one file field named img0.
        request.post(context, server.url() + "/upload/addTshImg", Collections.singletonMap("Cookie", "TSH=1"), params,
                Collections.singletonMap("img0", part), 5120, new HTTPResponseForFileUploadListener() {
                    @Override
                    public void onFileException(String code) {
                        failed.set(new Exception(code));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        failed.set(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        answer.set(response);
                    }

                    @Override
                    public void onProgress(float progress) {
                    }
                });
        // No wait here either: post must have delivered its response before returning.
        assertEquals(null, failed.get());
        assertEquals("{\"code\":1,\"data\":{\"url\":\"https://cdn/x.jpeg\"}}", answer.get());
        LocalServer.Received received = server.received.get(0);
        assertEquals("TSH=1", received.header("Cookie"));
        // No space may follow the semicolon before boundary=.
        assertTrue(received.header("Content-Type").startsWith("multipart/form-data;boundary="));
        // Decoded as ISO-8859-1 so that every byte, including the binary image data, maps to one
        // character and the text fields can still be searched.
        String body = new String(received.body, StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"item_id\"\r\n\r\nitem-1\r\n"));
        assertTrue(body.contains("name=\"img0\";filename=\"" + bean.getFileUploadId() + ".jpeg\""));
        image.delete();
    }
}
