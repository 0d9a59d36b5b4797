package com.mirero.ecloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mirero.ecloud";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gufen";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.96.001";
}
