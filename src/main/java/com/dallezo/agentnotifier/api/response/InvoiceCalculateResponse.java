package com.dallezo.agentnotifier.api.response;

import unnamed.ApiField;
import unnamed.SerializedName;

public class InvoiceCalculateResponse {

    @SerializedName(value = "agent_commission_charged")
    public float agentCommisionCharged;
    public String currency;

    @ApiField
    @SerializedName(value = "commision_amount")
    public float commisionAmount;

    @ApiField
    @SerializedName(value = "amount_payable_to_you")
    public float amountPayableToYou;

    @ApiField
    @SerializedName(value = "net_amount")
    public int netAmount;

    @ApiField
    @SerializedName(value = "land_package_cost")
    public int landPackageCost;

}
