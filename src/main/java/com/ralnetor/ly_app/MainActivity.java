/*
 * Hosts the app's web page in an X5 web view and connects it to native features: photo and gallery
 * picking, video recording, payment, sharing and push-driven popups. Methods called from the page
 * (toCheckPermission, toCheckAliPayPermission, share) first store their input in a field. They
 * then act at once if the permissions are already held, or request them under a numeric code that
 * onSucceed and onFailed dispatch on. mUploadCallbackAboveL holds the single pending page upload
 * callback shared by these paths, and the result handlers answer it and then clear it. EventBus,
 * registered in onCreate and unregistered in onDestroy, delivers payment results and page script
 * calls on the main thread.
 */
package com.ralnetor.ly_app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jpush.android.api.CustomMessage;

import com.ralnetor.ly_app.alipay.PayResult;
import com.ralnetor.ly_app.alipay.PayThread;
import com.ralnetor.ly_app.utils.FileProvider7;
import com.ralnetor.ly_app.utils.FileUtils;
import com.ralnetor.ly_app.utils.PictureUtil;
import com.ralnetor.ly_app.utils.ShareUtils;
import com.ralnetor.ly_app.utils.X5WebView;
import com.ralnetor.ly_app.view.MyWebChromeClient;
import com.ralnetor.ly_app.view.MyWebViewClient;
import com.ralnetor.ly_app.view.WebViewInterface;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements PermissionListener,WbShareCallback {
  /**
   * Request code for the combined camera and gallery chooser started by take(); onActivityResult
   * routes results on it.
   */
  private final static int FILECHOOSER_RESULTCODE = 1;
  private ValueCallback<Uri[]> mUploadCallbackAboveL;
  /**
   * Content Uri of the file the camera apps write to, built in take(); it becomes the upload
   * result when the camera returns no data.
   */
  private Uri imageUri;
  private X5WebView x5webview;
  /**
   * Path of that camera file; a non-empty value makes onActivityResultAboveL try to upload a
   * compressed copy.
   */
  private String picPath;
  /**
   * Page loaded by jumpTo; a customURl that passes isAppUrl replaces it and stays in place for
   * later intents.
   */
  private String baseUrl = "http://app.example/#/home";
  /**
   * Time of the last back press that showed the exit toast; toFinish measures the gap from it.
   */
  private long mPressedTime = 0;
  private WbShareHandler shareHandler;
  private String shareJson;
  private String orderInfo;
  /**
   * Extra from the latest intent, overwritten each time, even with null; back navigation uses it
   * to decide between returning home and exiting.
   */
  private String customURl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //注册事件总线
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_main);

    //处理webView
    x5webview = (X5WebView) findViewById(R.id.x5webview);
    ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
    // The clients and the "android" JavaScript bridge are attached before jumpTo loads the first
    // page, so the page can call native methods from its first load.
    MyWebChromeClient myWebChromeClient = new MyWebChromeClient(this, bar);
    x5webview.setWebChromeClient(myWebChromeClient);
    MyWebViewClient myWebViewClient = new MyWebViewClient(this, bar);
    x5webview.setWebViewClient(myWebViewClient);
    x5webview.addJavascriptInterface(new WebViewInterface(this), "android");
    shareHandler = new WbShareHandler(this);
    shareHandler.registerApp();
    getWindow().setFormat(PixelFormat.TRANSLUCENT);
    jumpTo(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Share results arrive as new intents, so they are handed to the share handler before the page
    // reloads.
    shareHandler.doResultIntent(intent, this);
    jumpTo(intent);
  }


  /**
   * Loads baseUrl with a timestamp parameter t, using '&' when a '?' is already present; for
   * example, a URL without '?' at time 123 loads as URL?t=123. The '?' check covers the whole
   * string, including the fragment.
   */
  private void jumpTo(Intent intent) {
    customURl = intent.getStringExtra("customURl");
    if (!TextUtils.isEmpty(customURl) && isAppUrl(customURl)) {
      baseUrl = customURl;
    }
    long l = System.currentTimeMillis();
    if (baseUrl.contains("?")) {
      x5webview.loadUrl(baseUrl + "&t=" + l);
    } else {
      x5webview.loadUrl(baseUrl + "?t=" + l);
    }
  }


  /**
   * Accepts only http or https URLs whose host matches the home page's host, ignoring case; a URL
   * with no host or another scheme is refused.
   */
  private boolean isAppUrl(String url) {
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    String homeHost = Uri.parse("http://app.example/#/home").getHost();
    return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
        && homeHost != null && homeHost.equalsIgnoreCase(uri.getHost());
  }

  /**
   * url is encoded into the viewer's src parameter, so its own query stays with it.
   */
  public void loadFile(String url) {
    // Uri.encode escapes '/', '?', '&' and '=', so a/b?x=1 is sent as a%2Fb%3Fx%3D1.
    x5webview.loadUrl("http://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(url));
  }

  public X5WebView getX5webview() {
    return this.x5webview;
  }


  public WbShareHandler getShareHandler() {
    return this.shareHandler;
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // AndPermission calls back into onSucceed or onFailed with the same request code.
    AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onSucceed(int requestCode, List<String> grantPermissions) {
    // Codes map to stored work: 2 opens the photo chooser, 5 records video, 1 starts payment with
    // orderInfo, and 32 shares shareJson. Any other code does nothing.
    if (requestCode == 2) {
      take();
    } else if (requestCode == 5) {
      recordVideo(this);
    } else if (requestCode == 1) {

      //支付宝的支付悬浮时
      PayThread payThread = new PayThread(this, orderInfo);
      payThread.start();

    } else if (requestCode == 32) {
      //分享
      ShareUtils.getInstance().toShare(this, shareJson);
    }

  }


  @Override
  public void onFailed(int requestCode, List<String> deniedPermissions) {
    // A denied upload answers the page's file chooser with nothing, so it can be used again.
    if ((requestCode == 2 || requestCode == 5) && mUploadCallbackAboveL != null) {
      mUploadCallbackAboveL.onReceiveValue(null);
      mUploadCallbackAboveL = null;
    }

    // Both photo and payment failures open settings under code 2, and share failures under code
    // 33; returning from settings with 33 makes onActivityResult retry the share. Code 5 shows no
    // dialog.
    if (requestCode == 2) {

      AndPermission.defaultSettingDialog(this, 2)
          .setTitle("权限申请失败")
          .setMessage("拍照或存储权限请求失败，如果您想正常使用服务，请到设置里开启该权限")
          .setPositiveButton("好，去设置")
          .show();

    } else if (requestCode == 1) {

      AndPermission.defaultSettingDialog(this, 2)
          .setTitle("权限申请失败")
          .setMessage("电话或存储权限请求失败，如果您想正常使用服务，请到设置里开启该权限")
          .setPositiveButton("好，去设置")
          .show();

    }
    else if (requestCode == 32) {

        AndPermission.defaultSettingDialog(this, 33)
                .setTitle("权限申请失败")
                .setMessage("存储权限请求失败，如果您想正常使用服务，请到设置里开启该权限")
                .setPositiveButton("好，去设置")
                .show();

    }


  }


  /**
   * The callback is stored before any permission check, so it is answered later by
   * onActivityResultAboveL, receiveH5FaceVerifyResult, onFailed or recordVideo. isVideo records
   * video (code 5); otherwise the photo or gallery chooser opens (code 2).
   */
  public void toCheckPermission(ValueCallback<Uri[]> mUploadCallbackAboveL, boolean isVideo) {
    this.mUploadCallbackAboveL = mUploadCallbackAboveL;
    if (isVideo) {
      // The permission list checked here matches the one requested, so a grant through onSucceed
      // leads to the same action as this direct branch.
      if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
          , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
        recordVideo(this);
      } else {
        AndPermission.with(this)
            .requestCode(5)
            .permission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                ,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
            .send();
      }

    } else {
      if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        take();
      } else {
        AndPermission.with(this)
            .requestCode(2)
            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .send();
      }
    }


  }



  /**
   * Kept distinct from the permission codes 1, 2, 5, 32 and 33 and from FILECHOOSER_RESULTCODE.
   */
  private static final int VIDEO_REQUEST = 0x11;


  /**
   * No output Uri is passed, so the recorded video's Uri comes back in the result data that
   * receiveH5FaceVerifyResult reads.
   */
  private void recordVideo(Activity activity) {
    try {
      Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
      // In MediaStore, a quality of 1 requests high quality.
      intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
      activity.startActivityForResult(intent, VIDEO_REQUEST);
    } catch (Exception e) {
      // The page's upload callback is answered with nothing, so it does not stay pending.
      e.printStackTrace();
      if (mUploadCallbackAboveL != null) {
        mUploadCallbackAboveL.onReceiveValue(null);
        mUploadCallbackAboveL = null;
      }
    }
  }


  /**
   * 这里是支付悬浮时，要调取支付宝支付的时候用的。
   *
   * @param orderInfo
   */
  public void toCheckAliPayPermission(String orderInfo) {
    // Stored so that onSucceed can start the payment with the same order if code 1 is granted
    // later.
    this.orderInfo = orderInfo;

    if (AndPermission.hasPermission(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      PayThread payThread = new PayThread(this, orderInfo);
      payThread.start();
    } else {
      AndPermission.with(this)
          .requestCode(1)
          .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
          .send();
    }

  }



  /**
   * Creates a fresh jpg path and its content Uri, then builds one explicit capture intent for each
   * installed camera activity, all writing to imageUri. These are offered as extra entries next to
   * the gallery pick in a single chooser.
   */
  public void take() {

    picPath = FileUtils.getPath("jpg");
    File out = FileUtils.getFileByPath(picPath);
    imageUri = FileProvider7.getUriForFile(this, out);
    try {
      List<Intent> cameraIntents = new ArrayList<Intent>();
      final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      final PackageManager packageManager = this.getPackageManager();
      final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
      for (ResolveInfo res : listCam) {
        final String packageName = res.activityInfo.packageName;
        final Intent intent = new Intent(captureIntent);
        // Component and package are both set so that each chooser entry targets exactly one camera
        // app.
        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
        intent.setPackage(packageName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cameraIntents.add(intent);
      }
      //选择图片
      final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      Intent chooserIntent = Intent.createChooser(galleryIntent, "请选择");
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
      startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);

    } catch (Exception e) {
      Log.i("===========", "e" + e.getMessage());
    }

  }

  /**
   * 拍摄返回监听器
   *
   * @param requestCode
   * @param resultCode
   * @param intent
   */

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == FILECHOOSER_RESULTCODE) {
      if (mUploadCallbackAboveL == null) {
        return;
      }
      if (mUploadCallbackAboveL != null) {
        onActivityResultAboveL(requestCode, resultCode, intent);
      }
    } else if (requestCode == 33) {
      if (AndPermission.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        ShareUtils.getInstance().toShare(this, shareJson);
      }

    } else if (requestCode == VIDEO_REQUEST) {
      // Results from recordVideo arrive here; receiveH5FaceVerifyResult checks the code again and
      // answers the pending upload callback.
      receiveH5FaceVerifyResult(requestCode, resultCode, intent);
    }

  }

  /**
   * 视频
   *
   * @param requestCode
   * @param resultCode
   * @param data
   * @return
   */
  public boolean receiveH5FaceVerifyResult(final int requestCode, final int resultCode, Intent data) {
    // Returns true when the code is VIDEO_REQUEST, whether or not a callback was waiting. A
    // cancel, missing data or missing Uri passes null to the page.
    if (requestCode == VIDEO_REQUEST) {
      if (mUploadCallbackAboveL == null) {
        return true;
      }
      Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
      Uri[] results = null;
      if (result != null) {
        results = new Uri[]{result};
      }
      if (mUploadCallbackAboveL != null) {
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
      }
      return true;
    } else {
      return false;
    }

  }


  /**
   * Three cases: a camera shot returns no data and uploads the compressed picPath file, falling
   * back to imageUri if compression throws. A multi-select fills results from ClipData. A single
   * pick uses the data string.
   */
  private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
    if (requestCode != FILECHOOSER_RESULTCODE
        || mUploadCallbackAboveL == null) {
      return;
    }
    Uri[] results = null;
    Log.i("=thb===", "回调时读取的路径==》" + picPath);

    if (resultCode == Activity.RESULT_OK) {
      if (data == null) {
        // If there is not data, then we may have taken a photo
        if (!TextUtils.isEmpty(picPath)) {

          try {
            results = new Uri[]{Uri.fromFile(PictureUtil.getAfterCompression(picPath))};

          } catch (Exception e) {
            results = new Uri[]{
                imageUri
            };
          }

        } else {
          results = new Uri[]{imageUri

          };
        }

      } else {
        String dataString = data.getDataString();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        // When both ClipData and a data string are present, this single Uri replaces the ClipData
        // list.
        if (dataString != null) {
          results = new Uri[]{Uri.parse(dataString)};

        }
      }
    }
    // A cancelled or empty pick answers null, so the page uploads nothing.
    mUploadCallbackAboveL.onReceiveValue(results);
    mUploadCallbackAboveL = null;
  }

  @Override
  public void onBackPressed() {
    String originalUrl = x5webview.getUrl();
    if (x5webview.canGoBack()) {
      // On the root pages (URLs ending in home, myIndex or family), back goes to the double-press
      // exit even when history exists.
      if (originalUrl.endsWith("home") || originalUrl.endsWith("myIndex") || originalUrl.endsWith("family")) {
        toFinish();
      } else {
        x5webview.goBack();
      }
    } else {
      // With no history, a page opened from a push (customURl set) returns to home instead of
      // exiting.
      if (!TextUtils.isEmpty(customURl)) {
        x5webview.loadUrl("http://app.example/#/home");
      } else {
        toFinish();
      }
    }
  }


  /**
   * Same navigation as onBackPressed, but it never exits: on root pages with history it does
   * nothing.
   */
  public void goBack(String title) {
    String originalUrl = x5webview.getUrl();
    if (x5webview.canGoBack()) {
      if (originalUrl.endsWith("home") || originalUrl.endsWith("myIndex") || originalUrl.endsWith("family")) {
      } else {
        x5webview.goBack();
      }
    } else {
      if (!TextUtils.isEmpty(customURl)) {
        x5webview.loadUrl("http://app.example/#/home");
      }
    }
  }

  private void toFinish() {
    long mNowTime = System.currentTimeMillis();
    // Two presses within 2000 ms exit. For example, a press at 10000 ms after one at 0 only shows
    // the toast and records 10000; a press at 11500 then finishes, because the gap is 1500.
    if ((mNowTime - mPressedTime) > 2000) {
      Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
      mPressedTime = mNowTime;
    } else {
      finish();
      System.exit(0);
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(String event) {
    if (!TextUtils.isEmpty(event)) {
      if ("paySuccess".equals(event)) {
        x5webview.loadUrl("http://app.example/#/workList_Success");
      } else {
        // The event text is inserted without quotes as the argument of the page function
        // AWeChatInfo, so it must already be a valid JavaScript expression, such as JSON object
        // text. The script's return value is ignored.
        final String methodName = "javascript:AWeChatInfo(" + event + ")";
        x5webview.post(new Runnable() {
          @SuppressLint("NewApi")
          @Override
          public void run() {
            x5webview.evaluateJavascript(methodName, new ValueCallback<String>() {
              @Override
              public void onReceiveValue(String value) {

              }
            });
          }
        });
      }

    }
  }

  /**
   * 支付宝支付悬浮时的回调
   *
   * @param result
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(PayResult result) {
    // A null result is ignored; only the success status navigates to the work-list success page.
    if (result != null) {
      String resultInfo = result.getResult();// 同步返回需要验证的信息
      String resultStatus = result.getResultStatus();
      // 判断resultStatus 为9000则代表支付成功
      if (TextUtils.equals(resultStatus, "9000")) {
        x5webview.loadUrl("http://app.example/#/workList_Success");
      } else {
        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
      }
    }
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(CustomMessage message) {
    // The message content is not read; any custom push message shows the popup.
    showPopupWindow();
  }

  private void showPopupWindow() {

    // The popup shows a freshly inflated copy of the main layout at a fixed 500 by 3000 pixels,
    // with btn_alipay made visible in that copy.
    View contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    PopupWindow popupWindow = new PopupWindow(contentView, 500, 3000, true);
    popupWindow.setFocusable(true);

    // 设置允许在外点击消失
    popupWindow.setOutsideTouchable(true);

    popupWindow.setContentView(contentView);

    Button btn_alipay = (Button) contentView.findViewById(R.id.btn_alipay);
    btn_alipay.setVisibility(View.VISIBLE);
    final View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
  }


  /**
   * 分享回调监听器
   */

  @Override
  public void onWbShareSuccess() {
    Toast.makeText(this, "onsuccess", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onWbShareCancel() {
    Toast.makeText(this, "onWbShareCancel", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onWbShareFail() {
    Toast.makeText(this, "onWbShareFail", Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onStop() {
    super.onStop();


  }

  /**
   * Static, so other classes can read it; it is set to true in onResume.
   */
  public static boolean isForeground = false;

  @Override
  protected void onResume() {
    super.onResume();
    isForeground = true;

  }

  @Override
  protected void onDestroy() {
    Log.i("=====MyApplication====", "mainactivi====");
    // Teardown order: cookies are cleared, the view is blanked and its history cleared, and it is
    // detached from its parent before destroy() and then nulled. The EventBus subscription ends
    // before super.onDestroy().
    removeCookie();
    if (x5webview != null) {

      //加载null内容
      x5webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
      //清除历史记录
      x5webview.clearHistory();

      ((ViewGroup) x5webview.getParent()).removeView(x5webview);
      x5webview.destroy();
      x5webview = null;

    }
    EventBus.getDefault().unregister(this);
    super.onDestroy();

  }


  private void removeCookie() {
    // CookieSyncManager needs createInstance before getInstance; sync then writes the cookie
    // removal to storage.
    CookieSyncManager.createInstance(this);
    CookieManager.getInstance().removeAllCookie();
    CookieManager.getInstance().removeSessionCookie();
    CookieSyncManager.getInstance().sync();
    CookieSyncManager.getInstance().startSync();
  }

  /**
   * Stores the share text first, so onSucceed (code 32) or the settings return (code 33) can share
   * it after a grant.
   */
  public void share(String info) {
    this.shareJson = info;
    if (AndPermission.hasPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      ShareUtils.getInstance().toShare(this, this.shareJson);
    }else{
      AndPermission.with(this)
              .requestCode(32)
              .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
              .send();
    }

  }

}
