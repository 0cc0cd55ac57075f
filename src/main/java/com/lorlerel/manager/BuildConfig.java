package com.lorlerel.manager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorlerel.manager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "manager";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "3.1.0";
  public static final int DBVersion = 37;
  public static final String baseURL = "https://api.service.example/api/5.0/";
  public static final String interComAPIKey = "YOUR_INTERCOM_API_KEY";
  public static final String intercomAppID = "YOUR_INTERCOM_APP_ID";
  public static final String client_interface = "android_manager_app";
  public static final String testLogin = "";
  public static final String testPass = "";
}
