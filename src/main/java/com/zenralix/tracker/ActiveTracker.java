/*
 * Only Tracker.init creates one, so a non-null getActiveTracker means init has run.
 */
package com.zenralix.tracker;

/**
 * Reports that the app is in use; the active-event alarm calls it on each tick.
 */
public final class ActiveTracker {
    ActiveTracker() {
    }

    public void trackActive() {
        Tracker.trackEventName("app_active");
    }
}
