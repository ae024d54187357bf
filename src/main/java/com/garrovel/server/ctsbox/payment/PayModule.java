/*
 * Bridges two mobile payment SDKs to JavaScript under the module name PayModule. alipay builds an
 * order string from the JS map, then runs the Alipay payment on a new thread and resolves the
 * promise with the SDK's result fields. wxPay fills a WeChat PayReq from the map and hands it to
 * the WeChat app. The static WX_APP_ID and promise fields are overwritten by each wxPay call, so
 * only the latest call's values are kept.
 */
package com.garrovel.server.ctsbox.payment;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.garrovel.server.ctsbox.payment.alipay.OrderStringBuilder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class PayModule extends ReactContextBaseJavaModule {
    /**
     * Starts as a placeholder and is replaced by the appId of each wxPay call that finds WeChat
     * installed.
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    private final ReactApplicationContext reactContext;
    /**
     * Shared by all instances. It holds the promise of the most recent wxPay that reached sendReq,
     * and nothing in this class settles it when sendReq succeeds.
     */
    public static Promise promise;

    public PayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "PayModule";
    }

    @ReactMethod
    public void alipay(final ReadableMap params, final Promise promise) {
        // payV2 waits until the Alipay flow ends, so it runs on its own thread. Any exception,
        // including one from building the order string, rejects the promise.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String orderInfo = OrderStringBuilder.buildOrderString(params);

                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(getCurrentActivity());
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // Only memo, result and resultStatus are copied from the SDK result. A key the
                    // SDK leaves out becomes null in the map.
                    WritableMap map = Arguments.createMap();
                    map.putString("memo", result.get("memo"));
                    map.putString("result", result.get("result"));
                    map.putString("resultStatus", result.get("resultStatus"));
                    promise.resolve(map);
                } catch (Exception ex) {
                    promise.reject(ex);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @ReactMethod
    public void setAlipayScheme(String scheme) {
        // No-op.
    }

    @ReactMethod
    public void setAlipaySandbox(Boolean isSandbox) {
        // Switches the Alipay SDK environment globally for every later payV2 call.
        if(isSandbox){
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }else{
            EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        }
    }

    //微信支付
    @ReactMethod
    public void wxPay(ReadableMap wxorderBean, final Promise promise) {
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(getCurrentActivity(), wxorderBean.getString("appId"));
            // When the WeChat app is absent, this rejects with code "not installed" and sends
            // nothing.
            if (!wxapi.isWXAppInstalled()) {
                promise.reject("not installed", new Exception("not installed"));
                return;
            }
            PayReq req = new PayReq();
            WX_APP_ID = wxorderBean.getString("appId");
            req.appId = wxorderBean.getString("appId");
            req.partnerId = wxorderBean.getString("partnerId");
            req.prepayId = wxorderBean.getString("prepayId");
            req.packageValue = wxorderBean.getString("packageValue");
            req.nonceStr = wxorderBean.getString("nonceStr");
            req.timeStamp = wxorderBean.getString("timeStamp");
            req.sign = wxorderBean.getString("sign");
            wxapi.registerApp(req.appId);
            // Stored before sendReq. If sendReq returns false, the same promise is rejected at
            // once.
            PayModule.promise = promise;
            if (!wxapi.sendReq(req)) {
                promise.reject(new Exception("setReq error"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }
}
