package com.dallezo.agentnotifier.app;

import android.content.SharedPreferences;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.dallezo.agentnotifier.model.User;

import unnamed.JsonConverter;

@Instrumented
public class UserModule {

    public User provideAppUser(SharedPreferences preferences) {

        User user = null;
        try {
            String userJson = preferences.getString("user", null);
            if (userJson != null) {
                JsonConverter jsonConverter = new JsonConverter();
                user = (User) (!(jsonConverter instanceof JsonConverter)
                        ? jsonConverter.fromJson(userJson, User.class)
                        : GsonInstrumentation.fromJson((JsonConverter) jsonConverter, userJson, User.class));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }
}
