/*
 * Test HTTP server bound to the loopback address on a free port. Each request is read in full into
 * a Received record and appended to received, then answered with the status, content type and body
 * that the test's Handler returns. waitFor is how tests wait for client callbacks, pumping
 * Robolectric's main looper between checks. Each test must call stop to release the server.
 */
package com.garbelix.operations.migrate;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: an HTTP server on this machine (port 0) that records each request and answers
 * through the test's handler.
 */
public class LocalServer {

    /**
     * One recorded request. query is the raw, still percent-encoded query string, and it is null
     * when the URI has none.
     */
    public static class Received {
        public String method;
        public String path;
        public String query;
        public Map<String, List<String>> headers;
        public byte[] body;

        /**
         * Lookup ignores case and returns only the first value, or null when the header is absent;
         * null keys are skipped.
         */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public interface Handler {
        /** Returns {status code, content type, body}. */
        String[] answer(Received request);
    }

    /**
     * Copy-on-write list, because the server's handler thread appends while the test thread reads.
     */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    public HttpServer server;

    public LocalServer(final Handler handler) throws Exception {
        // Port 0 lets the OS pick a free port, and url() reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so all requests reach this one handler.
        server.createContext("/", exchange -> {
            Received r = new Received();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath();
            r.query = exchange.getRequestURI().getRawQuery();
            r.headers = exchange.getRequestHeaders();
            // The whole body is read before answering, so the record is complete by the time the
            // client gets its reply.
            try (InputStream is = exchange.getRequestBody()) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                r.body = os.toByteArray();
            }
            // The request is recorded before the handler runs, so it appears in received even if
            // the handler throws.
            received.add(r);
            String[] answer = handler.answer(r);
            byte[] bytes = answer[2].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", answer[1]);
            // A length of -1 tells HttpServer there is no response body, so an empty answer string
            // sends headers only. A positive length must match the bytes written next.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Runs the main Looper until done holds (callbacks are posted to it), at most 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // The final check sits outside the loop, so a condition that becomes true on the last
        // round still passes.
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }

    public String url() {
        // Has no trailing slash; callers append paths that start with /.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of zero stops the server at once, without waiting for exchanges still in
        // progress.
        server.stop(0);
    }
}
