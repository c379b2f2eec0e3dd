package com.dallezo.agentnotifier.api.response;

import unnamed.ApiField;

public class RemarkResponse {

    @ApiField
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
