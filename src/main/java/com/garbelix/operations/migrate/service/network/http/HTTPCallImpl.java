/*
 * Runs one HTTPTask in one of two ways. execute blocks on the caller's thread, while enqueue runs
 * it on the shared NetworkExcutor pool and posts the result through a Handler bound to the looper
 * captured at construction. enqueue keeps its FutureTask in a field so cancel can stop it or drop
 * its result, and TaskEndRunnable turns a RequestResult into at most one callback call.
 */
package com.garbelix.operations.migrate.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.migrate.service.network.NetworkExcutor;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.Log;

import java.util.concurrent.FutureTask;

public class HTTPCallImpl implements HTTPCall {

    public static final String TAG = "HTTPCallImpl";

    public HTTPTask task;
    // 回调线程的handler
    public android.os.Handler handler;
    /**
     * Null until enqueue runs, so cancel before that returns true without effect.
     */
    public FutureTask futureTask;

    public HTTPCallImpl(HTTPTask task) {
        this.task = task;
        // 记录当前线程，为了后面回调线程
        // 主线程会抛到主线程，当前线程回调到当前线程
        if (Looper.myLooper() != null) {
            handler = new android.os.Handler(Looper.myLooper());
        } else {
            handler = new android.os.Handler(Looper.getMainLooper());
        }
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) {
        if (futureTask == null) {
            return true;
        }
        Log.d(TAG, "task cancel,mayInterruptIfRunning:" + mayInterruptIfRunning);
        // 这里返回true，表示成功拦截了中断
        // 注意：
        // 如果当前HttpTask正在执行HTTP请求的过程中可能会存在一定的延时，
        //      即使返回true，也不一定代表请求被真正的中断了，仅仅是拦截了请求结果
        // 如果当前HttpTask的runnable还没有开始执行，就取消了，那么runnable内的代码就不会得到执行，还是比较彻底的中断了
        Log.d(TAG, "HTTPCallImpl:" + hashCode() + ", cancel futureTask:" + futureTask.hashCode());
        // FutureTask.cancel returns false when the task already finished or was cancelled; a
        // request already under way keeps running and only its callback is dropped.
        return futureTask.cancel(mayInterruptIfRunning);
    }

    @Override public void enqueue(final HTTPCallback callback) {
        Log.d(TAG, "task enqueue");
        futureTask = new FutureTask(new Runnable() {
            @Override public void run() {
                // Read once so both cancellation checks refer to this run's FutureTask even if a
                // later enqueue replaces the field.
                final FutureTask current = futureTask;
                // 执行请求任务
                task.run();
                // task.run blocks and is not stopped by cancel, so cancellation is checked here
                // before anything is posted.
                if (current.isCancelled()) {
                    return;
                }
                // 获取请求结果
                final HTTPClientImpl.RequestResult result = task.getResult();
                final Runnable r = new TaskEndRunnable(result, callback);
                handler.post(new Runnable() {
                    @Override public void run() {
                        // Checked again because cancel may come after posting but before the
                        // looper runs this.
                        if (!current.isCancelled()) {
                            r.run();
                        }
                    }
                });
            }
        }, null);
        Log.d(TAG, "HTTPCallImpl:" + hashCode() + ", futureTask:" + futureTask.hashCode());
        // With pool and queue both full, this throws RejectedExecutionException to the caller of
        // enqueue.
        NetworkExcutor.instance().execute(futureTask);
    }

    /**
     * Blocks the calling thread for the whole request, including one possible retry, and throws
     * the HTTPException recorded in the result instead of reporting it through a callback.
     */
    @Override public HTTPResponse execute() throws HTTPException {
        Log.d(TAG, "task execute");
        task.run();
        final HTTPClientImpl.RequestResult result = task.getResult();
        if (result.exception != null) {
            throw result.exception;
        } else {
            return result.response;
        }
    }

    // 创建状态类，用于在回调线程执行回调。
    public static class TaskEndRunnable implements Runnable {

        public HTTPClientImpl.RequestResult result;
        public HTTPCallback callback;

        public TaskEndRunnable(HTTPClientImpl.RequestResult result, HTTPCallback callback) {
            this.result = result;
            this.callback = callback;
        }

        @Override public void run() {
            try {
                // Runtime errors are tested first because such a result also carries an exception;
                // they and ordinary failures go to onConnectionError, a result without exception
                // goes to onResponse, and a null callback is skipped.
                if (this.result.hasRuntimeError) {
                    Log.e(TAG, "Runtime exception in network thread!!!");
                    if (this.callback != null) {
                        this.callback.onConnectionError(this.result.request,
                            this.result.exception);
                    }
                } else if (this.result.exception == null) {
                    if (this.callback != null) {
                        this.callback.onResponse(this.result.request, this.result.response);
                    }
                } else {
                    if (this.callback != null) {
                        this.callback.onConnectionError(this.result.request,
                            this.result.exception);
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown by the callback are logged here so they do not escape into the
                // handler's looper.
                Log.e(TAG, "[Exception Catching]", e);
            }
        }
    }
}
