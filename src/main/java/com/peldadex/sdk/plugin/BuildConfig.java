package com.peldadex.sdk.plugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peldadex.sdk.plugin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "adsOsdk";
  public static final int VERSION_CODE = 100040;
  public static final String VERSION_NAME = "1.0.4";
  // Fields from product flavor: adsOsdk
  public static final String FLAVOR_tool = "ads";
  public static final String FLAVOR_channel = "osdk";
}
