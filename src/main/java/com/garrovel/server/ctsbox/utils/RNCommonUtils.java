/*
 * Exposes assorted app services to JavaScript as the RNCommonUtils module. These cover exiting,
 * closing the page, channel and version lookups, WeChat login, the policy dialog state and the
 * support chat. The constructor stores the React context in a static field that the Companion
 * reads, so emitEvent can reach JavaScript from anywhere once a module exists. WeChat login needs
 * regToWx before sendAuthReq, because the API object is created only in regToWx.
 */
package com.garrovel.server.ctsbox.utils;

import android.app.Activity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.garrovel.server.ctsbox.MainApplication;
import com.garrovel.server.ctsbox.config.ChannelConfig;
import com.garrovel.server.ctsbox.config.PolicyStateManager;
import com.zenralix.matrix.AppInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class RNCommonUtils extends ReactContextBaseJavaModule {
    public static final Companion Companion = new Companion();
    /**
     * Static so that Companion.emitEvent can reach JavaScript without a module reference. Each new
     * instance replaces it.
     */
    private static ReactApplicationContext rnContext;
    
    private final String TAG;
    
    private IWXAPI iwxapi;
    
    public RNCommonUtils(ReactApplicationContext reactContext) {
        super(reactContext);
        this.TAG = "RNCommonUtils";
        rnContext = reactContext;
    }
    
    @ReactMethod
    public final void exitApp() {
        // Ends the whole process immediately instead of finishing activities one by one.
        System.exit(0);
    }
    
    @ReactMethod
    public final void finishPage() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }
    
    @ReactMethod
    public final void getChannel(Promise promise) {
        promise.resolve(ChannelConfig.Companion.getChannel());
    }
    
    public final String getTAG() {
        return this.TAG;
    }
    
    @ReactMethod
    public final void getVersionName(Promise promise) {
        promise.resolve(AppInfo.get(MainApplication.Companion.getContext()).getVersionName());
    }
    
    @ReactMethod
    public final void regToWx() {
        // Sets the instance field that sendAuthReq uses. This module keeps its own WeChat API
        // object, separate from the one PayModule creates per payment.
        this.iwxapi = WXAPIFactory.createWXAPI(rnContext, "YOUR_WX_APP_ID", true);
        if (iwxapi != null) {
            iwxapi.registerApp("YOUR_WX_APP_ID");
        }
    }
    
    @ReactMethod
    public final void sendAuthReq(boolean bindWxId) {
        // If regToWx has not run, iwxapi is null, and this method neither shows the toast nor
        // sends a request.
        if (iwxapi != null && !iwxapi.isWXAppInstalled()) {
            ToastHelper.instance.showToast("\u672a\u5b89\u88c5\u5fae\u4fe1");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state string is returned with the WeChat response, so that response can be told
            // apart as a bind or a login.
            req.state = bindWxId ? "wx_bind_state" : "wx_login_state";
            if (iwxapi != null) {
                iwxapi.sendReq(req);
            }
        }
    }
    
    @ReactMethod
    public final void shouldShowPolicyDialog(Promise promise) {
        promise.resolve(PolicyPrefs.Companion.shouldShowPolicy(MainApplication.Companion.getContext()));
    }
    
    @ReactMethod
    public final void showConversation(String uid, String nickname) {
        AIHelpManager.instance.showConversation(uid, nickname);
    }
    
    @ReactMethod
    public final void updatePolicyDialogShownState() {
        // Marks the policy as accepted and runs the initialisation held back until acceptance. It
        // then persists the flag, so shouldShowPolicyDialog resolves false from then on.
        PolicyStateManager.INSTANCE.onPolicyAccepted();
        MainApplication.Companion.initAfterPolicyAccepted();
        PolicyPrefs.Companion.markPolicyShown(MainApplication.Companion.getContext());
    }

    @Override
    public String getName() {
        return "RNCommonUtils";
    }
    
    public static final class Companion {
        private Companion() {
        }
        
        public final ReactApplicationContext getReactContext() {
            return RNCommonUtils.rnContext;
        }
        
        public final void emitEvent(String eventName, WritableMap params) {
            // Does nothing when no module has been constructed yet or the emitter is unavailable.
            // Events are then dropped, not queued.
            ReactApplicationContext reactContext = getReactContext();
            DeviceEventManagerModule.RCTDeviceEventEmitter rctDeviceEventEmitter = null;
            if (reactContext != null) {
                rctDeviceEventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            }
            if (rctDeviceEventEmitter != null) {
                rctDeviceEventEmitter.emit(eventName, params);
            }
        }
    }
}
