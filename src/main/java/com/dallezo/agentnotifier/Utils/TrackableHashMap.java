/*
 * Collects the properties of one analytics event in a map keyed by string: buildUpon starts an
 * empty map, and each setter puts one entry and returns the same map, so calls chain. A later put
 * with the same key replaces the earlier value.
 */
package com.dallezo.agentnotifier.Utils;

import com.dallezo.agentnotifier.analytics.EventConstants;

import java.util.HashMap;

/**
 * Properties of an analytics event, built in a chain.
 */
public class TrackableHashMap extends HashMap<String, Object> {

    public static TrackableHashMap buildUpon() {
        return new TrackableHashMap();
    }

    public TrackableHashMap eventOriginUri(String eventOriginUri) {
        put(EventConstants.p_event_origin_uri, eventOriginUri);
        return this;
    }

    public TrackableHashMap getTripId(int tripId) {
        put(EventConstants.p_trip_id, tripId);
        return this;
    }

    public TrackableHashMap getQuoteId(int quoteId) {
        put(EventConstants.p_quote_id, quoteId);
        return this;
    }

    public TrackableHashMap getLabel(String key, String value) {
        put(key, value);
        return this;
    }

    public TrackableHashMap getLabel(String key, int value) {
        put(key, value);
        return this;
    }
}
