// Stand-in for com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation (New Relic agent):
// hands the call on to org.json.JSONObject without tracing it.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
