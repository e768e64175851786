package com.syvitia.sdk.payment.service;

import android.text.TextUtils;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @brief The class of payment gateway for mobile purchase
 */
@Deprecated
public class IGGPaymentGateway {

    private static final String TAG = "IGGPaymentGateway";
    private static final String SAMSUNG_PAY_WAY_VERSION = "5.0";
    /**
     * One instance per gateway, so every request sent through this object carries headers from the
     * same delegate.
     */
    private IGGDeviceInfoHeaderDelegate deviceInfoHeaderDelegate = new IGGDeviceInfoHeaderDelegate();
    /**
     * Retry interval in the unit the listener receives. Every outcome of the mobile-purchase
     * submit reports this value, success or failure.
     */
    public static final int DEFAULT_RETRY_INTERVAL = 30;
    /**
     * @brief IGGPurchaseSubmittalFinishedListener
     */
    public interface SubmittalFinishedListener {

        /**
         * @brief the interface for submit purchase finished and get delivery state from igg payment server.
         *
         * @param success Get deliver state success or not.
         * @param state    the delivery state
         * @param purchase  the IGGPurchase
         * @param retryInterval the retry interval
         */
        void onIGGPurchaseSubmittalFinished(boolean success, IGGPaymentDeliveryState state, IGGPaymentClientPurchase purchase, int retryInterval);
    }

    /**
     *
     * @param paymentType the payment type
     * @param purchase the purchase
     * @param gameID the game id
     * @param userID the user id
     * @param serverId the server id
     * @param payload the payload
     * @param chaId the cha id
     * @param listener the listener
     */
    public void submit(IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase purchase,
                       String gameID, String userID, String serverId, String payload, String chaId, SubmittalFinishedListener listener) {

        // The payment type picks which fields of the purchase the builder reads. For SAMSUNG it
        // needs the purchase id, for GOOGLE_PLAY, HUAWEI and BAZAAR the original JSON and
        // signature.
        PayloadBuilder builder = new PayloadBuilder(paymentType, purchase, gameID, userID, serverId, payload, chaId);

        // The endpoint and the parameter set are both chosen from the same payment type. A type
        // not handled in both switches posts an empty parameter map to an empty path.
        postPayGateWay(gateway(paymentType, gameID), builder.buildParams(), purchase, listener);
    }

