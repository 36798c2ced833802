package com.telriren.liveness.cw.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telriren.liveness.cw.sdk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final int SDK_TYPE = 1;
  public static final int FLAVOR_CODE = 0;
  public static final int PLATFORM_CODE = 2;
  public static final int ARCH_CODE = 4;
  public static final int LIBRARY_CODE = 3;
  public static final String VERSION_NAME = "EXS-examplecorp-liveness-Android-M1.7.6.20230821-platform";
}
