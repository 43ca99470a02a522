package com.sy.oversea;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.sy.oversea";
  public static final String BUILD_TYPE = "debug";
}
