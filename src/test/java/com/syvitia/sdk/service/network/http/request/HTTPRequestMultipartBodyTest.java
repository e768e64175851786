/*
 * Builds a multipart body with boundary "B" and two parts, the first of them empty. It checks the
 * exact bytes against a hand-written expected string and checks that length() matches.
 */
package com.syvitia.sdk.service.network.http.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The core SDK's multipart form body, as its builder puts it together.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPRequestMultipartBodyTest {

    @Test
    public void anEmptyFieldIsSentEmptyBesideTheOthers() {
        // Each part is written as a boundary line, its header lines, a blank line, the content and
        // a CRLF. The body closes with "--B--".
        HTTPRequestMultipartBody body = new HTTPRequestMultipartBody.Build()
                .boundary("B".getBytes(StandardCharsets.UTF_8))
                .appendBody(new HTTPRequestStringBody(""), Collections.singletonList("Content-Disposition: form-data; name=\"note\""))
                .appendBody(new HTTPRequestStringBody("7"), Collections.singletonList("Content-Disposition: form-data; name=\"id\""))
                .build();

        // The empty note part produces three CRLFs in a row: one ending the header, one for the
        // blank line, and one after the empty content.
        String expected = "--B\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\n\r\n"
                + "--B\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n7\r\n--B--\r\n";
        assertEquals(expected, new String(body.getBytes(), StandardCharsets.UTF_8));
        // The text is all ASCII, so the string length equals the byte count.
        assertEquals(expected.length(), body.length());
    }
}
