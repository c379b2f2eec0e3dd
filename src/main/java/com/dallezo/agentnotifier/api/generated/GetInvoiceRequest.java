/*
 * Loads one invoice's InvoiceDetail: the invoice id string given at construction is passed to
 * getInvoice on the service from getService, whose Observable is returned.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.InvoiceDetail;

import rx.Observable;

public class GetInvoiceRequest extends APIBaseRequest<InvoiceDetail> {

    private final String invoiceId;

    public GetInvoiceRequest(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    @Override
    public Observable<InvoiceDetail> loadDataFromNetwork() {
        return getService().getInvoice(invoiceId);
    }
}
