/*
 * Declares one callback that takes a context and a push's extras.
 */
package com.dallezo.agentnotifier.push;

import android.content.Context;
import android.os.Bundle;

public interface PushHandler {
    abstract void handlePushNotification(Context context, Bundle extras);
}
