/*
 * Stand-in for Google Analytics (play-services-analytics, which no registry serves and whose
 * service is discontinued), written from this project's callers: only the members they use. An
 * event hit is a Map of Measurement Protocol parameters: "&t" = "event", "&ec" category, "&ea"
 * action, "&el" label, "&ev" value (a null String leaves its key out).
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static class EventBuilder {

        private final Map<String, String> mParams = new LinkedHashMap<>();

        public EventBuilder() {
            mParams.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", Long.toString(value));
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mParams);
        }

        private EventBuilder put(String key, String value) {
            if (value == null) {
                mParams.remove(key);
            } else {
                mParams.put(key, value);
            }
            return this;
        }
    }
}
