package com.syvitia.wrapper.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors of the wrapper.
 */
public class IGGExcutor {

    /**
     * Runs the wrapper's task-file writes one at a time, in the order they are handed in.
     */
    public static class TaskExecutor {
        /**
         * A single thread for the whole process. An exception in one task doesn't stop the tasks
         * queued after it.
         */
        private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

        public static Executor instance() {
            return sExecutor;
        }
    }
}
