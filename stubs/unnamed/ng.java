// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Play services): the advertising
// id is generated locally (a random UUID kept for the process) instead of being read from Play services.
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class ng {

    private static final String sAdvertisingId = UUID.randomUUID().toString();

    /** getAdvertisingIdInfo(Context). */
    public static a a(Context context) throws IOException, IllegalStateException, nu, nv {
        return new a(sAdvertisingId);
    }

    /** AdvertisingIdClient.Info. */
    public static class a {

        private final String id;

        a(String id) {
            this.id = id;
        }

        /** getId(). */
        public String a() {
            return id;
        }
    }
}
