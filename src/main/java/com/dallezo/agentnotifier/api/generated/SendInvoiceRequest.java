/*
 * Sends an invoice by id: the id string given at construction goes to sendInvoice on the service,
 * and the reply maps to ApiResponse's success flag.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.response.ApiResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;

import rx.Observable;

public class SendInvoiceRequest extends APIBaseRequest<ApiResponse> {

    private final String invoiceId;

    public SendInvoiceRequest(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    @Override
    public Observable<ApiResponse> loadDataFromNetwork() {
        return getService().sendInvoice(invoiceId);
    }
}
