/*
 * Drives the app through a test host that starts it, restarts it and calls native module methods
 * by JS name, then checks the results against Robolectric shadows. The tests cover module
 * registration, store persistence, manifest values, the privacy policy flow, the support
 * conversation and finishing the current page.
 */
package com.garrovel.server.ctsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.garrovel.server.ctsbox.utils.ChannelChecker;
import com.zenralix.attribute.SelfAttribution;
import com.zenralix.tracker.Tracker;

import net.aihelp.config.enums.ConversationIntent;
import net.aihelp.init.AIHelpSupport;

import org.junit.Test;

public class AppModulesTest extends AppTestBase {
    @Test
    public void startRegistersTheFourModulesUnderTheirJsNames() {
        MainActivity activity = startMainActivity();
        for (String name : new String[]{"PayModule", "RnStoreModule", "RNCommonUtils", "TrackerModule"}) {
            assertNotNull(name, host().getModule(name));
        }
        // The React context's current activity is the one just started.
        assertSame(activity, host().getReactContext().getCurrentActivity());
    }

    @Test
    public void storeKeepsEachTypeAndAnswersDefaultsForMissingKeys() throws Exception {
        host().call("RnStoreModule", "setBoolean", "b", true);
        host().call("RnStoreModule", "setFloat", "f", 1.5f);
        host().call("RnStoreModule", "setInt", "i", 7);
        // JS numbers arrive as doubles; 2^40 = 1099511627776 is below 2^53, so it converts back to
        // a long exactly.
        host().call("RnStoreModule", "setLong", "l", (double) (1L << 40));
        host().call("RnStoreModule", "setString", "s", "text");
        // The restart makes the reads come from the saved file, not from memory.
        restartApp();
        assertEquals(true, host().call("RnStoreModule", "getBoolean", "b").getValue());
        assertEquals(1.5f, host().call("RnStoreModule", "getFloat", "f").getValue());
        assertEquals(7, host().call("RnStoreModule", "getInt", "i").getValue());
        assertEquals(1L << 40, host().call("RnStoreModule", "getLong", "l").getValue());
        assertEquals("text", host().call("RnStoreModule", "getString", "s").getValue());

        // Missing keys answer the type's zero value, and "" for strings.
        assertEquals(false, host().call("RnStoreModule", "getBoolean", "none").getValue());
        assertEquals(0f, host().call("RnStoreModule", "getFloat", "none").getValue());
        assertEquals(0, host().call("RnStoreModule", "getInt", "none").getValue());
        assertEquals(0L, host().call("RnStoreModule", "getLong", "none").getValue());
        assertEquals("", host().call("RnStoreModule", "getString", "none").getValue());
        // Compares the fixed map that testPromise resolves with, by its string form.
        assertEquals("{test=aaaa, test2=aaaa, array=[100]}", host().call("RnStoreModule", "testPromise").getValue().toString());
    }

    @Test
    public void channelAndVersionComeFromTheManifest() throws Exception {
        assertEquals("official", host().call("RNCommonUtils", "getChannel").getValue());
        assertEquals("1.0.20220119", host().call("RNCommonUtils", "getVersionName").getValue());
        // The default channel is not a test build.
        assertFalse(ChannelChecker.instance.isTestBuild());
        for (String testChannel : new String[]{"A0", "TestFlight"}) {
            // getMetaData queries the package manager on each call, so editing the shadowed
            // meta-data takes effect without a restart.
            shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData.putString("CHANNEL", testChannel);
            assertTrue(testChannel, ChannelChecker.instance.isTestBuild());
        }
    }

    @Test
    public void acceptingThePolicyLiftsTheIdRestrictionAndInitsNowAndAtTheNextStart() throws Exception {
        // A fresh install still has to show the policy.
        assertEquals(true, host().call("RNCommonUtils", "shouldShowPolicyDialog").getValue());
        // The permission and the IMEI are in place, so only the policy flags can hide the ids.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        assertEquals("", SelfAttribution.getAndroidId(app()));
        assertEquals("", SelfAttribution.getImei(app()));
        // The tracker has not been initialized before acceptance.
        assertNull(Tracker.getActiveTracker());

        // Accepting lifts the flags and starts the tracker at once.
        host().call("RNCommonUtils", "updatePolicyDialogShownState");
        assertEquals(false, host().call("RNCommonUtils", "shouldShowPolicyDialog").getValue());
        assertEquals("a1b2c3d4e5f60718", SelfAttribution.getAndroidId(app()));
        assertEquals("356938035643809", SelfAttribution.getImei(app()));
        assertNotNull(Tracker.getActiveTracker());

        // After a restart, the tracker is initialized again by the policy check in
        // MainApplication.onCreate.
        restartApp();
        assertNotNull(Tracker.getActiveTracker());
    }

    @Test
    public void showConversationOpensHumanSupportForTheUserOrTheAndroidId() throws Exception {
        startMainActivity();
        // The policy is accepted first, so the Android ID is readable for the fallback user id.
        host().call("RNCommonUtils", "updatePolicyDialogShownState");
        host().call("RNCommonUtils", "showConversation", "u42", "Ann");
        assertEquals("u42", AIHelpSupport.getUser().userId);
        assertEquals("Ann", AIHelpSupport.getUser().userName);
        assertEquals(ConversationIntent.HUMAN_SUPPORT, AIHelpSupport.getShownConversation().conversationIntent);

        // An empty user id falls back to the Android ID, and a null name becomes "".
        host().call("RNCommonUtils", "showConversation", "", null);
        assertEquals("a1b2c3d4e5f60718", AIHelpSupport.getUser().userId);
        assertEquals("", AIHelpSupport.getUser().userName);
    }

    @Test
    public void finishPageFinishesTheActivityInFront() throws Exception {
        MainActivity activity = startMainActivity();
        host().call("RNCommonUtils", "finishPage");
        assertTrue(activity.isFinishing());
    }
}
