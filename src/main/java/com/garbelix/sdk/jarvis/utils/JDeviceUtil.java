package com.garbelix.sdk.jarvis.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.syvitia.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Device facts for the telemetry (JECHelper). A fact that can't be read is -1 (numbers) or ""
 * (text). The garbelix wrapper's DeviceUtil extends this class.
 */
public class JDeviceUtil {
    private static final String TAG = "JDeviceUtil";
    private static final String CPU_DIR = "/sys/devices/system/cpu";

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The system property of that name (android.os.SystemProperties); "" when it is not set and
     * null when it can't be read.
     */
    public static String getSystemProperty(String name) {
        // SystemProperties is a hidden platform class, so it is reached by reflection. Any
        // failure, including access being refused, returns null.
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, name);
        } catch (Throwable e) {
            JLogUtils.d(TAG, "system property " + name, e);
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        return DeviceUtil.getAppVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return DeviceUtil.getAppVersionCode(context);
    }

    /**
     * The battery's design capacity in mAh, from the platform's power profile.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            // PowerProfile is an internal platform class and is reached by reflection. Any failure
            // returns -1.
            Object profile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            return (Double) profile.getClass().getMethod("getBatteryCapacity").invoke(profile);
        } catch (Throwable e) {
            JLogUtils.d(TAG, "battery capacity", e);
            return -1;
        }
    }

    /**
     * The CPU cores the kernel lists (cpu0, cpu1, ...), else the cores this process may use.
     */
    public static int getCPUNumCores() {
        final Pattern core = Pattern.compile("cpu[0-9]+");
        // The pattern keeps only cpu0, cpu1, ... and skips other entries of that folder, such as
        // cpufreq or cpuidle. Eight entries from cpu0 to cpu7 give 8.
        File[] cores = new File(CPU_DIR).listFiles(file -> core.matcher(file.getName()).matches());
        // Falls back when the folder can't be listed (null) or holds no core entries.
        return cores == null || cores.length == 0 ? Runtime.getRuntime().availableProcessors() : cores.length;
    }

    /**
     * The highest maximum frequency of the cores in kHz.
     */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        // Cores are taken to be numbered from 0 up to the count minus one.
        for (int i = 0; i < getCPUNumCores(); i++) {
            String value = readLine(CPU_DIR + "/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try {
                // readLine gives "" for an unreadable file, and parseInt then throws, so that core
                // is skipped. With no readable core the result stays -1. For example, "2841600" is
                // 2841600 kHz, about 2.84 GHz.
                max = Math.max(max, Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                // this core gives no frequency
            }
        }
        return max;
    }

    /**
     * The "Hardware" or "model name" line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCPUName() {
        String model = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // A "Hardware" line wins at once, even when a "model name" line was seen earlier.
                if (key.equals("Hardware")) {
                    return line.substring(colon + 1).trim();
                }
                // Only the first "model name" line is kept; x86 lists one per core.
                if (key.equals("model name") && model.isEmpty()) {
                    model = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            JLogUtils.d(TAG, "cpuinfo", e);
        }
        // When neither line is found or the file can't be read, Build.HARDWARE is used.
        return model.isEmpty() ? Build.HARDWARE : model;
    }

    /**
     * The device's RAM in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // The total RAM the kernel reports, not the memory available now.
        return info.totalMem;
    }

    /**
     * The size of the data partition in bytes.
     */
    public static long getSystemTotalStorageSize() {
        return totalBytes(Environment.getDataDirectory());
    }

    /**
     * The size of the shared storage in bytes, -1 when it is not mounted.
     */
    public static long getExternalTotalStorageSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        return totalBytes(Environment.getExternalStorageDirectory());
    }

    private static long totalBytes(File folder) {
        try {
            // An unreadable or missing path gives -1.
            return new StatFs(folder.getPath()).getTotalBytes();
        } catch (Exception e) {
            JLogUtils.d(TAG, "size of " + folder, e);
            return -1;
        }
    }

    /**
     * The width in pixels the activity's window can use (without the system bars).
     */
    public static int getSystemScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Like getSystemScreenWidth, this gives the height the window can use, not the full display.
     */
    public static int getSystemScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The display's full width in pixels.
     */
    public static int getRealScreenWidth(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics == null ? -1 : metrics.widthPixels;
    }

    public static int getRealScreenHeight(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        return metrics == null ? -1 : metrics.heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the areas of the system bars.
        manager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getScreenDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The display's diagonal in inches.
     */
    public static double getScreenSize(Context context) {
        DisplayMetrics metrics = getRealMetrics(context);
        // A zero or negative dpi would make the inch values infinite or meaningless, so it gives
        // -1.
        if (metrics == null || metrics.xdpi <= 0 || metrics.ydpi <= 0) {
            return -1;
        }
        // For example, 1080x2340 pixels at 400 dpi on both axes gives 2.7 by 5.85 inches, a
        // diagonal of about 6.44.
        double width = metrics.widthPixels / metrics.xdpi;
        double height = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * True for a build signed with test keys or a device with an su binary.
     */
    public static boolean isDeviceRooted() {
        // Build.TAGS can be null. Any one match below is enough to return true.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The OpenGL ES version the device supports, e.g. "3.2".
     */
    public static String getGLEsVersion(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager == null ? null : manager.getDeviceConfigurationInfo();
        // "" when the service or the configuration info is missing.
        return info == null ? "" : info.getGlEsVersion();
    }

    /**
     * True when the build names an emulator (generic fingerprints, the goldfish/ranchu hardware,
     * SDK products).
     */
    public static boolean isEmulator(Context context) {
        // Any single match counts; context is not used.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /**
     * Only the first line is returned. A missing file, a read error and an empty file all give "".
     */
    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }
}
