/*
 * A Runnable that runs a TaksRunnable on the current thread and keeps the Result its httpRequest
 * produced; getResult returns null until run has finished.
 */
package com.syvitia.sdk.service.network.http;

class HTTPTask implements Runnable{
    public static final String TAG = "HTTPTask";
    private TaksRunnable taskRunnable;

    private HTTPClientImpl.Result result;

    HTTPTask(TaksRunnable runnable){
        this.taskRunnable = runnable;
    }

    @Override
    public void run() {
        taskRunnable.run();
        result = taskRunnable.result;
    }

    public HTTPClientImpl.Result getResult() {
        return result;
    }

    public static abstract class TaksRunnable implements Runnable{
        HTTPClientImpl.Result result;

        @Override
        public void run() {
            result = httpRequest();
        }

        /**
         * Subclasses perform the request here; run stores the returned value.
         */
        abstract HTTPClientImpl.Result httpRequest();
    }
}