    private void postPayGateWay(String url, HashMap<String, String> params, final IGGPaymentClientPurchase purchase, final SubmittalFinishedListener listener) {
        // Make request
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestPMSBuilder(url).
                heads(this.deviceInfoHeaderDelegate.getHeaders()).
                parameters(params).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String resultString) {

                        // Any transport error, or a null or empty body, counts as an unconfirmed
                        // submission. The listener gets success=false and a null state, so callers
                        // must null-check the state before using it.
                        if (exception.isOccurred() || resultString == null || resultString.equals("")) {

                            listener.onIGGPurchaseSubmittalFinished(false, null, purchase, DEFAULT_RETRY_INTERVAL);
                        } else {
                            try {
                                JSONObject reader = new JSONObject(resultString);
                                String code = reader.getString("code");
                                LogUtils.i(TAG, "code in result" + code);

                                // Only codes 0, 1 and 2 are a successful reply. Any other code,
                                // including a missing or non-string "code" that makes getString
                                // throw, reports failure with a null state.
                                if (code.equals("0") || code.equals("1") || code.equals("2")) {

                                    // The chained ternaries map 0 to REQUEST_ACK, 1 to PROCESSING
                                    // and 2 to DELIVERED. The REQUEST_ACK start value is only a
                                    // default and is always overwritten inside this branch.
                                    IGGPaymentDeliveryState state = IGGPaymentDeliveryState.REQUEST_ACK;
                                    state = code.equals("0") ? IGGPaymentDeliveryState.REQUEST_ACK : state;
                                    state = code.equals("1") ? IGGPaymentDeliveryState.PROCESSING : state;
                                    state = code.equals("2") ? IGGPaymentDeliveryState.DELIVERED : state;
                                    listener.onIGGPurchaseSubmittalFinished(true, state, purchase, DEFAULT_RETRY_INTERVAL);

                                } else {
                                    listener.onIGGPurchaseSubmittalFinished(false, null, purchase, DEFAULT_RETRY_INTERVAL);
                                }
                            } catch (Exception e) {
                                // Malformed JSON lands here and is reported the same way as a
                                // network failure, so the purchase can be retried.
                                LogUtils.e(TAG, "", e);
                                listener.onIGGPurchaseSubmittalFinished(false, null, purchase, DEFAULT_RETRY_INTERVAL);
                            }
                        }

                    }
                });

        // The request runs through the service call, and the listener fires from onFinished.
        // Callers must not expect the result before submit returns.
        IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
        serviceCall.call(requestBuilder.build());
    }

    public interface SubmittalAmazonOfPurchaseFinishedListener {

        /**
         * @brief the interface for submit purchase finished and get delivery state from igg payment server.
         *
         * @param whetherPayedSucess payment whether has been successful
         * @param success Get deliver state success or not.
         * @param receiptId  the receipt id
         */
        void onIGGPurchaseSubmittalFinished(boolean whetherPayedSucess, boolean success, String receiptId);
    }

    /**
     *
     * @param purchaseToken the purchase token
     * @param userId the amazon user id
     * @param gameId the game id
     * @param iggId the user id
     * @param sku the sku
     * @param serverId the server id
     * @param payload the payload
     * @param listener the listener
     */
    public void submit(String purchaseToken, String userId, String gameId,
                       String iggId, String sku, String serverId, String payload, SubmittalAmazonOfPurchaseFinishedListener listener) {

        // Amazon reuses the purchase token as the receipt id sent to the server. The listener
        // reads "receipt_id" back out of these params to name the receipt.
        PayloadBuilder builder = new PayloadBuilder(IGGSDKConstant.PaymentType.AMAZON, purchaseToken, userId, gameId, iggId, sku, serverId, payload);

        postPayAmazon(gateway(IGGSDKConstant.PaymentType.AMAZON, gameId), builder.buildParams(), listener);
    }

    private void postPayAmazon(String url, final HashMap<String, String> params, final SubmittalAmazonOfPurchaseFinishedListener listener) {
        // Make request
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestPMSBuilder(url).
                heads(this.deviceInfoHeaderDelegate.getHeaders()).
                parameters(params).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String resultString) {

                        // Unlike the other submits, every callback here passes the receipt id
                        // taken from the posted params, so the caller can match the reply to its
                        // purchase.
                        if (exception.isOccurred() || resultString == null || resultString.equals("")) {
                            listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                        } else {
                            try {
                                JSONObject reader = new JSONObject(resultString);
                                String code = reader.getString("code");
                                LogUtils.i(TAG, "code in result" + code);
                                // Code 0 means paid and delivered. Code -8 means paid but not
                                // delivered. Any other code, or a parse failure, reports not paid.
                                if (TextUtils.equals(code, "0")) {

                                    listener.onIGGPurchaseSubmittalFinished(true, true, params.get("receipt_id"));

                                } else if (TextUtils.equals(code, "-8")) {

                                    // The payment is accepted but delivery failed. The caller sees
                                    // whetherPayedSucess=true and success=false.
                                    listener.onIGGPurchaseSubmittalFinished(true, false, params.get("receipt_id"));

                                } else {

                                    listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                listener.onIGGPurchaseSubmittalFinished(false, false, params.get("receipt_id"));
                            }
                        }

                    }
                });

        IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
        serviceCall.call(requestBuilder.build());
    }

    /**
     * TStore Finish Listener
     */
    public interface SubmittalPurchaseFinishedListener {

        /**
         * @brief the interface for submit purchase finished and get delivery state from igg payment server.
         *
         * @param whetherPayedSucess payment whether has been successful
         * @param success Get deliver state success or not.
         * @param receiptId  the receipt id
         */
        void onIGGPurchaseSubmittalFinished(boolean whetherPayedSucess, boolean success, String receiptId);
    }

    /**
     * For TStore
     *
     *
     * @param gameId igg_game_id
     * @param txid the transaction id
     * @param signData the signed data
     * @param userId igg_u_id
     * @param clientVersion the client version
     * @param deviceId the device id
     * @param serverId the server id
     * @param payload the payload
     * @param listener the listener
     */
    public void submit(String gameId, String txid, String signData, String userId,
                       String clientVersion, String deviceId, String serverId, String payload, SubmittalPurchaseFinishedListener listener) {
        // For TStore the client version and device id are sent as client_ver and device_id.
        PayloadBuilder builder = new PayloadBuilder(IGGSDKConstant.PaymentType.TSTORE, txid, signData,
                userId, gameId, clientVersion, deviceId, serverId, payload);

        postPayTstore(gateway(IGGSDKConstant.PaymentType.TSTORE, gameId), builder.buildParams(), listener);
    }

    private void postPayTstore(String url, final HashMap<String, String> params, final SubmittalPurchaseFinishedListener listener) {
        // Make request
        IGGServiceRequest.Builder requestBuilder = new IGGServiceRequestPMSBuilder(url).
                heads(this.deviceInfoHeaderDelegate.getHeaders()).
                parameters(params).
                method(IGGServiceRequest.RequestMethod.POST).
                requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String resultString) {

                        // TStore always reports whetherPayedSucess=true, even on a network error
                        // or a bad reply. Only the second flag tells success from failure.
                        if (exception.isOccurred() || resultString == null || resultString.equals("")) {
                            listener.onIGGPurchaseSubmittalFinished(true, false, params.get("receipt_id"));
                        } else {
                            try {
                                JSONObject reader = new JSONObject(resultString);
                                String code = reader.getString("code");
                                LogUtils.e(TAG, "code in result:" + code);
                                if (code.equals("0")) {

                                    listener.onIGGPurchaseSubmittalFinished(true, true, params.get("receipt_id"));

                                } else {

                                    listener.onIGGPurchaseSubmittalFinished(true, false, params.get("receipt_id"));

                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "", e);
                                listener.onIGGPurchaseSubmittalFinished(true, false, params.get("receipt_id"));
                            }
                        }

                    }
                });

        IGGSDKServiceCall serviceCall = new IGGSDKServiceCall();
        serviceCall.call(requestBuilder.build());
    }

    /**
     * This method returns the desired payment uri based on params given
     *
     * @param paymentType the payment type
     * @param gameID the game id
     * @return the payment uri, or an empty string for other payment types
     */
    private String gateway(IGGSDKConstant.PaymentType paymentType, String gameID) {
        // Payment types with no case below keep this empty path.
        String gateway = "";

        switch (paymentType){
            case GOOGLE_PLAY:
            case HUAWEI: {
                // GOOGLE_PLAY and HUAWEI share one endpoint. The server tells them apart by the
                // payment_type parameter built in buildGooglePlayParams.
                gateway = "/android/callback.php?gameid=" + gameID;
                break;
            }

            case SAMSUNG:
                // The Samsung path has no gameid query. The game id is sent in the body as
                // "gameid" instead.
                gateway = "/samsung/app/notify";
                break;
            case BAZAAR: {
                gateway = "/cafebazaar/callback.php?gameid=" + gameID;
                break;
            }

            case AMAZON:
                gateway = "/amazon_mobile/callback.php?gameid=" + gameID;
                break;
            case TSTORE:
                gateway = "/tstore/callback.php?gameid=" + gameID;
                break;
        }

        return gateway;
    }

    /**
     * This is a builder class which prepares params based on
     * the payment type
     */
    private static class PayloadBuilder {

        /**
         * One builder serves three submit shapes. Each constructor fills only the fields its
         * payment type reads, and the others stay null.
         */
        private IGGSDKConstant.PaymentType paymentType;
        private IGGPaymentClientPurchase purchase;
        private String gameId;
        private String userId;
        private String serverId;
        private String chaId;
        private String payload;
        private String token;
        private String amazonUserId;
        private String sku;
        private String txid;
        private String clientVersion;
        private String deviceId;

        public PayloadBuilder(IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase purchase, String gameId, String userId, String serverId,
                              String payload, String chaId) {
            this.paymentType = paymentType;
            this.purchase = purchase;
            this.gameId = gameId;
            this.userId = userId;
            this.serverId = serverId;
            this.chaId = chaId;
            this.payload = payload;
        }

        /**
         * iggId is stored as userId, so the Amazon "u_id" parameter carries the IGG id.
         */
        public PayloadBuilder(IGGSDKConstant.PaymentType paymentType, String purchaseToken, String amazonUserId,
                              String gameId, String iggId, String sku, String serverId, String payload) {
            this.paymentType = paymentType;
            this.token = purchaseToken;
            this.amazonUserId = amazonUserId;
            this.gameId = gameId;
            this.userId = iggId;
            this.sku = sku;
            this.serverId = serverId;
            this.payload = payload;
        }

        public PayloadBuilder(IGGSDKConstant.PaymentType paymentType, String txid, String signData, String userId, String gameId,
                              String clientVersion, String uid, String serverId, String payload) {
            this.paymentType = paymentType;
            this.txid = txid;
            this.token = signData;
            this.gameId = gameId;
            this.userId = userId;
            this.clientVersion = clientVersion;
            this.deviceId = uid;
            this.serverId = serverId;
            this.payload = payload;
        }

        /**
         * Payment types with no case return an empty map.
         */
        public HashMap<String, String> buildParams() {
            HashMap<String, String> params = new HashMap<String, String>();

            switch (paymentType){
                case GOOGLE_PLAY:
                case HUAWEI: {
                    params.putAll(buildGooglePlayParams());
                    break;
                }
                case SAMSUNG:
                    params.putAll(buildSamsungParams());
                    break;
                case BAZAAR: {
                    params.putAll(buildBazaarParams());
                    break;
                }
                case AMAZON: {
                    params.putAll(buildAmazonParams());
                    break;
                }
                case TSTORE: {
                    params.putAll(buildTstoreParams());
                    break;
                }
            }

            return params;
        }

        /**
         * This builds the params for the google play purchase.
         *
         * @return - HashMap containing google play purchase params
         */
        private HashMap<String, String> buildGooglePlayParams() {
            HashMap<String, String> params = new HashMap<String, String>();

            // The purchase must be non-null here, or this line throws. Only the first constructor
            // sets it.
            params.put("signed_data", this.purchase.getOriginalJson());
            params.put("signature", this.purchase.getSignature());
            params.put("server_id", this.serverId);
            params.put("cha_id", this.chaId);
            params.put("u_id", this.userId);
            params.put("payment_type", this.paymentType.getName());
            params.put("payload", this.payload);

            return params;
        }

        /**
         * This builds the params for the samsung purchase.
         *
         * @return - HashMap containing samsung purchase params
         */
        private HashMap<String, String> buildSamsungParams() {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("gameid", this.gameId);
            params.put("u_id", this.userId);
            params.put("server_id", this.serverId);
            params.put("cha_id", this.chaId);
            // The protocol version is fixed for every Samsung submission.
            params.put("protocol_version", SAMSUNG_PAY_WAY_VERSION);
            params.put("purchase_id", this.purchase.getPurchaseId());
            params.put("payload", this.payload);

            return params;

        }

        /**
         * This builds the params for the bazaar purchase.
         *
         * @return - HashMap containing bazaar purchase params
         */
        private HashMap<String, String> buildBazaarParams() {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("signed_data", this.purchase.getOriginalJson());
            params.put("signature", this.purchase.getSignature());
            params.put("server_id", this.serverId);
            params.put("cha_id", this.chaId);
            params.put("u_id", this.userId);
            params.put("payload", this.payload);

            return params;
        }

        /**
         * This builds the params for the amazon purchase.
         *
         * @return - HashMap containing amazon purchase params
         */
        private HashMap<String, String> buildAmazonParams() {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("purchase_token", this.token);
            // The same token goes under both keys. postPayAmazon reads "receipt_id" back to report
            // which receipt finished.
            params.put("receipt_id", this.token);
            params.put("amazon_user_id", this.amazonUserId);
            params.put("v", "2");
            params.put("payload", this.payload);
            LogUtils.i(TAG, "payload:" + this.payload);
            // server_id and the sku keys are left out when null rather than sent empty. u_id and
            // payload are always put, even when null.
            if (this.serverId!=null) {
                params.put("server_id", this.serverId);
            }
            if (this.sku!=null) {
                params.put("sku", this.sku);
                params.put("product_id", this.sku);
            }
            params.put("u_id", this.userId);

            return params;
        }

        /**
         * This builds the params for the tstore purchase.
         *
         * @return - HashMap containing tstore purchase params
         */
        private HashMap<String, String> buildTstoreParams() {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("txid", this.txid);
            params.put("signdata", this.token);
            params.put("u_id", this.userId);
            params.put("payload", this.payload);
            // Null values are replaced with empty strings, so the TStore request always carries
            // these three keys.
            if (this.clientVersion == null) {
                params.put("client_ver", "");
            } else {
                params.put("client_ver", this.clientVersion);
            }
            if (this.deviceId == null) {
                params.put("device_id", "");
            } else {
                params.put("device_id", this.deviceId);
            }
            if (this.serverId == null) {
                params.put("server_id", "");
            } else {
                params.put("server_id", this.serverId);
            }

            return params;
        }
    }
}
