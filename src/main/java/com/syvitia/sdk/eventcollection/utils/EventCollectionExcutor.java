package com.syvitia.sdk.eventcollection.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one worker thread of the event collection: log events are sent and records are submitted
 * on it, one task after the other, in the order they came.
 */
public class EventCollectionExcutor {
    private static final EventCollectionExcutor INSTANCE = new EventCollectionExcutor();

    /**
     * One thread keeps tasks in submission order; a task that throws doesn't stop the later ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private EventCollectionExcutor() {
    }

    public static EventCollectionExcutor instance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        // Returns at once; the task runs later on the worker thread.
        executor.execute(task);
    }
}
