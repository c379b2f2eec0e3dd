package com.dallezo.agentnotifier.api.response;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiField;
import unnamed.SerializedName;

public final class RemarkApiResponse {

    @ApiField
    @SerializedName(value = "admin_remarks")
    public List<AdminRemark> adminRemarks = new ArrayList<AdminRemark>();

    @ApiField
    @SerializedName(value = "agent_remarks")
    public List<AgentRemark> agentRemarks = new ArrayList<AgentRemark>();

    @ApiField
    @SerializedName(value = "agent_complete_status")
    public String agentCompleteStatus;

    @ApiField
    @SerializedName(value = "agent_reminder_date")
    public String agentReminderDate;

    public static final class AdminRemark {
        @ApiField
        public Integer id;

        @ApiField
        public String remark;

        @ApiField
        @SerializedName(value = "time_stamp")
        public String timeStamp;

    }

    public static final class AgentRemark {
        @ApiField
        public Integer id;

        @ApiField
        public String remark;

        @ApiField
        @SerializedName(value = "time_stamp")
        public String timeStamp;

    }
}
