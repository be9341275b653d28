/*
 * Initializes the third-party SDKs, but only in the process whose name equals the package name.
 * The current process name is found by matching this pid against the running processes. Setup then
 * starts the X5 web core, crash reporting and the networking helpers, and registers with WeChat,
 * QQ and JPush. The shared static fields, such as the WeChat API, the Tencent instance and the
 * application instance, are set only there, so they stay null in other processes.
 */
package com.ralnetor.ly_app.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.tauth.Tencent;

import org.xutils.x;

public class MyApplication extends Application {
    public static IWXAPI sApi;
    //腾讯
    public static Tencent mTencent;
    public static boolean ISSUCCESS;
    public static  MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // 仅在主进程中初始化
        if (isMainProcess()) {

            shouldInit();
        }

    }
    /**
     * Returns a WeChat API registered under appid. An empty appid only shows a toast, and
     * registration still goes ahead with that value.
     */
    private IWXAPI initWeiXin(Context context,String appid){
        //初始化微信
        if(TextUtils.isEmpty(appid)){
            Toast.makeText(context.getApplicationContext(),"app_id不能为空",Toast.LENGTH_SHORT).show();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appid, true);
        api.registerApp(appid);

        return api;
    }

    private void shouldInit() {

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // When the X5 core did not load, its download starts, over mobile data too because
                // of the flag set before init.
                if(!isX5){
                    TbsDownloader.startDownload(getApplicationContext());
                }

            }
        };
        /* 设置允许非Wifi环境下的X5内核下载 */
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.initX5Environment(getApplicationContext(), cb);
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
        // Set only in the main process. SetTagAlias passes this to the alias helper, so calls made
        // before or outside main-process init get null.
        instance = this;
        x.Ext.init(this);
        String appId = "WECHAT_APP_ID";
        sApi = initWeiXin(this,appId);
        mTencent = Tencent.createInstance("QQ_APP_ID", this);
        JPushInterface.setDebugMode(false);    //设置是否打开debug输出
        JPushInterface.init(this);   //初始化sdk

    }
    private String getCurrentProcessName() {
        Context context = getApplicationContext();
        // Stays empty if no running process matches the pid, which makes isMainProcess return
        // false and skips all SDK setup.
        String currentProcName = "";
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                currentProcName = appProcess.processName;
            }
        }
        return currentProcName;
    }

    public boolean isMainProcess() {
        Context context = getApplicationContext();
        return context.getPackageName().equals(getCurrentProcessName());
    }
}
