/*
 * Holds the process-wide entry point that owns the operations modules, starts them through
 * ModulesManager and fans incoming push and message events out to every registered module. The
 * singleton's constructor builds the live chat, membership, ticket and community objects and
 * registers four module instances in a list. initWithConfig starts the modules, and setProxy
 * supplies the game, user and key data they read later. Accessors and dispatch methods only log
 * when init has not run; they still go ahead.
 */
package com.garbelix.operations;

import android.app.Application;

import com.garbelix.gamecommunity.GameCommunity;
import com.garbelix.livechat.LiveChat;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.utils.SDKTask;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKVersion;
import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.tsh.TSHybrid;
import com.garbelix.tsh.base.TSHybridModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OperationsSDK {
    public static final String TAG = "OperationsSDK";
    /**
     * Set true at the end of initWithConfig, right after the background work is scheduled, not
     * when that work finishes.
     */
    public boolean isInit;
    public SDKVersion version;
    public List<OperationsSDKModule> modules;
    public static OperationsSDK sInstance;

    public LiveChat liveChat;
    public PrimeMembership primeMembership;
    public TSHybrid tsHybrid;
    public GameCommunity gameCommunity;

    public OperationsSDK() {
        isInit = false;
        if (modules == null) {
            modules = new ArrayList<OperationsSDKModule>();
        }
        version = new SDKVersion("v1.14.1", 118);
        LogUtils.i(TAG, "OperationsSDK :" + version.getCodebaseVersionName());
        // live chat.
        liveChat = new LiveChat();
        primeMembership = new PrimeMembership();
        gameCommunity = new GameCommunity();
        tsHybrid = new TSHybrid();

        this.modules.clear();
        this.modules.add(liveChat);
        this.modules.add(primeMembership);
        // A fresh TSHybridModule is registered here rather than the tsHybrid field, so dispatch
        // reaches this module while ticketService() returns the separate TSHybrid object.
        this.modules.add(new TSHybridModule());
        this.modules.add(gameCommunity);
    }

    /**
     * Only logs an error when init has not run; callers continue and return their objects either
     * way.
     */
    private void initJudge() {
        if (isInit) {
            return;
        }
        LogUtils.e(TAG, "OperationsSDK not init");
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls all get the same
     * object.
     */
    public static synchronized OperationsSDK sharedInstance() {
        if (sInstance == null) {
            sInstance = new OperationsSDK();
        }
        return sInstance;
    }

    public SDKVersion getVersion() {
        return version;
    }

    public String getVersionName() {
        return version.getGeneralName();
    }

    public GameCommunity gameCommunity() {
        LogUtils.d(TAG, "gameCommunity");
        initJudge();
        return gameCommunity;
    }

    public LiveChat liveChat() {
        LogUtils.d(TAG, "liveChat");
        initJudge();
        return liveChat;
    }

    public PrimeMembership primeMembership() {
        LogUtils.d(TAG, "primeMembership");
        initJudge();
        return primeMembership;
    }

    /**
     * Stored globally in CompatProxyManager, where the configuration callbacks and the live chat
     * screen look it up each time they need it.
     */
    public void setProxy(OperationsCompatProxy proxy){
        LogUtils.i(TAG, "setProxy");
        CompatProxyManager.sharedInstance().setProxy(proxy);
    }

    public TSHybrid ticketService() {
        LogUtils.d(TAG, "ticketService");
        initJudge();
        return tsHybrid;
    }

    public void setConfFileName(String confFileName) {
        LogUtils.i(TAG, "setConfFileName:" + confFileName);
        // Writes a static field shared by the whole process; only code that reads it afterwards
        // sees the new name.
        FamilyUrlManager.S_CONF_FILE_NAME = confFileName;
    }

    public void setNotificationsEnabledInGame(boolean notificationsEnabledInGame) {
        LogUtils.i(TAG, "setNotificationsEnabledInGame:" + notificationsEnabledInGame);
        initJudge();
        // Each module gets the flag inside its own try block, so a throwing module is logged and
        // the rest still receive it.
        for (OperationsSDKModule m : modules) {
            try {
                m.setNotificationsEnabledInGame(notificationsEnabledInGame);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    public void init(OPSOnPreparedListener listener) {
        initWithConfig(null, listener);
    }

    /**
     * A repeated call tears the modules down with onDestroy before recreating them, so a second
     * init restarts the modules rather than being ignored. A null familyConfTxt, as passed by
     * init, goes to the Configuration unchanged.
     */
    public synchronized void initWithConfig(String familyConfTxt, final OPSOnPreparedListener listener) {
        LogUtils.i(TAG, "initWithConfig");
        if (isInit) {
            LogUtils.d(TAG, "OperationsSDK is inited");
            ModulesManager.onDestroy();
            isInit = false;
        }
        ModulesManager.onCreate();
        // 解析配置
        Configuration conf = new Configuration();
        conf.setFamilyConfTxt(familyConfTxt);
        // These callbacks read CompatProxyManager on every call, so a proxy set after init still
        // supplies the game id and secret key; with no proxy they return null.
        conf.setProxy(new Configuration.ConfigurationProxy() {
            @Override
            public String getGameId() {
                return CompatProxyManager.sharedInstance().getProxy() == null ? null : CompatProxyManager.sharedInstance().getProxy().getGameId();
            }

            @Override
            public String getSecretKey() {
                return CompatProxyManager.sharedInstance().getProxy() == null ? null : CompatProxyManager.sharedInstance().getProxy().getSecretKey();
            }
        });
        // Pre-init runs on the calling thread; async init and then the finish step run together in
        // the background task, in that order.
        ModulesManager.onPreInit(OperationsSDKApplication.sApplication, conf);
        new SDKTask().excuteForTimeConsuming(new SDKTask.SDKTaskRunnable<Object>() {
            @Override
            public Object run() throws Exception {
                ModulesManager.onAsyncInit();
                ModulesManager.onInitSDKFinish();
                return null;
            }
        }, new SDKTask.SDKTaskResultListener<Object>() {
            @Override
            public void onResult(GPCException e, Object result) {
                // e is used without a null check, and isOccurred() decides whether it holds an
                // error; the listener receives the same object in both cases.
                if (e.isOccurred()) {
                    LogUtils.e(TAG, "", e);
                }
                if (null != listener) {
                    listener.onPrepared(e);
                }
            }
        });
        isInit = true;
    }

    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config) {
        LogUtils.i(TAG, "didReceiveRemoteNotifications Map");
        initJudge();
        boolean should = false;
        for (OperationsSDKModule m : modules) {
            try {
                // The non-short-circuit | asks every module even after one returns true, and a
                // throwing module adds false. Example: results false, true, exception, false give
                // true.
                should = should | m.didReceiveRemoteNotifications(application, data, config);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return should;
    }

    public boolean didReceiveRemoteNotifications(Application appContext, JSONObject data, OperationsSDKNotificationConfig config) {
        LogUtils.i(TAG, "didReceiveRemoteNotifications JSONObject");
        initJudge();
        boolean should = false;
        for (OperationsSDKModule m : modules) {
            try {
                // Same OR over all modules as the Map overload, for payloads already parsed as
                // JSON.
                should = should | m.didReceiveRemoteNotifications(appContext, data, config);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return should;
    }

    public boolean didReceiveLinkOneMessage(int category, String payload) {
        LogUtils.i(TAG, "didReceiveLinkOneMessage");
        LogUtils.i(TAG, "category:" + category + ", payload:" + payload);
        initJudge();
        boolean should = false;
        for (OperationsSDKModule m : modules) {
            try {
                // Returns true if any module handled the message; category and payload are logged
                // in full before dispatch.
                should = should | m.didReceiveLinkOneMessage(category, payload);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return should;
    }

}
