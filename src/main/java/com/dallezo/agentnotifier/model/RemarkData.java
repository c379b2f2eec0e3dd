/*
 * Models the request body and response for a remark on a quote, which Gson serializes from the
 * @Expose fields. A remark can carry an optional TaskScheduler with a run time. Remark_ keeps a
 * follow-up status as a dotted code such as "4.2". Its two static helpers turn that code into
 * display text. The first number picks an entry in the remarks_status_items array. The same number
 * picks a sub-array out of remarks_subitems_list, and the second number indexes that sub-array.
 */
package com.dallezo.agentnotifier.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.Convert;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemarkData {
    @SerializedName("quote_id")
    @Expose
    private String quoteId;

    @SerializedName("remark")
    @Expose
    private Remark_ remark;

    @SerializedName("agent_remark")
    @Expose
    private String agentRemark;


    @SerializedName("task_scheduler")
    @Expose
    private TaskScheduler taskScheduler;


    @SerializedName("requested_trip_id")
    @Expose
    private String requestedTripId;

    @Expose
    private String id;
    /**
     * Defaults to "AddRemark", so every new instance sends that value unless setCommit replaces
     * it.
     */
    @Expose
    private String commit = "AddRemark";


    /**
     * Holds "on" or null rather than a boolean. Gson leaves null fields out by default, so a false
     * flag drops the key entirely.
     */
    @Expose
    @SerializedName("created_reminder")
    private String createdReminder;

    public void setCreatedReminder(boolean createdReminder) {
        this.createdReminder = createdReminder ? "on" : null;
    }

    public boolean isCreatedReminder() {
        // Only the exact string "on" counts as true, so null or any other value reads as false.
        return createdReminder != null && createdReminder.equals("on");
    }

    public String getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    public Remark_ getRemark() {
        return remark;
    }

    public void setRemark(Remark_ remark) {
        this.remark = remark;
    }

    public String getAgentRemark() {
        return agentRemark;
    }

    public void setAgentRemark(String agentRemark) {
        this.agentRemark = agentRemark;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public void setTaskScheduler(TaskScheduler taskScheduler) {
        this.taskScheduler = taskScheduler;
    }

    public String getCommit() {
        return commit;
    }

    public void setCommit(String commit) {
        this.commit = commit;
    }

    public String getRequestedTripId() {
        return requestedTripId;
    }

    public void setRequestedTripId(String requestedTripId) {
        this.requestedTripId = requestedTripId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public static class Remark_ {
        @SerializedName("followup_status")
        @Expose
        private String followupStatus = "4.2";

        public String getFollowupStatus() {
            return followupStatus;
        }

        public void setFollowupStatus(String followupStatus) {
            this.followupStatus = followupStatus;
        }

        /**
         * The index is the part before the first dot, minus one, so codes are 1-based. An empty
         * code, or a first part that yields an index below zero, returns null. Any exception
         * thrown while parsing or indexing the array is caught and also gives null.
         */
        public static String getFollowupStatusLine1(Context context, String followupStatus) {
            if (!TextUtils.isEmpty(followupStatus)) {
                try {
                    // The dot is escaped because split takes a regex, and a bare "." would match
                    // every character. A code with no dot, such as "3", yields the single element
                    // "3".
                    String[] split = followupStatus.split("\\.");
                    if (split.length > 0 && split[0] != null) {
                        int index = Convert.toInt(split[0]) - 1;
                        if (index >= 0) {
                            String[] remarks_status_items = context.getResources().getStringArray(R.array.remarks_status_items);
                            return remarks_status_items[index];
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static String getFollowupStatusLine2(Context context, String followupStatus) {
            if (!TextUtils.isEmpty(followupStatus)) {
                try {
                    String[] split = followupStatus.split("\\.");
                    if (split.length > 0 && split[0] != null) {
                        int index = Convert.toInt(split[0]) - 1;
                        if (index >= 0) {
                            TypedArray remarks_subitems_list = context.getResources().obtainTypedArray(R.array.remarks_subitems_list);
                            // If the entry at that index is not a resource reference, the lookup
                            // falls back to remarks_status_items_0.
                            int resourceId = remarks_subitems_list.getResourceId(index, R.array.remarks_status_items_0);
                            // The TypedArray is recycled as soon as the id is read, as its
                            // contract requires. The later string-array lookup needs only the
                            // plain int.
                            remarks_subitems_list.recycle();
                            if (split.length > 1 && split[1] != null) {
                                int index2 = Convert.toInt(split[1]) - 1;
                                if (index2 >= 0) {
                                    String[] remarks_status_items = context.getResources().getStringArray(resourceId);
                                    return remarks_status_items[index2];
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    public static class TaskScheduler {

        @SerializedName("run_at")
        @Expose
        private String runAt = "";

        @Expose
        private String id = "";


        @SerializedName("requested_trip_id")
        @Expose
        private String requestedTripId;

        public String getRunAt() {
            return runAt;
        }

        public void setRunAt(String runAt) {
            this.runAt = runAt;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRequestedTripId() {
            return requestedTripId;
        }

        public void setRequestedTripId(String requestedTripId) {
            this.requestedTripId = requestedTripId;
        }

    }
}
