/*
 * Declares a user type that exposes an email address, with a nested Gson JsonSerializer for that
 * type.
 */
package com.dallezo.agentnotifier.model;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

public interface SocialUser {

    String getEmail();

    class SocialSerializer implements JsonSerializer<SocialUser> {
        @Override
        public JsonElement serialize(SocialUser o, Type typeOfT, JsonSerializationContext context) {
            return context.serialize(o);
        }
    }

}
