package com.syvitia.wrapper;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvitia.wrapper.util.IGGExcutor;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The Unity side of the wrapper tests: the host activity that makes itself
 * UnityPlayer.currentActivity, and waits for the wrapper's background work.
 */
public final class WrapperTestSupport {
    private WrapperTestSupport() {
    }

    public static UnityPlayerActivity launchUnity() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Runs the main Looper until the condition holds (answers are handed over on the main thread).
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A 30-second deadline; the assert fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // Gives background threads time to post their answers to the main Looper.
            Thread.sleep(10);
        }
    }

    /**
     * The task files of one business that IGGTaskManager has written, oldest first.
     */
    public static List<JSONObject> tasks(Context context, String business) throws Exception {
        // Waits for a marker task on the task executor; if tasks run in order, the writes queued
        // before it are done.
        CountDownLatch written = new CountDownLatch(1);
        IGGExcutor.TaskExecutor.instance().execute(written::countDown);
        assertTrue(written.await(30, TimeUnit.SECONDS));
        File[] files = new File(context.getExternalFilesDir(null), "task/" + business).listFiles();
        List<JSONObject> tasks = new ArrayList<>();
        // listFiles returns null when the folder was never created, which gives an empty list.
        if (files != null) {
            // Sorted by file name; the returned order follows the names.
            Arrays.sort(files);
            for (File file : files) {
                tasks.add(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
            }
        }
        return tasks;
    }
}
