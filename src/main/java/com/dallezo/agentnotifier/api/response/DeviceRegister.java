/*
 * Keeps success as a string rather than a boolean, read as is by Gson.
 */
package com.dallezo.agentnotifier.api.response;

import com.google.gson.annotations.Expose;

public class DeviceRegister {

    @Expose
    private String success;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
