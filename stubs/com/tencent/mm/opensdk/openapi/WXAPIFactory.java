// Stand-in for WeChat's open SDK (a sign-in and billing service, not rebuilt). WeChat counts as
// installed when the device has the package com.tencent.mm. It then plays a user who cancels:
// sendReq starts the app's <package>.wxapi entry activity with the answer, as WeChat does, and
// handleIntent reads the answer back into the handler's onResp.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String PAY = "_wxapi_pay";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String ERR_STR = "_wxapi_baseresp_errstr";
    private static final String STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The appId and checkSignature given here are ignored, while the real SDK can check WeChat's
     * signature when asked.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!isWXAppInstalled()) {
                    return false;
                }
                boolean pay = req instanceof PayReq;
                // Answers at once with a cancel (errCode -2) whatever the request, so a
                // SendAuth.Resp built from it never has a code; the real SDK passes the request to
                // WeChat, and the user's actual outcome comes back later.
                Intent answer = new Intent().setClassName(context.getPackageName(), context.getPackageName() + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(PAY, pay)
                        .putExtra(ERR_CODE, -2)
                        .putExtra(ERR_STR, "user cancelled");
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(STATE, ((SendAuth.Req) req).state);
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getBooleanExtra(PAY, false)) {
                    resp = new PayResp();
                } else {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.state = intent.getStringExtra(STATE);
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
