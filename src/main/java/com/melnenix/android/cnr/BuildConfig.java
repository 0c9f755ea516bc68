package com.melnenix.android.cnr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melnenix.android.cnr2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.3.1";
  // CUSTOMIZED_BUILD_CONFIG_FIELDS
  public static final String LAST_UPDATE_DATE = "16-10-2015";
  public static final boolean ENABLE_CRASH_REPORT = false;
}
