package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.tsh.ui.TSHybridWebViewDialogController;
import com.garbelix.tsh.ui.TSHybridWebViewDialogControllerSingleton;
import com.garbelix.wrapper.sdk.tsh.TSHHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web panels as the game opens them through OperationsSDK: each loads the page its code
 * builds after the SSO token. The family configuration is hidden, so every host is
 * FamilyUrlManager's placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    static final String HOST = "https://error.familyConf.error";
    TestProxy proxy;
    UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        OperationsSDK.sInstance = null;
        proxy = new TestProxy();
        OperationsSDK.sharedInstance().setProxy(proxy);
        OperationsSDKTest.init();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        OperationsSDK.sharedInstance().ticketService().destroy();
        ModulesManager.onDestroy();
        CompatProxyManager.sharedInstance().setProxy(null);
    }

    <T extends BaseWebActivity> T open(Class<T> panel) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(panel.getName(), intent.getComponent().getClassName());
        // created only: a layout pass would let the keyboard listener write over the last URL
        return Robolectric.buildActivity(panel, intent).create().get();
    }

    static String page(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void ticketServiceOpensTheTicketPageAndClosesIt() {
        OperationsSDK.sharedInstance().ticketService().showPanel(game);
        TSHybridWebViewController panel = open(TSHybridWebViewController.class);
        String url = page(panel.getWebView());
        assertTrue(url, url.startsWith(HOST + "/game/service/1051?mobile=1&login=1&sso_token=tok-1&dev_ver="));
        assertTrue(url, url.contains("&method=&l=&is_payable=0"));
        assertEquals("1", shadowOf(panel.getWebView()).getLastAdditionalHttpHeaders().get("x-gpc-ticket-hybrid"));

        OperationsSDK.sharedInstance().ticketService().closePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isFinishing());
    }

    @Test
    public void ticketDetailWithARegisteredRepaymentIsPayable() {
        FakeRepayment repayment = new FakeRepayment();
        OperationsSDK.sharedInstance().ticketService().registerRepayment(repayment);
        OperationsSDK.sharedInstance().ticketService().showTicketPanel(game, "42");
        TSHybridWebViewController panel = open(TSHybridWebViewController.class);
        String url = page(panel.getWebView());
        assertTrue(url, url.contains("&method=detail&l=&question_id=42&is_payable=1"));
        assertSame(panel, repayment.activity);
        assertEquals("u-7", repayment.proxy.getUserId());
    }

    @Test
    public void noTokenNoPage() {
        proxy.token = "";
        OperationsSDK.sharedInstance().ticketService().showPanel(game);
        TSHybridWebViewController panel = open(TSHybridWebViewController.class);
        assertEquals(null, page(panel.getWebView()));
    }

    @Test
    public void ticketServiceAsADialogLoadsAndCloses() {
        TSHHelper.getTSHybridDialogInstance("", "").showPanel(game);
        TSHybridWebViewDialogController dialog = (TSHybridWebViewDialogController) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = dialog.getWebView();
        String url = page(webView);
        assertTrue(url, url.startsWith(HOST + "/game/service/1051?mobile=1&login=1&sso_token=tok-1&"));
        assertTrue(url, url.contains("&method=&l=&is_payable=0"));
        shadowOf(Looper.getMainLooper()).idle();

        TSHybridWebViewDialogControllerSingleton.INSTANCE.closePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("about:blank", page(webView));
    }

    @Test
    public void liveChatOpensItsPage() {
        OperationsSDK.sharedInstance().liveChat().showPanel(game);
        LiveChatWebViewController panel = open(LiveChatWebViewController.class);
        String url = page(panel.getWebView());
        assertTrue(url, url.startsWith(HOST + "/game/livechat/1051?sso_token=tok-1&uid=u-7&game_info="));
        assertTrue(url, url.endsWith("&x-gpc-live-chat=1"));
        assertEquals("1", shadowOf(panel.getWebView()).getLastAdditionalHttpHeaders().get("x-gpc-live-chat"));
    }

    @Test
    public void primeMembershipOpensItsPageAndClosesIt() {
        OperationsSDK.sharedInstance().primeMembership().showPanel(game);
        PrimeMembershipWebViewController panel = open(PrimeMembershipWebViewController.class);
        assertEquals(HOST + "/index/entry?sso_token=tok-1&game_id=1051", page(panel.getWebView()));
        OperationsSDK.sharedInstance().primeMembership().closePanel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isFinishing());
    }
}
