/*
 * Polls the payment client for purchases on a repeating java.util.Timer and forwards each result
 * to one listener while polling is active. start reads the retry interval from payment storage,
 * creates a fresh transaction querier and fires a first query at once. reset restarts the timer
 * with a new period, and stop cancels the timer and destroys the querier. The isStarting flag is
 * shared by start, stop and the query callback, which drops results once stop has run.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.wrapper.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQueryPurchasesScheduler implements IGGTransactionQuerier.IGGQueryTransactionListener {

    private static final String TAG = "QueryPurchasesSchedule";
    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;

    private TimerTask queryUnConsumePuchaseTask;
    private Timer queryUnConsumePuchaseTimer;
    /**
     * Blocks a second start and gates result delivery after stop.
     */
    private AtomicBoolean isStarting = new AtomicBoolean(false);

    private IGGTransactionQuerier transactionQuerier;

    private IGGQueryPurchasesScheduleResultListener queryPurchasesScheduleResultListener;

    private IGGPaymentStorage paymentStorage;

    public interface IGGQueryPurchasesScheduleResultListener{
        void onQueryPurchasesScheduleResult(IGGException exception, List<IGGPaymentClientPurchase> purchases);
    }

    public IGGQueryPurchasesScheduler(Activity activity, IGGSDKConstant.PaymentType paymentType){
        this.paymentStorage = new IGGPaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(final IGGQueryPurchasesScheduleResultListener queryPurchasesScheduleResultListener) {
        // A start call while already running does nothing, and its listener is not stored.
        if (!isStarting.compareAndSet(false, true)) {
            return;
        }
        final int currentRetryInterval = paymentStorage.currentRetryInterval();
        // A stored 0 falls back to 30 seconds, so the first query runs at delay 0 and then every
        // 30000 ms; a stored 45 gives a query every 45000 ms.
        final int retryInterval = currentRetryInterval == 0 ? 30 : currentRetryInterval;

        this.queryPurchasesScheduleResultListener = queryPurchasesScheduleResultListener;

        transactionQuerier = new IGGTransactionQuerier(activity, paymentType);

        queryUnConsumePuchaseTask = new QueryPurchasesTask();
        queryUnConsumePuchaseTimer = new Timer();
        // Timer runs the task on its own background thread, so each query call starts there rather
        // than on the UI thread.
        queryUnConsumePuchaseTimer.schedule(queryUnConsumePuchaseTask, 0 , retryInterval*1000);
    }

    /**
     * Acts only while the task and timer exist, so after stop it does nothing. A cancelled Timer
     * or TimerTask cannot be scheduled again, hence new ones. Unlike start, the first run waits
     * one full period: reset(60) queries next after 60000 ms. retryInterval must be positive,
     * since Timer.schedule rejects a zero period.
     */
    public void reset(int retryInterval) {
        if(queryUnConsumePuchaseTask != null && queryUnConsumePuchaseTimer != null) {
            queryUnConsumePuchaseTask.cancel();
            queryUnConsumePuchaseTimer.cancel();
            LogUtils.i(TAG, "retryInterval:" + retryInterval);
            queryUnConsumePuchaseTask = new QueryPurchasesTask();
            queryUnConsumePuchaseTimer = new Timer();
            queryUnConsumePuchaseTimer.schedule(queryUnConsumePuchaseTask, retryInterval * 1000, retryInterval * 1000);
        }
    }

    public void stop() {
        // Cleared first so that a query already in flight is dropped by onQueriedFinish.
        isStarting.set(false);

        if (queryUnConsumePuchaseTask != null) {
            queryUnConsumePuchaseTask.cancel();
        }

        if (queryUnConsumePuchaseTimer != null) {
            queryUnConsumePuchaseTimer.cancel();
        }
        queryUnConsumePuchaseTask = null;
        queryUnConsumePuchaseTimer = null;

        if (transactionQuerier != null) {
            // The querier is destroyed but the field keeps it; the next start replaces it with a
            // new one.
            transactionQuerier.destroy();
        }
    }

    @Override
    public void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases) {
        // The listener is set only by start, and results arriving after stop are discarded.
        if (queryPurchasesScheduleResultListener != null && isStarting.get()) {
            queryPurchasesScheduleResultListener.onQueryPurchasesScheduleResult(exception, purchases);
        }
    }

    private class QueryPurchasesTask extends TimerTask{
        /**
         * Action statements to be performed in this task.
         */
        @Override
        public void run() {
            // An exception escaping a TimerTask would end the Timer's thread and stop every later
            // run, so it is caught and logged here.
            try {
                // Query purchases
                LogUtils.d(TAG, "QueryInventory");
                transactionQuerier.query(IGGQueryPurchasesScheduler.this);
            } catch (Exception ex) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG,"", ex);
            }
        }
    }

}
