/*
 * Opened from outside after a payment, it hands the intent to the WeChat API, which calls onResp,
 * and then finishes. The pending promise is a static field on PayModule, so only one payment can
 * wait at a time. A response that arrives with no pending payment is ignored.
 */
package com.garrovel.server.ctsbox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.garrovel.server.ctsbox.payment.PayModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity with the outcome of a wxPay request, which settles the promise that
 * wxPay kept.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, PayModule.WX_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is paid; -1 failed, -2 cancelled by the user.
        if (PayModule.promise != null) {
            WritableMap map = Arguments.createMap();
            map.putInt("errCode", resp.errCode);
            map.putString("errStr", resp.errStr);
            // Resolved for every outcome and never rejected, so JS must check errCode.
            PayModule.promise.resolve(map);
            // Cleared so that a repeated response cannot settle the promise twice.
            PayModule.promise = null;
        }
    }
}
