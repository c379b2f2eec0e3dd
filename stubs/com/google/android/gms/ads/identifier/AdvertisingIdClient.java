// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Play services): the advertising
// id is generated locally (a random UUID kept for the process) instead of being read from Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String sAdvertisingId = UUID.randomUUID().toString();

    /**
     * Never throws and works on the main thread, unlike Play services.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        return new Info(sAdvertisingId);
    }

    public static class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
