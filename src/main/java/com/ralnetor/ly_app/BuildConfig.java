package com.ralnetor.ly_app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralnetor.ly_app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wybprod";
  public static final int VERSION_CODE = 95;
  public static final String VERSION_NAME = "3.4.2";
  public static final String BaseUrl = "http://portal.example/#/home";
  public static final String SuccessUrl = "http://portal.example/#/workList_Success";
  public static final String updateAPP = "http://gateway.example/cti-svc/";
  public static final String fileDown = "http://portal.example/_gw";
}
