package com.garbelix.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.garbelix.operations.base.BaseWebActivity;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.operations.migrate.LocalServer;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.sdk.R;
import com.garbelix.operations.service.upload.UploadFileManager;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.garbelix.tsh.ui.TSHybridWebViewController;
import com.garbelix.wrapper.sdk.payment.bean.GPCProduct;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The "gpc" bridge as the page calls it, with its effect on the panel and the javascript: reply.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptBridgeTest {
    UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        OperationsSDK.sInstance = null;
        OperationsSDK.sharedInstance().setProxy(new TestProxy());
        OperationsSDKTest.init();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        UploadFileManager.Companion.sharedInstance().clear();
        OperationsSDK.sharedInstance().ticketService().destroy();
        ModulesManager.onDestroy();
        CompatProxyManager.sharedInstance().setProxy(null);
    }

    <T extends BaseWebActivity> T open(Class<T> panel) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(panel, intent).create().get();
    }

    static JavaScriptHandlerImpl gpc(BaseWebActivity panel) {
        return (JavaScriptHandlerImpl) shadowOf(panel.getWebView()).getJavascriptInterface("gpc");
    }

    static String page(BaseWebActivity panel) {
        return shadowOf(panel.getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pageControlsTheHeaderAndOpensOutsideApps() {
        OperationsSDK.sharedInstance().liveChat().showPanel(game);
        LiveChatWebViewController panel = open(LiveChatWebViewController.class);
        JavaScriptHandlerImpl gpc = gpc(panel);
        ShadowActivity shadow = shadowOf(panel);

        gpc.setTitle("Help");
        assertEquals("Help", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        gpc.setNavBarCloseButton(true);
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.iv_close).getVisibility());
        gpc.setNavBarBackGround("#FF0000");
        assertEquals(0xFFFF0000, ((ColorDrawable) panel.findViewById(R.id.rl_header).getBackground()).getColor());

        gpc.openNativeWeb("https://example.com/faq");
        Intent web = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/faq", web.getDataString());

        gpc.share("Title", "Look", "https://example.com/a.png", "");
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Look\nhttps://example.com/a.png", share.getStringExtra(Intent.EXTRA_TEXT));

        gpc.sendMail("Subject", "help@example.com", "Body", "");
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        gpc.closeView();
        assertEquals("javascript:onClose()", page(panel));
        assertTrue(panel.isFinishing());
    }

    @Test
    public void turnToOpensTheOtherPanelAndClosesThisOneInModeZero() {
        OperationsSDK.sharedInstance().primeMembership().showPanel(game);
        BaseWebActivity panel = open(com.garbelix.primemembership.ui.PrimeMembershipWebViewController.class);
        gpc(panel).turnTo("LiveChat", 1);
        assertEquals(LiveChatWebViewController.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertFalse(panel.isFinishing());
        gpc(panel).turnTo("TSH");
        assertEquals(TSHybridWebViewController.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void pickersAskForStorageAndOpenTheSelectorWithThePageLimits() {
        OperationsSDK.sharedInstance().liveChat().showPanel(game);
        LiveChatWebViewController panel = open(LiveChatWebViewController.class);
        ShadowActivity shadow = shadowOf(panel);

        gpc(panel).openImagePicker(3, "item-1");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // the system's permission screen
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        panel.onRequestPermissionsResult(JavaScriptHandlerImpl.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(10001, picker.requestCode);
        assertEquals(3, picker.intent.getIntExtra("limit_select_count", 0));
        assertEquals("item-1", picker.intent.getStringExtra("item_id"));
        assertEquals("0", picker.intent.getStringExtra("TYPE"));

        // asked before the grant, the media picker opens after it with the page's configuration
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gpc(panel).openMediaPicker(4, "item-4", "{\"allowPickingVideo\":false}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        panel.onRequestPermissionsResult(JavaScriptHandlerImpl.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        picker = shadow.getNextStartedActivityForResult();
        assertEquals("item-4", picker.intent.getStringExtra("item_id"));
        assertEquals("2", picker.intent.getStringExtra("TYPE"));

        // granted: the media picker opens at once, with videos unless the page says no
        gpc(panel).openMediaPicker(0, "item-2", "{\"allowPickingVideo\":false}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        picker = shadow.getNextStartedActivityForResult();
        assertEquals(9, picker.intent.getIntExtra("limit_select_count", 0));
        assertEquals("2", picker.intent.getStringExtra("TYPE"));
        gpc(panel).openMediaPicker(2, "item-2", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("1", shadow.getNextStartedActivityForResult().intent.getStringExtra("TYPE"));
    }

    @Test
    public void pickedMediaIsUploadedAndTheUploadCanBeViewedAndDeleted() throws Exception {
        OperationsSDK.sharedInstance().liveChat().showPanel(game);
        LiveChatWebViewController panel = open(LiveChatWebViewController.class);
        gpc(panel).setChannelIdentify("ch-9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        gpc(panel).openMediaPicker(9, "item-3", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent picker = shadowOf(panel).getNextStartedActivityForResult().intent;

        File photo = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[20000]);
        }
        PhotoModel model = new PhotoModel();
        model.setType("image");
        model.setId(5);
        model.setOriginalPath(photo.getAbsolutePath());
        Bundle extras = new Bundle();
        extras.putSerializable("photos", new ArrayList<>(Collections.singletonList(model)));
        extras.putString("item_id", "item-3");
        extras.putString("TYPE", "1");
        shadowOf(panel).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtras(extras));

        assertEquals(1, UploadFileManager.Companion.sharedInstance().getTaskSize());
        String taskId = UploadFileManager.Companion.sharedInstance().getUploadTasks().get(0).id();
        assertEquals("javascript:UploadMedia.prepare(" + JSONObject.quote(taskId) + ")", page(panel));
        // the live chat upload host is in the hidden family configuration: the page gets the
        // failed result for this upload
        LocalServer.waitFor(() -> page(panel).startsWith("javascript:UploadMedia.showResult("));
        assertEquals("javascript:UploadMedia.showResult({\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"\",\"aid\":0,\"item_id\":\"\"}}, "
                + JSONObject.quote(taskId) + ")", page(panel));

        gpc(panel).openImageViewer("item-3", taskId, "");
        Intent viewer = shadowOf(panel).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoModel shown = ((ArrayList<PhotoModel>) viewer.getSerializableExtra("photos")).get(0);
        assertEquals(photo.getAbsolutePath(), shown.getOriginalPath());
        assertEquals(5, shown.getId());

        gpc(panel).deleteImage("item-3", taskId);
        assertEquals(0, UploadFileManager.Companion.sharedInstance().getTaskSize());
        photo.delete();
    }

    @Test
    public void payItemsAndPurchasesGoThroughTheRegisteredRepayment() throws Exception {
        FakeRepayment repayment = new FakeRepayment();
        OperationsSDK.sharedInstance().ticketService().registerRepayment(repayment);
        OperationsSDK.sharedInstance().ticketService().showPanel(game);
        TSHybridWebViewController panel = open(TSHybridWebViewController.class);

        gpc(panel).loadPayItems();
        GPCProduct product = new GPCProduct();
        product.id = "p1";
        product.currencyCode = "USD";
        product.priceAmountMicros = 990000;
        repayment.queried.onQueried(GPCException.noneException(), false, Collections.singletonList(product));
        JSONArray items = new JSONArray().put(new JSONObject().put("id", "p1").put("currencyCode", "USD")
                .put("price", 990000).put("currencySymbol", ""));
        assertEquals("javascript:Repayment.payItemsLoadCallback('100101', " + JSONObject.quote(items.toString()) + ")", page(panel));
        repayment.queried.onQueried(GPCException.noneException(), true, Collections.singletonList(product));
        assertTrue(page(panel).startsWith("javascript:Repayment.payItemsLoadCallback('100103', "));

        gpc(panel).buyItem("p1", "2");
        assertEquals("p1", repayment.repaid.id);
        repayment.listener.onTransactionPurchaseFailed(GPCException.exception("120704"), repayment.repaid);
        assertEquals("javascript:Repayment.payFailedCallback('100204', 'Transaction Purchase Failed')", page(panel));
        repayment.listener.onTransactionPurchaseFailed(GPCException.exception("120999"), repayment.repaid);
        assertEquals("javascript:Repayment.payFailedCallback('100202', 'Transaction Purchase Failed')", page(panel));
        repayment.listener.onTransactionPurchaseFinished(GPCException.noneException(), repayment.repaid);
        assertEquals("javascript:Repayment.paySuccessCallback()", page(panel));
    }
}
