/*
 * Turns attribution library callbacks into tracker calls, so every later tracked event carries the
 * attribution as user properties. The conversion map itself is never read. Instead the saved
 * attribution is loaded again and sent the same way as in onAttribution.
 */
package com.garrovel.server.ctsbox;

import android.content.Context;

import com.zenralix.attribute.AttributionCallback;
import com.zenralix.attribute.AttributionManager;
import com.zenralix.attribute.SelfAttribution;
import com.zenralix.tracker.Tracker;

import java.util.Map;

/**
 * Hands each attribution result on to the tracker: ids and the media source as user properties, a
 * failure as an event.
 */
public final class AppAttributionCallback implements AttributionCallback {
    /**
     * Kept only so onConversionData can load the saved attribution.
     */
    private final Context context;

    public AppAttributionCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onAttribution(SelfAttribution.AttributionInfo info) {
        Tracker.setUserProperty("media_source", info.mediaSource);
    }

    @Override
    public void reportIds(Map<String, String> ids) {
        for (Map.Entry<String, String> id : ids.entrySet()) {
            // A key already present is overwritten, since user properties live in one JSON object
            // keyed by name.
            Tracker.setUserProperty(id.getKey(), id.getValue());
        }
    }

    @Override
    public void onAttributionFailure() {
        // Dropped with a log line if Tracker.init has not run yet.
        Tracker.trackEventName("attribution_failure");
    }

    @Override
    public void onConversionData(Map<String, Object> conversionData) {
        // The media source as saved, "Organic" for an install with no ad click.
        onAttribution(AttributionManager.loadAttribution(context));
    }
}
