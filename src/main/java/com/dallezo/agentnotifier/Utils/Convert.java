package com.dallezo.agentnotifier.Utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Convert {

    /**
     * @return the number, or 0 when the text is not one
     */
    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Turns an intent into fragment arguments: its extras, and its data URI under "_uri".
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(extras);
        }

        return arguments;
    }
}
