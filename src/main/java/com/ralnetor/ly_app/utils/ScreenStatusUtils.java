/*
 * Sets the status bar colour and icon tone through window flags and system UI visibility bits.
 * setTransparentStatusBar reuses setFontColor with a transparent colour and light icons, then lets
 * the layout extend under the bar.
 */
package com.ralnetor.ly_app.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具类
 */
public class ScreenStatusUtils {

    /**
     * Content is drawn under a transparent status bar.
     */
    public static void setTransparentStatusBar(Activity activity) {
        setFontColor(activity, false, Color.TRANSPARENT);
        // The new bits are ORed onto the existing flags, so other bits survive. LAYOUT_STABLE
        // keeps the content's insets steady when the system bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Colours the status bar; darkText asks for dark icons and text on it (Android 6 and up).
     */
    public static void setFontColor(Activity activity, boolean darkText, int color) {
        // setStatusBarColor exists only from Lollipop, so older systems keep their status bar
        // unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override the colour, and the bar-background flag is
        // needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is switched on or off; every other visibility bit
            // stays as it was.
            decor.setSystemUiVisibility(darkText ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
