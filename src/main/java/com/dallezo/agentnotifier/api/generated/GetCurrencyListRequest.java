package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.CurrencyDetail;

import unnamed.ApiCall;

public class GetCurrencyListRequest extends APIBaseRequest<CurrencyDetail.CurrencyList> {

    @Override
    public ApiCall<CurrencyDetail.CurrencyList> loadDataFromNetwork() {
        return getService().getCurrencyList();
    }
}
