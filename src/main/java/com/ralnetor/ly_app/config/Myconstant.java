/*
 * App-wide constants: string defaults, request codes for Android runtime permission prompts, and
 * the app version string.
 */
package com.ralnetor.ly_app.config;

public class Myconstant {
    public static final String WEBVIEW_POSTION = "0";
    public static final String JG_REGISTID = "0";
    //android 6.0获取权限
    public static final int MY_PERMISSIONS_REQUEST_WRITE = 1;//写入数据
    public static final int MY_PERMISSIONS_REQUEST_CAMERA_HEAD= 2;//使用相机
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE= 1;//手机识别码
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 5;//录音
    public static final String DEVICEID="";
    public static final String APP_VERSION="1.0";

}
