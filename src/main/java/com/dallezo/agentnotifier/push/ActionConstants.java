/*
 * Holds package-qualified action name strings for comment broadcasts, replies, quote updates,
 * notification clearing and call triggers, shared as interface constants.
 */
package com.dallezo.agentnotifier.push;

public interface ActionConstants {

    String BROAD_ACTION_COMMENT_RECEIVED = "com.dallezo.agentnotifier.action.comment_broadcaste";
    String ACTION_REPLY_COMMENT = "com.dallezo.agentnotifier.action.reply";
    String ACTION_QUOTE_UPDATE_OR_RECEIVED = "com.dallezo.agentnotifier.quote_update_or_receive";
    String ACTION_NOTIFICATION_CLEAR = "com.dallezo.agentnotifier.action.clear";
    String ACTION_CALL_TRIGGER = "com.dallezo.agentnotifier.action.call";
}
