package com.garbelix.sdk.jarvis.utils;

/**
 * One SDK library in the app: its package and version, as its BuildConfig gives them.
 */
public class JSDKMeta {
    /**
     * All three fields are set once in the constructor and never change.
     */
    private final String packageName;
    private final String versionName;
    private final int versionCode;

    public JSDKMeta(String packageName, String versionName, int versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
