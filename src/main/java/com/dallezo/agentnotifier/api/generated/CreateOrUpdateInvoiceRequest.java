/*
 * Sends invoice data for creation or update. The header and the InvoiceData are fixed at
 * construction and handed, header first, to createOrUpdateInvoice on the service from getService,
 * whose Observable of InvoiceApiResponse is returned.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.response.InvoiceApiResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.InvoiceData;

import rx.Observable;

public class CreateOrUpdateInvoiceRequest extends APIBaseRequest<InvoiceApiResponse> {

    private final InvoiceData invoiceData;
    private final String header;

    public CreateOrUpdateInvoiceRequest(String header, InvoiceData invoiceData ) {
        this.header = header;
        this.invoiceData = invoiceData;
    }


    @Override
    public Observable<InvoiceApiResponse> loadDataFromNetwork() {
        return getService().createOrUpdateInvoice(header, invoiceData);
    }
}
