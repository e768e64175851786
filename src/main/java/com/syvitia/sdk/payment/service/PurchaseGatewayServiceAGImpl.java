/*
 * Both submit methods build a form of parameters for their store and pass it to post. post sends a
 * POST with the device headers through the module's service call and reads the gateway's reply
 * into an error code, a retry interval and a delivery state. Each submit turns those three into
 * its own listener's answer: a store purchase is taken when the code is 0, while an Amazon receipt
 * is paid at code 0 and done only once it is delivered. The header delegate is the only state the
 * calls share.
 */
package com.syvitia.sdk.payment.service;

import android.text.TextUtils;

import com.garbelix.operations.migrate.service.helper.APIGateway_API;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.syvitia.sdk.payment.service.listener.SubmittalFinishedListener;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestAGBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Submits store purchases to the payment gateway on the API gateway, with the parameters
 * IGGPaymentGateway sends to the older callback paths: Google Play, Huawei and Bazaar to
 * /pay/gateway/android/app/notify, Samsung to /pay/gateway/samsung/app/notify, Amazon to
 * /pay/gateway/amazon/app/notify. The reply is {"error": {"code", "retryable", "retry_interval"},
 * "data": {"state": 0 request acknowledged, 1 processing, 2 delivered}}.
 */
public class PurchaseGatewayServiceAGImpl implements PurchaseService {

    private static final String TAG = "PurchaseGatewayService";
    /**
     * Sent as protocol_version, with Samsung purchases only.
     */
    private static final String SAMSUNG_PAY_WAY_VERSION = "5.0";

    /**
     * Asked for its headers on every post rather than once.
     */
    private final IGGDeviceInfoHeaderDelegate deviceInfoHeaderDelegate = new IGGDeviceInfoHeaderDelegate();

    /**
     * @param developerPayload the developer payload (IGGGatewayPayload)
     */
    @Override
    public void submit(IGGSDKConstant.PaymentType paymentType, final IGGPaymentClientPurchase purchase, String gameID,
                       String userID, String developerPayload, final SubmittalFinishedListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", gameID);
        params.put("u_id", userID);
        params.put("payload", developerPayload);
        String path;
        // Samsung purchases are identified by their purchase id alone; every other store type
        // sends the purchase's signed JSON, its signature and the payment type's name to the
        // Android path.
        if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
            path = APIGateway_API.PAY_GATEWAY_SAMSUNG_APP_NOTIFY;
            params.put("protocol_version", SAMSUNG_PAY_WAY_VERSION);
            params.put("purchase_id", purchase.getPurchaseId());
        } else {
            path = APIGateway_API.PAY_GATEWAY_ANDROID_APP_NOTIFY;
            params.put("signed_data", purchase.getOriginalJson());
            params.put("signature", purchase.getSignature());
            params.put("payment_type", paymentType.getName());
        }
        post(path, params, new ReplyListener() {
            @Override
            public void onReply(int code, int retryInterval, IGGPaymentDeliveryState state) {
                // Only code 0 counts as taken, and the state is dropped otherwise; a missing or
                // unreadable reply gives code -1, so it is a failure too, with the default retry
                // interval unless the server's interval was read first.
                listener.onIGGPurchaseSubmittalFinished(code == 0, code == 0 ? state : null, purchase, retryInterval);
            }
        });
    }

    /**
     * @param receiptId        the receipt id
     * @param amazonUserId     the Amazon user
     * @param gameId           the game id
     * @param iggId            the IGG id
     * @param developerPayload the developer payload (IGGGatewayPayload)
     */
    @Override
    public void submitAmazon(final String receiptId, String amazonUserId, String gameId, String iggId, String sku,
                             String developerPayload, final SubmittalAmazonOfPurchaseFinishedListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("u_id", iggId);
        params.put("purchase_token", receiptId);
        // The receipt id goes out under both purchase_token and receipt_id, and the SKU below
        // likewise under both sku and product_id.
        params.put("receipt_id", receiptId);
        params.put("amazon_user_id", amazonUserId);
        params.put("v", "2");
        params.put("payload", developerPayload);
        // Without a SKU both of its fields are left out of the form.
        if (sku != null) {
            params.put("sku", sku);
            params.put("product_id", sku);
        }
        post(APIGateway_API.PAY_GATEWAY_AMAZON_APP_NOTIFY, params, new ReplyListener() {
            @Override
            public void onReply(int code, int retryInterval, IGGPaymentDeliveryState state) {
                // Taken is paid; only a delivered receipt is done.
                listener.onIGGPurchaseSubmittalFinished(code == 0, code == 0 && state == IGGPaymentDeliveryState.DELIVERED, receiptId);
            }
        });
    }

    private interface ReplyListener {
        /**
         * @param code the reply's error code; -1 when there is no readable reply
         */
        void onReply(int code, int retryInterval, IGGPaymentDeliveryState state);
    }

    /**
     * Sends one POST to the gateway path and calls the listener once, from the request's finish
     * callback.
     */
    private void post(String path, Map<String, String> params, final ReplyListener listener) {
        IGGServiceRequest.Builder builder = new IGGServiceRequestAGBuilder(path)
                .heads(deviceInfoHeaderDelegate.getHeaders())
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String responseData) {
                        int code = -1;
                        int retryInterval = DEFAULT_RETRY_INTERVAL;
                        IGGPaymentDeliveryState state = null;
                        // A transport error or an empty body skips parsing, leaving code -1, no
                        // state and the default interval.
                        if (e.isNone() && !TextUtils.isEmpty(responseData)) {
                            try {
                                JSONObject reply = new JSONObject(responseData);
                                JSONObject error = reply.getJSONObject("error");
                                // The interval is read before the code is checked, so a refused
                                // reply still carries the server's interval.
                                retryInterval = error.optInt("retry_interval", DEFAULT_RETRY_INTERVAL);
                                if (error.getInt("code") == 0) {
                                    // The state number indexes the enum: 0 is REQUEST_ACK, 1
                                    // PROCESSING, 2 DELIVERED; a number outside 0 to 2 throws and
                                    // is caught below.
                                    state = IGGPaymentDeliveryState.values()[reply.getJSONObject("data").getInt("state")];
                                }
                                // The code is stored last, so any parse failure above, such as a
                                // code-0 reply without data, leaves it at -1 and the submit is
                                // reported as not taken.
                                code = error.getInt("code");
                            } catch (Exception ex) {
                                LogUtils.e(TAG, "", ex);
                            }
                        }
                        listener.onReply(code, retryInterval, state);
                    }
                });
        ModulesManager.serviceFactory().getServiceCall().call(builder.build());
    }
}
