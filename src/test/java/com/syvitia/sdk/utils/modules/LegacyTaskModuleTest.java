/*
 * Checks that tasks saved before startup are replayed once SDK initialization ends, and that a
 * task is removed from storage once its finish is posted. Two tasks go into the legacy-task
 * storage before onCreate. An observer on the process notification records each replayed task id
 * and at once posts the finish notification for it. initialize then runs with a listener that
 * releases a latch on success or fallback, so the assertions read the state after replay.
 */
package com.syvitia.sdk.utils.modules;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brateno.standin.Games;
import com.syvitia.sdk.IGGConfigurationBuilder;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.notification.IGGNotification;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTask;
import com.syvitia.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.syvitia.util.LocalStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class LegacyTaskModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IGGSDKFundamental sdk = new IGGSDKFundamental();

    @After
    public void tearDown() {
        // Destroys the SDK instance each test created, so modules and observers from one test do
        // not reach the next.
        sdk.onDestroy();
    }

    @Test
    public void storedHttpTasksAreReplayedOnceInitFinishesAndRemovedWhenDone() throws Exception {
        LocalStorage stored = new LocalStorage(app, LegacyTaskPersistence.STORAGE_NAME);
        // t1 has type 1 and is expected to be replayed; t2 has type 2 and is expected to stay in
        // storage untouched.
        stored.writeString("t1", "{\"id\":\"t1\",\"name\":\"MessageRead\",\"type\":1,\"data\":\"{}\"}");
        stored.writeString("t2", "{\"id\":\"t2\",\"name\":\"Other\",\"type\":2,\"data\":\"{}\"}");
        // Gives the game a primary config under "main", the same key passed to initialize below,
        // so initialization has a config to answer with.
        Games.putPrimaryConfig(SDKTestSupport.GAME_ID, "main", "{}");
        IGGConfigurationBuilder builder = SDKTestSupport.builder();

        sdk.onCreate();
        // A copy-on-write list lets the observer append from whichever thread delivers the
        // notification while the test thread reads it afterwards.
        final List<String> replayed = new CopyOnWriteArrayList<>();
        // Registered after onCreate but before initialize, so the observer is in place when replay
        // starts; posting FINISH from inside it is what lets t1 leave storage.
        ModulesManager.notificationCenter().addObserver(IGGNotificationCenter.Notification.LEGACY_TASK_PROCESS,
                new IGGNotificationCenter.Observer() {
                    @Override
                    public void onNotification(IGGNotification notification) {
                        LegacyTask task = (LegacyTask) notification.getObject();
                        replayed.add(task.getTaskId());
                        ModulesManager.notificationCenter().postNotification(
                                new IGGNotification(IGGNotificationCenter.Notification.LEGACY_TASK_FINISH, task));
                    }
                });
        // Either callback counts down, so the test waits for initialization to end whether it
        // succeeds or falls back.
        final CountDownLatch done = new CountDownLatch(1);
        sdk.initialize(app, builder, "main", new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig config, IGGEasternStandardTime time) {
                done.countDown();
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime time) {
                done.countDown();
            }
        });
        SDKTestSupport.await(done);

        // Exactly one replay, of t1; t2 was never handed to the observer.
        assertEquals(List.of("t1"), replayed);
        // t1's key was removed after its FINISH was posted; only t2 is left.
        assertEquals(Set.of("t2"), stored.getAll().keySet());
    }
}
