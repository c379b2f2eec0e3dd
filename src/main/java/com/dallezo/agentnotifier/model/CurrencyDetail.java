package com.dallezo.agentnotifier.model;

import java.util.ArrayList;

import org.parceler.Parcel;

import unnamed.apq;
import unnamed.aps;

@Parcel
public class CurrencyDetail {

    @apq
    @aps(a = "currency")
    public String currency;

    @apq
    @aps(a = "conversion_rate")
    public float conversionRate = 1;


    public boolean equals(Object object) {
        return currency.equals(((CurrencyDetail)object).currency);
    }

    @Parcel
    public static class CurrencyList extends ArrayList<CurrencyDetail> {
        public CurrencyList() {

        }
    }
}
