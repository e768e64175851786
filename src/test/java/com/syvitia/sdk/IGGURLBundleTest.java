/*
 * Checks the web page URLs IGGURLBundle builds for the forum, live chat, payment live chat and
 * service pages. It starts the SDK for the TW center and the FantasyPlus family and creates a
 * guest session first. Each URL is fetched through url(), which waits for the listener and turns
 * an error into text, so a failed match prints what came back. tearDown does not check for null,
 * since the single test always starts the SDK.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class IGGURLBundleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @After
    public void tearDown() {
        sdk.onDestroy();
    }

    @Test
    public void webPageURLsCarryTheGameTheUserAndAWebSSOToken() throws Exception {
        // Within TW the FantasyPlus family has its own host.
        sdk = SDKTestSupport.start(app, SDKTestSupport.builder()
                .setRegionalCenter(IGGSDKConstant.IGGIDC.TW).setFamily(IGGSDKConstant.IGGFamily.FantasyPlus));
        // Guest session with IGG id 20001, not bound, expiring an hour from now in milliseconds
        // given as a string; the uid and username in the URLs come from this id.
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "20001", "access-key-1",
                false, String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
        IGGURLBundle bundle = IGGURLBundle.sharedInstance();
        List<String> urls = Arrays.asList(url(bundle::forumURL), url(bundle::livechatURL),
                url(bundle::paymentLivechatURL), url(bundle::serviceURL));

        String host = "http://goto.partner.example/game/";
        // Each URL must carry a fresh web SSO token of 32 lowercase hex digits.
        String token = "&sso_token=[0-9a-f]{32}";
        assertTrue(urls.get(0), urls.get(0).matches(host + "forum/1051029902\\?uid=20001" + token));
        assertTrue(urls.get(1), urls.get(1).matches(host + "livechat/1051029902\\?uid=20001" + token + "&username=20001&game_info=.+"));
        assertTrue(urls.get(2), urls.get(2).matches(host + "livechat/1051029902/payment\\?uid=20001" + token + "&username=20001&game_info=.+"));
        // In the service URL dev_ver and game_ver may be empty, game_info must not be, and the
        // string ends with an empty l parameter.
        assertTrue(urls.get(3), urls.get(3).matches(host + "service/1051029902\\?mobile=1&login=1" + token + "&dev_ver=.*&game_ver=.*&game_info=.+&l="));
    }

    /**
     * Runs one bundle method with a listener and blocks up to 60 seconds for its answer.
     */
    private static String url(Consumer<IGGURLBundle.IGGURLBundleListener> request) throws InterruptedException {
        final String[] url = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.accept(new IGGURLBundle.IGGURLBundleListener() {
            @Override
            public void onComplete(IGGException e, String result) {
                // On error the text is "error " plus the exception, which fails the regex and
                // shows up as the assertion message.
                url[0] = e.isNone() ? result : "error " + e;
                done.countDown();
            }
        });
        SDKTestSupport.await(done);
        return url[0];
    }
}
