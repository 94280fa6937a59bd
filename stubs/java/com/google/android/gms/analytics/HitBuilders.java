/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which is not rebuilt here: hits
 * are written to the log under the tag GoogleAnalytics. See stubs/README.md.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> _hit = new HashMap<>();

        public EventBuilder() {
            // This stub keys hits by plain names such as "type" and "category". The real builder
            // uses Analytics parameter keys, so the logged map differs from a real hit.
            _hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            _hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            _hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            _hit.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(_hit);
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> _hit = new HashMap<>();

        public ExceptionBuilder() {
            _hit.put("type", "exception");
        }

        public ExceptionBuilder setDescription(String description) {
            _hit.put("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            _hit.put("fatal", String.valueOf(fatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(_hit);
        }
    }
}
