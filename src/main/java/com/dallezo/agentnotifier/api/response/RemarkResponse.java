/*
 * Result of PostRemarkRequest; the boxed Boolean stays null, not false, when success is absent.
 */
package com.dallezo.agentnotifier.api.response;

import com.google.gson.annotations.Expose;

public class RemarkResponse {

    @Expose
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
