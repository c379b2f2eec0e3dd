/*
 * Models one chat comment on a quote or trip and converts it to and from four forms: Gson JSON
 * through the annotated fields, a database row through the Cursor constructor and
 * getContentValues, an Android Parcel through writeToParcel and the Parcel constructor, and an
 * extra-info JSON string from getExtraInfo. A row holds at most one attachment, so only the first
 * entry of attachmentList is stored and at most one is rebuilt when a row is read. sortByTime
 * orders comments by their createdAt text read as GMT time, and getFormattedComment rewrites the
 * text once for HTML display.
 */
package com.dallezo.agentnotifier.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dallezo.agentnotifier.Utils.Convert;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.provider.AgentAppContract;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Instrumented
public class Comment implements Parcelable {



    public static final int MAX_RETRY_COUNT = 3;

    public static final String ATTACHMENT_COMMENT = "Attachment uploaded...";

    public static final String TRAVELLER = "traveller";

    /**
     * A named ArrayList subtype gives Gson a concrete class for a list of comments, as CommentData
     * uses it.
     */
    public static class List extends ArrayList<Comment> {}

    /**
     * Transient, so Gson skips it, and the Parcel methods do not write it either; it records that
     * comment already holds the HTML line breaks made by getFormattedComment.
     */
    private transient boolean isTextFormatted;

    /**
     * Defaults to the creation time in milliseconds, as text. It is not written to the Parcel, so
     * a copy restored from one gets a new value.
     */
    @Expose
    @SerializedName("u_id")
    public
    String u_id = "" + System.currentTimeMillis();

    @Expose
    @SerializedName("userId")
    public int userId;

    /**
     * Mapped from JSON "user_id", while userId maps "userId"; the Cursor constructor fills both
     * from the same user_id column.
     */
    @Expose
    @SerializedName("user_id")
    public int user_Id;

    @Expose
    @SerializedName("trip_id")
    public int tripId;

    /**
     * Local database row id read from the "_id" column; it has no JSON mapping.
     */
    public int _id;

    @Expose
    @SerializedName("commentable_id")
    public int commentableId;

    public String title;

    @Expose
    public String comment;

    /**
     * Starts as "agent" and is replaced by the row's role column in the Cursor constructor;
     * getRole maps such text to a CommentBy.
     */
    public String role = CommentBy.AGENT.getRole();

    /**
     * JSON may carry this under "email" or "email_id".
     */
    @Expose
    @SerializedName(value = "email", alternate = "email_id")
    public String email;

    @Expose
    @SerializedName("user_image_path")
    public String profilePic;

    public String displayTime;

    /**
     * Server comment id kept as text; getContentValues and getExtraInfo each turn it into an int.
     */
    @SerializedName(value = "id", alternate = "comment_id")
    public String id;

    @Expose
    @SerializedName("notification_sub_category")
    public String notificationSubCategory;

    @SerializedName("created_at")
    public String createdAt;

    public AgentAppContract.CommentStatus status = AgentAppContract.CommentStatus.SENT;

    /**
     * Each constant carries the role text used in JSON and rows; getRole matches that text without
     * regard to case.
     */
    public enum CommentBy {
        SUPER_ADMIN("super_admin"),
        ADMIN("admin"),
        AGENT("agent"),
        TRAVELLER("traveller")
        ;
        String role;

        CommentBy(String role) {
            this.role = role;
        }
        public String getRole() { return role; }
    }

    public int isPending = 0;

    public CommentBy commentBy = CommentBy.AGENT;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("commentable_type")
    public String commentableType;

    @Expose
    public String userName;

    /**
     * Starts empty; the Cursor constructor adds at most one entry.
     */
    @Expose
    @SerializedName("attachments_attributes")
    public java.util.List<Attachment> attachmentList = new ArrayList<>(1);

    public int retryCount;

    public Comment() {
    }

