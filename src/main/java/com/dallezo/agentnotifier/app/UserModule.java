/*
 * Reads the current user from SharedPreferences by parsing the JSON stored under the key user into
 * a User with Gson. It returns null when no JSON is stored or when reading or parsing throws.
 */
package com.dallezo.agentnotifier.app;

import android.content.SharedPreferences;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.dallezo.agentnotifier.model.User;

import com.google.gson.Gson;

@Instrumented
public class UserModule {

    public User provideAppUser(SharedPreferences preferences) {

        User user = null;
        try {
            String userJson = preferences.getString("user", null);
            if (userJson != null) {
                Gson jsonConverter = new Gson();
                // The freshly built Gson always passes the instanceof test, so parsing goes
                // through GsonInstrumentation.fromJson.
                user = !(jsonConverter instanceof Gson)
                        ? jsonConverter.fromJson(userJson, User.class)
                        : GsonInstrumentation.fromJson(jsonConverter, userJson, User.class);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
