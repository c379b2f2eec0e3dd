/*
 * Carries the success flag and the invoice id, read from the invoice_id key.
 */
package com.dallezo.agentnotifier.api.response;

import com.google.gson.annotations.SerializedName;

public class InvoiceApiResponse {

    public boolean success;
    @SerializedName(value = "invoice_id")
    public String invoiceId;

}
