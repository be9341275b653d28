/*
 * Logs each outcome of a QQ share under one tag and does nothing more: completion with its
 * response, an error with its code and message, or cancellation.
 */
package com.ralnetor.ly_app.wxapi;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享回调
 */
public class BaseUiListener implements IUiListener {
    private static final String TAG = "BaseUiListener";

    @Override
    public void onComplete(Object response) {
        Log.i(TAG, "onComplete: " + response);
    }

    @Override
    public void onError(UiError error) {
        Log.i(TAG, "onError: " + error.errorCode + " " + error.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "onCancel");
    }
}
