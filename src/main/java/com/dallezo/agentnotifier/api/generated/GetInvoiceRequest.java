package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.InvoiceDetail;

import unnamed.ApiCall;

public class GetInvoiceRequest extends APIBaseRequest<InvoiceDetail> {

    private final String invoiceId;

    public GetInvoiceRequest(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    @Override
    public ApiCall<InvoiceDetail> loadDataFromNetwork() {
        return getService().getInvoice(invoiceId);
    }
}
