/*
 * Drives the launch path: WelcomeActivity asks for permissions, saves the device id, checks for an
 * update and fetches an ad banner, then hands over to the DjxActivity splash, GuideActivity or
 * MainActivity. Tests answer permission results by hand and wait for background work with waitFor
 * and waitForStart. serve sets the backend answer, which decides which banner is picked. Values
 * saved through SharedPreferencesUtil decide between the guide and the main screen.
 */
package com.ralnetor.ly_app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ralnetor.ly_app.app.MyApplication;
import com.ralnetor.ly_app.utils.FileUtils;
import com.ralnetor.ly_app.utils.SharedPreferencesUtil;
import com.ralnetor.ly_app.view.MyProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 to 5 and 19: start-up, launch screen, update check, ad fetch, ad splash, address chooser. */
public class LaunchTest extends AppTest {
    /**
     * A backend answer with an empty versions array, so no update dialog opens and the flow goes
     * straight to the ad; String.format fills in the banners.
     */
    static final String NO_UPDATE = "{\"versions\":[],\"banners\":[%s]}";
    /**
     * The description slot carries the banner's height (see banner), and locationId is 6 for every
     * banner built here.
     */
    static final String BANNER = "{\"locationId\":\"6\",\"status\":\"%s\",\"bannerTitle\":\"%s\",\"description\":\"%s\","
            + "\"fileUrl\":\"%s\",\"bannerUrl\":\"http://app.example/#/ad\"}";

    /**
     * The int height reaches the description through %s, so 99999 becomes the text "99999".
     */
    static String banner(String status, String title, int height, String file) {
        return String.format(BANNER, status, title, height, file);
    }

    @Test
    public void appStartInitialisesServices() {
        assertSame(app, MyApplication.instance);
        assertNotNull(MyApplication.sApi);
        assertNotNull(MyApplication.mTencent);
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
    }

    @Test
    public void welcomeAsksForPermissionsAndDenialGoesOn() throws Exception {
        // Request code 2 covers the start-up permissions; each result array below has five
        // entries, one per permission in ALL.
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertEquals(2, shadowOf(welcome).getLastRequestedPermission().requestCode);
        // Denying the first permission does not stop start-up: with no saved version the guide
        // opens.
        welcome.onRequestPermissionsResult(2, ALL, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0, 0});
        assertEquals(GuideActivity.class.getName(), className(shadowOf(welcome).getNextStartedActivity()));

