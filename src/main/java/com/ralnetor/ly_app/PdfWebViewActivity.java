/*
 * Shows a remote document named by the "surl" and "title" extras. A background task downloads it.
 * The web view then loads either a bundled PDF viewer pointed at the saved copy, or a remote
 * office viewer pointed at the original URL. The download starts in onCreate when phone-state and
 * storage permissions are already held, or otherwise after the permission library reports success
 * for request code 1. downLoadFile sets fileType and filePath on the worker thread, and
 * onPostExecute reads them on the main thread, so the viewer chosen depends on how far the
 * download got.
 */
package com.ralnetor.ly_app;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetor.ly_app.utils.FileUtils;
import com.ralnetor.ly_app.utils.ScreenStatusUtils;
import com.ralnetor.ly_app.utils.X5WebView;
import com.ralnetor.ly_app.view.ArActSlidLayout;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PdfWebViewActivity extends AppCompatActivity implements PermissionListener {


    /**
     * Remote URL from the "surl" extra. It is the download source and also what the office viewer
     * is given.
     */
    private String filePathTemp;
    private X5WebView x5WebView;
    private static final int DOWN_OVER = 2;
    /**
     * Local path of the saved copy; it is set only after a 200 response.
     */
    private String filePath;
    /**
     * Extension taken from Content-Disposition. It stays null unless a 200 response arrives, and
     * onPostExecute compares it with "pdf".
     */
    private String fileType;
    private String fullFileName;
    private RelativeLayout rootLayout;
    /**
     * Both streams are fields so that the finally block in downLoadFile can close whichever one
     * was actually opened.
     */
    private InputStream inputStream;
    private FileOutputStream fileOutputStream;
    private RelativeLayout rlTop;
    private String fileNameTemp;
    private ImageView imgTopBack;
    private TextView tvTopTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenStatusUtils.setFontColor(this,true,getResources().getColor(R.color.white));
        setContentView(R.layout.activity_pdf);

        ArActSlidLayout slidLayout=new ArActSlidLayout(this);
        slidLayout.bindActivity(this);

        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        x5WebView = (X5WebView) findViewById(R.id.root_layout);
        imgTopBack = (ImageView) findViewById(R.id.img_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        rlTop.setVisibility(View.VISIBLE);
        Intent intent= getIntent();
        filePathTemp = intent.getStringExtra("surl");
        fileNameTemp = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(fileNameTemp)) {
            tvTopTitle.setText(fileNameTemp);
        }else{
            tvTopTitle.setText("文件查看");
        }

        imgTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both permissions must already be held to download at once. Otherwise request code 1 ties
        // the request to onSucceed and onFailed below.
        if (AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute();
        } else {
            AndPermission.with(this)
                    .requestCode(1)
                    .permission(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .send();
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission turns the raw result into a call to onSucceed or onFailed on this
        // listener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        // Only request code 1 is issued here, so this is the deferred start of the download.
        if (requestCode == 1) {
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute();
        }
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        if (requestCode == 1) {
            // When the rationale can still be shown for both permissions, it returns without a
            // dialog. Otherwise the settings dialog is shown under request code 1.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            AndPermission.defaultSettingDialog(this, 1)
                    .setTitle("权限申请失败")
                    .setMessage("拍照或存储权限请求失败，如果您想正常使用服务，请到设置里开启该权限")
                    .setPositiveButton("好，去设置")
                    .show();
        }
    }

    /**
     * Runs downLoadFile off the main thread. Any exception becomes false, so onPostExecute never
     * sees the exception itself.
     */
    class DownloadTask extends AsyncTask<Void,Integer, Boolean>{
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                downLoadFile();
            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Worked case: a 404 reply saves nothing and throws nothing, so result is true but
            // fileType is still null, and the else branch opens the remote URL in the office
            // viewer.
            if(result && "pdf".equals(fileType)) {
                // The bundled viewer is used only on SDK 19 and up. Older devices get a toast and
                // nothing is loaded.
                if(Build.VERSION.SDK_INT>=19) {
                    // The viewer reads the local path written by downLoadFile from its file query
                    // parameter, encoded so that any character of the title stays in it.
                    x5WebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(filePath));
                }else{
                    Toast.makeText(PdfWebViewActivity.this,"手机版本暂不支持查看PDF文件，请更新手机版本！",Toast.LENGTH_SHORT).show();
                }
            }else{
                //打开office文件地址
                String urlOfficeFile="http://view.officeapps.live.com/op/view.aspx?src=";
                // Office files, and files whose download failed, are opened from the original
                // remote URL, encoded, not from the downloaded copy.
                x5WebView.loadUrl(urlOfficeFile+Uri.encode(filePathTemp));
            }
        }
    }

    /**
     * Only a 200 response is saved, to a path built from the title and the extension taken from
     * Content-Disposition. Errors after the URL is parsed are logged here and passed to the
     * caller.
     */
    public void downLoadFile() throws IOException {
        // The URL is built outside the try, so a malformed address is not logged here. It still
        // reaches doInBackground, which returns false.
        URL url = new URL(filePathTemp);
        try {
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Ten-second connect and read limits make a stalled server end in an exception rather
            // than a hang.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            //通过URL链接对象请求连接
            conn.connect();
            if (conn.getResponseCode() == 200) {
                //以字节流读取数据
                inputStream = conn.getInputStream();
                //获取文件类型
                List<String> list = conn.getHeaderFields().get("Content-Disposition");
                // If the header is absent, get returns null and this line throws. The catch
                // rethrows it, the task yields false, and the office viewer is used.
                String disposition = list.get(0);
                // Example: the header attachment; filename="report.pdf" gives pdf, because
                // getFileType keeps the text after the last dot and drops the quote.
                fileType = toFileNamePart(getFileType(disposition));
                //获取文件名字
                fullFileName = fileNameTemp+"."+fileType;
                //文件保存路径
                filePath = FileUtils.getPath(fileType, toFileNamePart(fileNameTemp));
                //以文件流读取数据
                fileOutputStream = new FileOutputStream(filePath);
                // Copies in 1024-byte chunks until read returns -1, writing only the count
                // actually read.
                byte[] buff = new byte[1024];
                int readlen;
                while((readlen = inputStream.read(buff)) != -1) {
                    fileOutputStream.write(buff, 0, readlen);
                }
            }
        } catch (Exception se) {
            Log.i("DownFileUtil","文件下载异常>>"+se.getMessage());
            // Rethrown after logging so that DownloadTask learns the download failed.
            throw se;
        } finally {
            //关闭文件流
            if(null != fileOutputStream){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null != inputStream){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件的类型
     *
     */
    public String getFileType(String fileName) {
        // Returns everything after the last dot, without quotes. With no dot, lastIndexOf gives -1
        // and the whole string comes back.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).replace("\"", "");
    }

    /**
     * Keeps a value to one path segment. Both slash kinds become underscores, and "." or ".."
     * become "_" or "__"; for example, "a/b" becomes "a_b". Null passes through unchanged.
     */
    private static String toFileNamePart(String name) {
        if (name == null) {
            return null;
        }
        String part = name.replace('/', '_').replace('\\', '_');
        if (part.equals(".") || part.equals("..")) {
            part = part.replace('.', '_');
        }
        return part;
    }
}
