package ru.dalmevia.hike;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "ru.dalmevia.holyroute";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "holyroute";
  public final static int VERSION_CODE = 14;
  public final static String VERSION_NAME = "0.0.1";
}
