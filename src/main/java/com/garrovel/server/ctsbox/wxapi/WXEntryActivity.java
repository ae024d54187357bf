/*
 * Opened from outside with an intent, it lets the WeChat API parse that intent and call back onReq
 * or onResp, then finishes at once so it never stays on screen. Only sign-in responses are passed
 * on, as a map of state, errCode and code. Requests and other responses are ignored.
 */
package com.garrovel.server.ctsbox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.garrovel.server.ctsbox.payment.PayModule;
import com.garrovel.server.ctsbox.utils.RNCommonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity with the answer to a sign-in request; JS gets it as an event named by
 * the request's state (wx_bind_state or wx_login_state).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created with the same app id that PayModule uses.
        WXAPIFactory.createWXAPI(this, PayModule.WX_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            WritableMap map = Arguments.createMap();
            map.putString("state", authResp.state);
            map.putInt("errCode", authResp.errCode);
            map.putString("code", authResp.code);
            // The state string is the event name, so JS must listen under the same state it put in
            // the request.
            RNCommonUtils.Companion.emitEvent(authResp.state, map);
        }
    }
}
