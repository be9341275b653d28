package com.ralnetor.ly_app.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.ralnetor.ly_app.app.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：sends the page's order to WeChat, and is the activity WeChat answers; it handles
 * WeChat's intents as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /**
     * json holds WeChat's app-pay fields: appid, partnerid, prepayid, package, noncestr, timestamp
     * and sign.
     */
    public static void toWxPay(Context context, String json) {
        try {
            JSONObject object = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = object.getString("appid");
            req.partnerId = object.getString("partnerid");
            req.prepayId = object.getString("prepayid");
            req.packageValue = object.getString("package");
            req.nonceStr = object.getString("noncestr");
            req.timeStamp = object.getString("timestamp");
            req.sign = object.getString("sign");
            MyApplication.sApi.sendReq(req);
        } catch (JSONException e) {
            Toast.makeText(context, "支付参数错误", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post("paySuccess");
        }
        finish();
    }
}
