package com.mivilor.noveljuntion;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivilor.NovelJuntion";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 50006;
  public static final String VERSION_NAME = "5.0.0";
}
