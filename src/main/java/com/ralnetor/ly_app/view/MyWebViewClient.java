/*
 * Controls navigation in the X5 WebView and shows the shared progress bar when each page starts.
 * WeChat Pay pages get a Referer header. weixin: links go to the system. Other schemes that do not
 * start with "http" are dropped. For everything else, the Alipay SDK first gets the chance to
 * claim the URL as a payment. urlSplit turns a query string into a map for the WeChat Pay redirect
 * check. getVersion reads the installed version name.
 */
package com.ralnetor.ly_app.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * webview回调
 */
public class MyWebViewClient extends WebViewClient {

    /**
     * This must be an Activity, because it is used for startActivity, runOnUiThread and the
     * PayTask constructor.
     */
    private Activity context;
    /**
     * The bar is shown here in onPageStarted and hidden by MyWebChromeClient at 100 percent
     * progress.
     */
    private ProgressBar progressBar;
    private String TAG = "MyWebViewClient";

    public MyWebViewClient(Activity context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    /**
     * 拦截微信支付、支付宝支付等链接
     *
     * @param webView
     * @param url
     * @return
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
        // Every branch returns true, so the WebView never loads a URL by itself. Pages load only
        // through the explicit loadUrl calls below, which lets the extra headers and the payment
        // check run first.
        if (url.startsWith("https://wx.tenpay.com")) {
            try {
                String strUrl = URLDecoder.decode(url, "UTF-8");
                if (strUrl.contains("redirect_url")
                        && urlSplit(strUrl).get("redirect_url")
                        .contains("http://api.merchant.example")) {

                    // The original, still-encoded URL is what gets loaded, now with the merchant
                    // Referer. If the redirect does not match, nothing loads, because true is
                    // still returned.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "http://api.merchant.example");
                    webView.loadUrl(url, extraHeaders);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }
        // weixin: links go to whatever app handles ACTION_VIEW for that URI. If no app does, the
        // exception is caught and only logged.
        if (url.startsWith("weixin://")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // WeChat is not installed.
                e.printStackTrace();
            }
            return true;
        } else if (!url.startsWith("http") && !url.startsWith("https")) {
            // Any URL that does not begin with "http" stops here: it is logged and never loaded.
            Log.i(TAG, "url:=>11111111111111111111");
            return true;
        }
        // payInterceptorWithUrl decides whether the URL is an H5 payment that the Alipay SDK
        // handles natively. Its callback later supplies the page to return to.
        PayTask task = new PayTask(context);
        boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                // 支付结果返回
                final String url = result.getReturnUrl();
                // An empty return URL leaves the WebView where it is. A non-empty one is loaded on
                // the UI thread, because WebView calls must be made there.
                if (!TextUtils.isEmpty(url)) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                }
            }
        });
        // The SDK did not claim the URL, and returning true stopped the default load, so the page
        // is loaded here.
        if (!isIntercepted) {
            webView.loadUrl(url);
        }
        return true;
    }


    /**
     * Parses everything after the first "?", or the whole string if there is none. For example,
     * "p?a=1&b&c=2=3&a=4" gives a="4" (the later duplicate wins), b="" and c="2" (text after a
     * second "=" is dropped). Empty pieces such as those from "&&" are skipped, and a null input
     * gives an empty map.
     */
    public static Map<String, String> urlSplit(final String url) {
        final Map<String, String> mapRequest = new HashMap<String, String>();
        if (url == null) {
            return mapRequest;
        }
        // Only the part after the first "?" holds the parameters.
        final String[] arrSplit = url.substring(url.indexOf('?') + 1).split("[&]");
        for (final String strSplit : arrSplit) {
            final String[] arrSplitEqual = strSplit.split("[=]");
            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else if (!arrSplitEqual[0].isEmpty()) {
                // 只有参数没有值
                mapRequest.put(arrSplitEqual[0], "");
            }
        }
        return mapRequest;
    }

    /**
     * Returns the versionName of this app's own package, or "" if the package lookup throws
     * NameNotFoundException.
     */
    public String getVersion() {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getApplication().getPackageName(), 0);
            versionName = packageInfo.versionName;
            System.out.println("versionName:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
