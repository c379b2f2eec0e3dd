/*
 * Takes no parameters and holds no state; loadDataFromNetwork returns getCurrencyList's Observable
 * of CurrencyDetail.CurrencyList.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.CurrencyDetail;

import rx.Observable;

public class GetCurrencyListRequest extends APIBaseRequest<CurrencyDetail.CurrencyList> {

    @Override
    public Observable<CurrencyDetail.CurrencyList> loadDataFromNetwork() {
        return getService().getCurrencyList();
    }
}
