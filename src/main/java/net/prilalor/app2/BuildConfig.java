package net.prilalor.app2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.prilalor.app2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "7.2";
  public static final String CH = "pro";
}
