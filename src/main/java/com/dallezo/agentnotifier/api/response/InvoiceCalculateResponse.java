/*
 * Result of CalculateInvoiceRequest. netAmount and landPackageCost are read as int, the other
 * amounts as float; agentCommisionCharged and currency lack @Expose, so Gson skips them when it
 * keeps only exposed fields.
 */
package com.dallezo.agentnotifier.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvoiceCalculateResponse {

    @SerializedName(value = "agent_commission_charged")
    public float agentCommisionCharged;
    public String currency;

    @Expose
    @SerializedName(value = "commision_amount")
    public float commisionAmount;

    @Expose
    @SerializedName(value = "amount_payable_to_you")
    public float amountPayableToYou;

    @Expose
    @SerializedName(value = "net_amount")
    public int netAmount;

    @Expose
    @SerializedName(value = "land_package_cost")
    public int landPackageCost;

}
