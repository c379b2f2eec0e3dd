// Stand-in for Segment's Properties (com.segment.analytics.Properties): the properties of a tracked event.
package unnamed;

import java.util.LinkedHashMap;

public class avc extends LinkedHashMap<String, Object> {

    /** putValue(String, Object). */
    public avc c(String key, Object value) {
        put(key, value);
        return this;
    }
}
