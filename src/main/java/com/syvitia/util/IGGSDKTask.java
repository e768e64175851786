package com.syvitia.util;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.migrate.error.UnderlyingErrorCode.ServiceErrorCode;
import com.syvitia.sdk.error.IGGException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs time-consuming work off the caller's thread, then hands the result to the listener on the
 * main thread. The listener always gets an IGGException: noneException on success, the unknown
 * error code "-1" (UnderlyingErrorCode.ServiceErrorCode.UNKONW_ERROR) when run() threw.
 */
public class IGGSDKTask {
    private static final String TAG = "IGGSDKTask";
    /**
     * Cached pool: each task takes an idle thread or a new one, so long tasks don't queue behind
     * each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface IGGSDKTaskRunnable<T> {
        T run() throws Exception;
    }

    public interface IGGSDKTaskResultListener<T> {
        void onResult(IGGException e, T result);
    }

    public <T> void excuteForTimeConsuming(final IGGSDKTaskRunnable<T> runnable, final IGGSDKTaskResultListener<T> listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                // Stays noneException when run() returns normally; result stays null when it
                // threw.
                IGGException exception = IGGException.noneException();
                try {
                    result = runnable.run();
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    exception = IGGException.exception(String.valueOf(ServiceErrorCode.UNKONW_ERROR));
                }
                // Without a listener the work still runs; only the result is dropped.
                if (listener == null) {
                    return;
                }
                final T finalResult = result;
                final IGGException finalException = exception;
                // Posted to the main looper, so the listener may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(finalException, finalResult);
                    }
                });
            }
        });
    }
}
