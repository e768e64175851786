/*
 * Holds one process-wide ThreadPoolExecutor, built once in the static initializer, whose size
 * follows the processor count and which every caller of instance() shares.
 */
package com.garbelix.operations.migrate.service.network;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkExcutor {

    public static final int CORE_POOL_SIZE;
    public static final int KEEP_ALIVE = 1;
    public static final int MAXIMUM_POOL_SIZE;

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR;
    public static final BlockingQueue<Runnable> sPoolWorkQueue;

    public static final ThreadFactory sThreadFactory;

    /**
     * CORE_POOL_SIZE and MAXIMUM_POOL_SIZE are derived from this value; with 4 processors the pool
     * keeps 5 core threads and may grow to 9.
     */
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();


    static {
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        // Threads beyond the core count start only once these 128 slots are full; with the queue
        // full and all threads busy, the default policy rejects the task with
        // RejectedExecutionException.
        sPoolWorkQueue = new LinkedBlockingQueue<>(128);
        sThreadFactory = new ThreadFactory() {
            public final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                // Names run AsyncTask #1, #2 and so on, from a counter shared by all threads this
                // factory creates.
                return new Thread(runnable, "AsyncTask #" + this.threadNumber.getAndIncrement());
            }
        };

        // KEEP_ALIVE is read in seconds and only lets threads above the core count end after that
        // much idle time.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    }

    public static Executor instance() {
        return THREAD_POOL_EXECUTOR;
    }
}
