/*
 * Exercises MainActivity's X5 web view and the JavaScript bridge it registers under the name
 * android, following each bridge call to what it starts: the dialer, the PDF viewer, WeChat,
 * Alipay, QQ, Weibo, the file chooser and JPush aliases. startMain swaps the shared WeChat API for
 * a proxy that records each request in sentToWeChat, so payment, login and sharing run without
 * WeChat. Replies come back as the app gets them, through activity results, permission results,
 * new intents, EventBus posts and the WeChat entry activities. Each test then checks the URL or
 * script the web view got last.
 */
package com.ralnetor.ly_app;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.ralnetor.ly_app.alipay.PayResult;
import com.ralnetor.ly_app.alipay.PayThread;
import com.ralnetor.ly_app.app.MyApplication;
import com.ralnetor.ly_app.jpush.SetTagAlias;
import com.ralnetor.ly_app.utils.SharedPreferencesUtil;
import com.ralnetor.ly_app.utils.X5WebView;
import com.ralnetor.ly_app.view.MyWebViewClient;
import com.ralnetor.ly_app.view.WebViewInterface;
import com.ralnetor.ly_app.wxapi.WXEntryActivity;
import com.ralnetor.ly_app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 to 12 and 15 to 18: the main web view, its JavaScript bridge and what the bridge starts. */
public class MainTest extends AppTest {
    /**
     * The page the main view loads when customURl is missing or refused.
     */
    static final String HOME = "http://app.example/#/home";
    /**
     * The page loaded after a WeChat or Alipay payment succeeds.
     */
    static final String SUCCESS = "http://app.example/#/workList_Success";
    /**
     * Requests passed to sendReq on the proxy, in order.
     */
    final List<Object> sentToWeChat = new ArrayList<>();
    MainActivity main;
    X5WebView web;
    WebViewInterface bridge;

