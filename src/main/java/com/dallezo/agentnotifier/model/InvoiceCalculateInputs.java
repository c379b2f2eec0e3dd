package com.dallezo.agentnotifier.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.apq;
import unnamed.aps;

public class InvoiceCalculateInputs {

    @aps(a = "quote_id")
    public String quoteId;

    @aps(a = "invoice_id")
    public String invoiceId;

    @aps(a = "discount")
    @apq
    public float discount;

    @aps(a = "discount_traveller")
    @apq
    public int discountTraveller;

    @aps(a = "flight_amount")
    @apq
    public int flightAmount;

    @aps(a = "visa_cost")
    @apq
    public int visaCost;

    @aps(a = "agent_commission_charged")
    public float agentCommisionCharged;

    @aps(a = "payments_attributes")
    @apq
    public List<InvoiceData.PaymentsAttribute> paymentsAttributes = new ArrayList<>();

}
