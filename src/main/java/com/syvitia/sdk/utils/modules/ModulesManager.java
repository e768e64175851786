/*
 * Static registry that creates the SDK modules in a fixed order and drives their lifecycle.
 * onCreate registers modules once into a list, which sets the call order, and into a map keyed by
 * class, which serves module and the typed accessors. onPreInit, onAsyncInit and onInitSDKFinish
 * call each module in list order, log and continue past any module's exception, then advance
 * sStatus. onDestroy resets the list, map and status, so onCreate can register again.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.utils.modules.ModuleStatus;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.notification.IGGNotificationCenter;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.helper.prefixengine.IGGServiceURLBuilderManager;
import com.syvitia.sdk.utils.modules.log.LogModule;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModulesManager {
    private final static String TAG = "ModulesManager";

    private static ModulesManager sInstance;

    private synchronized static ModulesManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ModulesManager();
        }
        return sInstance;
    }

    /**
     * Checks compare getValue, so isCreated, isPreInited and isInited each hold for their own
     * status and for any status with a larger value.
     */
    private static ModuleStatus sStatus = ModuleStatus.UNKNOWN;

    public static boolean isCreated() {
        return sStatus.getValue() >= ModuleStatus.CREATED.getValue();
    }

    public static boolean isInited() {
        return sStatus.getValue() >= ModuleStatus.INITED.getValue();
    }

    /**
     * The guard only looks at status, so a second call does nothing until onDestroy sets the
     * status back to UNKNOWN.
     */
    public static void onCreate() {
        if (isCreated()) {
            LogUtils.d(TAG, "already created.");
            return;
        }

        LogUtils.d(TAG, "onCreate");

        addModule(new ContextModule());
        addModule(new PathModule());
        addModule(new LogModule());
        addModule(new DataCenterModule());
        addModule(IGGConfigurationManager.sharedInstance());
        addModule(new IGGNotificationCenter());
        addModule(new IGGServiceURLBuilderManager());
        addModule(IGGSessionManager.sharedInstance());
        addModule(IGGIdsManager.sharedInstance());
        addModule(new DeviceIdModule());
        addModule(ServerTimeModule.sharedInstance());
        addModule(new ServiceFactoryModule());
        addModule(new LegacyTaskModule());
        addModule(IGGNotificationMessageCenter.sharedInstance());
        addModule(new EventHub());
        addModule(new DynamicModule());

        // Status becomes CREATED only after every module has been added, so isCreated stays false
        // while registration is in progress.
        sStatus = ModuleStatus.CREATED;
    }

    /**
     * Keys are exact runtime classes, so a subclass instance can be found only under its own
     * class. Adding two modules of the same class keeps both in the list but only the last one in
     * the map.
     */
    private static Map<Class, Module> classModuleMap = new HashMap<>();
    private static List<Module> modules = new ArrayList<>();

    public static void addModule(Module module) {
        classModuleMap.put(module.getClass(), module);
        modules.add(module);
    }

    /**
     * The map entry for the class is dropped even if it holds a different instance of that class;
     * the list removal uses equals.
     */
    public static void removeModule(Module module) {
        if (classModuleMap.containsKey(module.getClass())) {
            classModuleMap.remove(module.getClass());
        }
        modules.remove(module);
    }

    /**
     * Only replaces existing entries: the map entry if the class is present, and the first list
     * entry of the same class. A module of a class not yet registered is not added.
     */
    public static void replaceModule(Module module) {
        if (classModuleMap.containsKey(module.getClass())) {
            classModuleMap.put(module.getClass(), module);
        }
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getClass().equals(module.getClass())) {
                modules.set(i, module);
                break;
            }
        }
    }

    public static boolean isPreInited() {
        return sStatus.getValue() >= ModuleStatus.PREINITED.getValue();
    }

    /**
     * Unchecked cast of the map lookup; returns null for a class not registered, including before
     * onCreate and after onDestroy.
     */
    public static <T extends Module> T module(Class<T> moduleClazz) {
        return (T) classModuleMap.get(moduleClazz);
    }

    public static ContextModule contextModule() {
        return module(ContextModule.class);
    }

    public static PathModule pathModule() {
        return module(PathModule.class);
    }

    public static LogModule logModule() {
        return module(LogModule.class);
    }

    public static IGGNotificationCenter notificationCenter() {
        return module(IGGNotificationCenter.class);
    }

    public static IGGServiceURLBuilderManager serviceURLBuilderManager() {
        return module(IGGServiceURLBuilderManager.class);
    }

    public static DataCenterModule dataCenterModule() {
        return module(DataCenterModule.class);
    }

    public static EventHub eventHub() {
        return module(EventHub.class);
    }

    public static ServiceFactoryModule serviceFactory() {
        return module(ServiceFactoryModule.class);
    }

    public static ServerTimeModule serverTimeModule() {
        return module(ServerTimeModule.class);
    }

    /**
     * Status becomes PREINITED even if some modules threw, since each failure is only logged.
     */
    public static void onPreInit(Context context) {

        LogUtils.d(TAG, "onPreInit");

        for (Module module : modules) {
            try {
                module.onPreInit(context);
            } catch (Exception ex) {
                LogUtils.e(TAG, "fatal error!!!", ex);
            }
        }
        sStatus = ModuleStatus.PREINITED;
    }

    public static void onAsyncInit() {

        LogUtils.d(TAG, "onAsyncInit");
        for (Module module : modules) {
            try {
                module.onAsyncInit();
            } catch (Exception ex) {
                LogUtils.e(TAG, "fatal error!!!", ex);
            }
        }

        sStatus = ModuleStatus.ASYNCINITED;
    }

    public static void onInitSDKFinish() {

        LogUtils.d(TAG, "onInitSDKFinish");
        for (Module module : modules) {
            try {
                module.onInitFinish();
            } catch (Exception ex) {
                LogUtils.e(TAG, "fatal error!!!", ex);
            }
        }
        sStatus = ModuleStatus.INITED;
    }

    /**
     * Collections are replaced with new ones after every module has been told to destroy, and
     * status returns to UNKNOWN so isCreated is false again.
     */
    public static void onDestroy() {

        LogUtils.d(TAG, "onDestroy");
        for (Module module : modules) {
            try {
                module.onDestroy();
            } catch (Exception ex) {
                LogUtils.e(TAG, "fatal error!!!", ex);
            }
        }

        try {
            modules = new ArrayList<>();
            classModuleMap = new HashMap<>();
            sInstance = null;
            sStatus = ModuleStatus.UNKNOWN;
        } catch (Exception ex) {
            LogUtils.e(TAG, "fatal error!!!", ex);
        }
    }

    public static void onGameIdChange(String oldValue, String newValue) {

        LogUtils.d(TAG, "onGameIdChange");
        for (Module module : modules) {
            try {
                module.onGameIdChange(oldValue, newValue);
            } catch (Exception ex) {
                LogUtils.e(TAG, "fatal error!!!", ex);
            }
        }
    }

    public static void onIGGIdChange(String oldValue, String newValue) {

        LogUtils.d(TAG, "onIGGIdChange");
        for (Module module : modules) {
            try {
                module.onIGGIdChange(oldValue, newValue);
            } catch (Exception ex) {
                LogUtils.e(TAG, "fatal error!!!", ex);
            }
        }

    }
}