        // Once 3.4.2, the version getVersion reports, is saved under the key 1.0, the same denial
        // leads straight to MainActivity.
        SharedPreferencesUtil.saveObject(app, "1.0", "3.4.2");
        welcome = start(WelcomeActivity.class);
        welcome.onRequestPermissionsResult(2, ALL, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0, 0});
        assertEquals(MainActivity.class.getName(), className(shadowOf(welcome).getNextStartedActivity()));
    }

    @Test
    public void grantedStoresDeviceIdThenUpdateDownloadIsRefusedUnsigned() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
        WelcomeActivity welcome = start(WelcomeActivity.class);
        grant();
        // new int[5] holds five zeros, and 0 is PERMISSION_GRANTED, so every permission counts as
        // granted.
        welcome.onRequestPermissionsResult(2, ALL, new int[5]);
        assertEquals("device-1", SharedPreferencesUtil.readObject(app, ""));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("1. 修复已知问题\n2. 优化启动速度", ((TextView) update.findViewById(R.id.tv_update_text)).getText().toString());

        // Pressing update shows the progress dialog; the download ends with the failure toast, the
        // dialog closes, and no apk is left at the path FileUtils gives for it.
        update.findViewById(R.id.btn_update).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForToast("版本更新失败,请重新下载");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(FileUtils.getPath("apk", "我游保")).exists());
    }

    @Test
    public void closingUpdateFetchesTheAdAndTheSplashCountsDown() throws Exception {
        grant();
        WelcomeActivity welcome = start(WelcomeActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // img_cancle closes the update dialog; only then is the ad fetched and the splash started
        // with the banner's image and link.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_cancle).performClick();
        Intent ad = waitForStart(welcome);
        assertEquals(DjxActivity.class.getName(), className(ad));
        assertEquals("/ad/splash.png", ad.getStringExtra("imgurl"));
        assertEquals("http://app.example/#/activity", ad.getStringExtra("customURl"));

        DjxActivity splash = start(DjxActivity.class, ad);
        // From the moment the label reads 5, nothing has started at 3.9 s, while at 4.1 s the
        // label reads 1 and the guide opens, which fits one step per second.
        waitFor(() -> "跳过5".equals(text(splash, R.id.tv_tiaozhuan)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("跳过1", text(splash, R.id.tv_tiaozhuan));
        assertEquals(GuideActivity.class.getName(), className(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTapOpensTheAdPageAndAnImageErrorGoesOnAtOnce() throws Exception {
        // An image that fails to load sends the splash on to the guide at once, without waiting
        // for the countdown.
        Intent intent = new Intent(app, DjxActivity.class).putExtra("imgurl", "/ad/missing.png").putExtra("customURl", "http://app.example/#/ad");
        DjxActivity splash = start(DjxActivity.class, intent);
        assertEquals(GuideActivity.class.getName(), className(waitForStart(splash)));

        splash = start(DjxActivity.class, intent.putExtra("imgurl", "/ad/splash.png"));
        // Tapping the image opens MainActivity with the banner's link as customURl, not the guide.
        splash.findViewById(R.id.img_onclick).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), className(main));
        assertEquals("http://app.example/#/ad", main.getStringExtra("customURl"));
    }

    @Test
    public void adChoiceTakesTheFirstScreenHighAndroidBanner() throws Exception {
        // /x.png has status 0, /y.png is titled ios and /a.png has height 1, so they drop out; of
        // the two equal banners left, the first, /b.png, is taken.
        serve(String.format(NO_UPDATE, String.join(",", banner("0", "android", 99999, "/x.png"),
                banner("1", "ios", 99999, "/y.png"), banner("1", "android", 1, "/a.png"),
                banner("1", "android", 99999, "/b.png"), banner("1", "android", 99999, "/c.png"))));
        grant();
        assertEquals("/b.png", waitForStart(start(WelcomeActivity.class)).getStringExtra("imgurl"));

        // Between heights 1 and 2 the banner with 2 is taken, even though it comes second.
        serve(String.format(NO_UPDATE, banner("1", "android", 1, "/a.png") + "," + banner("1", "android", 2, "/z.png")));
        assertEquals("/z.png", waitForStart(start(WelcomeActivity.class)).getStringExtra("imgurl"));
    }

    @Test
    public void noBannerAnErrorCodeOrAFailedRequestGoOnWithoutAnAd() throws Exception {
        grant();
        // Three cases end at the guide with no splash: only an ios banner, an answer without a
        // code, and a stopped backend.
        serve(String.format(NO_UPDATE, banner("1", "ios", 99999, "/y.png")));
        assertEquals(GuideActivity.class.getName(), className(waitForStart(start(WelcomeActivity.class))));
        serve("{}");
        assertEquals(GuideActivity.class.getName(), className(waitForStart(start(WelcomeActivity.class))));
        backend.stop();
        assertEquals(GuideActivity.class.getName(), className(waitForStart(start(WelcomeActivity.class))));
        // With the version saved, UrlActivity goes straight on to MainActivity and finishes
        // itself.
        SharedPreferencesUtil.saveObject(app, "1.0", "3.4.2");
        UrlActivity chooser = start(UrlActivity.class);
        assertEquals(MainActivity.class.getName(), className(waitForStart(chooser)));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void addressChooserOpensMainWithTheChosenAddress() throws Exception {
        grant();
        UrlActivity chooser = start(UrlActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // btn_dev opens MainActivity without customURl, so the main view loads its home page;
        // btn_test passes the test address.
        chooser.findViewById(R.id.btn_dev).performClick();
        assertFalse(shadowOf(chooser).getNextStartedActivity().hasExtra("customURl"));

        chooser = start(UrlActivity.class);
        chooser.findViewById(R.id.btn_test).performClick();
        assertEquals("http://app-test.example", shadowOf(chooser).getNextStartedActivity().getStringExtra("customURl"));

        chooser = start(UrlActivity.class);
        ((TextView) chooser.findViewById(R.id.et_url)).setText("  ");
        // A blank entry is refused with a toast and the chooser stays open; a padded entry is
        // trimmed before it is passed on.
        chooser.findViewById(R.id.btn_local).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        ((TextView) chooser.findViewById(R.id.et_url)).setText(" http://app.example/#/typed ");
        chooser.findViewById(R.id.btn_local).performClick();
        assertEquals("http://app.example/#/typed", shadowOf(chooser).getNextStartedActivity().getStringExtra("customURl"));
    }
}
