package com.dorlenia.r4e.mobile.application.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fordDirect.r4e.mobile.application.android";
  public static final String BUILD_TYPE = "prod";
  public static final String FLAVOR = "ford";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "1.6.1";
}
