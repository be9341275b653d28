// Stand-in for the Weibo SDK's share handler (only its newer API is served here): hands the
// message to the Weibo app and reads the result code that the app sends back.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Result code extra: 0 success, 1 cancelled, anything else failed. */
    public static final String RESULT_CODE = "_weibo_resp_errcode";
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered || message.mediaObject == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE)
                .putExtra("title", message.mediaObject.title)
                .putExtra("description", message.mediaObject.description)
                .putExtra("actionUrl", message.mediaObject.actionUrl)
                .putExtra("identify", message.mediaObject.identify)
                .putExtra("thumbData", message.mediaObject.thumbData);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(RESULT_CODE)) {
            return;
        }
        int code = intent.getIntExtra(RESULT_CODE, -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
