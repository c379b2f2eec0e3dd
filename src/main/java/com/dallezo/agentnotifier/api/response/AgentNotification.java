/*
 * Builds a notification from a database Cursor row, either as a stored notification or as a
 * comment. Both constructors parse the extra_info JSON column through setExtraInfo into an
 * ExtraInfo holder, which also appends any remark text to the styled subMessage; the comment form
 * then derives its message from the parsed user name and trip id. addSubMessage and addTimeStamp
 * grow that one SpannableStringBuilder, and compareTo orders notifications newest first by
 * lastViewedAt.
 */
package com.dallezo.agentnotifier.api.response;

import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.NotificationSubCat;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.PubNubInfo;
import com.dallezo.agentnotifier.model.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.SerializedName;

@Instrumented
public class AgentNotification implements Comparable<AgentNotification> {
    private String message, action, role;
    public int notificationId;
    private long lastViewedAt;
    private ExtraInfo extraInfo;
    /**
     * Created on first append; null until then.
     */
    private SpannableStringBuilder subMessage;
    private NotificationSubCat notificationSubcat;
    public boolean isNoteAdded;

    /**
     * Reads a stored notification row; every named column must be in the cursor's projection,
     * since getColumnIndex returns -1 for an unknown name. extra_info is parsed before the message
     * is set, and role is not read here, so isValidRoleForComments stays false until a role is
     * set.
     */
    public AgentNotification (Cursor cursor){
        // Only the stored value 1 gives true; 0, 2 or any other number gives false.
        isNoteAdded = cursor.getInt(cursor.getColumnIndex("isNoteAdded")) == 1 ? true : false;
        notificationId = cursor.getInt(cursor.getColumnIndex("notification_id"));
        setExtraInfo(cursor.getString(cursor.getColumnIndex("extra_info")));
        setLastViewedAt(cursor.getLong(cursor.getColumnIndex("last_viewed_at")));
        setMessage(cursor.getString(cursor.getColumnIndex("message")));
        setAction(cursor.getString(cursor.getColumnIndex("action")));
        setSubCategory(cursor.getString(cursor.getColumnIndex("sub_category")));
    }

    /**
     * Reads a comment row: the time comes from commentTime, action is fixed to reply and the
     * sub-category to COMMENT_ADDED. notificationId and isNoteAdded keep their defaults of 0 and
     * false.
     */
    public AgentNotification(Cursor cursor, boolean fromComment) {
        setExtraInfo(cursor.getString(cursor.getColumnIndex("extra_info")));
        setRole(cursor.getString(cursor.getColumnIndex("role")));
        // extraInfo is null only when extra_info is empty, leaving the message null. For trip_id
        // 42 the message reads as the name from UtilFunctions.getUserName followed by tripID: 42
        // has commented.
        if (extraInfo != null) {
            setMessage(String.format("%s tripID: %s has commented", UtilFunctions.getUserName(extraInfo.userInfo), extraInfo.tripId));
        }
        setLastViewedAt(cursor.getLong(cursor.getColumnIndex("commentTime")));
        setAction("reply");
        setSubCategory(NotificationSubCat.COMMENT_ADDED.getSubCat());
    }

    /**
     * Newest first: 200 against 100 returns -1, so the 200 entry sorts ahead; equal times give 0.
     * Comparing instead of subtracting keeps long values from being cut to int.
     */
    @Override
    public int compareTo(AgentNotification another) {
        return lastViewedAt > another.lastViewedAt ?
                -1 : (lastViewedAt == another.lastViewedAt ? 0 : 1);
    }

    public long getLastViewedAt() {
        return lastViewedAt;
    }

    public void setLastViewedAt(long lastViewedAt) {
        this.lastViewedAt = lastViewedAt;
    }

    public void setRole (String role){
        this.role = role;
    }

