/*
 * Runs the startup calls in the order a JS app makes them and prints each answer. The output reads
 * as a log of one session, and its only check is waitUntil's timeout.
 */
package com.garrovel.server.ctsbox;

import com.facebook.react.JsCall;

import net.aihelp.init.AIHelpSupport;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's start, under Robolectric: the device boots MainApplication and starts
 * MainActivity, the stand-in servers listen on loopback, and the JS side makes a few calls.
 * What JS gets back is printed, events included. WeChat is installed on this device and its
 * user cancels.
 */
public class StartApp extends AppTestBase {
    /**
     * call() gives null for methods with no Promise or Callback, so only answering calls are
     * waited for. Each printed line shows the module, method, arguments and the JsCall's resolved,
     * rejected or pending text.
     */
    private static void js(String module, String method, Object... args) throws Exception {
        JsCall call = host().call(module, method, args);
        if (call != null) {
            waitUntil(call::isDone);
        }
        System.out.println("JS> " + module + "." + method + Arrays.toString(args) + (call == null ? "" : " -> " + call));
    }

    @Test
    public void start() throws Exception {
        startServers();
        PayTest.installWeChat();
        startMainActivity();
        js("RNCommonUtils", "shouldShowPolicyDialog");
        js("RNCommonUtils", "updatePolicyDialogShownState");
        js("RNCommonUtils", "getChannel");
        js("RNCommonUtils", "getVersionName");
        js("RnStoreModule", "setString", "nickname", "Ann");
        js("RnStoreModule", "getString", "nickname");
        js("RnStoreModule", "getInt", "missing");
        js("TrackerModule", "login", "user-1");
        js("TrackerModule", "trackJson", "open_shop", Collections.singletonMap("tab", "gems"));
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("subject", "100 gems");
        order.put("total_amount", "6.00");
        js("PayModule", "alipay", order);
        // wxPay bypasses js() because its answer arrives only after launchStartedActivity runs the
        // activity WeChat would return to.
        JsCall wxPay = host().call("PayModule", "wxPay", PayTest.wxOrder());
        launchStartedActivity();
        System.out.println("JS> PayModule.wxPay -> " + wxPay);
        js("RNCommonUtils", "regToWx");
        js("RNCommonUtils", "sendAuthReq", false);
        launchStartedActivity();
        js("RNCommonUtils", "showConversation", "", "Ann");
        System.out.println("AIHelp user " + AIHelpSupport.getUser().userId + " shown " + AIHelpSupport.getShownConversation().conversationIntent);
        // Both servers must have seen at least one request before the events are printed, so the
        // log covers attribution and tracking.
        waitUntil(() -> attributionServer.getRequests().size() > 0 && trackerServer.getEvents().size() > 0);
        for (Object[] event : host().getJsEvents()) {
            System.out.println("JS event " + Arrays.toString(event));
        }
    }
}
