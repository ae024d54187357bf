/*
 * The builder collects values into one JSONObject, and build passes that same object on without a
 * copy. Tracker writes event_duration into it through the package-private field.
 */
package com.zenralix.tracker;

import com.zenralix.tracker.g.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The properties of one event.
 */
public final class EventProperties {
    final JSONObject json;

    private EventProperties(JSONObject json) {
        this.json = json;
    }

    public static final class Builder {
        private final JSONObject json = new JSONObject();

        public Builder put(String key, Object value) {
            try {
                // null becomes JSON null. A non-finite number throws; the throw is logged and the
                // key is left out.
                json.put(key, JSONObject.wrap(value));
            } catch (JSONException e) {
                Logger.log("property " + key + " dropped: " + e);
            }
            return this;
        }

        public EventProperties build() {
            return new EventProperties(json);
        }
    }
}
