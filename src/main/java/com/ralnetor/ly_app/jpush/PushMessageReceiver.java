/*
 * Forwards each JPush custom message, unchanged, to the default EventBus, so any subscriber for
 * CustomMessage receives it. No other JPush callback is overridden here.
 */
package com.ralnetor.ly_app.jpush;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands JPush custom messages to MainActivity.
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        EventBus.getDefault().post(customMessage);
    }
}
