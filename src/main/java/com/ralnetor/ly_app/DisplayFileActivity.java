/*
 * Downloads the file named by the "surl" extra and shows it in a TbsReaderView, using the
 * "filename" extra as the title and the local name. onCreate builds the reader view and starts
 * DownloadTask. The task's background step runs downLoadFile, which sets the filePath and
 * fullFileName fields. onPostExecute then passes those fields to displayFile on the main thread.
 * Any failure, from an unparsable URL to a non-200 reply, ends in a short "open failed" toast
 * instead.
 */
package com.ralnetor.ly_app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetor.ly_app.utils.FileUtils;
import com.ralnetor.ly_app.view.ArActSlidLayout;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 文件预览Activity
 */

public class DisplayFileActivity extends AppCompatActivity {
    private TbsReaderView mTbsReaderView;
    private InputStream inputStream;//输入IO流
    private FileOutputStream fileOutputStream;//输出IO流
    private static final int DOWN_OVER = 2; //下载结束

    private ImageView imgTopBack;//返回键
    private TextView tvTopTitle;//标题栏
    private RelativeLayout rlTop;//标题栏布局
    private String filePathTemp;//文件路径（未下载前）
    private String filePath;//返回参数
    private String fileNameTemp;//本地保存文件名（不带后缀名）
    private String fullFileName;//带后缀名的文件名
    private RelativeLayout rootLayout;//全局容器

    /**
     * 下载任务类
     */
    class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Every exception, checked or unchecked, maps to false, so onPostExecute only learns
            // whether the download worked. downLoadFile logs the failures that occur after its URL
            // is parsed.
            try {
                downLoadFile();
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a finished download is shown.
            if (result) {
                // downLoadFile set filePath and fullFileName on the worker thread, and AsyncTask
                // makes those writes visible here on the main thread.
                displayFile(filePath, fullFileName);
            } else {
                Toast.makeText(DisplayFileActivity.this, "打开失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayfile);
        new ArActSlidLayout(this).bindActivity(DisplayFileActivity.this);
        rlTop = (RelativeLayout) findViewById(R.id.rl_top);
        imgTopBack = (ImageView) findViewById(R.id.img_top_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        rlTop.setVisibility(View.VISIBLE);
        // Runs before the download starts, so mTbsReaderView exists by the time onPostExecute
        // calls displayFile and onDestroy calls onStop.
        initTbsReaderView();
        Intent intent = getIntent();
        filePathTemp = intent.getStringExtra("surl");//传递参数
        fileNameTemp = intent.getStringExtra("filename");//传递参数
        if (!TextUtils.isEmpty(fileNameTemp)) {//判断
            tvTopTitle.setText(fileNameTemp);//设置标题
        } else {
            tvTopTitle.setText("文件查看");//设置标题
        }
        imgTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回键
                finish();
            }
        });
        // Each onCreate starts a fresh download, including one where the activity is recreated.
        new DownloadTask().execute();//异步下载文件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTbsReaderView.onStop();//需要调用此方法在页面销毁的时候
    }

    /**
     * 初始化存放TbsReaderView控件的容器。
     */
    private void initTbsReaderView() {
        mTbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o2) {

            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        ));
    }

    //显示文件
    private void displayFile(String url, String fileName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", url);//要查看文件的路径。
            //用来缓存文件；请保证应用有文件读写权限。
            bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
            // preOpen is asked about the extension of fullFileName. When it returns false, nothing
            // is opened and no toast appears, so the reader area stays empty.
            boolean result = mTbsReaderView.preOpen(parseFormat(fileName), false);
            if (result) {
                mTbsReaderView.openFile(bundle);
            }
        } catch (Exception e) {
            Toast.makeText(this, "打开失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 截取文件名后缀
     *
     * @param fileName 文件名
     * @return 文件后缀
     */
    private String parseFormat(String fileName) {
        // Returns the text after the last '.', or the whole name if there is no dot: "report.docx"
        // gives "docx". fullFileName is always built as name + "." + type, so this yields the type
        // that downLoadFile chose.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * 下载文件
     */
    public void downLoadFile() throws IOException {
        // Parsed before the try, so a malformed or null "surl" throws straight to DownloadTask and
        // skips the log line below.
        URL url = new URL(filePathTemp);//文件下载路径
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            // Only a 200 response sets filePath and fullFileName and writes a file; any other code
            // fails the download.
            if (connection.getResponseCode() == 200) {//请求成功
                // The file type comes from the first value of this header when present; otherwise
                // it comes from the request URL.
                List<String> list = connection.getHeaderFields().get("Content-Disposition");
                // Only the last path segment of the "filename" extra is kept, so "a/../b\\c"
                // becomes "c". A null extra stays null, and the string concatenation below then
                // writes "null" as the name.
                String localName = lastPathSegment(fileNameTemp);//本地保存文件名
                if (list != null && list.size() > 0) {
                    String disposition = list.get(0);
                    String fileType = lastPathSegment(getFileType(disposition));//文件后缀名
                    fullFileName = localName + "." + fileType;//文件全名
                    // The returned path is opened for writing just below, and FileOutputStream
                    // replaces any existing file at that path.
                    filePath = FileUtils.getPath(fileType, localName);//拼装一个File类型路径
                } else {
                    String fileType = lastPathSegment(getFileType(filePathTemp));//文件后缀名
                    fullFileName = localName + "." + fileType;//文件全名
                    filePath = FileUtils.getPath(fileType, localName);//拼装一个File类型路径
                }
                fileOutputStream = new FileOutputStream(filePath);//输出IO流
                byte[] buffer = new byte[1024];
                int len;
                inputStream = connection.getInputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
            } else {
                // Any status other than 200 throws here, is logged below, and makes DownloadTask
                // return false.
                throw new IOException("HTTP " + connection.getResponseCode());
            }
        } catch (Exception ex) {
            Log.i("DownFileUtil", "文件下载异常>>" + ex.getMessage());
            // Rethrown so that DownloadTask sees the failure; the finally block still closes both
            // streams first.
            throw ex;
        } finally {
            //文件流关闭
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 获取文件类型（文件后缀名）
     *
     * @param fileName （文件全名）
     * @return 文件后缀名
     */
    public String getFileType(String fileName) {
        // For "attachment; filename=a.pdf" or filename="a.pdf" this returns "pdf"; with no '.', the
        // whole string comes back.
        return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).replace("\"", "");
    }

    /**
     * 取路径中的最后一段（去掉目录部分）
     */
    private static String lastPathSegment(String name) {
        // Null is passed through, so a missing "filename" extra reaches the name concatenation in
        // downLoadFile.
        if (name == null) {
            return null;
        }
        // Backslashes become slashes first, so File.getName splits on either: "dir\\sub\\a.pdf"
        // gives "a.pdf". A bare "." or ".." would name a directory, so both become "".
        String segment = new File(name.replace('\\', '/')).getName();
        if (segment.equals("..") || segment.equals(".")) {
            return "";
        }
        return segment;
    }


}
