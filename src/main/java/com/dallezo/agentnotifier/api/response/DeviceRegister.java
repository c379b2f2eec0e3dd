package com.dallezo.agentnotifier.api.response;

import unnamed.ApiField;

public class DeviceRegister {

    @ApiField
    private String success;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
