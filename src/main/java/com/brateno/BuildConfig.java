package com.brateno;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brateno";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "v1.6.0";
  public static final int VERSION_CODE = 52;
  public static final int BUILD_ID = VERSION_CODE;
}
