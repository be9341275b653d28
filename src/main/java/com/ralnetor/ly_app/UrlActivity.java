/*
 * Lets the user pick which server address MainActivity starts with, then finishes so that Back
 * does not return here. The dev button passes no address, the test button passes a fixed one, and
 * the local button passes the trimmed input text, refusing empty input. Separately, once camera
 * and storage permissions are held or granted under request code 2, an UpdateUtils instance checks
 * for a new version and reports through the listener methods. onActivityResult later asks that
 * same instance to install the app.
 */
package com.ralnetor.ly_app;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralnetor.ly_app.entity.AppVersionEntity;
import com.ralnetor.ly_app.update.UpdateUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class UrlActivity extends AppCompatActivity implements PermissionListener, View.OnClickListener, UpdateUtils.UpdateVersionListener {
    private Button btnDev;
    private Button btnTest;
    private EditText etUrl;
    private Button btnLocal;
    private UpdateUtils uUpdateUtils;
    /**
     * Request code that onActivityResult matches before installing. Its value equals the
     * permission request code, but it arrives through a separate callback.
     */
    public static int PER_SETTING = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        btnDev = (Button) findViewById(R.id.btn_dev);
        btnTest = (Button) findViewById(R.id.btn_test);
        etUrl = (EditText) findViewById(R.id.et_url);
        btnLocal = (Button) findViewById(R.id.btn_local);


        btnDev.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnLocal.setOnClickListener(this);

        if (AndPermission.hasPermission(this, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkVersion();
        } else {
            AndPermission.with(this)
                    .requestCode(2)
                    .permission(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .send();
        }
    }


    /**
     * Creates a fresh UpdateUtils on each call. The field keeps the latest one for
     * onActivityResult.
     */
    private void checkVersion() {
        uUpdateUtils = new UpdateUtils(this);
        uUpdateUtils.setUpdateVersionListener(this);
        uUpdateUtils.checkVirsion();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dev:
                // No "customURl" extra is added here, so MainActivity receives no address from
                // this button.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_test:
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.putExtra("customURl", "http://app-test.example");
                startActivity(intent1);
                finish();
                break;
            case R.id.btn_local:
                // Input made only of spaces trims to empty and is refused the same way.
                if (TextUtils.isEmpty(etUrl.getText().toString().trim())) {
                    Toast.makeText(this, "请输入地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent2 = new Intent(this, MainActivity.class);
                intent2.putExtra("customURl", etUrl.getText().toString().trim());
                startActivity(intent2);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        if (requestCode == 2) {
            checkVersion();
        }
    }

    /**
     * A denial does nothing, so the version check is simply never run.
     */
    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
    }

    /**
     * Left empty, so this screen shows no update dialog.
     */
    @Override
    public void onShowDialog(AppVersionEntity apv) {

    }

    @Override
    public void onShowToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and PER_SETTING are required. The null check covers the case where
        // permissions were never granted, because checkVersion alone sets the field.
        if (resultCode == RESULT_OK && requestCode == PER_SETTING) {
            if (uUpdateUtils != null) {
                uUpdateUtils.installAPP();
            }
        }
    }


}
