/*
 * Runs the event collection end to end. start() creates and initializes an SDK whose primary
 * config carries the credentials, the stream names and limits that each test supplies; collectors
 * then push events, and records() reads what reached a stream. setUp registers the access key and
 * creates both streams before any SDK starts. records() waits for the collection's executor to
 * drain before it reads. The tests cover record contents, the mapping of log levels, filters,
 * volume and time triggers, IGG id overrides, purging, records left over from a previous run,
 * gating by version, and the SDK stream.
 */
package com.syvitia.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Looper;

import com.brateno.standin.Games;
import com.brateno.standin.KinesisHandler;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.SDKTestSupport;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent;
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor;
import com.syvitia.wrapper.sdk.IGGSDKConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The game's event and log collection, started as a game starts the SDK: the primary app
 * config's metaData names the streams and limits; records arrive at the stand-in Kinesis.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGEventCollectionTest {
    /**
     * These names and keys are registered with KinesisHandler in setUp and also written into the
     * metaData in initialize, so the collection writes to the streams that records() reads.
     */
    private static final String GAME_STREAM = "game-events";
    private static final String SDK_STREAM = "sdk-events";
    private static final String ACCESS_KEY = "AKIDGAME";
    private static final String SECRET = "kinesis-secret";

    private final Application app = RuntimeEnvironment.getApplication();
    private IGGSDKFundamental sdk;

    @Before
    public void setUp() throws Exception {
        // The returned builder is discarded; only the effects of the call matter here.
        SDKTestSupport.builder();
        KinesisHandler.registerKey(ACCESS_KEY, SECRET);
        KinesisHandler.createStream(GAME_STREAM);
        KinesisHandler.createStream(SDK_STREAM);
    }

    @After
    public void tearDown() {
        // sdk is still null if setUp or a test fails before start() or the explicit assignment
        // runs.
        if (sdk != null) {
            sdk.onDestroy();
        }
    }

    @Test
    public void pushedEventArrivesPackedWithItsContext() throws Exception {
        // A max_record_count of 1 makes each push submit at once, so records() sees the record
        // without waiting for a send interval.
        start("\"game\":{\"max_record_count\":1}");
        IGGEventCollector collector = new IGGEventCollection().eventCollector();
        // The event is predefined through initialize before it is pushed. Its importance comes
        // from that definition, while the escalation is given with each push.
        collector.initialize(Collections.singletonList(new IGGPredefinedEvent("level_up", IGGEventImportance.IMPORTANT)));

        collector.push("level_up", new JSONObject().put("level", 2), IGGEventEscalation.LEVEL_2);

        JSONObject record = new JSONObject(records().get(0));
        assertEquals("level_up", record.getString("name"));
        assertEquals(2, record.getJSONObject("value").getInt("level"));
        assertEquals("IMPORTANT", record.getString("importance"));
        assertEquals("LEVEL_2", record.getString("escalation"));
        JSONObject context = record.getJSONObject("context");
        assertEquals(SDKTestSupport.GAME_ID, context.getString("game_id"));
        // The context also carries ip and game_version, and both are checked against the values
        // the test environment reports.
        assertEquals("127.0.0.1", context.getString("ip"));
        assertEquals("v1.6.0", context.getString("game_version"));
    }

    @Test
    public void unmanagedEventArrivesWithItsImportance() throws Exception {
        start("\"game\":{\"max_record_count\":1}");

        new IGGEventCollection().unmanagedEventCollector().push("crash", new JSONObject().put("where", "boss"),
                IGGEventImportance.CRUCIAL, IGGEventEscalation.LEVEL_1);

        JSONObject record = new JSONObject(records().get(0));
        assertEquals("crash", record.getString("name"));
        assertEquals("CRUCIAL", record.getString("importance"));
        assertEquals("LEVEL_1", record.getString("escalation"));
    }

    @Test
    public void logLevelsArriveAsLogEvents() throws Exception {
        start("\"game\":{\"max_record_count\":1}");
        // Each log level maps to a fixed pair of importance and escalation, read below as
        // message:importance:escalation. For example, warn gives IMPORTANT with NONE.
        IGGLogCollector logs = new IGGEventCollection().logCollector();

        logs.debug("d");
        logs.info("i");
        logs.warn("w");
        logs.error("e");
        logs.fatal("f");

        List<String> seen = new ArrayList<>();
        for (String text : records()) {
            JSONObject record = new JSONObject(text);
            // Every log record has the event name ._log, and the logged text sits under
            // value.message.
            assertEquals("._log", record.getString("name"));
            seen.add(record.getJSONObject("value").getString("message") + ":" + record.getString("importance")
                    + ":" + record.getString("escalation"));
        }
        assertEquals(List.of("d:BASIC:LEVEL_1", "i:BASIC:LEVEL_2", "w:IMPORTANT:NONE", "e:IMPORTANT:LEVEL_1",
                "f:CRUCIAL:NONE"), seen);
    }

    @Test
    public void purgedRecordsAreNotSubmittedWhenTheAppGoesToTheBackground() throws Exception {
        // Empty game limits mean no push is submitted on its own, so the assertion below can see
        // the buffer still unsent.
        start("\"game\":{}");
        IGGEventCollection collection = new IGGEventCollection();
        collection.unmanagedEventCollector().push("dropped", new JSONObject());
        // purgeBuffer discards what has been buffered so far; only pushes made after it survive.
        collection.purgeBuffer();
        collection.unmanagedEventCollector().push("kept", new JSONObject());
        assertTrue(records().isEmpty());

        // TRIM_MEMORY_UI_HIDDEN is the callback an app receives when its UI leaves the screen, and
        // here it triggers the submission of the buffer.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);

        assertEquals(1, records().size());
        assertEquals("kept", new JSONObject(records().get(0)).getString("name"));
    }

    @Test
    public void compatProxyGivesTheIds() throws Exception {
        // The SDK is built by hand so that the proxy can be set after onCreate and before
        // initialize.
        sdk = new IGGSDKFundamental();
        sdk.onCreate();
        // The proxy is set on one IGGEventCollection instance and read through another, so it
        // lives in state that all instances share.
        new IGGEventCollection().setCompatProxy(new IGGEventCollectionCompatProxy() {
            @Override
            public String getGameId() {
                return "proxy-game";
            }

            @Override
            public String getIGGId() {
                return "proxy-igg";
            }
        });
        initialize("\"game\":{\"max_record_count\":1}");

        new IGGEventCollection().unmanagedEventCollector().push("e", new JSONObject());

        JSONObject context = new JSONObject(records().get(0)).getJSONObject("context");
        assertEquals("proxy-game", context.getString("game_id"));
        assertEquals("proxy-igg", context.getString("igg_id"));
    }

    @Test
    public void recordsLeftFromTheLastRunAreSubmittedAtStart() throws Exception {
        start("\"game\":{}");
        new IGGEventCollection().unmanagedEventCollector().push("last_run", new JSONObject());
        // Destroying the SDK before any trigger fires leaves the record unsent. The next start
        // submits it, and initialize waits for that.
        sdk.onDestroy();
        assertTrue(records().isEmpty());

        start("\"game\":{}");

        assertEquals("last_run", new JSONObject(records().get(0)).getString("name"));
    }

    @Test
    public void anIGGIdChangeRestartsTheCycleWithTheIGGIdsInterval() throws Exception {
        // The game interval is 600 s, while the listed id 20003 uses 10 s. After logging in as
        // 20003, advancing the clock 10 s must submit the record, which only the id's interval
        // allows.
        start("\"game\":{\"send_interval\":600},\"igg_id\":{\"igg_ids\":[\"20003\"],\"send_interval\":10}");
        login("20003");
        new IGGEventCollection().unmanagedEventCollector().push("listed_player", new JSONObject());

        // idleFor advances the Robolectric main looper clock and runs the tasks that fall due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(1, records().size());
    }

    @Test
    public void levelAndNameFiltersDropEvents() throws Exception {
        // event_level IMPORTANT drops the BASIC push, and the name filter drops noise even though
        // it is CRUCIAL, so only kept passes.
        start("\"game\":{\"max_record_count\":1,\"event_level\":\"IMPORTANT\",\"event_name_filters\":[\"noise\"]}");
        IGGUnmanagedEventCollector collector = new IGGEventCollection().unmanagedEventCollector();

        collector.push("noise", new JSONObject(), IGGEventImportance.CRUCIAL);
        collector.push("low", new JSONObject(), IGGEventImportance.BASIC);
        collector.push("kept", new JSONObject(), IGGEventImportance.IMPORTANT);

        List<String> records = records();
        assertEquals(1, records.size());
        assertEquals("kept", new JSONObject(records.get(0)).getString("name"));
    }

    @Test
    public void iggIdLimitsReplaceTheGameLimitsForTheirIds() throws Exception {
        // The game limits let only CRUCIAL events through, so a push from 30001 with no importance
        // given is not sent. The listed id 20002 has level BASIC, so its push passes and, at one
        // record, is sent at once.
        start("\"game\":{\"max_record_count\":1,\"event_level\":\"CRUCIAL\"},"
                + "\"igg_id\":{\"igg_ids\":[\"20002\"],\"max_record_count\":1,\"event_level\":\"BASIC\"}");
        IGGUnmanagedEventCollector collector = new IGGEventCollection().unmanagedEventCollector();
        login("30001");
        collector.push("other_player", new JSONObject());
        assertTrue(records().isEmpty());

        login("20002");
        collector.push("listed_player", new JSONObject());

        assertEquals("listed_player", new JSONObject(records().get(0)).getString("name"));
    }

    @Test
    public void volumeTriggerSubmitsAtTheMaxRecordCount() throws Exception {
        // With max_record_count 3, the first two pushes stay buffered and the third submits all
        // three together.
        start("\"game\":{\"max_record_count\":3}");
        IGGUnmanagedEventCollector collector = new IGGEventCollection().unmanagedEventCollector();
        collector.push("one", new JSONObject());
        collector.push("two", new JSONObject());
        assertTrue(records().isEmpty());

        collector.push("three", new JSONObject());

        assertEquals(3, records().size());
    }

    @Test
    public void cycleTriggerSubmitsEverySendInterval() throws Exception {
        // send_interval is counted in seconds here, matching the 30-second idleFor below.
        start("\"game\":{\"send_interval\":30}");
        new IGGEventCollection().unmanagedEventCollector().push("e", new JSONObject());
        assertTrue(records().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(1, records().size());
    }

    @Test
    public void collectionIsOffForGameVersionsTheConfigDoesNotName() throws Exception {
        // versions names only v9.9.9, while the running game reports v1.6.0, so collection stays
        // off.
        start("\"versions\":[\"v9.9.9\"],\"game\":{\"max_record_count\":1}");

        new IGGEventCollection().unmanagedEventCollector().push("e", new JSONObject());

        assertTrue(records().isEmpty());
    }

    @Test
    public void sdkEventGoesToTheSDKStream() throws Exception {
        // Only sdk limits are given; this test reads SDK_STREAM.
        start("\"sdk\":{\"max_record_count\":1}");
        // An empty access key: the server refuses the web SSO token request, the cached token is
        // used and the failure is an SDK event.
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "20001", "",
                false, String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
        // A cached token is put on the session first, so the refused request has one to fall back
        // on.
        IGGSessionManager.sharedInstance().currentSession().setSsoToken(
                IGGSSOToken.createFormPersistenceJson("{\"web_sso_token\":\"old-token\",\"expires_at\":1}"));
        final CountDownLatch done = new CountDownLatch(1);
        new IGGSSOTokenDefaultCompatProxy().getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException error, String token) {
                done.countDown();
            }
        });
        SDKTestSupport.await(done);

        // The event is sent after the listener heard the answer.
        for (int i = 0; i < 100 && records(SDK_STREAM).isEmpty(); i++) {
            // Polls up to 100 times at 100 ms intervals, about ten seconds in all, before reading
            // the first record.
            Thread.sleep(100);
        }
        JSONObject record = new JSONObject(records(SDK_STREAM).get(0));
        assertEquals("sso_token_failed", record.getString("name"));
        assertEquals("IMPORTANT", record.getString("importance"));
    }

    /**
     * Each call creates a new SDK instance, which is how the leftover-records test restarts after
     * onDestroy.
     */
    private void start(String limits) throws Exception {
        sdk = new IGGSDKFundamental();
        sdk.onCreate();
        initialize(limits);
    }

    /**
     * initialize with an app config key whose config names the streams and the limits; returns
     * once the clients' start (which submits the records left from before) is done.
     */
    private void initialize(String limits) throws Exception {
        // The limits text is spliced in as further members of event_collection, so it must be
        // valid JSON members, such as "game":{}.
        String metaData = "{\"event_collection\":{\"region\":\"us-west-2\",\"access_key\":\"" + ACCESS_KEY
                + "\",\"secret_key\":\"" + SECRET + "\",\"game_stream\":\"" + GAME_STREAM
                + "\",\"sdk_stream\":\"" + SDK_STREAM + "\"," + limits + "}}";
        // The config is stored under the key "events" for GAME_ID, which is the same key passed to
        // sdk.initialize.
        Games.putPrimaryConfig(SDKTestSupport.GAME_ID, "events", "{\"meta_data\":" + metaData + "}");
        final CountDownLatch done = new CountDownLatch(1);
        sdk.initialize(app, SDKTestSupport.builder(), "events", new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig config, IGGEasternStandardTime time) {
                done.countDown();
            }

            // Only onInitialized counts the latch down, so a start that falls back blocks until
            // await gives up.
            @Override
            public void onFailback(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime time) {
            }
        });
        SDKTestSupport.await(done);
        records();
    }

    /**
     * Replaces the current session with a one-hour guest session for the given id, which changes
     * the limits that apply to later pushes.
     */
    private static void login(String iggId) {
        IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, iggId, "access-key",
                false, String.valueOf(System.currentTimeMillis() + 3_600_000), "", "");
    }

    private static List<String> records() throws InterruptedException {
        return records(GAME_STREAM);
    }

    /**
     * The stream's records once the event collection's worker is done (log events are sent on
     * it, and the uploads they trigger queue after them).
     */
    private static List<String> records(String stream) throws InterruptedException {
        // A single pass could return before the uploads queued by the first batch have run. The
        // second no-op task lands behind them.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch idle = new CountDownLatch(1);
            EventCollectionExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    idle.countDown();
                }
            });
            SDKTestSupport.await(idle);
        }
        return KinesisHandler.records(stream);
    }
}
