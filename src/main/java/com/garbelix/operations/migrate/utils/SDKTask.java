/*
 * Makes a Handler on the calling thread's Looper, runs the task through NetworkExcutor.instance(),
 * then posts the outcome back through that Handler. Success and failure each reach the listener
 * once, and the result is null on failure.
 */
package com.garbelix.operations.migrate.utils;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.error.UnderlyingErrorCode;
import com.garbelix.operations.migrate.service.network.NetworkExcutor;

/**
 * Runs time-consuming work off the calling thread and hands the result back on the caller's
 * Looper (the main Looper when the caller has none). A thrown exception becomes a GPCException
 * with the unknown-error code; success gives GPCException.noneException().
 */
public class SDKTask {

    public static final String TAG = "SDKTask";

    public interface SDKTaskRunnable<T> {
        T run() throws Exception;
    }

    public interface SDKTaskResultListener<T> {
        void onResult(GPCException exception, T result);
    }

    public <T> void excuteForTimeConsuming(final SDKTaskRunnable<T> runnable, final SDKTaskResultListener<T> listener) {
        // Looper.myLooper() has to be read here on the calling thread; read inside the worker, it
        // would give the worker's Looper instead.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                GPCException exception;
                try {
                    result = runnable.run();
                    exception = GPCException.noneException();
                } catch (Exception e) {
                    Log.e(TAG, "task failed.", e);
                    // The message carries e.toString(), so the exception class name is included;
                    // the result stays null.
                    exception = GPCException.exception(String.valueOf(UnderlyingErrorCode.ServiceErrorCode.UNKONW_ERROR), e.toString());
                }
                // These are copied into final locals so that the posted Runnable can capture them.
                final T finalResult = result;
                final GPCException finalException = exception;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the task still runs, and only the delivery
                        // is skipped.
                        if (listener != null) {
                            listener.onResult(finalException, finalResult);
                        }
                    }
                });
            }
        });
    }
}
