/*
 * All state is static and guarded by the class lock. init stores the application context and URL,
 * caches the Android ID, sets the base user properties, creates the ActiveTracker and starts its
 * alarm. Each track call turns the event and the current state into one JSON string under the
 * lock, then a single-thread executor posts it. Sends therefore keep call order, and callers never
 * wait on the network. Later changes to user properties or the login id do not alter events
 * already queued.
 */
package com.zenralix.tracker;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.zenralix.attribute.SelfAttribution;
import com.zenralix.matrix.AppInfo;
import com.zenralix.tracker.g.Logger;
import com.zenralix.tracker.internal.receiver.AlarmActiveEventReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each event to the tracker's server as JSON, with its time, properties, the login id, the
 * Android ID and the user properties. Events before init are dropped.
 */
public final class Tracker {
    /**
     * 5 * 60 * 1000 = 300000 ms between app_active ticks.
     */
    private static final long ACTIVE_INTERVAL_MILLIS = 5 * 60 * 1000L;
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Keyed by event name, so a second start for the same name replaces the first.
     */
    private static final Map<String, Long> timedEvents = new HashMap<>();
    /**
     * setUserProperty does not check init, so values set before init are kept and go out with
     * later events.
     */
    private static final JSONObject userProperties = new JSONObject();
    /**
     * Non-null only after init; trackJson tests it.
     */
    private static Context context;
    private static String serverUrl;
    private static String loginId;
    /**
     * Cached, so each event carries the value from the last updateAndroidId; while null,
     * android_id is left out of the event.
     */
    private static String androidId;
    private static ActiveTracker activeTracker;

    public static synchronized void init(Context context, String serverUrl) {
        // The application context, so the static field never holds an Activity.
        Tracker.context = context.getApplicationContext();
        Tracker.serverUrl = serverUrl;
        // Runs after the context is set, since both calls do nothing while it is null.
        updateAndroidId();
        refreshBaseUserProperty();
        activeTracker = new ActiveTracker();
        AlarmActiveEventReceiver.startAlarm(context, ACTIVE_INTERVAL_MILLIS);
    }

    public static synchronized ActiveTracker getActiveTracker() {
        return activeTracker;
    }

    public static synchronized void login(String loginId) {
        Tracker.loginId = loginId;
    }

    public static synchronized void logout() {
        // With a null value, the JSON put leaves login_id out of later events.
        loginId = null;
    }

    /**
     * Reads the Android ID again, as the privacy policy now allows.
     */
    public static synchronized void updateAndroidId() {
        if (context != null) {
            androidId = SelfAttribution.getAndroidId(context);
        }
    }

    public static synchronized void refreshBaseUserProperty() {
        if (context != null) {
            // Throws IllegalStateException if the package info cannot be read.
            setUserProperty("app_version", AppInfo.get(context).getVersionName());
            setUserProperty("os", "Android");
            setUserProperty("os_version", Build.VERSION.RELEASE);
            setUserProperty("model", Build.MODEL);
        }
    }

    public static synchronized void setUserProperty(String key, Object value) {
        try {
            // A null value is stored as JSON null; a non-finite number throws and is logged.
            userProperties.put(key, JSONObject.wrap(value));
        } catch (JSONException e) {
            Logger.log("user property " + key + " dropped: " + e);
        }
    }

    public static synchronized void timeEventStart(String event) {
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        timedEvents.put(event, SystemClock.elapsedRealtime());
    }

    public static void timeEventEnd(String event) {
        timeEventEndWithProperties(event, new EventProperties.Builder().build());
    }

    /**
     * The event carries event_duration, in milliseconds since timeEventStart; without a start it is
     * tracked with no duration.
     */
    public static synchronized void timeEventEndWithProperties(String event, EventProperties properties) {
        // Removed, so a second end for the same start carries no duration. A start at 10000 and an
        // end at 12500 give event_duration 2500.
        Long start = timedEvents.remove(event);
        if (start != null) {
            try {
                // Written into the caller's object, so reusing that object carries the duration
                // along.
                properties.json.put("event_duration", SystemClock.elapsedRealtime() - start);
            } catch (JSONException e) {
                Logger.log("duration of " + event + " dropped: " + e);
            }
        }
        trackJson(event, properties);
    }

    public static void trackEventName(String event) {
        trackJson(event, new EventProperties.Builder().build());
    }

    public static void trackSingleProperty(String event, String key, String value) {
        trackJson(event, new EventProperties.Builder().put(key, value).build());
    }

    /**
     * The other track methods hold no lock themselves; this one takes it.
     */
    public static synchronized void trackJson(String event, EventProperties properties) {
        if (context == null) {
            Logger.log("not initialized, event dropped: " + event);
            return;
        }
        // Copied under the lock, so the send uses the URL that was current at track time.
        final String url = serverUrl;
        final String body;
        try {
            // time is wall-clock milliseconds, unlike event_duration.
            body = new JSONObject()
                    .put("event", event)
                    .put("time", System.currentTimeMillis())
                    .put("properties", properties.json)
                    .put("login_id", loginId)
                    .put("android_id", androidId)
                    .put("user_properties", userProperties)
                    .toString();
        } catch (JSONException e) {
            Logger.log("event dropped: " + event + " " + e);
            return;
        }
        // execute queues the send and returns at once.
        sender.execute(() -> send(url, body));
    }

    /**
     * Runs on the sender thread without the lock. Any failure, including a null or bad URL, is
     * logged and the event is lost, with no retry.
     */
    private static void send(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode completes the request; the answer body is not read.
            Logger.log("sent " + body + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Logger.log("event not sent: " + body + " " + e);
        }
    }
}
