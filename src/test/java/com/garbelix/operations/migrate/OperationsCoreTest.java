/*
 * Brings the operations core up the way SDK initialization does, then checks the behaviour that
 * follows. bringUp runs ModulesManager's create, pre-init, async-init and finish steps, with the
 * last two on an SDKTask, and waits for its callback. sync then feeds server time and api_gateway
 * metadata into RunningTimeConfiguration, pointing gateway prefixes at the LocalServer. The server
 * answers each request with whatever nextBody holds when the request arrives. tearDown destroys
 * the modules so that static state does not leak into the next test.
 */
package com.garbelix.operations.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.migrate.account.service.SessionServiceAGImpl;
import com.garbelix.operations.migrate.account.service.SessionServiceImpl;
import com.garbelix.operations.migrate.account.ssotoken.SSOToken;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.notification.Notification;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.service.helper.prefixengine.LinkInfo;
import com.garbelix.operations.migrate.service.helper.prefixengine.RuleType;
import com.garbelix.operations.migrate.utils.SDKTask;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.migrate.utils.modules.ServerTimeModule;
import com.garbelix.operations.migrate.utils.modules.legacytask.LegacyTask;
import com.garbelix.operations.migrate.utils.modules.legacytask.LegacyTaskPersistence;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The operations core as OperationsSDK.initWithConfig starts it: ModulesManager's life cycle run
 * on SDKTask, then the config-sync data, signed gateway requests and SSO tokens against a local
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationsCoreTest {

    /**
     * Game id and secret handed to the core by bringUp's proxy. assertSignatureMatches recomputes
     * the HMAC with the same pair, so the two must stay in step.
     */
    static final String GAME_ID = "10510104";
    static final String SECRET = "test-secret";

    Application app;
    LocalServer server;
    /**
     * The default answer is a successful gateway SSO token response, and tests replace it between
     * requests. It is volatile because the server thread reads it while the test thread writes it.
     */
    volatile String nextBody = "{\"data\":{\"sso_token\":\"SSO-1\",\"expires_at\":4102444800},\"error\":{\"code\":0}}";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The lambda reads nextBody on each request rather than capturing its value once.
        server = new LocalServer(r -> new String[]{"200", "application/json", nextBody});
    }

    @After
    public void tearDown() {
        // ModulesManager keeps its state in static members, so without onDestroy the next bringUp
        // would start from this test's modules.
        ModulesManager.onDestroy();
        server.stop();
    }

    /** The steps of OperationsSDK.initWithConfig; returns the exception the listener got. */
    GPCException bringUp(String familyConfTxt) throws Exception {
        return bringUp(familyConfTxt, null);
    }

    /**
     * afterCreate runs right after onCreate and before pre-init. That is the window in which a
     * test can register observers that must see notifications posted by the init steps. The
     * returned exception comes from SDKTask's callback; on success it is still non-null, with
     * isOccurred false, and the wait relies on that.
     */
    GPCException bringUp(String familyConfTxt, Runnable afterCreate) throws Exception {
        ModulesManager.onCreate();
        if (afterCreate != null) {
            afterCreate.run();
        }
        Configuration conf = new Configuration();
        conf.setFamilyConfTxt(familyConfTxt);
        conf.setProxy(new Configuration.ConfigurationProxy() {
            @Override
            public String getGameId() {
                return GAME_ID;
            }

            @Override
            public String getSecretKey() {
                return SECRET;
            }
        });
        ModulesManager.onPreInit(app, conf);
        final AtomicReference<GPCException> result = new AtomicReference<>();
        // onAsyncInit and onInitSDKFinish run together as one task, init first and finish second.
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() {
                ModulesManager.onAsyncInit();
                ModulesManager.onInitSDKFinish();
                return null;
            }
        }, (e, r) -> result.set(e));
        LocalServer.waitFor(() -> result.get() != null);
        return result.get();
    }

    /** What OperationsSDKApplication.sync does with the broadcast's data. */
    void sync(long serverTimestamp, long standby, String meta) {
        // Tests pass the current elapsedRealtime as the standby time, so the server time read back
        // stays within a few seconds of serverTimestamp.
        GPCSyncConfigration configration = new GPCSyncConfigration();
        configration.setServerTimestamp(serverTimestamp);
        configration.setUnderDeviceStandbyTime(standby);
        configration.setMetaConfig(meta);
        RunningTimeConfiguration.getInstance().syncConfigration(configration);
    }

    /**
     * Builds metadata with one api_gateway sal entry per prefix, in the given order, each with a
     * 5000 timeout. With a single server URL, every gateway request goes to the LocalServer.
     */
    String meta(String... prefixes) throws Exception {
        org.json.JSONArray sal = new org.json.JSONArray();
        for (String p : prefixes) {
            sal.put(new JSONObject().put("prefix", p).put("timeout", 5000));
        }
        return new JSONObject().put("api_gateway", new JSONObject().put("sal_rule_mode", "PICK_OVER")
                .put("updated_at", "2024-01-01").put("sal", sal)).toString();
    }

    @Test
    public void bringUpRunsEveryModuleAndEndsInTheFamilyPlaceholders() throws Exception {
        // This family configuration text still lets bring-up finish without an error; only the
        // family URLs fall back.
        GPCException e = bringUp("<conf><data>AAAA</data></conf>");

        assertFalse(e.isOccurred());
        assertTrue(ModulesManager.isInited());
        assertEquals(17, ModulesManager.modules.size());
        assertNotNull(ModulesManager.getDataBaseModule().getDataBase("OPS_RESOURCE"));
        assertNotNull(ModulesManager.getResourceStorageModule().getResourceCacheHelper());
        // The family configuration stays hidden, so its URLs are FamilyUrlManager's placeholders.
        assertEquals("https://error.familyConf.error", ModulesManager.getFamilyUrlManager().getGeneralUrl("ums").URL());
        assertEquals(Collections.singletonList("https://error.familyConf.error"),
                ModulesManager.getFamilyUrlManager().getApisUrls().URLs());
        assertEquals("familyConf.error", ModulesManager.getFamilyUrlManager().getIdAlias());
    }

    @Test
    public void syncDataSetsServerTimeAndSignedRequestsGoToItsPrefix() throws Exception {
        bringUp(null);
        long serverTime = 1_700_000_000_000L;
        sync(serverTime, SystemClock.elapsedRealtime(), meta(server.url()));
        assertTrue(ServerTimeModule.sharedInstance().isSynchronizedServerTime());
        long now = ServerTimeModule.sharedInstance().getSeverTimestamp();
        // The server time read back must be the synced value plus at most 5 s of elapsed time, not
        // the device clock.
        assertTrue(now >= serverTime && now < serverTime + 5000);

        nextBody = "{\"data\":{\"ok\":1},\"error\":{\"code\":0}}";
        final AtomicReference<String> json = new AtomicReference<>();
        final AtomicReference<GPCException> error = new AtomicReference<>();
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        // The space in the value checks the form encoding: "a b" must arrive as name=a+b.
        params.put("name", "a b");
        // The service client takes its gateway prefix from the synced metadata, so the post
        // reaches the LocalServer at /ums/member/info.
        ModulesManager.serviceFactory().getServiceClient().post("/ums/member/info", params, (e, body) -> {
            error.set(e);
            json.set(body);
        });
        LocalServer.waitFor(() -> error.get() != null);

        assertFalse(error.get().isOccurred());
        assertEquals(1, new JSONObject(json.get()).getJSONObject("data").getInt("ok"));
        LocalServer.Received r = server.received.get(0);
        assertEquals("POST", r.method);
        assertEquals("/ums/member/info", r.path);
        assertEquals("name=a+b", r.bodyText());
        assertEquals(GAME_ID, r.header("x-gpc-game-id"));
        // With the family configuration unresolved, the family header carries the placeholder
        // alias.
        assertEquals("familyConf.error", r.header("x-gpc-family"));
        assertEquals(IdsManager.sharedInstance().getUIID(), r.header("x-gpc-udid"));
        // Date comes from the synchronized server time, not the device clock.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertTrue(r.header("Date").startsWith(df.format(new java.util.Date(serverTime))));
        // Digest must be SHA-256 over the exact body bytes, Base64 encoded and prefixed with
        // SHA-256=.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(r.body);
        assertEquals("SHA-256=" + Base64.getEncoder().encodeToString(sha), r.header("Digest"));
        assertSignatureMatches(r);
    }

    /** Recomputes the HMAC over the headers the Authorization header names and the request line. */
    static void assertSignatureMatches(LocalServer.Received r) throws Exception {
        String auth = r.header("Authorization");
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("hmac username=\"(.*)\", algorithm=\"hmac-sha256\", headers=\"(.*)\", signature=\"(.*)\"").matcher(auth);
        assertTrue(auth, m.matches());
        assertEquals(GAME_ID, m.group(1));
        StringBuilder signed = new StringBuilder();
        for (String name : m.group(2).split(" ")) {
            if (name.equals("request-line")) {
                signed.append(r.method).append(' ').append(r.path).append(r.query == null ? "" : "?" + r.query);
            } else {
                signed.append(name).append(": ").append(r.header(name)).append('\n');
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(expected, m.group(3));
    }

    @Test
    public void ssoTokenThroughTheGatewayAndThroughUms() throws Exception {
        bringUp(null);
        sync(System.currentTimeMillis(), SystemClock.elapsedRealtime(), meta(server.url()));

        final AtomicReference<GPCException> error = new AtomicReference<>();
        final AtomicReference<SSOToken> token = new AtomicReference<>();
        // Gateway flavour: the access token goes to /ums/member/sso_token as a form field, in a
        // signed request.
        new SessionServiceAGImpl().requestSSOToken("access-1", (e, t) -> {
            token.set(t);
            error.set(e);
        });
        LocalServer.waitFor(() -> error.get() != null);
        assertFalse(error.get().isOccurred());
        assertEquals("SSO-1", token.get().getSsoToken());
        assertEquals("/ums/member/sso_token", server.received.get(0).path);
        assertEquals("access_token=access-1", server.received.get(0).bodyText());
        assertNotNull(server.received.get(0).header("Authorization"));

        // A gateway answer with an error code becomes that code.
        nextBody = "{\"data\":null,\"error\":{\"code\":110001,\"message\":\"expired\"}}";
        // Only error is cleared, so the wait sees the new callback. token keeps its old value, so
        // the null check below shows that the callback itself passed null.
        error.set(null);
        new SessionServiceAGImpl().requestSSOToken("access-2", (e, t) -> {
            token.set(t);
            error.set(e);
        });
        LocalServer.waitFor(() -> error.get() != null);
        assertEquals("110001", error.get().getCode());
        assertNull(token.get());

        // UMS-style answer, with data.web_sso_token and no error object.
        nextBody = "{\"data\":{\"web_sso_token\":\"SSO-U\"}}";
        error.set(null);
        new SessionServiceImpl().requestSSOToken("access-3", (e, t) -> {
            token.set(t);
            error.set(e);
        });
        LocalServer.waitFor(() -> error.get() != null);
        assertFalse(error.get().isOccurred());
        assertEquals("SSO-U", token.get().getSsoToken());
        // This is the third request the server has seen, hence index 2; SessionServiceImpl sends
        // it without an Authorization header.
        assertEquals("/client/web_sso_token", server.received.get(2).path);
        assertNull(server.received.get(2).header("Authorization"));
    }

    @Test
    public void ssoTokenReportsANetworkErrorWhenNoServerAnswers() throws Exception {
        bringUp(null);
        // The URL is taken before stopping, so the metadata points at a port where nothing listens
        // any more.
        String deadUrl = server.url();
        server.stop();
        sync(System.currentTimeMillis(), SystemClock.elapsedRealtime(), meta(deadUrl));
        final AtomicReference<GPCException> error = new AtomicReference<>();
        new SessionServiceAGImpl().requestSSOToken("access-1", (e, t) -> error.set(e));
        LocalServer.waitFor(() -> error.get() != null);
        // The connection failure comes back wrapped, with one code on the exception and a separate
        // one on its underlying exception.
        assertEquals("4000", error.get().getCode());
        assertEquals("902", error.get().getUnderlyingException().getCode());
    }

    @Test
    public void pickedPrefixIsTriedFirstOnTheNextStart() throws Exception {
        bringUp(null);
        String meta = meta("https://a.example", "https://b.example", "https://c.example");
        sync(System.currentTimeMillis(), SystemClock.elapsedRealtime(), meta);
        // Stores b as the chosen gateway prefix; the pick must survive onDestroy and the next
        // bring-up.
        ModulesManager.serviceURLBuilderManager().setPickPrefix(RuleType.APIGATEWAY, new LinkInfo("https://b.example", 5000));

        // Next start: the same metadata comes again, the stored pick leads and the rest follow.
        ModulesManager.onDestroy();
        bringUp(null);
        sync(System.currentTimeMillis(), SystemClock.elapsedRealtime(), meta);
        List<String> order = new ArrayList<>();
        // Trace: prefixes a, b, c with the stored pick b come back as b, c, a, i.e. the list
        // rotated to start at the pick.
        for (LinkInfo l : ModulesManager.serviceURLBuilderManager().getServerListModels().get(RuleType.APIGATEWAY).getPickPrefix()) {
            order.add(l.getPrefix());
        }
        assertEquals(java.util.Arrays.asList("https://b.example", "https://c.example", "https://a.example"), order);
    }

    @Test
    public void legacyTasksAreReplayedAndDroppedWhenFinished() throws Exception {
        // Two tasks are saved before bring-up so the core finds them at startup: t1 of type 1 and
        // t2 of type 2.
        LegacyTaskPersistence persistence = new LegacyTaskPersistence(app);
        persistence.save(LegacyTask.creatFromJson("{\"id\":\"t1\",\"name\":\"MessageRead\",\"type\":1,\"data\":\"{}\"}"));
        persistence.save(LegacyTask.creatFromJson("{\"id\":\"t2\",\"name\":\"Other\",\"type\":2,\"data\":\"{}\"}"));
        final List<Notification> seen = new ArrayList<>();
        // The observer is added through afterCreate, after onCreate has made the notification
        // center and before the init steps that hand on the stored tasks.
        bringUp(null, () -> ModulesManager.notificationCenter().addObserver(NotificationCenter.Notification.LEGACY_TASK_PROCESS, seen::add));

        // Only HTTP tasks (type 1) are handed on; the handler's "finish" deletes the task.
        assertEquals(1, seen.size());
        assertEquals("t1", ((LegacyTask) seen.get(0).getObject()).getTaskId());
        // Posting LEGACY_TASK_FINISH with the task object removes that task from storage.
        ModulesManager.notificationCenter().postNotification(
                new Notification(NotificationCenter.Notification.LEGACY_TASK_FINISH, seen.get(0).getObject()));
        // A new LegacyTaskPersistence instance is used, so the check reads storage rather than the
        // earlier instance.
        List<LegacyTask> left = new LegacyTaskPersistence(app).getAll();
        assertEquals(1, left.size());
        assertEquals("t2", left.get(0).getTaskId());
    }

    @Test
    public void resourceStorageKeepsOneUploaderPerKey() throws Exception {
        bringUp(null);
        com.garbelix.operations.migrate.utils.modules.ResourceStorageModule storage = ModulesManager.getResourceStorageModule();
        com.garbelix.resourcestorage.ResourceUploader first =
                storage.createUploader(null, com.garbelix.resourcestorage.bean.OPSUploadScene.AvatarUpload, "k");
        storage.addResourceUploader("k", first);
        // Adding a second uploader under an existing key keeps the first one in place.
        storage.addResourceUploader("k", storage.createUploader(null, com.garbelix.resourcestorage.bean.OPSUploadScene.None, "k"));
        assertEquals(first, storage.getResourceUploader("k"));
        storage.removeResourceUploader("k");
        assertNull(storage.getResourceUploader("k"));
        // A download helper created by the module comes with its database already set.
        assertNotNull(storage.createResourceDownloadHelper().database);
    }
}
