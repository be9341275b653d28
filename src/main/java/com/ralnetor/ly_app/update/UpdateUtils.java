/*
 * Runs the startup update and ad flow for an activity. checkVirsion sends the installed
 * versionName to the server. A response with code "0000" and data opens the update dialog, and
 * every other outcome goes to getAdPic. From the update dialog the user either downloads the APK,
 * which is installed only if its package name and signatures match the installed app, or cancels
 * and moves on to getAdPic. appVersionEntity is set by checkVirsion and read by the dialog and
 * download steps, so those steps need a successful check first.
 */
package com.ralnetor.ly_app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.hubert.guide.util.ScreenUtils;
import com.ralnetor.ly_app.GuideActivity;
import com.ralnetor.ly_app.MainActivity;
import com.ralnetor.ly_app.R;
import com.ralnetor.ly_app.UrlActivity;
import com.ralnetor.ly_app.WelcomeActivity;
import com.ralnetor.ly_app.entity.AdModel;
import com.ralnetor.ly_app.entity.AppVersionEntity;
import com.ralnetor.ly_app.entity.MyCallBack;
import com.ralnetor.ly_app.entity.ResponseModel;
import com.ralnetor.ly_app.utils.FileProvider7;
import com.ralnetor.ly_app.utils.FileUtils;
import com.ralnetor.ly_app.utils.SharedPreferencesUtil;
import com.ralnetor.ly_app.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateUtils {
    /**
     * Filled from the version check response; showUpdateDialog, showDownloadDialog and downloadApk
     * read its update log, file size and download URL.
     */
    private AppVersionEntity appVersionEntity;
    UpdateDialog updateDialog;
    private AlertDialog downloadDialog;
    private File apkFile;
    private ProgressBar mProgress;
    private TextView progressTv;
    private Button cancleButton;
    /**
     * Handle of the running download, used by the progress dialog's cancel button to stop it.
     */
    Callback.Cancelable cancelable;
    private Activity activity;
    private TextView fileSize;
    private UpdateVersionListener updateVersionListener;
    /**
     * Banners kept by getAdPic; the list is created on the first match and stays null when nothing
     * matches.
     */
    List<AdModel> adModels = null;

    public UpdateUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Stays empty if the package lookup throws NameNotFoundException, so an empty string is
        // sent in that case.
        String version = "";
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getApplication().getPackageName(), 0);
            version = info.versionName;
            System.out.println("versionName:" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public void checkVirsion() {
        String currentVersion = getVersion();
        RequestParams params = new RequestParams("http://gw.service.example/cti-svc/app/queryVersionUpdate");
        // The versionName is sent under the versionCode parameter.
        params.addQueryStringParameter("versionCode", currentVersion);
        params.addQueryStringParameter("appType", "Android");
        params.setUseCookie(false);
        // 30 seconds, in milliseconds.
        params.setConnectTimeout(30 * 1000);
        x.http().get(params, new MyCallBack<ResponseModel<AppVersionEntity>>() {
            @Override
            public void onSuccess(ResponseModel<AppVersionEntity> result) {
                super.onSuccess(result);
                if (result != null) {
                    // Only the code "0000" with a non-null data object leads to the update dialog;
                    // a null result, any other code, null data or a request error all go to the
                    // ads step.
                    if (TextUtils.equals(result.getCode(), "0000")) {
                        if (result.getData() != null) {
                            appVersionEntity = result.getData();
                            showUpdateDialog();
                        } else {
                            getAdPic();
                        }
                    } else {
                        getAdPic();
                    }
                } else {
                    getAdPic();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                getAdPic();
            }
        });
    }

    public void setUpdateVersionListener(UpdateVersionListener updateVersionListener) {
        this.updateVersionListener = updateVersionListener;
    }

    public void showUpdateDialog() {
        // UpdateDialog shows itself when it is constructed, so the views are wired after it is
        // already visible.
        updateDialog = new UpdateDialog(activity, R.layout.update_dialog);
        View view = updateDialog.getView();
        TextView updateText = (TextView) view.findViewById(R.id.tv_update_text);
        Button btnUpdate = (Button) view.findViewById(R.id.btn_update);
        ImageView imgCancle = (ImageView) view.findViewById(R.id.img_cancle);
        updateText.setText(appVersionEntity.getUpdateLog());
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the download starts, and the ads step does not run on
                // this path.
                updateDialog.dismiss();
                downloadApk();
            }
        });
        imgCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                getAdPic();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog with a progress bar, progress text and the total size, shows
     * it, then starts downloadApk; its cancel button dismisses the dialog and cancels the download
     * if the download is not already cancelled.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Transparent);
        // 获取自定义的进度条布局
        final View v = LayoutInflater.from(activity).inflate(R.layout.progress, null);
        // Clears the background of the inflated layout.
        v.setBackgroundResource(0);
        // 进度条
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        progressTv = (TextView) v.findViewById(R.id.progress_Tv);
        // 取消按钮
        cancleButton = (Button) v.findViewById(R.id.cancleButton);
        fileSize = (TextView) v.findViewById(R.id.fileSize);
        builder.setView(v);
        fileSize.setText("共" + appVersionEntity.getFileSize());
        // 创建对话框
        downloadDialog = builder.create();
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setCancelable(false);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
                if (cancelable != null && !cancelable.isCancelled()) {
                    cancelable.cancel();// 关闭正在下载的实例
                }
            }
        });
        // 显示进度条页面
        downloadDialog.show();
        // 下载apk
        downloadApk();
    }

    /**
     * 下载新版本apk
     */
    public void downloadApk() {
        // The URL comes from appVersionEntity, so a successful version check must come first.
        RequestParams entity = new RequestParams(appVersionEntity.getDownloadUrl());
        entity.setAutoResume(true);// 断点续传
        String path = FileUtils.getPath("apk", "我游保");//自定义文件路径
        entity.setSaveFilePath(path);
        // A busy dialog covers the download, and the success, error and cancel callbacks each
        // dismiss it.
        final MyProgressDialog myProgressDialog = new MyProgressDialog(activity);
        myProgressDialog.show();
        // The handle is kept in cancelable so a cancel button can stop this request.
        cancelable = x.http().get(entity, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                apkFile = file;
                // Installs only when the signatures match the installed app; otherwise the file is
                // deleted and the listener gets a failure message.
                if (isSignedAsInstalledApp(file)) {
                    openFile();
                } else {
                    if (file != null) {
                        file.delete();
                    }
                    if (updateVersionListener != null) {
                        updateVersionListener.onShowToast("版本更新失败,请重新下载");
                    }
                }
            }

            // Errors and cancellations only report a message through the listener; when no
            // listener is set, nothing is shown.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                if (updateVersionListener != null) {
                    updateVersionListener.onShowToast("版本更新失败,请重新下载");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                if (updateVersionListener != null) {
                    updateVersionListener.onShowToast("下载取消");
                }
            }

            @Override
            public void onFinished() {
            }


            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {//total:总长度，current：当前完成
            }
        });
    }

    /**
     * Returns true only when the archive parses, has signatures, declares this app's package name,
     * and has the same signature set as the installed app; any null, empty or mismatched part, or
     * any exception, gives false.
     */
    private boolean isSignedAsInstalledApp(File file) {
        if (file == null) {
            return false;
        }
        try {
            PackageManager manager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            PackageInfo archive = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !packageName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets ignores order and duplicates, so archive signatures [A, B] match
            // installed signatures [B, A].
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 安装apk
     */
    private void openFile() {
        // From Android 8.0 the app needs the user's permission to install packages; without that
        // permission the settings screen opens instead and no install starts here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean installAllowed = activity.getPackageManager().canRequestPackageInstalls();
            if (installAllowed) {
                installAPP();
            } else {
                //跳转至设置允许安装未知来源页面
                startInstallPermissionSettingActivity();
            }
        } else {
            installAPP();
        }
    }

    /**
     * 开启设置安装未知来源应用权限界面
     *
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The result comes back to the activity's onActivityResult under UrlActivity.PER_SETTING.
        activity.startActivityForResult(intent, UrlActivity.PER_SETTING);
    }


    /**
     * 安装apk
     */
    public void installAPP() {
        // apkFile must already be set by a successful download.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //版本在7.0以上是不能直接通过uri访问的
            // FileProvider7 supplies a content URI, and the read grant lets the installer open it.
            Uri apkUri = FileProvider7.getUriForFile(activity, apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
     * 版本更新监听接口
     */
    public interface UpdateVersionListener {
        /**
         * onShowDialog is not called from this class.
         */
        void onShowDialog(AppVersionEntity appVersionEntity);
        /**
         * Receives the failure and cancel messages from downloadApk.
         */
        void onShowToast(String msg);
    }
    /**
     * Requests banners with fixed query parameters and chooses one by comparing its height with
     * the screen height; a null result, another code, an empty list, no matching banner or a
     * request error all end in toNextActivity.
     */
    public void getAdPic() {
        // Screen height in pixels, compared against each kept banner's description read as a
        // number.
        int height = ScreenUtils.getScreenHeight(activity);
        RequestParams entity = new RequestParams("http://gw.service.example/cti-svc/banner/bannerList");
        entity.addQueryStringParameter("locationId", "6");
        entity.addQueryStringParameter("pn", "1");
        entity.addQueryStringParameter("ps", "20");
        x.http().get(entity, new MyCallBack<ResponseModel<AdModel>>() {

            @Override
            public void onSuccess(ResponseModel<AdModel> result) {
                super.onSuccess(result);
                if (result != null) {
                    if ("0000".equals(result.getCode())) {
                        boolean isBig = false;
                        int count = result.getList().size();
                        String filePath = "";
                        String bannerUrl = "";
                        if (count > 0) {
                            for (int i = 0; i < count; i++) {
                                AdModel adModel = result.getList().get(i);
                                // Only banners whose status is "1" and whose bannerTitle is
                                // "android" are kept.
                                if ("1".equals(adModel.getStatus())) {
                                    if ("android".equals(adModel.getBannerTitle())) {
                                        if (adModels != null) {
                                            adModels.add(adModel);
                                        } else {
                                            adModels = new ArrayList<>();
                                            adModels.add(adModel);
                                        }
                                    }
                                }
                            }
                            if (adModels != null) {
                                if (adModels.size() > 0) {
                                    for (int i = 0; i < adModels.size(); i++) {
                                        String hightStr = adModels.get(i).getDescription();
                                        // The description must be an integer string;
                                        // Integer.parseInt throws NumberFormatException otherwise.
                                        int h = Integer.parseInt(hightStr);
                                        filePath = adModels.get(i).getFileUrl();
                                        bannerUrl = adModels.get(i).getBannerUrl();
                                        // The first banner at least as tall as the screen wins.
                                        // Example: with a screen height of 1920 and heights 1280,
                                        // 2000 and 2400, the 2000 banner is chosen; with heights
                                        // 1280 and 1500 the loop ends on the last one, 1500, which
                                        // the !isBig branch then uses.
                                        if (h >= height) {
                                            isBig = true;
                                            toDjxIntent(filePath,bannerUrl);
                                            break;
                                        }
                                    }
                                    // 没有足够高的广告时使用最后一个
                                    if (!isBig){
                                        toDjxIntent(filePath,bannerUrl);
                                    }
                                } else {
                                    // Banners came back, but none passed the status and title
                                    // filter.
                                    toNextActivity();
                                }
                            } else {
                                toNextActivity();
                            }
                        } else {
                            toNextActivity();
                        }

                    } else {
                        toNextActivity();
                    }
                } else {
                    toNextActivity();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                toNextActivity();
            }
        });

    }
    /**
     * Assumes activity is a WelcomeActivity; the cast throws ClassCastException otherwise.
     */
    private void toDjxIntent(String filePath,String bannerUrl) {
        ((WelcomeActivity) activity).loadX5(filePath,bannerUrl,"0");
    }

    /**
     * On WelcomeActivity the next step goes through loadX5 with empty banner values. Any other
     * activity starts MainActivity if a non-empty value is stored under the key "1.0", or
     * GuideActivity if not, and then finishes itself.
     */
    private void toNextActivity() {
        if (activity instanceof WelcomeActivity){
            ((WelcomeActivity) activity).loadX5("","","0");
        }else{
            Intent intent = new Intent();
            if (!TextUtils.isEmpty((String) SharedPreferencesUtil.readObject(activity, "1.0"))) {
                intent.setClass(activity, MainActivity.class);
            } else {
                intent.setClass(activity, GuideActivity.class);
            }
            activity.startActivity(intent);
            activity.finish();
        }
    }

}
