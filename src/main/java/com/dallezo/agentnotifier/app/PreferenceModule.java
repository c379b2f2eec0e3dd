/*
 * Opens the app's private SharedPreferences file named Agent_App_Preference through the given
 * Context.
 */
package com.dallezo.agentnotifier.app;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceModule {

    public SharedPreferences provideAppPreference(Context context) {
        return context.getSharedPreferences("Agent_App_Preference", Context.MODE_PRIVATE);
    }
}
