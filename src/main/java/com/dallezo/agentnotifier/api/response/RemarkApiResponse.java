/*
 * Result of GetAllRemarksRequest: admin and agent remarks as separate lists, plus the completion
 * status and reminder date kept as raw strings.
 */
package com.dallezo.agentnotifier.api.response;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class RemarkApiResponse {

    /**
     * Both lists start empty, so a response without the key yields an empty list rather than null.
     */
    @Expose
    @SerializedName(value = "admin_remarks")
    public List<AdminRemark> adminRemarks = new ArrayList<AdminRemark>();

    @Expose
    @SerializedName(value = "agent_remarks")
    public List<AgentRemark> agentRemarks = new ArrayList<AgentRemark>();

    @Expose
    @SerializedName(value = "agent_complete_status")
    public String agentCompleteStatus;

    @Expose
    @SerializedName(value = "agent_reminder_date")
    public String agentReminderDate;

    /**
     * Same shape as AgentRemark; the boxed Integer id stays null when the id is absent, not 0.
     */
    public static final class AdminRemark {
        @Expose
        public Integer id;

        @Expose
        public String remark;

        @Expose
        @SerializedName(value = "time_stamp")
        public String timeStamp;

    }

    public static final class AgentRemark {
        @Expose
        public Integer id;

        @Expose
        public String remark;

        @Expose
        @SerializedName(value = "time_stamp")
        public String timeStamp;

    }
}
