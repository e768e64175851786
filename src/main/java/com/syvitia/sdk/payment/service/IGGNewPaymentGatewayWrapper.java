/*
 * Adds delayed retries on top of IGGNewPaymentGateway's subscription notify and availability
 * calls. Each call builds a new retrier that holds the request arguments and a retry counter, and
 * passes it to the gateway as the listener. When a result arrives, the retrier either forwards it
 * to the caller's listener or reposts the same request on a main-thread Handler after the server's
 * retry interval. It hands itself in again, so the counter carries across attempts. One gateway is
 * created per wrapper and shared by all of its calls.
 */
package com.syvitia.sdk.payment.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

@Deprecated
public class IGGNewPaymentGatewayWrapper {

    private static final String TAG = "PaymentGatewayWrapper";

    private IGGNewPaymentGateway newPaymentGateway;

    public IGGNewPaymentGatewayWrapper(String uId, String gameId){

        newPaymentGateway = new IGGNewPaymentGateway();
    }

    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String uId, String name, String gameId, String signedData, String signature,
                                   String transactionId, String payload, IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener) {

        SubscriptionNotifiedRetrier notifiedRetrier = new SubscriptionNotifiedRetrier(paymentType, uId, name, gameId, signedData, signature,
                transactionId, payload, newPaymentGateway, listener);
        newPaymentGateway.notifySubscription(paymentType, uId, name, gameId, signedData, signature,
                transactionId, payload, notifiedRetrier);
    }

    public void isSubscriptionAvailable(String uId, String gameId, String productId, IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener){

        SubscriptionAvailableRetrier availableRetrier = new SubscriptionAvailableRetrier(uId, gameId, productId, newPaymentGateway, listener);
        newPaymentGateway.isSubscriptionAvailable(uId, gameId, productId, availableRetrier);
    }

    /**
     * Retry logic for notifySubscription. With one retry: a first retryable failure stores the
     * profile, lowers remainingRetries from 1 to 0 and resends after retryInterval seconds. A
     * failure of that resend finds 1 != 0, lowers the count to -1 and is forwarded to the caller.
     */
    private static class SubscriptionNotifiedRetrier implements IGGNewPaymentGateway.IGGSubscriptionNotifiedListener{

        /**
         * initialRetries == remainingRetries means no retry has been made yet; the branches below
         * use that test to tell the first result from later ones.
         */
        private int initialRetries = 1;
        private int remainingRetries = initialRetries;
        /**
         * Profile of the first retryable failure; every resend waits its interval, even if a later
         * reply carries a different one.
         */
        private IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile;
        private IGGSDKConstant.PaymentType paymentType;
        private String uId;
        private String name;
        private String gameId;
        private String signedData;
        private String signature;
        private String transactionId;
        private String payload;
        private IGGNewPaymentGateway newPaymentGateway;
        private IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener;
        private Handler handler;

        public SubscriptionNotifiedRetrier(IGGSDKConstant.PaymentType paymentType, String uId, String name, String gameId, String signedData, String signature,
                                           String transactionId, String payload, IGGNewPaymentGateway newPaymentGateway, IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener) {

            this.paymentType = paymentType;
            this.uId = uId;
            this.name = name;
            this.gameId = gameId;
            this.signedData = signedData;
            this.signature = signature;
            this.transactionId = transactionId;
            this.payload = payload;
            this.newPaymentGateway = newPaymentGateway;
            this.listener = listener;
            // Bound to the main looper, so each resend starts on the main thread, whatever thread
            // delivered the result.
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Must run before the first result arrives, since setting both counters equal makes the
         * next result look like a first attempt.
         */
        public void setInitialRetries(int initialRetries) {

            this.initialRetries = initialRetries;
            this.remainingRetries = this.initialRetries;
        }

        @Override
        public void onResult(IGGException exception, IGGNewPaymentGateway.IGGNotifySubscriptionResult result, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {

            // Success, or a base error code of 120413, goes straight to the caller without
            // touching the counter.
            if (exception.isNone() || TextUtils.equals(exception.getBaseErrorCode(), "120413")) {
                listener.onResult(exception, result, retryProfile);

            } else if ((retryProfile != null && retryProfile.isRetryable) || initialRetries != remainingRetries) {

                // Reached on a retryable first failure, or on any failure after a retry has
                // started, even one whose profile is null or not retryable.
                if (initialRetries == remainingRetries) {

                    this.retryProfile = retryProfile;
                }

                remainingRetries--;
                if (remainingRetries < 0) {
                    // Retries are used up; the caller gets this latest failure with its own
                    // profile, not the stored one.
                    listener.onResult(exception, result, retryProfile);

                } else {

                    LogUtils.i(TAG, "retryInterval:"+ this.retryProfile.retryInterval);
                    // The delay is retryInterval times 1000 ms; for example, an interval of 3
                    // waits 3000 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            newPaymentGateway.notifySubscription(paymentType, uId, name, gameId, signedData, signature,
                                    transactionId, payload, SubscriptionNotifiedRetrier.this);
                        }
                    },this. retryProfile.retryInterval * 1000);
                }

            } else {

                // A first failure that is not retryable, including a transport failure whose
                // profile is null, goes to the caller with no retry.
                listener.onResult(exception, result, retryProfile);
            }
        }
    }

    /**
     * Applies the same retry rules as SubscriptionNotifiedRetrier with the branches in a different
     * order, but has no 120413 case and logs no interval.
     */
    private static class SubscriptionAvailableRetrier implements IGGNewPaymentGateway.IGGSubscriptionAvailableListener {

        private int initialRetries = 1;
        private int remainingRetries = initialRetries;
        private IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile;
        private Handler handler;
        private String uId;
        private String gameId;
        private String productId;
        private IGGNewPaymentGateway newPaymentGateway;
        private IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener;


        public SubscriptionAvailableRetrier(String uId, String gameId, String productId, IGGNewPaymentGateway newPaymentGateway, IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener) {

            this.uId = uId;
            this.gameId = gameId;
            this.productId = productId;
            this.newPaymentGateway = newPaymentGateway;
            this.listener = listener;
            handler = new Handler(Looper.getMainLooper());
        }

        public void setInitialRetries(int initialRetries) {

            this.initialRetries = initialRetries;
            this.remainingRetries = this.initialRetries;
        }

        @Override
        public void onResult(IGGException exception, boolean isAvailable, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {

            if (exception.isNone()) {

                listener.onResult(exception, isAvailable, retryProfile);

            } else if ((retryProfile == null || false == retryProfile.isRetryable) && initialRetries == remainingRetries) {

                // A first failure that has no profile or is not retryable is forwarded as is.
                listener.onResult(exception, isAvailable, retryProfile);

            } else {

                // Only the first failure's profile is kept, so every resend waits the same
                // interval.
                if (initialRetries == remainingRetries) {

                    this.retryProfile = retryProfile;
                }

                remainingRetries--;
                if (remainingRetries < 0) {
                    // The counter went below zero, so the caller gets this last failure.
                    listener.onResult(exception, isAvailable, retryProfile);

                } else {

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Passes this retrier in again so the next result sees the lowered
                            // counter.
                            newPaymentGateway.isSubscriptionAvailable(uId, gameId, productId, SubscriptionAvailableRetrier.this);
                        }
                    },this.retryProfile.retryInterval * 1000);
                }
            }
        }
    }
}
