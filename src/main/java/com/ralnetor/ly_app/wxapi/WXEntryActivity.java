/*
 * Starts a WeChat login and receives WeChat's callback intent. The shared MyApplication.sApi
 * parses each intent and calls onResp, which posts the auth code on EventBus and then finishes the
 * activity. The activity shows nothing and closes after every response.
 */
package com.ralnetor.ly_app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnetor.ly_app.app.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 微信登录：sends the auth request, and is the activity WeChat answers.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static void loginWeixin(Context context, IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that can fetch the user's profile; the package name goes
        // along as the state value.
        req.scope = "snsapi_userinfo";
        req.state = context.getPackageName();
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.sApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current when WeChat reuses the running activity.
        setIntent(intent);
        MyApplication.sApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    /**
     * A granted login posts {code:"..."}, a JavaScript object literal that MainActivity hands to
     * the page's AWeChatInfo.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // JSONObject.quote escapes the code, so the posted string stays a valid literal
            // whatever characters the code holds. Cancels, errors and other response types post
            // nothing.
            EventBus.getDefault().post("{code:" + JSONObject.quote(((SendAuth.Resp) resp).code) + "}");
        }
        // Finishes for every response, posted or not, so no empty screen is left behind.
        finish();
    }
}
