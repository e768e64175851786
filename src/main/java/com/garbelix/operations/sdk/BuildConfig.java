package com.garbelix.operations.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.garbelix.operations.sdk";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION_NAME = "v1.14.1";
  public static final int SDK_VERSION_CODE = 118;
  public static final String VERSION_NAME = "v1.14.1";
  public static final int VERSION_CODE = 118;
  public static final int BUILD_ID = 118;
}
