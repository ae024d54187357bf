/*
 * Checks the app's attribution path. A click registered on the attribution server for this
 * device's ANDROID_ID must come back as attribution info, be saved, reach the callback and mark
 * later tracker events. No match, no server and the AppsFlyer branch each give their own sequence
 * of callbacks. The callback only appends one line per call to calls, so most tests assert on that
 * list's text and order. acceptPolicy marks the policy accepted and sets the keys before every
 * test.
 */
package com.garrovel.server.ctsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrovel.server.ctsbox.config.PolicyStateManager;
import com.zenralix.attribute.AttributionCallback;
import com.zenralix.attribute.AttributionManager;
import com.zenralix.attribute.SelfAttribution;
import com.zenralix.attribute.nano.AttributeProto;
import com.zenralix.tracker.Tracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttributionTest extends AppTestBase {
    private final List<String> calls = new ArrayList<>();
    /**
     * Each method records one line built from one field, so a whole run reads as a list such as
     * "[ids a1b2c3d4e5f60718, conversion Organic]".
     */
    private final AttributionCallback callback = new AttributionCallback() {
        @Override
        public void onAttribution(SelfAttribution.AttributionInfo info) {
            calls.add("attribution " + info.mediaSource);
        }

        @Override
        public void reportIds(Map<String, String> ids) {
            calls.add("ids " + ids.get("android_id"));
        }

        @Override
        public void onAttributionFailure() {
            calls.add("failure");
        }

        @Override
        public void onConversionData(Map<String, Object> conversionData) {
            calls.add("conversion " + conversionData.get("af_status"));
        }
    };

    @Before
    public void acceptPolicy() {
        PolicyStateManager.INSTANCE.onPolicyAccepted();
        // appsFlyerWithoutADevKeyThrows overwrites these keys with empty strings after this runs.
        AttributionManager.setKeys("dev-key", MainApplication.Companion.getMetaData("ATTRIBUTION_URL"));
    }

    /**
     * Registers one click for the device's ANDROID_ID with source toutiao, site site-3 and one
     * extra pair. The tests expect these back as mediaSource, adSiteId and extraInfo's creative
     * entry.
     */
    private void addClick() {
        AttributeProto.AttributeResponse click = new AttributeProto.AttributeResponse();
        click.mediaSource = "toutiao";
        click.adSiteId = "site-3";
        AttributeProto.AttributeResponse.ExtraEntry extra = new AttributeProto.AttributeResponse.ExtraEntry();
        extra.key = "creative";
        extra.value = "banner";
        click.extra = new AttributeProto.AttributeResponse.ExtraEntry[]{extra};
        attributionServer.addClick("a1b2c3d4e5f60718", click);
    }

    @Test
    public void aMatchingClickReachesTheAppAndItsTracker() throws Exception {
        startServers();
        addClick();
        // Nothing else in this test calls AttributionManager.init, so this JS call alone must lead
        // to the attribution being loaded.
        host().call("RNCommonUtils", "updatePolicyDialogShownState");
        waitUntil(() -> AttributionManager.loadAttribution(app()) != null);
        Tracker.trackEventName("after_attribution");
        waitUntil(() -> !trackerServer.getEvents().isEmpty());
        // The newest event, sent after attribution was saved, must carry media_source toutiao in
        // its user properties.
        JSONObject event = trackerServer.getEvents().get(trackerServer.getEvents().size() - 1);
        assertEquals("toutiao", event.getJSONObject("user_properties").getString("media_source"));
    }

    @Test
    public void aMatchIsSavedReportedAndReportedAgainAtTheNextInit() throws Exception {
        startServers();
        addClick();
        // Nothing is saved before init, so the later non-null load shows that init stored the
        // match.
        assertNull(AttributionManager.loadAttribution(app()));
        AttributionManager.init(app(), "selfAttribution", callback);
        waitUntil(() -> !calls.isEmpty());
        SelfAttribution.AttributionInfo saved = AttributionManager.loadAttribution(app());
        assertEquals("site-3", saved.adSiteId);
        assertEquals("banner", saved.extraInfo.getString("creative"));
        // installTime is expected as the package's firstInstallTime in milliseconds, written as a
        // decimal string.
        assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).firstInstallTime + "", saved.installTime);

        // After the restart, init finds the saved match and calls back once more for the same
        // source, giving two identical lines.
        restartApp();
        AttributionManager.init(app(), "selfAttribution", callback);
        waitUntil(() -> calls.size() == 2);
        assertEquals("[attribution toutiao, attribution toutiao]", calls.toString());
    }

    @Test
    public void noMatchReportsNothing() throws Exception {
        startServers();
        AttributionManager.init(app(), "selfAttribution", callback);
        // Once the single request has arrived, half a second of real time and a minute of
        // main-thread clock give any late callback or retry time to show up before the asserts
        // check that none did.
        waitUntil(() -> attributionServer.getRequests().size() == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("a1b2c3d4e5f60718", attributionServer.getRequests().get(0).androidId);
        assertTrue(calls.isEmpty());
        assertNull(AttributionManager.loadAttribution(app()));
    }

    @Test
    public void anUnreachableServerEndsInFailureAfterRetries() throws Exception {
        // No servers are started, so nothing listens at the attribution URL and init must end in
        // exactly one failure line.
        AttributionManager.init(app(), "selfAttribution", callback);
        waitUntil(() -> !calls.isEmpty());
        assertEquals("[failure]", calls.toString());
    }

    @Test
    public void appsFlyerReportsTheIdsAndAnOrganicInstallOnce() throws Exception {
        // AppsFlyerLib reports organic conversion data once per init. The list must therefore hold
        // the ids line, then one conversion line, and the saved media source is Organic.
        AttributionManager.init(app(), "appsFlyerAttribution", callback);
        waitUntil(() -> calls.size() == 2);
        assertEquals("[ids a1b2c3d4e5f60718, conversion Organic]", calls.toString());
        assertEquals("Organic", AttributionManager.loadAttribution(app()).mediaSource);
    }

    @Test
    public void appsFlyerWithoutADevKeyThrows() {
        // fail() throws an AssertionError, which catch (Exception) does not catch, so an init that
        // does not throw still fails the test.
        AttributionManager.setKeys("", "");
        try {
            AttributionManager.init(app(), "appsFlyerAttribution", callback);
            fail();
        } catch (Exception e) {
            assertEquals("no appsflyer dev key", e.getMessage());
        }
    }
}
