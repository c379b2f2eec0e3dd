package com.dallezo.agentnotifier.model;

import java.lang.reflect.Type;

import unnamed.apd;
import unnamed.apk;
import unnamed.apl;

public interface SocialUser {

    String getEmail();

    class SocialSerializer implements apl<SocialUser> {
        @Override
        public apd serialize(SocialUser o, Type typeOfT, apk context) {
            return context.a(o);
        }
    }

}
