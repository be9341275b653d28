/*
 * Exposes native features to page JavaScript through @JavascriptInterface methods. These cover
 * payments, document viewing, sharing, dialing, push-alias registration, device identity,
 * notification settings, the cache folder and opening new windows. Most methods cast the stored
 * context to MainActivity or Activity, so the bridge must be built with the hosting MainActivity.
 * Bridge calls arrive on the WebView's JavaScript thread, not the UI thread, which is why several
 * toasts are posted with runOnUiThread. getDeviceId and getVersion read the version through
 * UpdateUtils.
 */
package com.ralnetor.ly_app.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ralnetor.ly_app.DisplayFileActivity;
import com.ralnetor.ly_app.MainActivity;
import com.ralnetor.ly_app.R;
import com.ralnetor.ly_app.app.MyApplication;
import com.ralnetor.ly_app.jpush.ExampleUtil;
import com.ralnetor.ly_app.jpush.SetTagAlias;
import com.ralnetor.ly_app.update.UpdateUtils;
import com.ralnetor.ly_app.utils.FileUtils;
import com.ralnetor.ly_app.utils.NotificationUtil;
import com.ralnetor.ly_app.utils.SharedPreferencesUtil;
import com.ralnetor.ly_app.wxapi.WXEntryActivity;
import com.ralnetor.ly_app.wxapi.WXPayEntryActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;

/**
 * js调用java
 */

public class WebViewInterface {

    /**
     * Cast to MainActivity or Activity in many methods, so it must be a MainActivity.
     */
    private Context context;

    public WebViewInterface(Context context) {
        this.context = context;
    }

    /**
     * Uses AndPermission to report whether WRITE_EXTERNAL_STORAGE is currently granted.
     */
    private boolean checkPermission() {
        if (AndPermission.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts the storage-permission reminder to MainActivity's UI thread, so it can be shown from a
     * bridge thread.
     */
    private void toastMsg() {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "请打开存储权限!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 微信支付
     *
     * @param params
     */
    @JavascriptInterface
    public void toWxPay(String params) {
        // The page's payment parameter string is forwarded unparsed.
        WXPayEntryActivity.toWxPay(context, params);
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo
     */
    @JavascriptInterface
    public void toAliPay(String orderInfo) {
        ((MainActivity) context).toCheckAliPayPermission(orderInfo);
    }

    @JavascriptInterface
    public void toOpenPdf(String surl, String filename) {
        // An empty filename is replaced with the current time in milliseconds, so each unnamed
        // file gets a time-based name.
        if (filename.isEmpty()) {
            filename = String.valueOf(System.currentTimeMillis());
        }
        // The viewer opens only once the X5 core is initialised. Otherwise the page gets a toast
        // asking the user to retry later.
        if (QbSdk.isTbsCoreInited()) {
            Intent intent = new Intent(context,
                    DisplayFileActivity.class);
            intent.putExtra("surl", surl);
            intent.putExtra("filename", filename);
            context.startActivity(intent);
        } else {
            ((MainActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "腾讯X5内核未加载完，请稍后重试!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @JavascriptInterface
    public void toShare(String params) {
        ((MainActivity) context).share(params);
    }

    /**
     * android调用电话拨号程序
     * @param phoneNum
     */
    @JavascriptInterface
    public void toCallTel(String phoneNum) {
        // Null or empty numbers are ignored. ACTION_DIAL only opens the dialer with the number
        // filled in and does not place the call.
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneNum));
            context.startActivity(phoneIntent);
        }
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String getVersion() {
        return new UpdateUtils((Activity) context).getVersion();
    }

    @JavascriptInterface
    public void clearCache() {
        // Deletes only the direct entries of the folder. listFiles returns null when the folder is
        // missing, and then nothing happens. File.delete cannot remove a subfolder that still has
        // contents.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/jtwoyoubao/").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 获取缓存大小
     */
    @JavascriptInterface
    public String getCacheSize() {
        // Measures the same folder that clearCache empties.
        return FileUtils.getAutoFileOrFilesSize(Environment.getExternalStorageDirectory()+"/jtwoyoubao/");
    }

    /**
     * 登录成功
     *
     * @param alias
     */
    @JavascriptInterface
    public void loginSuccess(String alias) {
        // Checks run in order: first emptiness, then ExampleUtil's tag/alias rules. The alias is
        // set with SetTagAlias only if both checks pass.
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(context, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            Toast.makeText(context, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        SetTagAlias.onTagAliasAction("ACTION_SET", alias);
    }

    @JavascriptInterface
    public String getDeviceId() {
        // A registration ID already stored under key "0" is preferred. Only if it is empty is the
        // ID fetched from JPush.
        String storedId = (String) SharedPreferencesUtil.readObject(context, "0");
        Log.i("===result===", "registrationId==>" + storedId);
        String registrationId;
        if (!TextUtils.isEmpty(storedId)) {
            registrationId = storedId;
        } else {
            registrationId = JPushInterface.getRegistrationID(context);
        }
        String deviceId = SharedPreferencesUtil.readObject(context, "").toString();
        Log.i("===result===", "deviceId==>" + deviceId);
        String appVersion = "android_" + new UpdateUtils((Activity) context).getVersion();
        Log.i("===result===", "appVersion==>" + appVersion);
        String release = Build.MODEL + "_" + Build.VERSION.RELEASE;
        Log.i("===result===", "release==>" + release);
        // The result is four comma-separated fields, registration ID, device ID, "android_" plus
        // version, and model "_" release, for example "r1,d1,android_1.0,ModelName_12".
        String result = registrationId + "," + deviceId + "," + appVersion + "," + release;
        Log.i("===result===", result);
        return result;
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void toWeChatLogin() {
        // Uses the app-wide WeChat API instance held in MyApplication.sApi.
        WXEntryActivity.loginWeixin(context, MyApplication.sApi);
    }

    /**
     * 跳转通知设置
     */
    @JavascriptInterface
    public void setNotification() {
        new NotificationUtil().gotoSet(context);
    }

    @JavascriptInterface
    public boolean getNotificationStatus() {
        // Returns whether NotificationUtil reports notifications as enabled, so the page can
        // decide whether to call setNotification.
        return new NotificationUtil().isNotificationEnabled(context);
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    public void finishApp() {
        ((MainActivity) context).finish();
        // After finishing the activity, System.exit ends the whole process, including any extra
        // windows opened by toNewWindow.
        System.exit(0);
    }

    /**
     * 新窗口
     *
     * @param url
     */
    @JavascriptInterface
    public void toNewWindow(String url) {
        // Opens another MainActivity and passes the URL in the extra named exactly "customURl".
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("customURl", url);
        context.startActivity(intent);
    }
}
