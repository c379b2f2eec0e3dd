/*
 * Turns a push payload, or explicit values, into an Android notification with a tap target, action
 * buttons and a dismiss hook. The JSON constructor reads the outer display fields, parses the
 * nested "data" string and its "extra_info", and then runs parseNotificationData. That method
 * picks the target Intent and the numeric code that becomes the notification tag, adds Call/Chat
 * actions, and for pushes may store the notification or comment and log a receive event. Messages
 * are registered with AgentApplication under the tag: always by the first constructor, and only
 * when fromPush by the JSON one. buildNotification reads those stored messages to decide on inbox
 * stacking and a count title. Callers construct first and then call buildNotification, which
 * returns null when no target was chosen.
 */
package com.dallezo.agentnotifier.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.agentnotifier.AgentApplication;
import com.dallezo.agentnotifier.CommentsActivity;
import com.dallezo.agentnotifier.HomeActivity;
import com.dallezo.agentnotifier.PreferenceActivity;
import com.dallezo.agentnotifier.QuoteViewActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.DataParsingUtils;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.NotificationSubCat;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.analytics.EventLogger;
import com.dallezo.agentnotifier.analytics.LoggerInjectHelper;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.view.glide.CropCircleTransformation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class NativePushParser {
    /**
     * Extra read by buildNotification to choose between launching the target alone or with
     * HomeActivity beneath it.
     */
    public static final String ARG_IS_HOME = "is_home";
    /**
     * Preference flag; when set, only the lights default is used, so the notification makes no
     * sound or vibration.
     */
    public static final String KEY_SOUND = "sound_muted";
    public static final String DEFAULT_NOTIFICATION_CHANNEL_NAME = "General";
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "default_channel_id";
    public static final String ARG_OPEN_EVENT_NAME = "e_name";
    public static final String ARG_SUB_CATEGORY = "sub_category";
    public static final String ARG_IS_FROM_NOTIFICATION = "from_notif";
    public static final String ARG_NOTIFICATION_ID = "noti_id";

    /**
     * Extra read by NotificationsReceiver to cancel the notification or clear its stored messages.
     */
    public static final String ARG_NOTIFICATION_TAG = "arg_noti_tag";
    private static final String TAG = "NHandler";
    protected EventLogger mEventLogger;
    /**
     * Buttons collected while parsing; the first constructor replaces this list with the caller's
     * list, which may be null.
     */
    private List<NotificationCompat.Action> actionList = new ArrayList<>();
    /**
     * Taken from data "id", or the current time in milliseconds when absent; stays 0 in the first
     * constructor.
     */
    private long id;
    private long createdTime;
    private NotificationSubCat subCategory;
    private JSONObject notificationData;
    private String message = "";
    private String bigPicUrl;
    private Context context;
    private String imageSummary;
    /**
     * Gates message registration, database inserts, event logging and the full COMMENT_ADDED
     * branch.
     */
    private boolean fromPush = true;

    private String utm;
    private String notificationTitle;
    /**
     * Built by subCategory.getTag(code); it keys the stored message list, the posted notification
     * and the request codes of the PendingIntents.
     */
    private String notificationTag;
    private String channelId;

    private String channelName;
    private int priority = NotificationCompat.PRIORITY_DEFAULT;

    private JSONObject extraInfo;
    private User sender;
    private String icon;

    /**
     * A null value makes buildNotification skip the notification.
     */
    private Intent notificationIntent;


    /**
     * Builds from explicit values with no JSON, so nothing is stored or logged, the priority stays
     * default and the tag comes straight from the given int.
     */
    public NativePushParser(Context context, int tag, String notificationTitle
            , String notificationMessage, NotificationSubCat subCategory
            , Intent notificationIntent, List<NotificationCompat.Action> actionList) {
        this.context = context;
        injectLogger(context);
        notificationTag = subCategory.getTag(tag);
        this.subCategory = subCategory;
        message = notificationMessage;
        this.notificationTitle = notificationTitle;
        this.notificationIntent = notificationIntent;
        this.actionList = actionList;
        this.utm = subCategory.getSubCat();
        channelId = DEFAULT_NOTIFICATION_CHANNEL_ID;
        channelName = DEFAULT_NOTIFICATION_CHANNEL_NAME;
        // Registering under the tag lets a second message with the same tag switch the
        // notification to inbox style.
        AgentApplication.getInstance().addNotificationMessage(getNotificationTag(), notificationMessage);
    }

    /**
     * Throws JSONException when "data" is absent or is not a JSON string.
     */
    public NativePushParser(Context context, JSONObject data, boolean fromPush) throws JSONException {
        this.context = context;
        injectLogger(context);
        notificationData = data;
        // A null default lets getNotificationTitle fall back to the sub-category's display title.
        notificationTitle = notificationData.optString("nt", null);
        message = notificationData.optString("nm");
        bigPicUrl = notificationData.optString("wzrk_bp");
        icon = notificationData.optString("ico");
        // Captured before the remark is appended below, so the big-picture summary never contains
        // the remark.
        imageSummary = message;
        priority = notificationData.optInt("priority", NotificationCompat.PRIORITY_DEFAULT);
        channelId = notificationData.optString("channel_id");
        // A missing or empty channel id uses both defaults; otherwise "channel_name" is taken as
        // given.
        if (TextUtils.isEmpty(channelId)) {
            channelId = DEFAULT_NOTIFICATION_CHANNEL_ID;
            channelName = DEFAULT_NOTIFICATION_CHANNEL_NAME;
        } else {
            channelName = notificationData.optString("channel_name");
        }
        // "data" is a JSON object encoded as a string; the parameter is reused for it, while
        // notificationData keeps the outer object that insertNotificationIntoDB stores.
        data = JSONObjectInstrumentation.init(notificationData.getString("data"));
        id = data.optLong("id", System.currentTimeMillis());
        subCategory = NotificationSubCat.getSubCategoryFromName(data.optString("nsc", ""));
        // Falls back to the sub-category's own name when the payload has no "utm".
        utm = notificationData.optString("utm", subCategory.getSubCat());
        createdTime = DateTimeUtils.parseGMTFormatString(data.optString("created_at"), true);
        this.fromPush = fromPush;
        this.extraInfo = data.optJSONObject("extra_info");
        // For example "Trip updated" with actual_message "Late" becomes "Trip updated\nRemark:
        // Late".
        if (extraInfo != null && extraInfo.has("actual_message")) {
            message += "\nRemark: " + extraInfo.getString("actual_message");
        }
        if (extraInfo != null && extraInfo.has("user_info")) {
            JSONObject userObject = extraInfo.getJSONObject("user_info");
            Gson gson = new Gson();
            // The user JSON is turned back into text and read into User by Gson; it supplies the
            // call number and the "arg_user" extra.
            sender = GsonInstrumentation.fromJson(gson, userObject instanceof JSONObject ? JSONObjectInstrumentation.toString(userObject) : userObject.toString(), User.class);
        }
        // Must run last, because parsing reads extraInfo, sender, subCategory and fromPush.
        notificationIntent = parseNotificationData();
        if (fromPush) {
            AgentApplication.getInstance().addNotificationMessage(getNotificationTag(), message);
        }
    }

    private void injectLogger(Context context) {
        mEventLogger = LoggerInjectHelper.getLoggerComponent(context).getEventLogger();
    }

    /**
     * Without extra_info this returns the home intent with a tag built from code 0, adds no
     * extras, stores nothing and logs nothing. Otherwise each sub-category sets the target and the
     * code. Ids default to -1 when absent.
     */
    private Intent parseNotificationData() {
        Intent nextIntent = null;
        int code = 0;
        if (extraInfo == null) {
            nextIntent = getHomeIntent();
            notificationTag = subCategory.getTag(code);
        } else {
            int quoteId = extraInfo.optInt("quote_id", -1);
            int tripId = extraInfo.optInt("trip_id", -1);
            // A trip_id that is absent or not positive is replaced by requested_trip_id.
            if (tripId <= 0) {
                tripId = extraInfo.optInt("requested_trip_id", -1);
            }
            JSONObject userInfo = extraInfo.optJSONObject("user_info");
            boolean isPhoneReleased = false;
            // A missing "is_phone_released" key throws, leaving false, so no call button is added.
            try {
                isPhoneReleased = userInfo != null && userInfo.getBoolean("is_phone_released");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // No default branch: sub-categories not listed leave nextIntent null, and the
            // notification is skipped.
            switch (subCategory) {
                case PAYMENT_INITIATED:
                case PAYMENT_RECEIVED:
                case PAYMENT_TRANSFERED:
                case PAYMENT_OVERDUE:
                case VOUCHER_OVERDUE:
                case VOUCHER_PENDING:
                case PAYMENT_NOT_RECEIVED_ON_TIME:
                case CONFIRM_BOOKING_OR_DRIVER_DETAILS:
                case TRAVELLER_CONVERTED_BY_OTHER_AGENT:
                    nextIntent = getHomeIntent();
                    code = tripId;
                    // Here code equals tripId, so swapping the first two arguments makes no
                    // difference.
                    addChatAction(tripId, code, quoteId);
                    break;
                case INCOMING_CALL_FROM_TRAVELLER:
                    // no intent, so the notification is skipped
                    break;
                case PHONE_NUMBER_AVAILABLE: {
                    nextIntent = getHomeIntent();
                    JSONObject actionableData = extraInfo.optJSONObject("actionable_data");
                    String phoneNo = actionableData.optString("phone_no");
                    // The quote id may come from actionable_data when extra_info lacks it.
                    if (quoteId == -1) {
                        quoteId = actionableData.optInt("quote_id", -1);
                    }
                    code = quoteId;
                    // The number from actionable_data is used first; addCallAction falls back to
                    // the sender's number when it is empty.
                    addCallAction(isPhoneReleased, code, phoneNo);
                    addChatAction(code, tripId, quoteId);
                }
                break;
                case QUOTE_VIEWED:
                case QUOTE_ACCEPTED:
                case QUOTE_REJECTED: {
                    nextIntent = getQuoteDetailIntent(tripId, quoteId);
                    code = quoteId;
                    addCallAction(isPhoneReleased, code, null);
                    addChatAction(code, tripId, quoteId);
                }
                break;
                case SCHEDULED_TASK:
                    nextIntent = getHomeIntent();
                    code = tripId;
                    addCallAction(isPhoneReleased, code, null);
                    break;
                case COMMENT_ADDED:
                    // Only pushed comments on a real quote open the comments screen, and they
                    // store the comment rather than a notification row.
                    if (quoteId > 0 && fromPush) {
                        insertCommentInDB();
                        nextIntent = getCommentIntent(tripId, quoteId);
                        code = quoteId;
                        addCallAction(isPhoneReleased, code, null);
                        addChatAction(code, tripId, quoteId);
                        break;
                    }
                    // otherwise falls through and opens the preferences screen
                case PREFERENCES_EDITED:
                    nextIntent = getPreferencesIntent(tripId);
                    code = tripId;
                    addCallAction(isPhoneReleased, code, null);
                    addChatAction(code, tripId, quoteId);
                    break;
            }
            // Messages with the same sub-category and code share one tag, so they stack into a
            // single notification.
            notificationTag = subCategory.getTag(code);
            // COMMENT_ADDED never stores a notification row, not even when it falls through to the
            // preferences screen.
            if (nextIntent != null && subCategory != NotificationSubCat.COMMENT_ADDED && fromPush) {
                insertNotificationIntoDB();
            }
            if (nextIntent != null) {
                // Must follow the tag update above, because the extras carry notificationTag.
                nextIntent.putExtras(getNotificationExtras());
            }
            // The logger flags are set on every call, just before the send.
            if (fromPush && utm != null) {
                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("Notifications", "OnNotificationReceive", utm);
            }
        }
        return nextIntent;
    }

    /**
     * Adds a "Call Now" button only when the phone is released and a number is found. Its
     * broadcast makes NotificationsReceiver dial the number and cancel this notification by tag.
     */
    private void addCallAction(boolean isPhoneReleased, int code, String phoneNo) {
        if (isPhoneReleased) {
            if (TextUtils.isEmpty(phoneNo)) {
                phoneNo = sender.phoneNo;
            }
            if (!TextUtils.isEmpty(phoneNo)) {
                Intent intent = new Intent(context, NotificationsReceiver.class);
                intent.setAction("com.dallezo.agentnotifier.action.call");
                intent.putExtra("arg_phone_no", phoneNo);
                putTagAndExtrasInIntent(intent, code, subCategory);
                // Call and chat buttons share the tag hash as request code; one is a broadcast and
                // the other an activity, so their PendingIntents stay separate.
                // FLAG_UPDATE_CURRENT replaces the extras of an earlier matching one.
                PendingIntent callPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), subCategory.getTag(code).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Action callAction = new NotificationCompat.Action(R.drawable.ic_call, "Call Now", callPendingIntent);
                actionList.add(callAction);
            }
        }
    }

    /**
     * A chat button is added only when both trip and quote ids are positive.
     */
    private void addChatAction(int code, int tripId, int quoteId) {
        if (tripId > 0 && quoteId > 0) {
            Intent intent = getCommentIntent(tripId, quoteId);
            putTagAndExtrasInIntent(intent, code, subCategory);
            PendingIntent chatPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), subCategory.getTag(code).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Action chatAction = new NotificationCompat.Action(R.drawable.ic_reply, "Chat", chatPendingIntent);
            actionList.add(chatAction);
        }
    }

    /**
     * Writes the common extras first and then overwrites the tag key. The order matters: during
     * the switch, notificationTag is not yet updated for the new code.
     */
    private void putTagAndExtrasInIntent(Intent intent, int tag, NotificationSubCat subCat) {
        String tempTag = subCat.getTag(tag);
        intent.putExtras(getNotificationExtras());
        intent.putExtra(ARG_NOTIFICATION_TAG, tempTag);
    }

    /**
     * Failures are only printed, so a failed insert never blocks the notification.
     */
    private void insertNotificationIntoDB() {
        try {
            DataParsingUtils.parseAndInsertNotificationObject(context.getContentResolver(), id, notificationData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses "data" again from the outer payload, since only the outer object is kept in a field.
     */
    private void insertCommentInDB() {
        try {
            DataParsingUtils.parseAndInsertCommentObject(context.getContentResolver(), JSONObjectInstrumentation.init(notificationData.getString("data")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getId() {
        return id;
    }

    /**
     * The message is shown as HTML, while getBigText returns the raw string for the expanded text.
     */
    public Spanned getMessage() {
        return Html.fromHtml(message);
    }

    public String getBigText() {
        return message;
    }

    public String getNotificationTag() {
        return notificationTag;
    }

    /**
     * The sub-category travels as its enum ordinal, so receivers rely on the enum's declaration
     * order.
     */
    private Bundle getNotificationExtras() {
        Bundle b = new Bundle();
        b.putBoolean(ARG_IS_FROM_NOTIFICATION, true);
        b.putLong(ARG_NOTIFICATION_ID, id);
        b.putString(ARG_NOTIFICATION_TAG, notificationTag);
        b.putString(ARG_OPEN_EVENT_NAME, utm);
        b.putInt(ARG_SUB_CATEGORY, subCategory.ordinal());
        return b;
    }

    /**
     * Marked with ARG_IS_HOME so buildNotification launches it without an extra back stack.
     */
    public Intent getHomeIntent() {
        Intent i;
        i = new Intent(context, HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("show_splash", false);
        i.putExtra(ARG_IS_HOME, true);
        return i;
    }

    private Intent getQuoteDetailIntent(int tripId, int quoteId) {
        Intent i = new Intent(context, QuoteViewActivity.class);
        i.putExtra("quote_id", quoteId);
        i.putExtra("trip_id", tripId);
        i.putExtra("arg_user", sender);
        return i;
    }

    private Intent getCommentIntent(int tripId, int quoteId) {
        Intent i = new Intent(context, CommentsActivity.class);
        i.putExtra("trip_id", tripId);
        i.putExtra("quote_id", quoteId);
        i.putExtra("arg_user", sender);
        return i;
    }

    private Intent getPreferencesIntent(int tripId) {
        Intent i = new Intent(context, PreferenceActivity.class);
        i.putExtra("trip_id", tripId);
        i.putExtra("arg_user", sender);
        return i;
    }

    /**
     * Fired when the notification is dismissed; the receiver clears the stored messages for the
     * tag, so the next message starts a fresh notification. The tag's hash is the request code.
     */
    public static PendingIntent getOnDismissedIntent(Context context, String tag, NotificationSubCat subCat) {
        Intent intent = new Intent(context, NotificationsReceiver.class);
        intent.setAction("com.dallezo.agentnotifier.action.clear");
        intent.putExtra(ARG_NOTIFICATION_TAG, tag);
        intent.putExtra(ARG_SUB_CATEGORY, subCat.ordinal());
        return PendingIntent.getBroadcast(context.getApplicationContext(), tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when parsing chose no target. Glide's get() blocks while images load, so this
     * must run off the main thread.
     */
    public Notification buildNotification() {
        Intent notificationIntent = this.notificationIntent;
        if (notificationIntent == null) {
            LogUtils.LOGD(TAG, "Notification skipped");
            return null;
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = null;
        // Home targets open alone; any other target is launched on top of HomeActivity, so Back
        // returns home.
        if (notificationIntent.getBooleanExtra(ARG_IS_HOME, false)) {
            pendingIntent = PendingIntent.getActivity(context, notificationTag.hashCode(),
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            pendingIntent = PendingIntent.getActivities(context, notificationTag.hashCode(),
                    new Intent[]{getHomeIntent(), notificationIntent},
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Spanned message = getMessage();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        int defaults = 0;
        if (PreferenceUtils.isFlagSet(context, KEY_SOUND)) {
            defaults = Notification.DEFAULT_LIGHTS;
        } else {
            defaults = Notification.DEFAULT_ALL;
        }
        builder.setDefaults(defaults);

        builder.setPriority(priority)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(getNotificationTitle());
        // The sender's picture is cropped to a circle at the system large-icon size; on failure
        // the notification simply has no large icon.
        if (sender != null && !TextUtils.isEmpty(sender.picFileName)) {
            try {
                int largeIconWidth = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
                int largeIconHeight = context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
                Bitmap bmp = Glide.with(context).load(sender.picFileName).asBitmap().transform(new CropCircleTransformation(context)).into(largeIconWidth, largeIconHeight).get();
                if (bmp != null) {
                    builder.setLargeIcon(bmp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        builder.setContentIntent(pendingIntent);
        builder.setContentText(message);
        // When stacking, the existing notification with this tag is cancelled before the rebuilt
        // one is posted.
        if (getNotificationStyle() instanceof NotificationCompat.InboxStyle) {
            NotificationUtils.cancel(context, getNotificationTag());
        }
        builder.setStyle(getNotificationStyle());
        builder.setColor(context.getResources().getColor(R.color.primary));
        if (actionList != null) {
            for (NotificationCompat.Action a : actionList) {
                builder.addAction(a);
            }
        }
        // Swiping the notification away clears the messages stored for this tag.
        PendingIntent deletePendingIntent = NativePushParser.getOnDismissedIntent(context, notificationTag, subCategory);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setAutoCancel(true);
        return builder.build();
    }

    private NotificationCompat.Style getDefaultNotificationStyle() {
        NotificationCompat.Style notificationStyle;
        notificationStyle = new NotificationCompat.BigTextStyle().bigText(getBigText());
        return notificationStyle;
    }

    /**
     * Two or more stored messages give an inbox with one line each; for example three messages
     * give three lines. Otherwise a big picture is loaded at 512x256 when a URL is set, falling
     * back to big text if loading fails.
     */
    private NotificationCompat.Style getNotificationStyle() {
        NotificationCompat.Style notificationStyle;
        List<String> notificationMessages = AgentApplication.getInstance().getNotificationMessage(getNotificationTag());
        if (notificationMessages != null && notificationMessages.size() > 1) {
            NotificationCompat.InboxStyle s = new NotificationCompat.InboxStyle();
            for (String m : notificationMessages) {
                s.addLine(m);
            }
            notificationStyle = s;
        } else if (!TextUtils.isEmpty(bigPicUrl)) {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            try {
                Bitmap bmp = Glide.with(context)
                        .load(bigPicUrl)
                        .asBitmap()
                        .into(512, 256)
                        .get();
                s.bigPicture(bmp);
            } catch (Exception ex) {
                ex.printStackTrace();
                notificationStyle = getDefaultNotificationStyle();
                return notificationStyle;
            }
            s.setBigContentTitle(getNotificationTitle());
            s.setSummaryText(imageSummary);
            notificationStyle = s;
        } else {
            notificationStyle = getDefaultNotificationStyle();
        }
        return notificationStyle;
    }

    /**
     * With two or more stored messages the title is the plural count string, for example the "3"
     * form for three messages. Otherwise it is the given title or the sub-category's display
     * title, in both cases rendered as HTML.
     */
    public Spanned getNotificationTitle() {
        List<String> notificationMessages = AgentApplication.getInstance().getNotificationMessage(getNotificationTag());
        String title = notificationTitle == null ? subCategory.getDisplayTitle() : notificationTitle;
        return Html.fromHtml(notificationMessages != null && notificationMessages.size() >= 2 ? context.getResources().getQuantityString(R.plurals.numberOfMessages, notificationMessages.size(), notificationMessages.size()) : title);
    }
}
