/*
 * Creates two process-wide pools when the class loads. The first is a ThreadPoolExecutor with 1
 * core thread, at most 2 threads and a 128-slot queue; execute and instanceExecutor use it. The
 * second is a single-thread fixed pool, returned by instanceExecutorService.
 */
package com.garbelix.operations.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExcutorUtils {
  public static final int CORE_POOL_SIZE = 1;
  public static final int MAXIMUM_POOL_SIZE = 2;
  /**
   * In seconds. An idle extra thread ends after 1 second, while the core thread stays.
   */
  public static final int KEEP_ALIVE = 1;
  /**
   * A bounded queue means a second thread starts only when the queue is full. Example: with 1 task
   * running and 128 waiting, the next task starts thread 2. With 2 running and 128 waiting, the
   * next execute throws RejectedExecutionException.
   */
  public static final BlockingQueue<Runnable> sPoolWorkQueue =
      new LinkedBlockingQueue<Runnable>(128);
  public static final ThreadFactory sThreadFactory = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    @Override
    public Thread newThread(Runnable r) {
      // Threads are named "OPS Thread #1", "#2" and so on, from a counter that never resets.
      return new Thread(r, "OPS Thread #" + this.threadNumber.getAndIncrement());
    }
  };
  public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;
  public static ExecutorService sFixedThreadPool = null;
  static {
    THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
        TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    // This pool uses the default thread factory and an unbounded queue, so it never rejects for
    // lack of space.
    sFixedThreadPool = Executors.newFixedThreadPool(CORE_POOL_SIZE);
  }

  public static void execute(Runnable runnable) {
    instanceExecutor().execute(runnable);
  }

  public static Executor instanceExecutor() {
    return THREAD_POOL_EXECUTOR;
  }

  public static ExecutorService instanceExecutorService() {
    return sFixedThreadPool;
  }
}
