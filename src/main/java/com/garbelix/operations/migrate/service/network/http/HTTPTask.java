/*
 * Runs a request body synchronously on whichever thread calls run and keeps its result. run
 * delegates to the TaksRunnable, whose httpRequest supplies the RequestResult, and then copies
 * that result up. getResult therefore returns null until run has finished.
 */
package com.garbelix.operations.migrate.service.network.http;

public class HTTPTask implements Runnable {
    public static final String TAG = "HTTPTask";

    /**
     * 获取返回结果
     *
     * @return 请求结果
     */
    public HTTPClientImpl.RequestResult getResult() {
        return result;
    }

    /**
     * 返回结果
     */
    public HTTPClientImpl.RequestResult result;

    /**
     * 任务实体
     */
    public TaksRunnable runnable;

    /**
     * 构造方法
     *
     * @param runnable 需要执行的任务体
     */
    public HTTPTask(TaksRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
        result = runnable.result;
    }

    public static abstract class TaksRunnable implements Runnable {
        public HTTPClientImpl.RequestResult result;

        @Override
        public void run() {
            result = httpRequest();
        }

        /**
         * 发送请求主体逻辑
         *
         * @return 请求结果
         */
        public abstract HTTPClientImpl.RequestResult httpRequest();
    }
}
