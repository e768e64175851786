/*
 * Runs GPCService against a LocalServer whose handler maps five fixed paths to a status, content
 * type and body, and answers 404 for any other path. Every request passes a listener lambda that
 * forwards its arguments to answered. answered checks that it runs on the main looper, then
 * appends the error code and the values to answers. next then waits through LocalServer.waitFor
 * until the list grows and returns the new entry, so the tests issue requests one at a time. setUp
 * launches the Unity activity and starts the server before each test, and tearDown stops the
 * server.
 */
package com.garbelix.wrapper.sdk.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.garbelix.operations.migrate.LocalServer;
import com.garbelix.wrapper.sdk.error.GPCWrapperException;
import com.syvitia.wrapper.WrapperTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The game's generic HTTP client against a server on this machine whose URL the test gives.
 */
@RunWith(RobolectricTestRunner.class)
public class GPCServiceTest {
    /** The 32-character trailer (a signature) that the game's CGI scripts put after their JSON. */
    private static final String TRAILER = "0123456789abcdef0123456789abcdef";

    /**
     * Its files directory holds the screenshot that is uploaded and the files that are downloaded.
     */
    private Activity activity;
    private LocalServer server;
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh client and
     * an empty answers list.
     */
    private final GPCService service = new GPCService();
    /** Each answer: the error code, then what came with it; the thread it came on is checked. */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Unity's activity: the client's user agent names the game
        activity = WrapperTestSupport.launchUnity();
        // The handler returns three strings: status code, content type and body.
        server = new LocalServer(request -> {
            switch (request.path) {
                case "/echo":
                    // Echoes the method, query, Content-Type header and body, separated by spaces.
                    // A query or header that is absent prints as "null" through string
                    // concatenation, for example "GET hero=a+b null ".
                    return new String[]{"200", "text/plain", request.method + " " + request.query + " "
                            + request.header("Content-Type") + " " + request.bodyText()};
                case "/cgi":
                    // The JSON is followed directly by the 32-character TRAILER, so the client
                    // must drop the last 32 characters before it parses.
                    return new String[]{"200", "text/plain", "{\"result\":{\"0\":{\"name\":\"knight\"}}}" + TRAILER};
                case "/cgi/short":
                    // "{}" is 2 characters, which is shorter than TRAILER.
                    return new String[]{"200", "text/plain", "{}"};
                case "/file":
                    return new String[]{"200", "application/octet-stream", "file-bytes"};
                case "/page":
                    return new String[]{"200", "text/html", "<html></html>"};
                default:
                    // Unknown paths such as /none get a 404 with an empty body.
                    return new String[]{"404", "text/plain", ""};
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void answered(GPCWrapperException e, Object... with) {
        // Compares the current thread's looper with the main looper.
        assertTrue("answers come on the main thread", Looper.myLooper() == Looper.getMainLooper());
        // The array is one longer than the values, so (e, 200, body) becomes [code, 200, body].
        Object[] answer = new Object[with.length + 1];
        answer[0] = e.getCode();
        System.arraycopy(with, 0, answer, 1, with.length);
        answers.add(answer);
    }

    private Object[] next() throws InterruptedException {
        // The size is read before waiting, so next returns the first answer added after it is
        // called; an answer that arrived earlier is already counted and is not returned.
        int count = answers.size();
        LocalServer.waitFor(() -> answers.size() > count);
        return answers.get(count);
    }

    /**
     * Takes alternating keys and values. An odd count throws on the last key, and a repeated key
     * keeps its later value.
     */
    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void requestsGoToTheGivenUrlAndAnswerOnTheMainThread() throws Exception {
        // The cast selects the GeneralRequestListener overload. GET form-encodes the space in "a
        // b" as "+" and sends no Content-Type and no body.
        service.getRequest(server.url() + "/echo", params("hero", "a b"), (GPCService.GeneralRequestListener) (e, status, body) -> answered(e, status, body));
        Object[] get = next();
        assertEquals("0", get[0]);
        assertEquals(200, get[1]);
        assertEquals("GET hero=a+b null ", get[2]);

        // POST moves the parameters into the body, so the query is null and "&" is encoded as %26.
        service.postRequest(server.url() + "/echo", params("hero", "a&b"), (e, status, body) -> answered(e, status, body));
        assertEquals("POST null application/x-www-form-urlencoded hero=a%26b", next()[2]);
        // The HeadersRequestListener overload passes headers instead of a status, and only the
        // body is recorded, so the body sits at index 1.
        service.postRequest(server.url() + "/echo", params("hero", "a&b"), 0, null, (GPCService.HeadersRequestListener) (e, headers, body) -> answered(e, body));
        assertEquals("POST null application/x-www-form-urlencoded hero=a%26b", next()[1]);

        // The JSON string is sent unchanged, with Content-Type application/json.
        service.postJSONRequest(server.url() + "/echo", "{\"level\":3}", (e, status, body) -> answered(e, status, body));
        assertEquals("POST null application/json {\"level\":3}", next()[2]);

        File screenshot = new File(activity.getFilesDir(), "shot.png");
        Files.write(screenshot.toPath(), "png-bytes".getBytes(StandardCharsets.UTF_8));
        // The file goes in a part named "file" with the given filename. Each extra parameter
        // becomes its own form-data part, and the echo returns the whole multipart body.
        service.postFileRequest(server.url() + "/echo", screenshot.getPath(), "upload.png", "file", params("usage", "avatar"),
                null, (e, status, body) -> answered(e, status, body));
        String multipart = (String) next()[2];
        assertTrue(multipart, multipart.contains("name=\"usage\"") && multipart.contains("avatar"));
        assertTrue(multipart, multipart.contains("name=\"file\"; filename=\"upload.png\"") && multipart.contains("png-bytes"));

        File dir = new File(activity.getFilesDir(), "downloads");
        // The listener receives "success" and the File written as item.bin in dir.
        service.DownloadFileRequest(server.url() + "/file", "item.bin", dir.getPath(), null, (e, body, file) -> answered(e, body, file));
        Object[] download = next();
        assertEquals("success", download[1]);
        assertEquals("file-bytes", new String(Files.readAllBytes(((File) download[2]).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cgiAnswersLoseTheirTrailerAndGiveTheResult() throws Exception {
        // the POST form keeps result["0"], the GET form the whole result
        service.CGIPostRequest(server.url() + "/cgi", params("id", "7"), (e, json, body) -> answered(e, json, body));
        Object[] post = next();
        assertEquals("0", post[0]);
        assertEquals("knight", ((JSONObject) post[1]).getString("name"));
        // The third value is the body with the trailer removed.
        assertEquals("{\"result\":{\"0\":{\"name\":\"knight\"}}}", post[2]);

        service.CGIGetRequest(server.url() + "/cgi", params("id", "7"), (e, json, body) -> answered(e, json, body));
        // The GET form returns the whole result object, so "0" is one of its keys.
        assertEquals("knight", ((JSONObject) next()[1]).getJSONObject("0").getString("name"));

        service.CGIGeneralGetRequest(server.url() + "/cgi", params(), (e, json, body) -> answered(e, json, body));
        // The general GET returns the whole parsed JSON, result included.
        assertTrue(((JSONObject) next()[1]).has("result"));
    }

    @Test
    public void failuresCarryTheSdksErrorCodes() throws Exception {
        // shorter than the trailer: bad data
        service.CGIPostRequest(server.url() + "/cgi/short", params(), (e, json, body) -> answered(e, json, body));
        Object[] shortAnswer = next();
        // A body shorter than the trailer gives code 5001 and no JSON.
        assertEquals("5001", shortAnswer[0]);
        assertNull(shortAnswer[1]);

        // not 200: the remote service failed
        service.CGIGetRequest(server.url() + "/none", params(), (e, json, body) -> answered(e, json, body));
        // The 404 from the unknown path maps to 6000.
        assertEquals("6000", next()[0]);

        // not a file: no file and no error
        service.DownloadFileRequest(server.url() + "/page", "page.bin", activity.getFilesDir().getPath(), null,
                (e, body, file) -> answered(e, body, file));
        Object[] page = next();
        // A text/html answer gives code 0 and a null file.
        assertEquals("0", page[0]);
        assertNull(page[2]);

        // nothing listens: the network failed
        String gone = server.url();
        // With the server stopped, connecting fails; tearDown then calls stop a second time.
        server.stop();
        service.getRequest(gone + "/echo", params(), (GPCService.GeneralRequestListener) (e, status, body) -> answered(e, status, body));
        Object[] network = next();
        assertEquals("4000", network[0]);
        // The status is 0 because no response arrived.
        assertEquals(0, network[1]);
    }
}
