package com.garbelix.operations.utils;

/**
 * The operations SDK's version name (e.g. "v1.14.1") and build number (e.g. 118).
 */
public class SDKVersion {
    private final String name;
    private final int build;

    /**
     * The name is stored as given, so a null name shows as "null(118)" in the codebase name.
     */
    public SDKVersion(String name, int build) {
        this.name = name;
        this.build = build;
    }

    /**
     * The name as the game shows it, e.g. "v1.14.1".
     */
    public String getGeneralName() {
        return name;
    }

    /**
     * The name with its build number, e.g. "v1.14.1(118)".
     */
    public String getCodebaseVersionName() {
        return name + "(" + build + ")";
    }
}
