/*
 * Supplies one shared background thread pool and an execute helper that falls back to running the
 * task on the caller's thread. Threads get names with a counter that starts at 1.
 */
package com.garbelix.photoselector.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExcutorUtils {
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2;
    private static final int KEEP_ALIVE = 1;

    private static final BlockingQueue<Runnable> sPoolWorkQueue =new LinkedBlockingQueue<Runnable>(128);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "OPS Thread Image #" + mCount.getAndIncrement());
        }
    };

    /**
     * The pool adds a second thread only when the 128-slot queue is full. At most 1 + 128 + 1 =
     * 130 tasks can be held at once, and the 131st is rejected.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static Executor instanceExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    public static void execute(Runnable runnable) {
        try {
            instanceExecutor().execute(runnable);
        } catch (Exception e) {
            // A rejected task runs synchronously, possibly on the UI thread.
            runnable.run();
        }
    }

}
