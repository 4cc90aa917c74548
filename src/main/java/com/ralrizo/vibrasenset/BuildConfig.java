package com.ralrizo.vibrasenset;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.ralrizo.vibrasenset";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "1.0.0.1";
  // Fields from default config.
  public static final int VERSION_CODE = 6;
}
