package com.torriza.sighthd;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jswpac.connectu.gcm";
  public static final String BUILD_TYPE = "release";
  public static final boolean LOG_DEBUG = false;
  public static final String FLAVOR = "Connect_u";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "0.0.2.6b";
}
