package io.velvibex.android_sa;

public final class BuildConfig {

  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "io.velvibex.android_sa";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 15;

  public static final String VERSION_NAME = "2.6";
}
