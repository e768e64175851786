/*
 * Sends three kinds of payment requests to the server through IGGServiceRequestPMSBuilder and
 * IGGSDKServiceCall, and turns each JSON reply into a callback on a listener the caller supplies.
 * Every request takes its headers from one shared header delegate and uses a FinishListenerWrapper
 * subclass. That subclass splits a finished request three ways: onSuccess when the reply's
 * error.code is 0, onBusinessError for any other code, and onFail for transport errors and
 * unparseable bodies. Business errors on the two subscription calls also carry a retry profile
 * read from the reply, which IGGNewPaymentGatewayWrapper uses to decide whether to resend. The
 * approval notify call first moves onto NetworkExcutor before it builds its request.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.garbelix.operations.migrate.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.cgi.builder.IGGServiceRequestPMSBuilder;
import com.syvitia.sdk.service.request.prefixe.IGGSDKServiceCall;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class IGGNewPaymentGateway {

    private static final String TAG = "IGGNewPaymentGateway";

    /**
     * Supplies request headers; getHeaders is read once per request when its builder is made, so
     * header changes only affect later requests.
     */
    private HTTPRequestHeadersDelegate headerDelegate;

    public IGGNewPaymentGateway() {

        headerDelegate = new IGGDeviceInfoHeaderDelegate();
    }

    /**
     * Posts a subscription receipt: u_id, game_id and transaction_id go into the query string, and
     * the other values go into the POST parameters. Transport failures and unreadable replies come
     * back with a null retry profile, so the wrapper does not retry them on a first attempt.
     */
    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String uId, String name, String gameId, String signedData, String signature,
                                   String transactionId, String payload, IGGSubscriptionNotifiedListener listener) {


        Map<String, String> ps = new HashMap<>();
        ps.put("u_name", name);
        ps.put("signed_data", signedData);
        ps.put("signature", signature);
        ps.put("payload", payload);
        ps.put("payment_type", paymentType.getName());
        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder("/Android/Sub/notify?u_id=" + uId
                + "&game_id=" + gameId
                + "&transaction_id=" + transactionId)
                .heads(headerDelegate.getHeaders())
                .parameters(ps)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new FinishListenerWrapper() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        try {

                            IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                            result.state = IGGNotifySubscriptionResultState.SUCCESS;
                            // IGGID is set only here; every failure result, and the 120413 result,
                            // leaves it null.
                            result.IGGID = response.getJSONObject("data").getString("u_id");
                            listener.onResult(IGGException.noneException(), result, null);

                        } catch (Exception ex) {

                            // Covers a reply whose error.code is 0 but which has no data.u_id, so
                            // a malformed success still reaches the listener as a failure with
                            // 5001.
                            reportFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onBusinessError(int errorCode, JSONObject response) {

                        try {

                            IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                            // The subscription is already recorded on the server, treated as success
                            if (errorCode == 120413) {

                                result.state = IGGNotifySubscriptionResultState.SUCCESS;
                                listener.onResult(IGGException.noneException(), result, null);

                            } else {

                                result.state = IGGNotifySubscriptionResultState.FAIL;
                                IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
                                // Both hints come from the reply's error object; if either is
                                // missing, the catch below reports 120503 instead, with no retry
                                // profile.
                                retryProfile.isRetryable = response.getJSONObject("error").getBoolean("retryable");
                                retryProfile.retryInterval = response.getJSONObject("error").getInt("retry_interval");
                                listener.onResult(IGGExceptionUtils.instantiatedIGGException("120504"
                                        , "20", errorCode), result, retryProfile);
                            }


                        } catch (Exception ex) {
                            LogUtils.e(TAG, "", ex);
                            reportFailure("120503", 5001);
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {

                        reportFailure("120502", errorCode);
                    }

                    // Shared failure path for this request: a FAIL result, no retry profile, and
                    // the given code pair under group "20".
                    private void reportFailure(String code, int errCode) {

                        IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                        result.state = IGGNotifySubscriptionResultState.FAIL;
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException(code, "20", errCode), result, null);
                    }

                });
        new IGGSDKServiceCall().call(builder.build());
    }

    /**
     * Asks the server with a GET whether productId can be subscribed to for this user and game,
     * with all three values sent as parameters. Every failure reports isAvailable as false, so
     * false alone does not mean the product is unavailable.
     */
    public void isSubscriptionAvailable(String uId, String gameId, String productId, IGGSubscriptionAvailableListener listener) {

        Map<String, String> ps = new HashMap<>();
        ps.put("u_id", uId);
        ps.put("game_id", gameId);
        ps.put("product_id", productId);
        IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder("/Trade/App/isSubscriptionAvailable")
                .heads(headerDelegate.getHeaders())
                .parameters(ps)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new FinishListenerWrapper() {


                    @Override
                    public void onSuccess(JSONObject response) {

                        try {

                            boolean isAvailable = response.getJSONObject("data").getBoolean("is_available");
                            listener.onResult(IGGException.noneException(), isAvailable, null);

                        } catch (Exception ex) {

                            LogUtils.e(TAG, "", ex);
                            // Also reached when a success reply lacks data.is_available, which
                            // then reports false under 120603.
                            notifyUnavailable();
                        }
                    }

                    @Override
                    public void onBusinessError(int errorCode, JSONObject response) {

                        try {
                            IGGRequestRetryProfile retryProfile = new IGGRequestRetryProfile();
                            retryProfile.isRetryable = response.getJSONObject("error").getBoolean("retryable");
                            retryProfile.retryInterval = response.getJSONObject("error").getInt("retry_interval");
                            // Business errors always report false along with the server's retry
                            // profile; 120604 is paired with "10" here, while the other failures
                            // in this class use "20".
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException("120604"
                                    , "10", errorCode), false, retryProfile);
                        } catch (Exception ex) {

                            LogUtils.e(TAG, "", ex);
                            notifyUnavailable();
                        }
                    }

                    @Override
                    public void onFail(int errorCode) {

                        // Transport failures and unreadable bodies both end here; the listener
                        // gets false and no retry profile.
                        reportFailure("120502", errorCode);
                    }

                    private void notifyUnavailable() {

                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120603"
                                , "20", 5001), false, null);
                    }

                    private void reportFailure(String code, int errCode) {

                        listener.onResult(IGGExceptionUtils.instantiatedIGGException("120602"
                                , "20", 5001), false, null);
                    }

                });
        new IGGSDKServiceCall().call(builder.build());
    }

    /**
     * Posts an approval notification from NetworkExcutor's thread rather than the caller's. The
     * game id is read from the shared configuration when the task runs, not when this method is
     * called.
     */
    public void getApprovalAppNotify(final String code, final String uId, final String itemId, final String quantity, final String currency,
                                     final String payload, final ApprovalAppNotifyListener listener) {
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
                final Map<String, String> ps = new HashMap<>();
                ps.put("code", code);
                ps.put("u_id", uId);
                ps.put("game_id", gameId);
                ps.put("item_id", itemId);
                ps.put("quantity", quantity);
                ps.put("currency", currency);
                ps.put("payload", payload);

                IGGServiceRequest.Builder builder = new IGGServiceRequestPMSBuilder("/approval/app/notify")
                        .heads(headerDelegate.getHeaders())
                        .parameters(ps)
                        .method(IGGServiceRequest.RequestMethod.POST)
                        .requestFinishListener(new FinishListenerWrapper() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                listener.onComplete(IGGException.noneException());
                            }

                            @Override
                            public void onBusinessError(int errorCode, JSONObject response) {
                                // Business errors and failures both become an exception built from
                                // the decimal error code (for example 5001 becomes "5001"); the
                                // reply body is not passed on.
                                listener.onComplete(IGGException.exception("" + errorCode));
                            }

                            @Override
                            public void onFail(int errorCode) {
                                listener.onComplete(IGGException.exception("" + errorCode));
                            }
                        });
                new IGGSDKServiceCall().call(builder.build());
            }
        });

    }


    public interface IGGSubscriptionAvailableListener {


        void onResult(IGGException exception, boolean isAvailable, IGGRequestRetryProfile retryProfile);
    }

    public interface IGGSubscriptionNotifiedListener {

        void onResult(IGGException exception, IGGNotifySubscriptionResult result, IGGRequestRetryProfile retryProfile);
    }

    /**
     * Outcome of a subscription notify; isSuccess compares state to SUCCESS, so a result whose
     * state was never set counts as failed.
     */
    public static class IGGNotifySubscriptionResult {

        public IGGNotifySubscriptionResultState state;

        public String IGGID;

        public boolean isSuccess() {

            return state == IGGNotifySubscriptionResultState.SUCCESS;
        }
    }

    /**
     * Retry hints from a business-error reply; the wrapper multiplies retryInterval by 1000 for a
     * Handler delay, so the value is read as seconds.
     */
    public static class IGGRequestRetryProfile {

        public boolean isRetryable;
        public int retryInterval;
    }

    public interface ApprovalAppNotifyListener {
        void onComplete(IGGException exception);
    }

    public enum IGGNotifySubscriptionResultState {

        SUCCESS,
        FAIL
    }

    /**
     * Turns IGGServiceRequest's single onFinished callback into three outcomes, so subclasses only
     * implement the outcome handlers.
     */
    private static abstract class FinishListenerWrapper implements IGGServiceRequest.IGGServiceRequestFinishListener {

        private static final String TAG = "RFListenerWrapper";

        @Override
        public void onFinished(IGGException exception, String body) {

            // A request without an exception still needs a body that holds error.code; a non-JSON
            // body or a missing error object throws and becomes onFail(5001).
            if (false == exception.isOccurred()) {

                // Exceptions thrown by onSuccess or onBusinessError themselves are caught here too
                // and also turn into onFail(5001).
                try {

                    JSONObject json = new JSONObject(body);
                    JSONObject error = json.getJSONObject("error");
                    int code = error.getInt("code");
                    if (code == 0) {

                        onSuccess(json);

                    } else {

                        onBusinessError(code, json);
                    }

                } catch (Exception ex) {

                    LogUtils.e(TAG, "", ex);
                    onFail(5001);
                }

            } else {

                // Starts at 0 so that onFail still runs, with 0, when the exception's code cannot
                // be read as an integer.
                int code = 0;
                try {
                    code = exception.getCodeInteger();
                } catch (Exception ex) {
                    LogUtils.e(TAG, "", ex);
                }
                onFail(code);
            }

        }

        public abstract void onSuccess(JSONObject response);

        public abstract void onBusinessError(int errorCode, JSONObject response);

        public abstract void onFail(int errorCode);
    }
}
