/*
 * Carries the inputs for an invoice calculation: quote and invoice ids, discount, flight amount,
 * visa cost, agent commission and a list of payment entries.
 */
package com.dallezo.agentnotifier.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvoiceCalculateInputs {

    @SerializedName("quote_id")
    public String quoteId;

    @SerializedName("invoice_id")
    public String invoiceId;

    @SerializedName("discount")
    @Expose
    public float discount;

    @SerializedName("discount_traveller")
    @Expose
    public int discountTraveller;

    @SerializedName("flight_amount")
    @Expose
    public int flightAmount;

    @SerializedName("visa_cost")
    @Expose
    public int visaCost;

    @SerializedName("agent_commission_charged")
    public float agentCommisionCharged;

    /**
     * Starts as an empty list; each entry is an InvoiceData.PaymentsAttribute, mapped from
     * "payments_attributes".
     */
    @SerializedName("payments_attributes")
    @Expose
    public List<InvoiceData.PaymentsAttribute> paymentsAttributes = new ArrayList<>();

}
