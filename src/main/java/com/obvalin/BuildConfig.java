package com.obvalin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jugnoo.delivery";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 341;
  public static final String VERSION_NAME = "3.4.1";
  // Fields from default config.
  public static final boolean DEBUG_MODE = false;
}
