/*
 * Static registry that builds the SDK's modules and drives them through their lifecycle. onCreate
 * registers a fixed list of modules. onPreInit, onAsyncInit and onInitSDKFinish then call the
 * matching hook on each module in registration order and advance sStatus. The id-change and
 * onDestroy broadcasts use the same loop. Modules are looked up by exact class in classModuleMap,
 * and the typed getters build and initialize an unregistered instance when a class is missing.
 * onDestroy resets the collections and status so the cycle can start again.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.database.DataBaseModule;
import com.garbelix.operations.migrate.Configuration;
import com.garbelix.operations.migrate.ConfigurationManager;
import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.account.SessionManager;
import com.garbelix.operations.migrate.familyurl.FamilyUrlManager;
import com.garbelix.operations.migrate.notification.NotificationCenter;
import com.garbelix.operations.migrate.service.helper.prefixengine.ServiceURLBuilderManager;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.common.ThrowException;
import com.garbelix.operations.migrate.utils.modules.log.LogModule;
import com.garbelix.operations.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModulesManager {

    public static final String TAG = "ModulesManager";

    /**
     * Every broadcast visits modules in the order they appear in this list.
     */
    public static List<Module> modules = new ArrayList<>();

    /**
     * Keyed by the module's runtime class, so it holds at most one module per class even when the
     * list holds more.
     */
    public static Map<Class, Module> classModuleMap = new HashMap<>();

    public static ModulesManager sInstance;

    public static Context sContext;


    /**
     * Fully qualified class names that addModule skips. Names must be added before onCreate to
     * take effect, and getShadowIgnoreModule returns this same set for that purpose.
     */
    public static Set<String> sIgnoreModule = new HashSet<>();

    public static ModuleStatus sStatus = ModuleStatus.UNKNOWN;

    public static Set<String> getShadowIgnoreModule() {
        return sIgnoreModule;
    }

    public static final String PREFIX = "OPS";


    /**
     * Adding a second module of a class already registered replaces the map entry but also appends
     * to the list, so hooks run on both instances.
     */
    public static void addModule(Module module) {

        if (sIgnoreModule.contains(module.getClass().getName())) {
            return;
        }

        classModuleMap.put(module.getClass(), module);
        modules.add(module);
    }

    public static void removeModule(Module module) {
        // The map entry for the class is removed even when it holds a different instance of that
        // class. Removal from the list goes by equals on the given instance.
        if (classModuleMap.containsKey(module.getClass())) {
            classModuleMap.remove(module.getClass());
        }

        modules.remove(module);
    }

    /**
     * Does nothing for a class that is not registered. Otherwise it swaps the map entry and the
     * first list entry of the same class, so the module keeps its position in broadcast order.
     */
    public static void replaceModule(Module module) {

        if (classModuleMap.containsKey(module.getClass())) {
            classModuleMap.put(module.getClass(), module);
        }

        for (int i = 0; i < modules.size(); i++) {
            Module m = modules.get(i);
            if (m.getClass().equals(module.getClass())) {
                modules.set(i, module);
                break;
            }
        }
    }

    /**
     * UNKNOWN has the value -1, so all three checks are false before onCreate.
     */
    public static boolean isPreInited() {
        return sStatus.getValue() >= ModuleStatus.PREINITED.getValue();
    }

    public static boolean isCreated() {
        return sStatus.getValue() >= ModuleStatus.CREATED.getValue();
    }

    public static boolean isInited() {
        return sStatus.getValue() >= ModuleStatus.INITED.getValue();
    }

    /**
     * Creates the instance lazily under synchronization. Every other member is static, so the
     * instance itself holds no state.
     */
    public static synchronized ModulesManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ModulesManager();
        }
        return sInstance;
    }

    /**
     * Guarded by sStatus, so repeated calls register nothing until onDestroy resets the status.
     */
    public static void onCreate() {
        if (isCreated()) {
            Log.d(TAG, "already created.");
            return;
        }

        Log.d(TAG, "onCreate");
        // Order matters, because each phase runs hooks in this order. For example,
        // LegacyTaskModule subscribes to the notification center in its onPreInit, so it is listed
        // after NotificationCenter.
        addModule(new ContextModule());
        addModule(new PathModule());
        addModule(new LogModule());
        addModule(new DataCenterModule());
        addModule(ConfigurationManager.sharedInstance());
        addModule(RunningTimeConfiguration.getInstance());
        addModule(new FamilyUrlManager());
        addModule(new NotificationCenter());
        addModule(new ServiceURLBuilderManager());
        addModule(SessionManager.sharedInstance());
        addModule(IdsManager.sharedInstance());
        addModule(new DeviceIdModule());
        addModule(ServerTimeModule.sharedInstance());
        addModule(new ServiceFactoryModule());
        addModule(new LegacyTaskModule());
        addModule(new ResourceStorageModule());
        addModule(new DataBaseModule());
        sStatus = ModuleStatus.CREATED;
    }

    /**
     * Does not check isCreated. Before onCreate the list is empty, and the status still becomes
     * PREINITED.
     */
    public static void onPreInit(Context context, Configuration configuration) {
        Log.i(TAG, "onPreInit");
        sContext = context;
        for (Module module : modules) {
            try {
                Log.d(TAG, "onPreInit :" + module.getClass().getName());
                module.onPreInit(context, configuration);
            } catch (ThrowException e) {
                throw e;
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!",e);
            }
        }
        // Set even when some modules failed, because those failures were only logged.
        sStatus = ModuleStatus.PREINITED;
        Log.i(TAG, "onPreInit end");
    }

    /**
     * A failing module is logged and skipped. The outer catch covers the status update and the
     * logging around the loop.
     */
    public static void onAsyncInit() {
        try {
            LogUtils.d(TAG,"ModulesManager.onAsyncInit  start.");
            for (Module module : modules) {
                try {
                    Log.d(TAG, "onAsyncInit :" + module.getClass().getName());
                    module.onAsyncInit();
                } catch (Exception e) {
                    Log.e(TAG, "fatal error!!!",e);
                }
            }
            sStatus = ModuleStatus.ASYNCINITED;
            LogUtils.d(TAG,"ModulesManager.onAsyncInit finish.");
        } catch (Exception e) {
            LogUtils.e(TAG,"",e);
        }
    }


    public static void onInitSDKFinish() {
        Log.i(TAG, "onInitSDKFinish");
        for (Module module : modules) {
            try {
                Log.d(TAG, "onInitFinish :" + module.getClass().getName());
                module.onInitFinish();
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!",e);
            }
        }
        // DataCenterModule.setSessionId checks this stage through isInited.
        sStatus = ModuleStatus.INITED;
        Log.d(TAG, "onInitSDKFinish end sStatus:"+sStatus.getValue());
    }

    public static void onGameIdChange(String oldValue, String newValue) {
        Log.i(TAG, "onGameIdChange");
        for (Module module : modules) {
            try {
                Log.d(TAG, "onGameIdChange :" + module.getClass().getName());
                module.onGameIdChange(oldValue, newValue);
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!",e);
            }
        }
        Log.d(TAG, "onGameIdChange end");
    }

    public static void onIGXIdChange(String oldValue, String newValue) {
        Log.i(TAG, "onIGXIdChange");
        for (Module module : modules) {
            try {
                Log.d(TAG, "onIGXIdChange :" + module.getClass().getName());
                module.onIGXIdChange(oldValue, newValue);
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!",e);
            }
        }
        Log.d(TAG, "onIGXIdChange end");
    }

    /**
     * Called by DataCenterModule.setSessionId after it stores the new id.
     */
    public static void onSessionIdChange(String oldValue, String newValue) {
        Log.i(TAG, "onSessionIdChange");
        for (Module module : modules) {
            try {
                Log.d(TAG, "onSessionIdChange :" + module.getClass().getName());
                module.onSessionIdChange(oldValue, newValue);
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!",e);
            }
        }
        Log.d(TAG, "onGameIdChange end");
    }

    public static void onDestroy() {
        Log.i(TAG, "onDestroy");
        for (Module module : modules) {
            try {
                Log.d(TAG, "onDestroy :" + module.getClass().getName());
                module.onDestroy();
            } catch (Exception e) {
                Log.e(TAG, "fatal error!!!",e);
            }
        }

        try {
            // New collections are assigned rather than cleared, while sContext and sIgnoreModule
            // are kept. Resetting the status lets onCreate register modules again.
            modules = new ArrayList<>();
            classModuleMap = new HashMap<>();
            sInstance = null;
            sStatus = ModuleStatus.UNKNOWN;
        } catch (Exception e) {
            Log.e(TAG, "fatal error!!!",e);
        }
        Log.i(TAG, "onDestroy end");
    }

    public static FamilyUrlManager getFamilyUrlManager() {
        // The typed getters below share this pattern: return the registered module, or else build
        // one and run firstAidModule on it.
        FamilyUrlManager ret = module(FamilyUrlManager.class);
        if (ret == null) {
            ret = new FamilyUrlManager();
            firstAidModule(ret);
        }
        return ret;
    }

    /**
     * sContext is set by onPreInit or setContext. Until then the application instance is returned.
     */
    public static Context getContext() {

        if (sContext != null) {
            return sContext;
        }

        return OperationsSDKApplication.sApplication;
    }

    public static void setContext(Context sContext) {
        ModulesManager.sContext = sContext;
    }

    public static ResourceStorageModule getResourceStorageModule() {
        ResourceStorageModule ret = module(ResourceStorageModule.class);
        if (ret == null) {
            ret = new ResourceStorageModule();
            firstAidModule(ret);
        }
        return ret;
    }

    public static ContextModule contextModule() {
        ContextModule contextModule = module(ContextModule.class);
        if (contextModule == null) {
            contextModule = new ContextModule();
            firstAidModule(contextModule);
        }
        return contextModule;
    }

    /**
     * Data storage and access object
     */
    public static DataCenterModule dataCenterModule() {
        DataCenterModule dataCenterModule = module(DataCenterModule.class);
        if (dataCenterModule == null) {
            dataCenterModule = new DataCenterModule();
            firstAidModule(dataCenterModule);
        }
        return dataCenterModule;
    }

    /**
     * Notification center object
     */
    public static NotificationCenter notificationCenter() {
        NotificationCenter notificationCenter = module(NotificationCenter.class);
        if (notificationCenter == null) {
            notificationCenter = new NotificationCenter();
            firstAidModule(notificationCenter);
        }
        return notificationCenter;
    }

    /**
     * Service URL Builder Manager
     */
    public static ServiceURLBuilderManager serviceURLBuilderManager() {
        ServiceURLBuilderManager serviceURLBuilderManager = module(ServiceURLBuilderManager.class);
        if (serviceURLBuilderManager == null) {
            serviceURLBuilderManager = new ServiceURLBuilderManager();
            firstAidModule(serviceURLBuilderManager);
        }
        return serviceURLBuilderManager;
    }

    /**
     * Reads the ConfigurationManager singleton directly, not through classModuleMap.
     */
    public static Configuration getConfiguration() {
        return ConfigurationManager.sharedInstance().configuration();
    }


    public static PathModule pathModule() {
        PathModule _pathModule = module(PathModule.class);
        if (_pathModule == null) {
            _pathModule = new PathModule();
            firstAidModule(_pathModule);
        }
        return _pathModule;
    }


    public static LogModule logModule() {
        LogModule logModule = module(LogModule.class);
        if (logModule == null) {
            logModule = new LogModule();
            firstAidModule(logModule);
        }
        return logModule;
    }


    /**
     * Runs onPreInit and then onAsyncInit, but not onInitFinish. It does not add the module to the
     * registry, so a getter called while its class is unregistered builds and initializes a new
     * instance on every call.
     */
    public static void firstAidModule(Module module) {
        module.onPreInit(getContext(), getConfiguration());
        module.onAsyncInit();
    }


    public static DataBaseModule getDataBaseModule() {
        DataBaseModule _dbModule = module(DataBaseModule.class);
        if (_dbModule == null) {
            _dbModule = new DataBaseModule();
            firstAidModule(_dbModule);
        }
        return _dbModule;
    }

    /**
     * Looks up the exact class: a module is not found through a superclass of its runtime class,
     * and a class that is not registered gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Module> T module(Class<T> clazz) {
        return ((T) classModuleMap.get(clazz));
    }

    public static ServiceFactoryModule serviceFactory() {
        ServiceFactoryModule factory = module(ServiceFactoryModule.class);
        if (factory == null) {
            factory = new ServiceFactoryModule();
            firstAidModule(factory);
        }
        return factory;
    }


}
