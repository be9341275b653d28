/*
 * Entry screen that asks for camera, storage, phone-state and audio permissions. When these are
 * held or granted under request code 2, it starts a version check through UpdateUtils and stores a
 * device identifier through SharedPreferencesUtil. When they are denied, it routes onward at once.
 * Routing goes through loadX5, which records an image URL, a custom URL and a type, then calls
 * toNextActivity to choose DjxActivity, MainActivity or GuideActivity and close this screen.
 */
package com.ralnetor.ly_app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnetor.ly_app.entity.AppVersionEntity;
import com.ralnetor.ly_app.update.UpdateUtils;
import com.ralnetor.ly_app.utils.SharedPreferencesUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class WelcomeActivity extends AppCompatActivity implements PermissionListener, UpdateUtils.UpdateVersionListener {
    /**
     * Request code matched in onActivityResult to trigger installation of the downloaded update.
     */
    public static int PER_SETTING = 2;
    /**
     * These three fields are written only by loadX5 and read by toNextActivity.
     */
    private String imgurl;
    private String customURl;
    private String type;
    private UpdateUtils uUpdateUtils;
    private Integer isSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.RECORD_AUDIO)) {
            checkVersion();
            // Uses the telephony device id, falling back to ANDROID_ID when that id is null.
            // onSucceed repeats the same steps after a late grant.
            String device = ((TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId();
            String uuid = (device == null ? Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) : device);
            // The identifier is saved under an empty-string key.
            SharedPreferencesUtil.saveObject(this,"",uuid);
        } else {
            AndPermission.with(this)
                    .requestCode(2)
                    .permission(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.RECORD_AUDIO)
                    .send();
        }
    }

    private void checkVersion() {
        uUpdateUtils = new UpdateUtils(this);
        uUpdateUtils.setUpdateVersionListener(this);
        uUpdateUtils.checkVirsion();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onShowToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        if (requestCode == 2) {
            checkVersion();
            String device = ((TelephonyManager) (getSystemService(Context.TELEPHONY_SERVICE))).getDeviceId();
            String uuid = (device == null ? Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) : device);
            SharedPreferencesUtil.saveObject(this,"",uuid);
        }
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // Worked case: type "0" is non-empty and both URLs are empty, so toNextActivity takes
            // the else branch and picks MainActivity or GuideActivity.
            loadX5("","","0");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == PER_SETTING) {
            if (uUpdateUtils != null) {
                uUpdateUtils.installAPP();
            }
        }
    }

    @Override
    public void onShowDialog(AppVersionEntity apv) {

    }
    public void loadX5(String imgurl, String customURl, String type) {
        this.imgurl = imgurl;
        this.customURl = customURl;
        this.type = type;
        toNextActivity();
    }

    private void toNextActivity() {
        // A null or empty type leaves this screen in place with no navigation.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        Intent intent = new Intent();
        // DjxActivity is chosen only when both the image URL and the custom URL are non-empty, and
        // it receives both as extras.
        if (!imgurl.isEmpty() && !customURl.isEmpty()) {
            intent.setClass(this, DjxActivity.class);
            intent.putExtra("imgurl", imgurl);
            intent.putExtra("customURl", customURl);

        } else {
            // Any non-empty value stored under "1.0" sends the user to MainActivity. A missing or
            // empty value sends them to GuideActivity.
            if (!TextUtils.isEmpty((String) SharedPreferencesUtil.readObject(this,"1.0"))) {
                intent.setClass(this, MainActivity.class);
            } else {
                intent.setClass(this, GuideActivity.class);
            }
        }
        startActivity(intent);
        // Finishing here removes the welcome screen, so Back does not return to it.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
