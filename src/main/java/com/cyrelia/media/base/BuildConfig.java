package com.cyrelia.media.base;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skin37Mobile";
  public static final String BUILD_TIME = "20260114_151609";
  public static final String GIT_SHA = "322beeee5";
  public static final String LIBRARY_PACKAGE_NAME = "com.cyrelia.media.base";
  public static final boolean DEBUG = false;
}
