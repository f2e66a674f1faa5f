/*
 * Stand-in for Google Play services' analytics library: HitBuilders, the builders of a hit's
 * parameters.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    /**
     * Builds an event hit.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public EventBuilder() {
            // Keys here are plain words, unlike the real builder's ampersand-prefixed parameter
            // keys.
            params.put("type", "event");
        }

        /**
         * Sets the event's action.
         */
        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        /**
         * Sets the event's category.
         */
        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        /**
         * The hit's parameters.
         */
        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(params);
        }
    }
}