    public String getRole(){
        return role;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Acts only while the role is not traveller: it reloads role and extra_info from the cursor,
     * and replaces the message only when that parse yields userInfo; otherwise the previous
     * message stays.
     */
    public void setMessage(Cursor cursor) {

        if (!isValidRoleForComments()) {
            setRole(cursor.getString(cursor.getColumnIndex("role")));
            setExtraInfo(cursor.getString(cursor.getColumnIndex("extra_info")));
            if (extraInfo != null && extraInfo.userInfo != null) {
                setMessage(String.format("%s tripID: %s has commented", UtilFunctions.getUserName(extraInfo.userInfo), extraInfo.tripId));
            }
        }
    }

    /**
     * Parses the text as HTML and appends it with no separator, so callers supply any spacing or
     * line-break markup.
     */
    public void addSubMessage(String subMessage){
        if (this.subMessage == null) {
            this.subMessage = new SpannableStringBuilder();
        }
        this.subMessage.append(Html.fromHtml(subMessage));
    }

    public void addTimeStamp(long timeInMillis){
        // Spaces become &nbsp; so fromHtml yields no-break spaces and the time stays on one line.
        String timeStamp = DateTimeUtils.getTime(timeInMillis).replace(" ", "&nbsp;");
        if (this.subMessage == null) {
            this.subMessage = new SpannableStringBuilder();
        }
        // start marks where the time begins, so the gray and 0.8-size spans cover only the
        // timestamp, not earlier sub-message text.
        int start = this.subMessage.length();
        this.subMessage.append(Html.fromHtml(timeStamp));
        this.subMessage.setSpan(new ForegroundColorSpan(Color.GRAY), start, this.subMessage.length(),0);
        this.subMessage.setSpan(new RelativeSizeSpan(0.8f), start, this.subMessage.length(),0);
    }

    /**
     * A null role gives false; otherwise the match with the traveller role ignores case.
     */
    public boolean isValidRoleForComments() {
        return (role != null && role.equalsIgnoreCase(Comment.CommentBy.TRAVELLER.getRole()));
    }

    public Spannable getSubMessage() {
        return subMessage;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    /**
     * Null or empty input leaves the current extraInfo untouched. Otherwise a fresh ExtraInfo
     * replaces it before parsing, so a JSONException keeps the fields set up to the failing key,
     * and absent keys stay 0 or null.
     */
    public void setExtraInfo(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                this.extraInfo = new ExtraInfo();
                JSONObject infoJson = new JSONObject(info);

                if (infoJson.has("trip_id")) {
                    extraInfo.tripId = infoJson.optInt("trip_id");
                }
                if (infoJson.has("quote_id")) {
                    extraInfo.quoteId = infoJson.optInt("quote_id");
                }
                if (infoJson.has("url")) {
                    extraInfo.url = infoJson.optString("url");
                }
                // Each call that finds actual_message appends Remark: plus that text, keeping what
                // subMessage already held.
                if (infoJson.has("actual_message")){
                    addSubMessage("Remark: " + infoJson.getString("actual_message"));
                }
                // traveler_info takes precedence; user_info is read only when traveler_info is
                // absent. Both fill the same User fields the same way.
                if (infoJson.has("traveler_info")) {
                    extraInfo.userInfo = new User();
                    JSONObject traveler = infoJson.getJSONObject("traveler_info");

                    if (traveler.has("user_id")) {
                        extraInfo.userInfo.id = traveler.getInt("user_id");
                    }
                    if (traveler.has("first_name")) {
                        extraInfo.userInfo.firstName = traveler.getString("first_name");
                    }
                    if (traveler.has("last_name")) {
                        extraInfo.userInfo.lastName = traveler.getString("last_name");
                    }
                    if (traveler.has("email_id")) {
                        extraInfo.userInfo.email = traveler.getString("email_id");
                    }
                    if (traveler.has("phone_no")) {
                        String phone = traveler.getString("phone_no");
                        // A number failing isValidPhoneNumber is stored as null.
                        extraInfo.userInfo.phoneNo = UtilFunctions.isValidPhoneNumber(phone) ? phone : null;
                    }
                    if (traveler.has("pic")) {
                        extraInfo.userInfo.picFileName = traveler.optString("pic", null);
                    }
                    extraInfo.userInfo.pubNubInfo = new PubNubInfo();
                    extraInfo.userInfo.pubNubInfo.channels = new PubNubInfo.Channels();
                    // optString gives an empty string when chat_channel is missing.
                    extraInfo.userInfo.pubNubInfo.channels.chatChannel = (traveler.optString("chat_channel"));
                } else if (infoJson.has("user_info")) {
                    extraInfo.userInfo = new User();
                    JSONObject user = infoJson.getJSONObject("user_info");
                    if (user.has("user_id")) {
                        extraInfo.userInfo.id = user.getInt("user_id");
                    }
                    if (user.has("first_name")) {
                        extraInfo.userInfo.firstName = user.getString("first_name");
                    }
                    if (user.has("last_name")) {
                        extraInfo.userInfo.lastName = user.getString("last_name");
                    }
                    if (user.has("email_id")) {
                        extraInfo.userInfo.email = user.getString("email_id");
                    }
                    if (user.has("phone_no")) {
                        String phone = user.getString("phone_no");
                        extraInfo.userInfo.phoneNo = UtilFunctions.isValidPhoneNumber(phone) ? phone : null;
                    }
                    if (user.has("pic")) {
                        extraInfo.userInfo.picFileName = user.optString("pic", null);
                    }
                    extraInfo.userInfo.pubNubInfo = new PubNubInfo();
                    extraInfo.userInfo.pubNubInfo.channels = new PubNubInfo.Channels();
                    extraInfo.userInfo.pubNubInfo.channels.chatChannel = user.optString("chat_channel");
                }

                if (infoJson.has("actionable_data")) {
                    JSONObject object = infoJson.getJSONObject("actionable_data");
                    extraInfo.actionableData =  (object instanceof JSONObject ? JSONObjectInstrumentation.toString(object) : object.toString());

                    // Only when actionable_data holds phone_no does it override the phone and any
                    // trip or quote id: top-level trip_id 5 with actionable trip_id 7 ends at 7 if
                    // phone_no is present, else stays 5. A User is created here if none was
                    // parsed.
                    if (object.has("phone_no")) {
                        if (extraInfo.userInfo == null) {
                            extraInfo.userInfo = new User();
                        }
                        String phone = object.getString("phone_no");
                        extraInfo.userInfo.phoneNo = UtilFunctions.isValidPhoneNumber(phone) ? phone : null;

                        if (object.has("trip_id")) {
                            extraInfo.tripId = object.optInt("trip_id");
                        }
                        if (object.has("quote_id")) {
                            extraInfo.quoteId = object.optInt("quote_id");
                        }
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    public void setSubCategory (String subCategory){
        // Stores the enum value matched from the string, not the string itself.
        notificationSubcat = NotificationSubCat.getNotificationSubCatFromString(subCategory);
    }


    public NotificationSubCat getNotificationSubCategory(){
        return notificationSubcat;
    }


    public static class List extends ArrayList<AgentNotification> {

    }

    /**
     * Non-static, so each instance belongs to an AgentNotification. The SerializedName keys mirror
     * the JSON names, but setExtraInfo fills the fields by hand with org.json.
     */
    @SuppressWarnings("unused")
    public class ExtraInfo {
        @SerializedName(value = "user_info")
        public User userInfo;

        @SerializedName(value = "actionable_data")
        public String actionableData;

        @SerializedName(value = "trip_id")
        public int tripId;

        @SerializedName(value = "quote_id")
        public int quoteId;

        @SerializedName(value = "url")
        public String url;
    }
}
