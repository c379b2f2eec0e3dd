package com.dallezo.agentnotifier.api.response;

import unnamed.SerializedName;

public class InvoiceApiResponse {

    public boolean success;
    @SerializedName(value = "invoice_id")
    public String invoiceId;

}
