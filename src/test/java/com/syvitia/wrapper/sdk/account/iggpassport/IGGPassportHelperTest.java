/*
 * Drives the passport helper end to end: enterWeb starts the web view activity for a result from
 * the Unity activity, and the test rebuilds that activity from the captured intent to inspect its
 * WebView and the result it sets. The tests cover the signed first page load, the title and close
 * calls made through the bridge, the result page redirect, an HTTP error on the login page, and
 * the custom scheme intent from enterNativeApp. The default time zone is pinned to UTC so the
 * timezone query value is predictable.
 */
package com.syvitia.wrapper.sdk.account.iggpassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.garbelix.operations.migrate.utils.MD5;
import com.syvitia.wrapper.WrapperTestSupport;
import com.syvitia.wrapper.sdk.R;
import com.syvitia.wrapper.sdk.account.iggpassport.view.IGGPassportWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class IGGPassportHelperTest {
    /**
     * Game id passed to enterWeb and enterNativeApp; its MD5 is also appended to the string that
     * is signed.
     */
    private static final String GAME_ID = "1051029902";
    private Activity unity;

    @Before
    public void setUp() {
        // Must run before the page loads, since the loaded URL carries the default zone's id as
        // its timezone parameter.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        unity = WrapperTestSupport.launchUnity();
    }

    @Test
    public void enterWebOpensTheSignedPassportPage() {
        // enterWeb passes scenario 1, the false flag and the GamesHub family, which appear in the
        // loaded URL as scenario=sign_in, for_audting=0 and the GamesHub entry host.
        IGGPassportWebViewActivity page = enterWeb();

        WebView webView = page.findViewById(R.id.wv_auth_content);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://account.gameshub-online.com/embed/entry?scenario=sign_in&timezone=UTC&for_audting=0",
                shadow.getLastLoadedUrl());
        // The user agent argument "UA/1" replaces the WebView's own string outright.
        assertEquals("UA/1", webView.getSettings().getUserAgentString());
        Map<String, String> headers = shadow.getLastAdditionalHttpHeaders();
        // The version argument "1" is sent as the igg-ver header.
        assertEquals("1", headers.get("igg-ver"));
        // MD5 of the headers and query sorted by name, then MD5(game id)
        String signed = "IGG-GameId=" + GAME_ID + "&IGG-NonceStr=" + headers.get("igg-noncestr")
                + "&IGG-UDID=udid-1&IGG-UIID=uiid-1&Resource=embed/entry&for_audting=0&scenario=sign_in&timezone=UTC";
        // The nonce is read back from the sent header because it is only known after the load;
        // Resource is the URL path without its leading slash, and the hex MD5 of the game id is
        // appended before the whole string is hashed again.
        assertEquals(new MD5().getMD5ofStr(signed + new MD5().getMD5ofStr(GAME_ID)), headers.get("igg-sign"));
    }

    @Test
    public void bridgeSetsTheTitleAndClosesAsCancelled() {
        IGGPassportWebViewActivity page = enterWeb();

        // setTitle and closePanel are the calls the page's bridge makes; calling them directly
        // checks that the title view updates and that closing reports cancel and finishes.
        page.setTitle("Bind your account");
        assertEquals("Bind your account", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.closePanel();
        assertEquals(IGGPassportLoginManager.RESULT_CODE_CANCEL, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void resultPageEndsWithTheTokenOrTheFailureCode() {
        // Code 0 ends as success, with the token query value returned under KEY_TOKEN; a nonzero
        // code such as 114104 ends as failed, with that code string under KEY_EXCEPTION_CODE.
        ShadowActivity success = shadowOf(loadResult("?code=0&msg=ok&token=token-1"));
        assertEquals(IGGPassportLoginManager.RESULT_CODE_SUCEESS, success.getResultCode());
        assertEquals("token-1", success.getResultIntent().getStringExtra(IGGPassportLoginManager.KEY_TOKEN));

        ShadowActivity failed = shadowOf(loadResult("?code=114104&msg=denied"));
        assertEquals(IGGPassportLoginManager.RESULT_CODE_FAILED, failed.getResultCode());
        assertEquals("114104", failed.getResultIntent().getStringExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE));
    }

    @Test
    public void loginPageThatFailsToLoadEndsFailed() {
        IGGPassportWebViewActivity page = enterWeb();
        WebView webView = page.findViewById(R.id.wv_auth_content);

        // A 502 on the main-frame login page request makes the client finish the page as failed
        // with code 114107.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView,
                request("https://account.gameshub-online.com/embed/login/index"),
                new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));

        assertEquals(IGGPassportLoginManager.RESULT_CODE_FAILED, shadowOf(page).getResultCode());
        assertEquals("114107", shadowOf(page).getResultIntent().getStringExtra(IGGPassportLoginManager.KEY_EXCEPTION_CODE));
        assertTrue(page.isFinishing());
    }

    @Test
    public void enterNativeAppAsksTheAssistantApp() {
        // The native route renders nothing in the app: the Unity activity starts a VIEW intent for
        // a custom scheme URI under REQUEST_CODE_BIND, whose query carries scenario 0, the game
        // id, the key as secrekey, the true flag as for_audting=1, version 1 and family IGG in
        // that order.
        IGGPassportHelper.enterNativeApp(IGGPassportLoginManager.REQUEST_CODE_BIND, 0, GAME_ID, "secret", true, "1", "IGG");

        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(IGGPassportLoginManager.REQUEST_CODE_BIND, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("igg://igggameassistant/auth?scenario=0&gameid=" + GAME_ID
                + "&secrekey=secret&for_audting=1&version=1&family=IGG", started.intent.getDataString());
    }

    /**
     * Builds the login page the way the game would: enterWeb starts the activity for a result from
     * the Unity activity, and the captured intent is then run through a full activity lifecycle so
     * that its WebView has loaded.
     */
    private IGGPassportWebViewActivity enterWeb() {
        IGGPassportHelper.enterWeb(IGGPassportLoginManager.REQUEST_CODE_LOGIN, 1, GAME_ID, "secret", false, "1",
                "udid-1", "uiid-1", "UA/1", 0x336699, "GamesHub");
        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(IGGPassportLoginManager.REQUEST_CODE_LOGIN, started.requestCode);
        return Robolectric.buildActivity(IGGPassportWebViewActivity.class, started.intent).setup().get();
    }

    /**
     * Feeds the result URL plus the given query to the WebView client's override hook, as a
     * redirect from the passport page would, and returns the finished page so its result can be
     * read.
     */
    private Activity loadResult(String query) {
        IGGPassportWebViewActivity page = enterWeb();
        WebView webView = page.findViewById(R.id.wv_auth_content);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://account.gameshub-online.com/embed/result" + query);
        assertTrue(page.isFinishing());
        return page;
    }

    /**
     * Request handed to onReceivedHttpError: a GET for the given URL in the main frame, with no
     * redirect or gesture and null headers.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
