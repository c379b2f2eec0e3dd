/*
 * Wraps one invoice-calculation call. The constructor captures the header string and the
 * calculation inputs in final fields, and loadDataFromNetwork passes both unchanged to
 * calculateInvoice on the service from getService, returning its Observable of
 * InvoiceCalculateResponse.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.response.InvoiceCalculateResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.InvoiceCalculateInputs;

import rx.Observable;

public class CalculateInvoiceRequest extends APIBaseRequest<InvoiceCalculateResponse> {

    private final String header;
    private final InvoiceCalculateInputs inputs;

    public CalculateInvoiceRequest(String header, InvoiceCalculateInputs inputs) {
        this.header = header;
        this.inputs = inputs;
    }

    @Override
    public Observable<InvoiceCalculateResponse> loadDataFromNetwork() {
        return getService().calculateInvoice(header, inputs);
    }
}
