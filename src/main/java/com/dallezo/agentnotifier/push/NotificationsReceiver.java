/*
 * Handles the broadcasts from NativePushParser's PendingIntents. "clear" drops the messages stored
 * for the tag. "call" dials the number, closes the notification shade and cancels the
 * notification. Any other action is only logged.
 */
package com.dallezo.agentnotifier.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dallezo.agentnotifier.AgentApplication;
import com.dallezo.agentnotifier.Utils.UtilFunctions;

public class NotificationsReceiver extends BroadcastReceiver implements ActionConstants {
    private static final String TAG = "NotificationsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "NotificationsReceiver action " + intent.getAction());
        if ("com.dallezo.agentnotifier.action.clear".equals(intent.getAction())) {
            final String tag = intent.getStringExtra(NativePushParser.ARG_NOTIFICATION_TAG);
            AgentApplication.getInstance().clearNotificationMessages(tag);
        } else if ("com.dallezo.agentnotifier.action.call".equals(intent.getAction())) {
            UtilFunctions.dialPhoneNumber(context, String.format("tel:%s", intent.getStringExtra("arg_phone_no")));
            // Collapses the notification shade so the dialer is visible after tapping the button.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
            resetNotification(context, intent);
        }
    }

    public void resetNotification(Context context, Intent intent) {
        NotificationUtils.cancel(context, intent.getStringExtra(NativePushParser.ARG_NOTIFICATION_TAG));
    }
}
