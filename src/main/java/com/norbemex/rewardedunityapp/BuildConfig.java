package com.norbemex.rewardedunityapp;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norbemex.rewardedunityapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 28453746;
  public static final String VERSION_NAME = "v2024.2.6.28453746";
}
