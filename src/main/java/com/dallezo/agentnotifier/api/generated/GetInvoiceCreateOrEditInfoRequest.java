/*
 * Loads InvoiceData for a quote and an invoice. Both ids are strings stored at construction and
 * passed, quote id first, to getInvoiceCreateOrEditInfo on the service from getService.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.InvoiceData;

import rx.Observable;

public class GetInvoiceCreateOrEditInfoRequest extends APIBaseRequest<InvoiceData> {

    private final String QuoteID;
    private final String invoiceID;

    public GetInvoiceCreateOrEditInfoRequest(String quoteId, String invoiceID)  {
        this.QuoteID = quoteId;
        this.invoiceID = invoiceID;
    }

    @Override
    public Observable<InvoiceData> loadDataFromNetwork() {
        return getService().getInvoiceCreateOrEditInfo(QuoteID, invoiceID);
    }
}
