package com.telriren.sdk.liveness;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.telriren.sdk.liveness";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "enableRoot";
  public static final String VERSION_NAME = "";
}
