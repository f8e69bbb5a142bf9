package org.brividex.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.brividex.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4416;
  public static final String VERSION_NAME = "5.1.4";
}
