/*
 * Gives each test a fresh app process inside one Robolectric JVM. clearProcess empties the static
 * state of the app's singletons and pins the device's ANDROID_ID before every test, and
 * stopServers shuts down whichever servers that test started. Subclasses call startServers and
 * then drive native modules through host(). launchStartedActivity plays the device's side of an
 * intent. waitUntil moves the main looper on, so work posted there runs while background threads
 * answer.
 */
package com.garrovel.server.ctsbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.ReactNativeHost;
import com.zenralix.attribute.AppsFlyerAttribution;
import com.zenralix.attribute.AttributionManager;
import com.zenralix.attribute.SelfAttribution;
import com.zenralix.server.AttributionServer;
import com.zenralix.server.TrackerServer;
import com.zenralix.tracker.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app as the device starts it, the JS side that its host plays, and the loopback stand-in
 * servers at the URLs that the app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Both fields stay null unless the test calls startServers, which is why stopServers checks
     * them.
     */
    protected TrackerServer trackerServer;
    protected AttributionServer attributionServer;

    /**
     * Robolectric keeps static fields from one test to the next, unlike a new process.
     */
    @Before
    public void clearProcess() throws Exception {
        // Fields are found by name, so renaming one of these in Tracker, AttributionManager,
        // SelfAttribution or AppsFlyerAttribution makes every test fail here with
        // NoSuchFieldException.
        reset(Tracker.class, "context", null);
        reset(Tracker.class, "activeTracker", null);
        reset(Tracker.class, "loginId", null);
        reset(AttributionManager.class, "initialized", false);
        reset(SelfAttribution.class, "instance", null);
        reset(AppsFlyerAttribution.class, "instance", null);
        // Attribution requests, reported ids and tracker events are all compared against this
        // exact ANDROID_ID, so it is set before anything can read it.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopServers() {
        if (trackerServer != null) {
            trackerServer.stop();
        }
        if (attributionServer != null) {
            attributionServer.stop();
        }
    }

    /**
     * Passing null as the instance works only because every field reset here is static. A
     * primitive field such as initialized takes the boxed false.
     */
    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    protected static ReactNativeHost host() {
        return app().getReactNativeHost();
    }

    /**
     * setup() runs create, start and resume, so ReactActivity.onResume has already made this
     * activity the React context's current activity.
     */
    protected static MainActivity startMainActivity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A new process of the app, with what it persisted.
     */
    protected void restartApp() throws Exception {
        // Statics are cleared first so onCreate sets up as on a cold start. The same Application
        // and its storage are reused, so saved data survives.
        clearProcess();
        app().onCreate();
    }

    protected void startServers() throws Exception {
        trackerServer = new TrackerServer(URI.create(MainApplication.Companion.getMetaData("TRACKER_URL")));
        attributionServer = new AttributionServer(URI.create(MainApplication.Companion.getMetaData("ATTRIBUTION_URL")));
    }

    /**
     * Launches the activity that the app or a stand-in last asked for, as the device does.
     */
    protected static Activity launchStartedActivity() throws Exception {
        // Each call removes the oldest intent not yet taken, so repeated calls launch the started
        // activities in order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main thread, its clock moving on, until the condition holds, while background
     * threads do their work.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 3000 rounds, each moving the main clock 200 ms and sleeping 5 ms of real time.
        // That is 600 s of app time and at least 15 s of real time before the final assert reports
        // a timeout.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
