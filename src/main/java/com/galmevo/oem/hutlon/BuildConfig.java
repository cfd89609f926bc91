package com.galmevo.oem.hutlon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galmevo.oem.hutlon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultConfig";
  public static final int VERSION_CODE = 46034;
  public static final String VERSION_NAME = "1.6.0";
}
