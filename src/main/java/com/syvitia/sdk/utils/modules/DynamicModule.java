/*
 * Loads one extra module by reflection during pre-init and forwards every lifecycle and id-change
 * call to the modules it holds, in list order. Any exception while loading is logged and the
 * forwarding still runs over whatever the list holds.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicModule implements Module {
    private static final String TAG = "DynamicModule";

    private List<Module> modules = new ArrayList<>();

    @Override
    public void onPreInit(Context context) {
        // The module is added before its ModuleTarget annotation is read. A missing annotation
        // therefore makes target.value() throw inside the try, yet the module stays in the list
        // and still receives every call.
        try {
            String moduleName = "com.syvitia.sdk.utils.modules.PushModule";
            Class moduleClazz = Class.forName(moduleName);
            Module module = (Module) moduleClazz.newInstance();
            modules.add(module);

            ModuleTarget target = (ModuleTarget) moduleClazz.getAnnotation(ModuleTarget.class);
            LogUtils.d(TAG, "value:" + target.value());
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
        }

        // The forwarding comes after the reflection block, so a module loaded here gets the same
        // context as every other module.
        for (Module module : modules) {
            module.onPreInit(context);
        }
    }

    @Override
    public void onAsyncInit() {
        for (Module module : modules) {
            module.onAsyncInit();
        }
    }

    @Override
    public void onInitFinish() {
        for (Module module : modules) {
            module.onInitFinish();
        }
    }

    @Override
    public void onDestroy() {
        for (Module module : modules) {
            module.onDestroy();
        }
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
        for (Module module : modules) {
            module.onGameIdChange(oldValue, newValue);
        }
    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {
        for (Module module : modules) {
            module.onIGGIdChange(oldValue, newValue);
        }
    }
}
