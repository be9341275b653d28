/*
 * Shows page-load progress in the given ProgressBar and hides the bar once loading is complete. It
 * also passes file-chooser requests from web pages to MainActivity's permission check.
 * MyWebViewClient.onPageStarted makes the same bar visible again for each new page.
 */
package com.ralnetor.ly_app.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.ralnetor.ly_app.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MyWebChromeClient extends WebChromeClient {
    /**
     * The constructor accepts a plain Context, but onShowFileChooser casts it to MainActivity, so
     * it must be a MainActivity.
     */
    private Context context;
    private ProgressBar progressBar;

    public MyWebChromeClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    //WebView显示的进度
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        progressBar.setProgress(newProgress);
        // The bar is hidden only when the progress is exactly 100, so it stays visible through
        // every partial update.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The request counts as video verification if the first accept type is the special video type
     * or the current page is on that verification host. Returning true tells the WebView that this
     * client has taken over the chooser, and the callback goes to MainActivity.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        //视频认证
        if ("video/webank".equals(fileChooserParams.getAcceptTypes()[0]) || webView.getUrl().startsWith("https://ida.webank.com/")) {
            ((MainActivity)context).toCheckPermission(filePathCallback, true);
        } else {
            //上传文件
            ((MainActivity)context).toCheckPermission(filePathCallback, false);
        }
        return true;
    }
}