    /**
     * Expects every named column in the row. The status column is used as an index into
     * CommentStatus.VALUES, so it must hold a valid position.
     */
    public Comment(Cursor c) {
        _id = c.getInt(c.getColumnIndex("_id"));
        userId = c.getInt(c.getColumnIndex("user_id"));
        user_Id = c.getInt(c.getColumnIndex("user_id"));
        commentableType = c.getString(c.getColumnIndex("commentable_type"));
        commentableId = c.getInt(c.getColumnIndex("commentable_id"));
        title = c.getString(c.getColumnIndex("title"));
        email = c.getString(c.getColumnIndex("email"));
        comment = c.getString(c.getColumnIndex("commentText"));
        // createdAt and displayTime are both built from the same stored commentTime milliseconds,
        // the value getContentValues writes from createdAt.
        createdAt = DateTimeUtils.formatToGMTTime(c.getLong(c.getColumnIndex("commentTime")));
        displayTime = DateTimeUtils.getCommentTime(c.getLong(c.getColumnIndex("commentTime")));
        role = c.getString(c.getColumnIndex("role"));
        status = AgentAppContract.CommentStatus.VALUES[c.getInt(c.getColumnIndex("status"))];
        profilePic = c.getString(c.getColumnIndex("pic_url"));
        tripId = c.getInt(c.getColumnIndex("trip_id"));
        retryCount = c.getInt(c.getColumnIndex("retry_count"));

        // The attachment columns are always read, but an Attachment is built only when the file
        // name is non-empty. A null or empty name therefore means no attachment, even when the
        // other columns hold data.
        int attachmentId = c.getInt(c.getColumnIndex("attachment_id"));
        String mimeType = c.getString(c.getColumnIndex("attachment_mimetype"));
        String fileName = c.getString(c.getColumnIndex("attachment_name"));
        String localPath = c.getString(c.getColumnIndex("attachment_local_url"));
        String cloudUrl = c.getString(c.getColumnIndex("attachment_cloud_url"));

        if (!TextUtils.isEmpty(fileName)) {
            Attachment attachment = new Attachment();
            attachment.id = attachmentId;
            attachment.mimeType = mimeType;
            attachment.fileName = fileName;
            attachment.localUrl = localPath;
            attachment.cloudUrl = cloudUrl;

            attachmentList.add(attachment);
        }
    }

    /**
     * Sorts in ascending time order: for createdAt values parsed to 1000 and 2000, compare returns
     * a negative number and the first comment comes first; equal times give 0.
     */
    public static Comparator<Comment> sortByTime = new Comparator<Comment>() {
        @Override
        public int compare(Comment lhs, Comment rhs) {
            long lhsTime = DateTimeUtils.parseGMTFormatString(lhs.createdAt);
            long rhsTime = DateTimeUtils.parseGMTFormatString(rhs.createdAt);

            return lhsTime == rhsTime ? 0 : Long.compare(lhsTime, rhsTime);
        }
    };

    /**
     * On the first call with non-empty text, replaces each newline with <br> and stores the result
     * back in comment, so "Hi\nthere" becomes "Hi<br>there". The flag stops later calls from
     * changing it again. Null or empty text is returned unchanged and leaves the flag unset.
     */
    public String getFormattedComment() {
        if (!isTextFormatted && !TextUtils.isEmpty(comment)) {
            comment = comment.replace("\n", "<br>");
            isTextFormatted = true;
        }

        return comment;
    }

    public boolean hasAttachment() {
        return attachmentList != null && attachmentList.size() > 0;
    }

    /**
     * Matches role text without regard to case, so "ADMIN" gives ADMIN. Any text that matches no
     * constant, including null, falls back to TRAVELLER.
     */
    public static CommentBy getRole(String role) {
        for (CommentBy commentBy : CommentBy.values()) {
            if (commentBy.getRole().equalsIgnoreCase(role))
                return commentBy;
        }
        return CommentBy.TRAVELLER;
    }

    /**
     * Builds the values for one database row. It stores the tripId argument, not the field of the
     * same name.
     */
    public ContentValues getContentValues(int tripId, String tripInfo, boolean isAddressEmpty) {
        ContentValues values = new ContentValues();

        // A non-numeric or null id leaves 0, since Integer.parseInt throws NumberFormatException
        // for both: "42" gives 42, "abc" gives 0.
        int id = 0;
        try {
            id = Integer.parseInt(this.id);
        } catch (NumberFormatException e) {

        }
        values.put("comment_id", id);
        values.put("commentText", comment);
        values.put("commentable_id", commentableId);
        values.put("commentable_type", commentableType);
        // createdAt is stored as milliseconds, the form the Cursor constructor reads back from
        // commentTime.
        values.put("commentTime", DateTimeUtils.getTimeInMillis(createdAt));
        values.put("title", title);
        values.put("user_id", userId);
        values.put("email", email);
        values.put("trip_id", tripId);
        values.put("role", role);
        values.put("pic_url", profilePic);

        // extra_info is put only when tripInfo is given, so a null leaves that column out of the
        // values.
        if (tripInfo != null) {
            values.put("extra_info", tripInfo);
        }

        // The row has a single set of attachment columns, so only the first attachment is written
        // and any others are left out.
        if (attachmentList.size() > 0) {
            values.put("attachment_id", attachmentList.get(0).id);
            values.put("attachment_mimetype", attachmentList.get(0).mimeType);
            values.put("attachment_name", attachmentList.get(0).fileName);
            values.put("attachment_local_url", attachmentList.get(0).localUrl);
            values.put("attachment_cloud_url", attachmentList.get(0).cloudUrl);
        }

        return values;
    }

