/*
 * Drives the payment and WeChat login modules through the host as JS would, and checks each
 * answer. installWeChat puts a package named com.tencent.mm on the device; StartApp reuses it.
 * wxOrder builds a seven-field pay order where each value is its key plus "-1", for example appId
 * maps to "appId-1". Alipay answers come from PayTask.payV2, which always gives 6001 with the
 * current environment in its memo. WeChat answers arrive only once the activity the app started
 * has been launched.
 */
package com.garrovel.server.ctsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.facebook.react.JsCall;
import com.facebook.react.bridge.JavaOnlyMap;
import com.garrovel.server.ctsbox.wxapi.WXEntryActivity;
import com.garrovel.server.ctsbox.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class PayTest extends AppTestBase {
    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    static Map<String, Object> wxOrder() {
        Map<String, Object> order = new LinkedHashMap<>();
        for (String key : new String[]{"appId", "partnerId", "prepayId", "packageValue", "nonceStr", "timeStamp", "sign"}) {
            order.put(key, key + "-1");
        }
        return order;
    }

    @Test
    public void alipayPaysTheOrderTextAndAnswersTheCashiersResult() throws Exception {
        startMainActivity();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("subject", "a b");
        order.put("total_amount", "0.01");
        JsCall call = host().call("PayModule", "alipay", order);
        waitUntil(call::isDone);
        // The order map must reach the cashier as URL-encoded key=value pairs in insertion order,
        // with the space in "a b" becoming "+".
        assertEquals("subject=a+b&total_amount=0.01", PayTask.getLastOrderInfo());
        JavaOnlyMap result = (JavaOnlyMap) call.getValue();
        assertEquals("6001", result.getString("resultStatus"));
        // EnvUtils keeps its environment in a static field shared by all tests.
        // setAlipaySandboxSwitchesTheEnvironment ends by switching back to ONLINE, which keeps
        // this check true in any test order.
        assertTrue(result.getString("memo").contains("ONLINE"));
    }

    @Test
    public void alipayRejectsAnEmptyOrderOrANonStringValue() throws Exception {
        JsCall empty = host().call("PayModule", "alipay", Collections.emptyMap());
        JsCall number = host().call("PayModule", "alipay", Collections.singletonMap("total_amount", 1.0));
        waitUntil(() -> empty.isDone() && number.isDone());
        // Both bad orders must reject their promise with the exception rather than throw out of
        // call(). The empty map fails on string indexing, and the number fails a cast to String.
        assertTrue(empty.getError() instanceof StringIndexOutOfBoundsException);
        assertTrue(number.getError() instanceof ClassCastException);
    }

    @Test
    public void setAlipaySandboxSwitchesTheEnvironment() throws Exception {
        host().call("PayModule", "setAlipaySandbox", true);
        assertEquals(EnvUtils.EnvEnum.SANDBOX, EnvUtils.getEnv());
        host().call("PayModule", "setAlipaySandbox", false);
        assertEquals(EnvUtils.EnvEnum.ONLINE, EnvUtils.getEnv());
    }

    @Test
    public void wxPayRejectsWithoutWeChatOrWithAnOrderMissingAField() throws Exception {
        startMainActivity();
        // Without WeChat the promise is already rejected with code "not installed" when call()
        // returns, so no wait is needed.
        JsCall call = host().call("PayModule", "wxPay", wxOrder());
        assertEquals("not installed", call.getCode());

        installWeChat();
        Map<String, Object> order = wxOrder();
        order.remove("sign");
        assertTrue(host().call("PayModule", "wxPay", order).getError() instanceof NoSuchElementException);
    }

    @Test
    public void wxPayIsSettledByWeChatsAnswer() throws Exception {
        installWeChat();
        startMainActivity();
        JsCall call = host().call("PayModule", "wxPay", wxOrder());
        // The promise must resolve with errCode -2 once the started activity has run.
        assertTrue(launchStartedActivity() instanceof WXPayEntryActivity);
        assertEquals(-2, ((JavaOnlyMap) call.getValue()).get("errCode"));
    }

    @Test
    public void weChatLoginWithoutWeChatShowsAToast() throws Exception {
        host().call("RNCommonUtils", "regToWx");
        // With no WeChat package installed, this is expected to show a toast whose text the next
        // line compares.
        host().call("RNCommonUtils", "sendAuthReq", false);
        assertEquals("\u672a\u5b89\u88c5\u5fae\u4fe1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatLoginAnswerReachesJsUnderItsState() throws Exception {
        installWeChat();
        host().call("RNCommonUtils", "regToWx");
        host().call("RNCommonUtils", "sendAuthReq", true);
        assertTrue(launchStartedActivity() instanceof WXEntryActivity);
        // The login answer comes back as the first JS event, named wx_bind_state, not through a
        // promise.
        Object[] event = host().getJsEvents().get(0);
        assertEquals("wx_bind_state", event[0]);
        assertEquals(-2, ((JavaOnlyMap) event[1]).get("errCode"));
    }
}
