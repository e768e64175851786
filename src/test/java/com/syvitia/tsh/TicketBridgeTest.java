/*
 * Drives the handler the ticket dialog exposes as "igg" by calling its methods directly. It then
 * reads what comes back: the javascript: URLs loaded into the WebView and the activities started
 * from the game activity. setUp starts the SDK with a signed-in player, resets payment and billing
 * state, builds the game activity and gets a dialog panel with the test proxy. Each test calls
 * open() before using igg or dialog, because both are set only there. The photo tests go picker,
 * pick, upload result, then viewer and delete; the payment test registers an item and its SKU
 * before opening.
 */
package com.syvitia.tsh;

import static com.syvitia.tsh.TicketTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.brateno.standin.Payments;
import com.brateno.standin.TicketDesk;
import com.garbelix.photoselector.model.PhotoModel;
import com.garbelix.photoselector.ui.MixedPreviewActivity;
import com.garbelix.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.payment.IGGRepayment;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.tsh.ui.TSHybridJavaScriptHandler;
import com.syvitia.wrapper.sdk.tsh.TSHHelper;
import com.syvitia.wrapper.unity.USDKActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.photo.bridge.TSHybridDialog;
import app.photo.upload.UploadManager;

/**
 * The "igg" bridge of the ticket dialog, each handler called as the page calls it, with what the
 * page gets back (javascript: calls) and what the game's activity sees.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;
    private USDKActivity game;
    private IGGTSHybridDialog panel;
    private TSHybridDialog dialog;
    private TSHybridJavaScriptHandler igg;

    @Before
    public void setUp() throws Exception {
        sdk = TicketTestSupport.start(app);
        Payments.reset();
        BillingClient.reset();
        game = Robolectric.buildActivity(USDKActivity.class).setup().get();
        panel = TSHHelper.getTSHybridDialogInstance("", "");
        // The proxy supplies the player id, game id, family and web SSO token the panel builds its
        // page from.
        panel.setTSHCompactProxy(new TicketTestSupport.GameProxy());
    }

    @After
    public void tearDown() {
        TicketTestSupport.stop(sdk);
    }

    /**
     * Waits for the WebView's first load before fetching the "igg" interface, so every handler
     * call happens on a page that is already loading.
     */
    private void open() throws InterruptedException {
        panel.showPanel(game);
        dialog = (TSHybridDialog) ShadowDialog.getLatestDialog();
        page(dialog.getWebView());
        igg = (TSHybridJavaScriptHandler) shadowOf(dialog.getWebView()).getJavascriptInterface("igg");
    }

    /**
     * Writes a real 64x48 JPEG to a temp file so the upload has image bytes to send; callers
     * delete the file.
     */
    private static File photo() throws Exception {
        File photo = File.createTempFile("shot", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    /**
     * The picker answers the game's activity with these photos for the item.
     */
    private void pick(ShadowActivity.IntentForResult picker, File... photos) {
        // Each photo becomes a PhotoModel carrying only its absolute path, which is what the
        // viewer later hands back.
        ArrayList<PhotoModel> models = new ArrayList<>();
        for (File photo : photos) {
            PhotoModel model = new PhotoModel();
            model.setOriginalPath(photo.getAbsolutePath());
            models.add(model);
        }
        Bundle extras = new Bundle();
        extras.putSerializable("photos", models);
        // Echoes the picker intent's item_id, so the result is tied to the item the page asked
        // for.
        extras.putString("item_id", picker.intent.getStringExtra("item_id"));
        // Delivers the result to the game activity, as the picker's answer to that exact intent.
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    private ShadowActivity.IntentForResult pickerFor(String itemId) {
        // With storage already granted, openImagePicker goes straight to the picker without the
        // rationale dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        igg.openImagePicker(0, itemId);
        // Runs main-looper work due within the next 700 ms, so the picker start is done before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return shadowOf(game).getNextStartedActivityForResult();
    }

    @Test
    public void imagePickerAsksForStorageThenUploadsThePicksToTheTicketServer() throws Exception {
        open();
        TicketTestSupport.signIn(dialog.getWebView());

        // Storage is not granted yet, so a rationale dialog comes first; 2 is the selection limit
        // checked on the picker intent below.
        igg.openImagePicker(2, "item-1");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow Game SDK to read your photos?", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the permission screen's start, so the next read returns the picker.
        shadowOf(game).getNextStartedActivityForResult(); // the system's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports the grant back under the handler's own request code, which is what resumes
        // opening the picker.
        game.onRequestPermissionsResult(TSHybridJavaScriptHandler.Companion.getREQUEST_CODE_ASK_PERMISSIONS(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(2, picker.intent.getIntExtra("limit_select_count", 0));
        assertEquals("item-1", picker.intent.getStringExtra("item_id"));

        File photo = photo();
        pick(picker, photo);
        // The only task in the upload manager is this pick's; its id is the callback's last
        // argument.
        String taskId = UploadManager.Companion.getInstance().getTaskStates().get(0).getId();
        String result = page(dialog.getWebView(), "javascript:UploadImg.showResult(");
        // The callback reads showResult(<json>, "<taskId>"); the JSON is cut out between the
        // prefix and this suffix.
        String suffix = ", " + JSONObject.quote(taskId) + ")";
        assertTrue(result, result.endsWith(suffix));
        JSONObject answer = new JSONObject(result.substring("javascript:UploadImg.showResult(".length(), result.length() - suffix.length()));
        // Code 1 means the upload was accepted; the refusal test below gets code 0.
        assertEquals(1, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals("item-1", data.getString("item_id"));
        // The URL is built from the aid the server returned, and the server holds non-empty image
        // bytes under that aid.
        assertEquals("https://cs-ticket.primary.example/tsh/img/" + data.getInt("aid"), data.getString("url"));
        assertTrue(TicketDesk.image(data.getInt("aid")).length > 0);

        // The viewer is given the local file path, not the remote URL, as its photo.
        igg.openImageViewer("item-1", taskId, data.getString("url"));
        Intent viewer = shadowOf(game).getNextStartedActivity();
        assertEquals(MixedPreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), ((ArrayList<PhotoModel>) viewer.getSerializableExtra("photos")).get(0).getOriginalPath());
        // Deleting the item's image removes its upload task, leaving the count at 0.
        igg.deleteImage("item-1", taskId);
        assertEquals(0, UploadManager.Companion.getInstance().getTaskCount());
        photo.delete();
    }

    @Test
    public void uploadBeforeThePageSignedInGetsTheServersRefusal() throws Exception {
        open();
        File photo = photo();

        // signIn is never called, so the ticket server has no session cookie for this upload.
        pick(pickerFor("item-2"), photo);

        String refused = page(dialog.getWebView(), "javascript:UploadImg.showResult(");
        // Code 0 with "not signed in" is the server's refusal, passed on to the page unchanged.
        assertTrue(refused, refused.startsWith("javascript:UploadImg.showResult({\"code\":0,\"msg\":\"not signed in\""));
        photo.delete();
    }

    @Test
    public void pageSetsTheHeaderColourAndTheTitle() throws Exception {
        open();

        igg.setNavBarBackGround("#00FF00");
        igg.setTitle("My tickets");
        // Runs any main-looper work the setters posted before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        // "#00FF00" arrives as the opaque ARGB colour 0xFF00FF00.
        assertEquals(0xFF00FF00, ((ColorDrawable) dialog.findViewById(R.id.rl_header).getBackground()).getColor());
        assertEquals("My tickets", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void payItemsAndPurchasesGoThroughTheRepayment() throws Exception {
        // Item 1101 sells for 0.99 USD; the matching SKU gives the same price as 990000 micros.
        Payments.addItem(SDKTestSupport.GAME_ID, "android",
                "{\"id\":1101,\"name\":\"item 1101\",\"point\":100,\"category\":1,\"type\":11,\"price_usd\":\"0.99\"}");
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"1101\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
        // Registering the repayment before open() is what lets the page load pay items and buy.
        panel.registerRepayment(new IGGRepayment());
        open();

        igg.loadPayItems();
        String items = page(dialog.getWebView(), "javascript:Repayment.payItemsLoadCallback(");
        JSONArray products = new JSONArray().put(new JSONObject().put("id", "1101").put("currencyCode", "USD")
                .put("price", 990000).put("currencySymbol", ""));
        // Status '100101' plus the product list as a JSON string: id, currency code, price in
        // micros (990000) and an empty symbol; JSONObject.quote escapes it as one string argument.
        assertEquals("javascript:Repayment.payItemsLoadCallback('100101', " + JSONObject.quote(products.toString()) + ")", items);

        // the store answers unpaid: the purchase is cancelled
        igg.buyItem("1101", "1");
        // No next purchase is set, so billing fails and the page gets '100204'.
        assertEquals("javascript:Repayment.payFailedCallback('100204', 'Transaction Purchase Failed')",
                page(dialog.getWebView(), "javascript:Repayment.payFailedCallback("));

        // Sets the purchase the next billing flow returns; its token is the key the delivery is
        // recorded under.
        BillingClient.setNextPurchase("GPA.11", "token-11", "signature-11");
        igg.buyItem("1101", "1");
        assertEquals("javascript:Repayment.paySuccessCallback()", page(dialog.getWebView(), "javascript:Repayment.paySuccess"));
        // The delivery for token-11 shows the purchase reached the payment server, not just the
        // page callback.
        assertTrue(Payments.delivered(SDKTestSupport.GAME_ID).containsKey("token-11"));
    }
}