    @Before
    public void startMain() {
        // sendReq records its argument and returns the result of List.add, true; every other
        // IWXAPI call answers Boolean.TRUE. It is set before MainActivity starts, so each later
        // use of MyApplication.sApi reaches the proxy.
        MyApplication.sApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sentToWeChat.add(args[0]) : Boolean.TRUE);
        main = start(MainActivity.class);
        web = main.getX5webview();
        // The object the page calls is read back from the web view's shadow under the name
        // android.
        bridge = (WebViewInterface) web(web).getJavascriptInterface("android");
    }

    ShadowWebView shadowWeb() {
        return web(web);
    }

    /**
     * Runs action and requires it to call System.exit(0); the manager turns the exit into a
     * SecurityException carrying the status, so the test JVM keeps running.
     */
    static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so installing and later restoring the manager
            // is not refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only if action returned without exiting.
            fail("did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests do not run under this manager.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void loadsHomeWithTimeAndTakesOnlyHomeHostAddresses() {
        // The home page gets a ?t= time stamp; a customURl that already has a query gets &t=
        // instead, and the upper-case address shows that the host check ignores case.
        assertTrue(shadowWeb().getLastLoadedUrl().matches("http://app\\.example/#/home\\?t=\\d+"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar).getVisibility());
        // At progress 100 the bar is hidden.
        web.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

        X5WebView other = start(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("customURl", "HTTPS://APP.EXAMPLE/#/list?a=1")).getX5webview();
        assertTrue(web(other).getLastLoadedUrl().matches("HTTPS://APP\\.EXAMPLE/#/list\\?a=1&t=\\d+"));
        // Another host or a scheme other than http or https is refused, and the home page loads
        // instead.
        for (String refused : new String[]{"http://evil.example/#/home", "ftp://app.example/#/x"}) {
            other = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("customURl", refused)).getX5webview();
            assertTrue(web(other).getLastLoadedUrl().startsWith(HOME + "?t="));
        }
    }

    @Test
    public void backGoesBackButAsksTwiceOnTopPagesAndCookiesGoOnDestroy() {
        // With history to go back to, back goes back in the web view.
        shadowWeb().pushEntryToHistory("http://app.example/#/detail");
        shadowWeb().setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowWeb().getGoBackInvocations());

        // On myIndex the first back only shows the toast; the second calls System.exit(0) and
        // finishes the activity.
        shadowWeb().pushEntryToHistory("http://app.example/#/myIndex");
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertExits(main::onBackPressed);
        assertTrue(main.isFinishing());

        android.webkit.CookieManager.getInstance().setCookie("http://app.example", "session=1");
        // Destroying main's controller must remove the cookie set above.
        ActivityController<?> controller = controllers.get(0);
        controller.pause().stop().destroy();
        assertNull(android.webkit.CookieManager.getInstance().getCookie("http://app.example"));
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        assertEquals("3.4.2", bridge.getVersion());
        File cache = new File(Environment.getExternalStorageDirectory() + "/jtwoyoubao/");
        cache.mkdirs();
        new FileOutputStream(new File(cache, "a.bin")).write(new byte[2048]);
        // The folder holds one file of 2048 bytes: 2048 / 1024.0 = 2.0, formatted with 0.00 as
        // 2.00KB; after clearing, 0 is under 1024 and prints as 0B.
        assertEquals("2.00KB", bridge.getCacheSize());
        bridge.clearCache();
        assertEquals("0B", bridge.getCacheSize());

        bridge.toCallTel("10086");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        bridge.toNewWindow("http://app.example/#/news");
        assertEquals("http://app.example/#/news", shadowOf(main).getNextStartedActivity().getStringExtra("customURl"));
        bridge.setNotification();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(bridge.getNotificationStatus());
        // An empty file name is replaced by a name made only of digits before DisplayFileActivity
        // starts.
        bridge.toOpenPdf("http://gw.service.example/doc/report.pdf", "");
        Intent document = shadowOf(main).getNextStartedActivity();
        assertEquals(DisplayFileActivity.class.getName(), className(document));
        assertEquals("http://gw.service.example/doc/report.pdf", document.getStringExtra("surl"));
        assertTrue(document.getStringExtra("filename").matches("\\d+"));
        // finishApp exits with status 0 and finishes the activity.
        assertExits(bridge::finishApp);
        assertTrue(main.isFinishing());
    }

    @Test
    public void deviceIdJoinsRegistrationDeviceVersionAndModel() {
        // With device-1 under the empty key, the id is the registration id, device-1, android_
        // plus the version, and the model with the release, joined by commas.
        SharedPreferencesUtil.saveObject(app, "", "device-1");
        String[] parts = bridge.getDeviceId().split(",");
        assertEquals(JPushInterface.getRegistrationID(app), parts[0]);
        assertFalse(parts[0].isEmpty());
        assertEquals("device-1", parts[1]);
        assertEquals("android_3.4.2", parts[2]);
        assertEquals(android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE, parts[3]);
        // A value saved under the key 0 takes the first place instead.
        SharedPreferencesUtil.saveObject(app, "0", "stored-id");
        assertTrue(bridge.getDeviceId().startsWith("stored-id,"));
    }

    @Test
    public void weChatPaySendsThePageOrderAndSuccessLoadsTheSuccessPage() throws Exception {
        // The page's order JSON becomes one PayReq on the proxy, with each field copied over.
        bridge.toWxPay("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}");
        PayReq req = (PayReq) sentToWeChat.get(0);
        assertEquals("pre1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);

        WXPayEntryActivity entry = start(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        // -2 is not ERR_OK (0), so nothing is posted and the success page does not load; with 0
        // the paySuccess event reaches MainActivity, which loads SUCCESS. The entry activity
        // finishes after each reply.
        resp.errCode = -2;
        entry.onResp(resp);
        waitFor(() -> true);
        assertFalse(shadowWeb().getLastLoadedUrl().equals(SUCCESS));
        resp.errCode = 0;
        entry.onResp(resp);
        waitFor(() -> SUCCESS.equals(shadowWeb().getLastLoadedUrl()));
        assertTrue(entry.isFinishing());
    }

    public static class OrderSpy {
        String order;

        @Subscribe
        public void onPayResult(PayResult result) throws Exception {
            Field field = PayThread.class.getDeclaredField("orderInfo");
            field.setAccessible(true);
            order = (String) field.get(Thread.currentThread());
        }
    }

    @Test
    public void aliPayAsksForPermissionThenPaysThePageOrder() throws Exception {
        OrderSpy spy = new OrderSpy();
        EventBus.getDefault().register(spy);
        try {
            // The page's order waits for permission request 1; granting it starts the payment,
            // which fails here and shows the failure toast.
            bridge.toAliPay("app_id=1&biz_content=order-42");
            assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
            grant();
            main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[1]);
            waitForToast("支付失败");
            assertEquals("app_id=1&biz_content=order-42", spy.order);
        } finally {
            EventBus.getDefault().unregister(spy);
        }
        // A result with resultStatus 9000 makes MainActivity load SUCCESS; the post runs on the
        // test thread, so the load is checked at once.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        EventBus.getDefault().post(new PayResult(result));
        assertEquals(SUCCESS, shadowWeb().getLastLoadedUrl());
    }

    @Test
    public void weChatLoginSendsAuthAndHandsTheCodeToThePage() throws Exception {
        // Login sends a SendAuth.Req that asks for the snsapi_userinfo scope.
        bridge.toWeChatLogin();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sentToWeChat.get(0)).scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C1";
        // The code in WeChat's reply reaches the page as a call to AWeChatInfo with an object
        // holding that code.
        start(WXEntryActivity.class).onResp(resp);
        waitFor(() -> "javascript:AWeChatInfo({code:\"C1\"})".equals(shadowWeb().getLastEvaluatedJavascript()));
    }

    /**
     * A share request from the page; pageType picks the target.
     */
    static String share(String pageType) {
        return "{\"pageType\":\"" + pageType + "\",\"title\":\"T\",\"desc\":\"D\",\"url\":\"http://app.example/#/s\"}";
    }

    /**
     * Registers a package so the app sees that client as installed.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareReachesEachTarget() {
        grant();
        // Type 1 goes to the WeChat timeline and type 2 to a WeChat chat, in that order.
        bridge.toShare(share("1"));
        bridge.toShare(share("2"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sentToWeChat.get(0)).scene);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) sentToWeChat.get(1)).scene);
        // Type 3 starts nothing while QQ is not installed; once it is, the intent goes to the QQ
        // package with cflag 2, and type 5 uses cflag 1.
        bridge.toShare(share("3"));
        assertNull(shadowOf(main).getNextStartedActivity());
        install("com.tencent.mobileqq");
        bridge.toShare(share("3"));
        Intent qq = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals(2, qq.getIntExtra("cflag", 0));
        bridge.toShare(share("5"));
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("cflag", 0));
        // Type 4 goes to the Weibo package, with the page's url as actionUrl.
        bridge.toShare(share("4"));
        Intent weibo = shadowOf(main).getNextStartedActivity();
        assertEquals("com.sina.weibo", weibo.getPackage());
        assertEquals("http://app.example/#/s", weibo.getStringExtra("actionUrl"));

        ActivityController<?> controller = controllers.get(0);
        String[] toasts = {"onsuccess", "onWbShareCancel", "onWbShareFail"};
        // Weibo answers through a new intent; error codes 0, 1 and 2 give the success, cancel and
        // failure toasts in that order.
        for (int code = 0; code < 3; code++) {
            controller.newIntent(new Intent(app, MainActivity.class).putExtra("_weibo_resp_errcode", code));
            assertEquals(toasts[code], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareAsksForStorageAndRetriesFromSettings() {
        // Without storage permission nothing is sent, and the request uses code 32.
        bridge.toShare(share("1"));
        assertEquals(32, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(sentToWeChat.isEmpty());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        main.onRequestPermissionsResult(32, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, the dialog's positive button opens the settings screen for result 33.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(33, settings.requestCode);
        grant(storage);
        // Returning from settings with the permission now granted retries the share even though
        // the result is RESULT_CANCELED; a later grant through request 32 sends once more.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, sentToWeChat.size());
        main.onRequestPermissionsResult(32, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, sentToWeChat.size());
    }

    /**
     * The smallest chooser params: open mode, one accept type, no capture, and no title, file name
     * hint or intent.
     */
    static class Chooser extends WebChromeClient.FileChooserParams {
        final String accept;

        Chooser(String accept) {
            this.accept = accept;
        }

        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{accept};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }

    /** Asks the page's file chooser and returns what the page got back for the given result. */
    Uri[] upload(String accept, int resultCode, Intent data) {
        // Starts as an empty array, so a null afterwards shows the page was handed null, not that
        // the callback never ran.
        Uri[][] received = {{}};
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        web.getWebChromeClient().onShowFileChooser(web, callback, new Chooser(accept));
        // The chooser must have started an activity for a result; the given result is fed back to
        // it.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(asked.intent, resultCode, data);
        return received[0];
    }

    @Test
    public void uploadHandsThePickedFilesToThePage() throws Exception {
        Uri[][] denied = {{}};
        // When the camera permission is refused through request 2, the page's callback gets null.
        web.getWebChromeClient().onShowFileChooser(web, value -> denied[0] = value, new Chooser("image/*"));
        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(denied[0]);
        grant();
        Uri picked = Uri.parse("content://media/external/images/1");
        // A single picked Uri comes back as a one-element array, clip data gives every item in
        // order, and a cancel gives null.
        assertArrayEquals(new Uri[]{picked}, upload("image/*", Activity.RESULT_OK, new Intent().setData(picked)));
        Intent clips = new Intent();
        clips.setClipData(ClipData.newRawUri("a", Uri.parse("content://a/1")));
        clips.getClipData().addItem(new ClipData.Item(Uri.parse("content://a/2")));
        assertArrayEquals(new Uri[]{Uri.parse("content://a/1"), Uri.parse("content://a/2")}, upload("image/*", Activity.RESULT_OK, clips));
        assertNull(upload("image/*", Activity.RESULT_CANCELED, null));
        Uri[] taken = new Uri[1];

        // Once a camera activity resolves, the chooser lists a capture intent first among its
        // initial intents, with an output Uri for the photo.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera());
        web.getWebChromeClient().onShowFileChooser(web, value -> taken[0] = value[0], new Chooser("image/*"));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri's path, minus its leading /external, is read as a path under external
        // storage; the test writes a 2000 by 1000 PNG there, as a camera would.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length()));
        Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        // The page gets a file Uri to a .jpg that is 1000 pixels wide, so the 2000-wide picture is
        // scaled down before upload.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("file", taken[0].getScheme());
        assertTrue(taken[0].getPath().endsWith(".jpg"));
        assertEquals(1000, android.graphics.BitmapFactory.decodeFile(taken[0].getPath()).getWidth());

        Uri video = Uri.parse("content://media/external/video/1");
        // The accept type video/webank uses the same picked-data path.
        assertArrayEquals(new Uri[]{video}, upload("video/webank", Activity.RESULT_OK, new Intent().setData(video)));
    }

    /**
     * A camera activity that resolves MediaStore.ACTION_IMAGE_CAPTURE.
     */
    static android.content.pm.ResolveInfo camera() {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }

    @Test
    public void paymentLinksInPages() {
        MyWebViewClient client = (MyWebViewClient) web.getWebViewClient();
        String loaded = shadowWeb().getLastLoadedUrl();
        String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1&redirect_url=";
        // A tenpay checkout whose redirect_url decodes to other.example is consumed, and nothing
        // loads.
        assertTrue(client.shouldOverrideUrlLoading(web, tenpay + "http%3A%2F%2Fother.example%2F"));
        assertEquals(loaded, shadowWeb().getLastLoadedUrl());
        // When redirect_url points to api.merchant.example, the checkout loads with a Referer made
        // of the redirect's scheme and host; it also works when redirect_url comes first in the
        // query.
        assertTrue(client.shouldOverrideUrlLoading(web, tenpay + "http%3A%2F%2Fapi.merchant.example%2Fdone"));
        assertEquals(tenpay + "http%3A%2F%2Fapi.merchant.example%2Fdone", shadowWeb().getLastLoadedUrl());
        assertEquals("http://api.merchant.example", shadowWeb().getLastAdditionalHttpHeaders().get("Referer"));
        String first = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?redirect_url=http%3A%2F%2Fapi.merchant.example%2F&prepay_id=2";
        assertTrue(client.shouldOverrideUrlLoading(web, first));
        assertEquals(first, shadowWeb().getLastLoadedUrl());

        // weixin: links open through an ACTION_VIEW intent; once checkActivities(true) makes
        // unresolvable intents fail, weixin: and tel: links are still consumed and nothing starts.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent weixin = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", weixin.getDataString());
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=2"));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Any other address loads in the web view itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://app.example/#/next"));
        assertEquals("http://app.example/#/next", shadowWeb().getLastLoadedUrl());

        // urlSplit maps both a key without = and a key with an empty value to the empty string.
        Map<String, String> split = MyWebViewClient.urlSplit("a=1&b&c=");
        assertEquals("1", split.get("a"));
        assertEquals("", split.get("b"));
        assertEquals("", split.get("c"));
    }

    @Test
    public void loginSuccessSetsThePushAlias() {
        // An empty alias and one with a character outside ExampleUtil's pattern, here %, each show
        // their own error and set no alias.
        bridge.loginSuccess("");
        assertEquals(app.getString(R.string.error_alias_empty), ShadowToast.getTextOfLatestToast());
        bridge.loginSuccess("bad alias%");
        assertEquals(app.getString(R.string.error_tag_gs_empty), ShadowToast.getTextOfLatestToast());
        assertNull(JPushInterface.getAlias(app, 0));
        bridge.loginSuccess("user_1@x");
        assertEquals("user_1@x", JPushInterface.getAlias(app, 0));
        // ACTION_GET leaves the alias as it is; ACTION_DELETE clears it.
        SetTagAlias.onTagAliasAction("ACTION_GET", "");
        assertEquals("user_1@x", JPushInterface.getAlias(app, 0));
        SetTagAlias.onTagAliasAction("ACTION_DELETE", "user_1@x");
        assertNull(JPushInterface.getAlias(app, 0));
    }

    @Test
    public void pushCustomMessageShowsThePopup() throws Exception {
        // A JPush custom message with the text pay, sent to the app's package, opens the popup
        // with the Alipay button shown.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName()).putExtra("message", "pay"));
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.btn_alipay).getVisibility());
    }
}
