/*
 * A module registered under the "push" target that appends a short entry to one shared static list
 * for every lifecycle and id-change callback, so tests can assert which calls arrived and in what
 * order.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: the optional module DynamicModule loads by name; records the calls it gets.
 */
@ModuleTarget("push")
public class PushModule implements Module {
    /**
     * Static, so it is shared by every instance and keeps entries between tests until a test
     * clears it; the copy-on-write list tolerates appends from other threads.
     */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();

    @Override
    public void onPreInit(Context context) {
        CALLS.add("preInit");
    }

    @Override
    public void onAsyncInit() {
        CALLS.add("asyncInit");
    }

    @Override
    public void onInitFinish() {
        CALLS.add("initFinish");
    }

    @Override
    public void onDestroy() {
        CALLS.add("destroy");
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
        // Entries read like "gameId:a->b"; a null old or new value prints as "null".
        CALLS.add("gameId:" + oldValue + "->" + newValue);
    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {
        CALLS.add("iggId:" + oldValue + "->" + newValue);
    }
}
