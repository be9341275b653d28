// Stand-in for the NewbieGuide library's ScreenUtils (not served here).
package com.app.hubert.guide.util;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
