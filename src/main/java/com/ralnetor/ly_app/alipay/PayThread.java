/*
 * Runs an Alipay payment off the main thread, wraps the returned map in a PayResult and posts it
 * on the default EventBus for subscribers.
 */
package com.ralnetor.ly_app.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PayThread extends Thread {
    private Activity activity;
    private String orderInfo;
    public PayThread(Activity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        super.run();
        PayTask alipay = new PayTask(activity); //调起支付宝App
        Map<String,String> result  = alipay.payV2(orderInfo, true);  //第二个参数表示是否加载一个支付页面，如果为true就是在Loading的时候弹出一个页面
        PayResult payResult = new PayResult(result);
        // Posted from this worker thread, so subscribers that touch the UI must ask for
        // main-thread delivery.
        EventBus.getDefault().post(payResult);
    }
}
