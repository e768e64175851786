/*
 * Exercises pieces of the operations core one at a time, without the module manager. It covers
 * HTTP posts and retries through GenericSingleLinkImpl against a LocalServer, family URL fallback,
 * the on-disk response cache, notification delivery, and the resource table with the resource
 * cache directory. Network tests go through send, which blocks until the asynchronous callback has
 * arrived via the main looper. Each server is stopped in a finally block, so a failed assertion
 * does not leave it running.
 */
package com.garbelix.operations.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garbelix.operations.database.DataBaseModule;
import com.garbelix.operations.database.IDataBase;
import com.garbelix.operations.database.dao.bean.DBResource;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.service.helper.HttpReponseCacher;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequest;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBytesBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestFileBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestMultipartBody;
import com.garbelix.operations.migrate.service.network.http.request.HTTPRequestWriteListener;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.GenericSingleLinkImpl;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The parts of the operations core that run without ModulesManager: the HTTP stack against a
 * local server, the family URLs, the response cache, the notification center and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSupportTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Posts path with a fixed x-test header and the given params, body and write listener, then
     * waits up to 10 seconds for either callback. Both callbacks write into one reference, so a
     * connection error shows up as the failing assertion's message, and only a real HTTPResponse
     * is returned.
     */
    HTTPResponse send(GenericSingleLinkImpl service, String path, Map<String, String> params,
                      com.garbelix.operations.migrate.service.network.http.request.HTTPRequestBody body,
                      HTTPRequestWriteListener listener) throws Exception {
        // Holds either the HTTPResponse or the HTTPException; an AtomicReference so the value set
        // in a callback is seen by the polling loop.
        final AtomicReference<Object> result = new AtomicReference<>();
        service.post(path, Collections.singletonMap("x-test", "1"), params, body, null, listener, null, new HTTPServiceCallback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                result.set(response);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                result.set(exception);
            }
        });
        LocalServer.waitFor(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof HTTPResponse);
        return (HTTPResponse) result.get();
    }

    @Test
    public void multipartFilePostArrivesWholeAndTheJsonAnswerIsRead() throws Exception {
        // The handler echoes the number of body bytes it received as data.n, so the client's
        // reading of the JSON answer can be checked against what the server actually got.
        LocalServer server = new LocalServer(r -> new String[]{"200", "application/json", "{\"data\":{\"n\":" + r.body.length + "}}"});
        try {
            File file = File.createTempFile("upload", ".txt");
            Files.write(file.toPath(), "file-content".getBytes(StandardCharsets.UTF_8));
            // Two parts, a byte field k and a file field f, framed by the boundary BOUNDARY. The
            // body assertion below gives the expected wire layout: each part opens with --BOUNDARY
            // and its header, then a blank line, the content and CRLF, and the body closes with
            // --BOUNDARY--.
            HTTPRequestMultipartBody body = new HTTPRequestMultipartBody.Build()
                    .boundary("BOUNDARY".getBytes(StandardCharsets.UTF_8))
                    .appendBody(new HTTPRequestBytesBody("v".getBytes(StandardCharsets.UTF_8)),
                            Collections.singletonList("Content-Disposition: form-data; name=\"k\""))
                    .appendBody(new HTTPRequestFileBody(file),
                            Collections.singletonList("Content-Disposition: form-data; name=\"f\"; filename=\"a.txt\""))
                    .build();
            // The content type is set separately from the builder and must name the same boundary;
            // it is checked verbatim on the server side.
            body.setContentType("multipart/form-data; boundary=BOUNDARY");
            final List<Long> progress = new ArrayList<>();
            // The base URL already ends in /storage and the service joins /push to it. The params
            // land in the query string even though the request has a body, as the path and query
            // assertions show.
            HTTPResponse response = send(GenericSingleLinkImpl.create(server.url() + "/storage", null), "/push",
                    Collections.singletonMap("scene", "avatar"), body, new HTTPRequestWriteListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(long sent, long total) {
                            progress.add(sent);
                        }
                    });

            LocalServer.Received r = server.received.get(0);
            assertEquals("/storage/push", r.path);
            assertEquals("scene=avatar", r.query);
            assertEquals("1", r.header("x-test"));
            assertEquals("multipart/form-data; boundary=BOUNDARY", r.header("Content-Type"));
            assertEquals("--BOUNDARY\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv\r\n"
                    + "--BOUNDARY\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nfile-content\r\n"
                    + "--BOUNDARY--\r\n", r.bodyText());
            // Exactly one progress report is expected, with the value 12, the byte length of
            // "file-content". Progress here therefore follows the file part alone, not the framing
            // or the byte field.
            assertEquals(Collections.singletonList(12L), progress);
            assertEquals(200, response.getCode());
            assertEquals(r.body.length, new org.json.JSONObject(response.getBody().getString()).getJSONObject("data").getInt("n"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anErrorStatusIsRetriedOnceAndItsBodyKept() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // The first request gets 503 busy and every later one 500 down, so the call count and the
        // returned body tell which attempt the caller ended with.
        LocalServer server = new LocalServer(r -> calls.incrementAndGet() == 1
                ? new String[]{"503", "text/plain", "busy"} : new String[]{"500", "text/plain", "down"});
        try {
            HTTPResponse response = send(GenericSingleLinkImpl.create(server.url(), null), "/x", new HashMap<>(), null, null);
            // Exactly two hits: the error status is retried once, not repeatedly, and the response
            // handed back is the second one with its body kept.
            assertEquals(2, calls.get());
            assertEquals(500, response.getCode());
            assertEquals("down", response.getBody().getString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void familyUrlsFallBackToTheErrorPlaceholdersWhenTheConfigurationIsHidden() {
        FamilyUrlManager manager = new FamilyUrlManager();
        Configuration conf = new Configuration();
        // With this family configuration text every lookup ends in the same error placeholder URL,
        // and the alias equals that placeholder's host name.
        conf.setFamilyConfTxt("<conf><data>c2VjcmV0</data></conf>");
        manager.onPreInit(app, conf);
        // onPreInit only receives the configuration; the lookups are checked after onAsyncInit has
        // run as well.
        manager.onAsyncInit();
        assertEquals("https://error.familyConf.error", manager.getGeneralUrl("ums").URL());
        assertEquals("https://error.familyConf.error", manager.getWebUrl("cs").URL());
        assertEquals(Collections.singletonList("https://error.familyConf.error"), manager.getApisUrls().URLs());
        assertEquals("familyConf.error", manager.getIdAlias());
    }

    @Test
    public void responseCacheGivesBackTheEtagOnlyWhileTheBodyIsUnchanged() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        // The cache gets its own temporary directory, so the single file listed later is the one
        // written for GET /app/config.
        HttpReponseCacher cacher = new HttpReponseCacher(dir.getPath());
        cacher.cacheHttpResponse("GET /app/config", "W/\"1\"", "{\"a\":1}", "application/json");
        assertEquals("W/\"1\"", cacher.readETagFromCache("GET /app/config"));
        assertEquals("{\"a\":1}", cacher.readResponseFromCache("GET /app/config"));
        // A key that was never cached yields an empty string, not null.
        assertEquals("", cacher.readETagFromCache("GET /other"));

        File cached = dir.listFiles()[0];
        String text = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        // The body is stored as an escaped string inside the cache file, hence the backslashed
        // quotes. Changing a:1 to a:2 on disk edits the stored body while leaving the key and ETag
        // untouched.
        Files.write(cached.toPath(), text.replace("{\\\"a\\\":1}", "{\\\"a\\\":2}").getBytes(StandardCharsets.UTF_8));
        // Once the stored body is edited, the ETag is no longer returned for the same key.
        assertEquals("", cacher.readETagFromCache("GET /app/config"));
    }

    @Test
    public void notificationsReachTheObserversOfTheirNameUntilRemoved() {
        NotificationCenter center = new NotificationCenter();
        final List<Object> seen = new ArrayList<>();
        // The observer records only each notification's object, so seen holds payloads such as 1,
        // not Notification instances.
        NotificationCenter.Observer observer = n -> seen.add(n.getObject());
        center.addObserver("a", observer);
        center.postNotification(new Notification("a", 1));
        center.postNotification(new Notification("b", 2));
        center.removeObserver("a", observer);
        center.postNotification(new Notification("a", 3));
        // Trace: 1 is posted under a while observed; 2 goes to b, which has no observer; 3 is
        // posted under a after removal. So only 1 is seen.
        assertEquals(Arrays.asList((Object) 1), seen);
    }

    @Test
    public void resourceTableKeepsRecordsByIdAndTheCacheStaysUnderItsCapacity() throws Exception {
        DataBaseModule module = new DataBaseModule();
        module.onPreInit(app, new Configuration());
        // Before onAsyncInit the lookup gives null; the OPS_RESOURCE table is only available after
        // the asynchronous init step.
        assertNull(module.getDataBase("OPS_RESOURCE"));
        module.onAsyncInit();
        @SuppressWarnings("unchecked")
        IDataBase<DBResource> table = module.getDataBase("OPS_RESOURCE");
        DBResource resource = new DBResource();
        // The id contains a quote character, checking that such ids still round-trip through save,
        // query and delete.
        resource.setResourceId("r'1");
        resource.setLocalPath("/a.png");
        table.save(resource);
        resource.setStatus("Pass");
        // Saving again under the same id replaces the record: the query sees the new status and
        // still the earlier local path.
        table.save(resource);
        assertEquals("Pass", table.query("r'1").getStatus());
        assertEquals("/a.png", table.query("r'1").getLocalPath());
        table.delete("r'1");
        assertNull(table.query("r'1"));

        com.garbelix.resourcestorage.ResourceCacheHelper cache =
                new com.garbelix.resourcestorage.ResourceCacheHelper(app);
        File old = new File(cache.getCacheDir(), "old");
        File recent = new File(cache.getCacheDir(), "new");
        // Two files of 700 KB each. The older one then gets a modification time near the epoch, so
        // it is clearly the older of the two.
        Files.write(old.toPath(), new byte[700 * 1024]);
        Files.write(recent.toPath(), new byte[700 * 1024]);
        old.setLastModified(1000);
        // Setting the capacity trims right away, before any cleanCache call: the file with the
        // older modification time is removed and the newer one is kept.
        cache.setCapacity(1);
        assertTrue(recent.exists());
        assertTrue(!old.exists());
        // cleanCache then removes every remaining file, leaving the directory empty.
        cache.cleanCache();
        assertEquals(0, cache.getCacheDir().listFiles().length);
        assertNotNull(table);
    }
}
