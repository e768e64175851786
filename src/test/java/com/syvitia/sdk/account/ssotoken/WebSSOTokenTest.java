/*
 * Tests how the game gets a web SSO token. The default compat proxy fetches one over HTTPS and
 * keeps it with the session. It answers with an error before the SDK has started. When the server
 * refuses, it falls back to a token cached on the session. The session service can also ask for a
 * token directly with an access key. login() creates a guest session with a given access key, and
 * request() waits for the proxy's listener and records its error and token.
 */
package com.syvitia.sdk.account.ssotoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.service.IGGSessionServiceImpl;
import com.syvitia.sdk.account.service.RequestSSOTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class WebSSOTokenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @After
    public void tearDown() {
        // sdk stays null in the test that never starts the SDK.
        if (sdk != null) {
            sdk.onDestroy();
        }
    }

    @Test
    public void gameGetsAWebSSOTokenOverHttpsAndTheSessionKeepsIt() throws Exception {
        // setSwitchHttps(true) sends the SDK's requests over HTTPS.
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder().setSwitchHttps(true));
        login("access-key-1");

        Result result = request(new IGGSSOTokenDefaultCompatProxy());

        assertTrue(result.error.isNone());
        // A fresh token is 32 characters long.
        assertEquals(32, result.token.length());
        // Stored with the session: the next start restores it as a valid cached token.
        sdk.onDestroy();
        // This second start does not switch on HTTPS, yet the token stored with the session still
        // comes back from storage.
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        IGGSSOToken restored = IGGSessionManager.sharedInstance().currentSession().getSsoToken();
        assertEquals(result.token, restored.getSsoToken());
        assertTrue(restored.isValid());
    }

    @Test
    public void beforeTheSDKStartsNoTokenIsRequested() throws Exception {
        // The SDK has not started, so the request ends with error code 1001 and a null token.
        Result result = request(new IGGSSOTokenDefaultCompatProxy());

        assertEquals("1001", result.error.getCode());
        assertNull(result.token);
    }

    @Test
    public void refusedRequestFallsBackToTheCachedTokenElseFails() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        // An empty access key: the server refuses the request.
        login("");

        Result failed = request(new IGGSSOTokenDefaultCompatProxy());
        // The refusal comes back as code 115004 with situation "10", and no cached token exists
        // yet to fall back to.
        assertEquals("115004", failed.error.getCode());
        assertEquals("10", failed.error.getSituation());
        assertNull(failed.token);

        IGGSession session = IGGSessionManager.sharedInstance().currentSession();
        // A token cached on the session, built from its persisted JSON form with an expires_at of
        // 1.
        session.setSsoToken(IGGSSOToken.createFormPersistenceJson("{\"web_sso_token\":\"old-token\",\"expires_at\":1}"));
        Result cached = request(new IGGSSOTokenDefaultCompatProxy());
        assertTrue(cached.error.isNone());
        // After the same refusal, the proxy answers with no error and hands back the cached token.
        assertEquals("old-token", cached.token);
    }

    @Test
    public void umsServiceGivesAWebSSOToken() throws Exception {
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder());
        final IGGSSOToken[] token = new IGGSSOToken[1];
        final IGGException[] error = new IGGException[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The service is called directly with an access key, without going through the proxy.
        new IGGSessionServiceImpl().requestSSOToken("access-key-2", new RequestSSOTokenListener() {
            @Override
            public void onFinished(IGGException exception, IGGSSOToken result) {
                error[0] = exception;
                token[0] = result;
                done.countDown();
            }
        });
        SDKTestSupport.await(done);

        assertTrue(error[0].isNone());
        assertTrue(token[0].isValid());
    }

    private static void login(String accessKey) {
        // A guest session with IGG id 20001, not bound, expiring an hour from now.
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "20001", accessKey,
                false, String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
    }

    /**
     * Works with any IGGSSOTokenCompatProxy and waits at most 60 seconds for onComplete.
     */
    private static Result request(IGGSSOTokenCompatProxy proxy) throws InterruptedException {
        final Result result = new Result();
        final CountDownLatch done = new CountDownLatch(1);
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException error, String token) {
                result.error = error;
                result.token = token;
                done.countDown();
            }
        });
        SDKTestSupport.await(done);
        return result;
    }

    /**
     * Holds the error and token exactly as the listener received them; token is null on a refused
     * request.
     */
    private static class Result {
        IGGException error;
        String token;
    }
}
