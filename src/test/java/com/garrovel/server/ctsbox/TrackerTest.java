/*
 * Checks which tracker events reach the tracker server once the policy is accepted through JS. It
 * covers event properties, device and version fields, timed durations, login id and user
 * properties, and the alarm-driven active event. Each test sends through TrackerModule and then
 * finds the event by name.
 */
package com.garrovel.server.ctsbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

public class TrackerTest extends AppTestBase {
    @Before
    public void acceptPolicy() throws Exception {
        // Every test here needs the tracker server and an accepted policy, so both are set up
        // before each one.
        startServers();
        host().call("RNCommonUtils", "updatePolicyDialogShownState");
    }

    /**
     * Waits for, then returns, the first event with this name. A later event with the same name is
     * never returned.
     */
    private JSONObject nextEvent(String name) throws Exception {
        waitUntil(() -> trackerServer.getEvents().stream().anyMatch(e -> e.optString("event").equals(name)));
        return trackerServer.getEvents().stream().filter(e -> e.optString("event").equals(name)).findFirst().get();
    }

    @Test
    public void trackJsonSendsTheEventWithItsPropertiesAndTheDevice() throws Exception {
        host().call("TrackerModule", "trackJson", "open_shop", Collections.singletonMap("tab", "gems"));
        JSONObject event = nextEvent("open_shop");
        assertEquals("gems", event.getJSONObject("properties").getString("tab"));
        assertEquals("a1b2c3d4e5f60718", event.getString("android_id"));
        assertEquals("1.0.20220119", event.getJSONObject("user_properties").getString("app_version"));
    }

    @Test
    public void aTimedEventCarriesItsDuration() throws Exception {
        host().call("TrackerModule", "timeEventStart", "level");
        // The expected duration of exactly 3000 ms matches the main-thread clock moved here, not
        // the real time that passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host().call("TrackerModule", "timeEventEndWithProperties", "level", Collections.singletonMap("won", true));
        JSONObject event = nextEvent("level");
        assertEquals(3000, event.getJSONObject("properties").getLong("event_duration"));
        assertEquals(true, event.getJSONObject("properties").getBoolean("won"));

        host().call("TrackerModule", "timeEventEnd", "never_started");
        // Ending a timer that was never started still sends the event, just without
        // event_duration.
        assertFalse(nextEvent("never_started").getJSONObject("properties").has("event_duration"));
    }

    @Test
    public void eventsCarryTheLoginIdUntilLogoutAndTheUserProperties() throws Exception {
        host().call("TrackerModule", "login", "user-7");
        host().call("TrackerModule", "setUserProperty", "vip", "gold");
        host().call("TrackerModule", "setUserProperty", "level", 3.0);
        host().call("TrackerModule", "trackEventName", "in");
        host().call("TrackerModule", "logout");
        host().call("TrackerModule", "trackSingleProperty", "out", "why", "done");
        JSONObject in = nextEvent("in");
        assertEquals("user-7", in.getString("login_id"));
        assertEquals("gold", in.getJSONObject("user_properties").getString("vip"));
        // The level sent from JS as 3.0 reads back as the int 3.
        assertEquals(3, in.getJSONObject("user_properties").getInt("level"));
        // After logout, the next event must lack the login_id key entirely.
        assertFalse(nextEvent("out").has("login_id"));
    }

    @Test
    public void eachAlarmTickReportsAnActiveEvent() throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The app must already have scheduled an alarm. Its PendingIntent must be immutable, and
        // sending it by hand plays one tick.
        PendingIntent tick = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertTrue(shadowOf(tick).isImmutable());
        tick.send();
        nextEvent("app_active");
    }
}