    /**
     * Builds a JSON string holding quote_id from commentableId, trip_id from the argument,
     * user_info when user is non-null, and actionable_data.comment with this comment's details.
     */
    public String getExtraInfo(int tripId, User user) {
        JSONObject tripInfo = new JSONObject();
        String info = null;

        try {
            // Put quote and trip ids
            tripInfo.put("quote_id", commentableId);
            tripInfo.put("trip_id", tripId);

            if (user != null) {
                // User info object
                JSONObject userObj = new JSONObject();
                userObj.put("id", user.id);
                userObj.put("user_id", user.id);
                userObj.put("first_name", user.firstName);
                userObj.put("last_name", user.lastName);
                userObj.put("email_id", user.email);
                userObj.put("phone_no", user.phoneNo);
                userObj.put("pic", user.picFileName);

                // The chat channel is read in its own try block. Any exception from the chained
                // field reads, such as a null link, only leaves out chat_channel, and user_info is
                // still added.
                try {
                    userObj.put("chat_channel", user.pubNubInfo.channels.chatChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tripInfo.put("user_info", userObj);
            }

            // Actionable data
            JSONObject actionableData = new JSONObject();

            JSONObject commentObj = new JSONObject();

            // A null id becomes 0; any other value goes through Convert.toInt.
            commentObj.put("comment_id", id == null ? 0 : Convert.toInt(id));
            commentObj.put("comment_text", comment);
            commentObj.put("commentable_id", commentableId);
            commentObj.put("created_at", createdAt);
            commentObj.put("phone_no", "");
            commentObj.put("title", title);

            actionableData.put("comment", commentObj);
            tripInfo.put("actionable_data", actionableData);

            // Get String from JSONObject
            info = !(tripInfo instanceof JSONObject) ? tripInfo.toString() :  JSONObjectInstrumentation.toString(tripInfo);

        } catch (JSONException e) {
            // On JSONException the stack trace is printed and info stays null, so the caller gets
            // null.
            e.printStackTrace();
        }

        return info;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that Comment(Parcel) must read in the same order and with
     * the same types. Enums are written as ordinals, with -1 for null. u_id, retryCount, isPending
     * and isTextFormatted are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.commentableType);
        dest.writeInt(this.commentableId);
        dest.writeString(this.profilePic);
        dest.writeString(this.email);
        dest.writeInt(this.userId);
        dest.writeInt(this.user_Id);
        dest.writeString(this.comment);
        dest.writeString(this.createdAt);
        dest.writeString(this.displayTime);
        dest.writeString(this.role);
        // An ordinal depends on the declaration order of the enum constants; the reader turns -1
        // back into null.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeInt(this.commentBy == null ? -1 : this.commentBy.ordinal());
        dest.writeString(this.updatedAt);
        dest.writeString(this.userName);
        dest.writeInt(this.tripId);
        dest.writeString(this.notificationSubCategory);
        dest.writeTypedList(this.attachmentList);
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing the order on one side only shifts
     * every later field.
     */
    protected Comment(Parcel in) {
        this._id = in.readInt();
        this.id = in.readString();
        this.title = in.readString();
        this.commentableType = in.readString();
        this.commentableId = in.readInt();
        this.profilePic = in.readString();
        this.email = in.readString();
        this.userId = in.readInt();
        this.user_Id = in.readInt();
        this.comment = in.readString();
        this.createdAt = in.readString();
        this.displayTime = in.readString();
        this.role = in.readString();
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : com.dallezo.agentnotifier.provider.AgentAppContract.CommentStatus.values()[tmpStatus];
        int tmpCommentBy = in.readInt();
        this.commentBy = tmpCommentBy == -1 ? null : CommentBy.values()[tmpCommentBy];
        this.updatedAt = in.readString();
        this.userName = in.readString();
        this.tripId = in.readInt();
        this.notificationSubCategory = in.readString();
        // Rebuilds the attachments with Attachment.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * One file attached to a comment. It maps the JSON keys a_id, type, file_name, local_url and
     * file, and is parcelled with its five fields in a fixed order.
     */
    public static class Attachment implements Parcelable {

        @Expose
        @SerializedName("a_id")
        public int id;

        @Expose
        @SerializedName("type")
        public String mimeType = "";

        @Expose
        @SerializedName("file_name")
        public String fileName;

        @Expose
        @SerializedName("local_url")
        public String localUrl;

        @Expose
        @SerializedName("file")
        public String cloudUrl;

        public Attachment() {

        }

        /**
         * The read order must match writeToParcel below: id, mimeType, fileName, localUrl,
         * cloudUrl.
         */
        protected Attachment(Parcel in) {
            this.id = in.readInt();
            this.mimeType = in.readString();
            this.fileName = in.readString();
            this.localUrl = in.readString();
            this.cloudUrl = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.mimeType);
            dest.writeString(this.fileName);
            dest.writeString(this.localUrl);
            dest.writeString(this.cloudUrl);
        }

        public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
            @Override
            public Attachment createFromParcel(Parcel source) {
                return new Attachment(source);
            }

            @Override
            public Attachment[] newArray(int size) {
                return new Attachment[size];
            }
        };
    }
}
