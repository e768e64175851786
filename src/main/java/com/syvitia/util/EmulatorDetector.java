package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells an emulator from a device by the build properties emulators report and by the packages
 * that known emulators install.
 */
public class EmulatorDetector {
    private static final String TAG = "EmulatorDetector";
    private final Context context;
    /**
     * Filled by addPackageName. While it is empty, checkPackages never matches.
     */
    private final List<String> packageNames = new ArrayList<>();

    private EmulatorDetector(Context context) {
        this.context = context;
    }

    public static EmulatorDetector with(Context context) {
        return new EmulatorDetector(context);
    }

    /**
     * Returns this for chaining, e.g. with(context).addPackageName(a).addPackageName(b).detect().
     */
    public EmulatorDetector addPackageName(String packageName) {
        packageNames.add(packageName);
        return this;
    }

    public boolean detect() {
        // Short-circuits, so the build checks run first and the package lookups only run when the
        // build checks don't match.
        return checkBuild() || checkPackages() || isKapouEmulator();
    }

    /**
     * Kapou (a China-market emulator) names itself in the build's product or model.
     */
    public boolean isKapouEmulator() {
        return contains(Build.PRODUCT, "kapou") || contains(Build.MODEL, "kapou");
    }

    private boolean checkBuild() {
        // The startsWith tests are case-sensitive; the contains tests lower-case the value first.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || contains(Build.MODEL, "google_sdk")
                || contains(Build.MODEL, "emulator")
                || contains(Build.MODEL, "android sdk built for")
                || contains(Build.MANUFACTURER, "genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || contains(Build.HARDWARE, "goldfish")
                || contains(Build.HARDWARE, "ranchu");
    }

    private boolean checkPackages() {
        PackageManager pm = context.getPackageManager();
        for (String name : packageNames) {
            try {
                // Throws NameNotFoundException when the package isn't installed, so the loop moves
                // on to the next name.
                pm.getPackageInfo(name, 0);
                LogUtils.i(TAG, "emulator package found:" + name);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private static boolean contains(String value, String part) {
        // part must already be lower case, since only value is lowered.
        return value != null && value.toLowerCase(Locale.US).contains(part);
    }
}
