/*
 * Holds a currency code and its conversion rate, which defaults to 1.
 */
package com.dallezo.agentnotifier.model;

import java.util.ArrayList;

import org.parceler.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Parcel
public class CurrencyDetail {

    @Expose
    @SerializedName("currency")
    public String currency;

    @Expose
    @SerializedName("conversion_rate")
    public float conversionRate = 1;


    /**
     * Compares only the currency code, so two entries with different rates but the same code are
     * equal.
     */
    public boolean equals(Object object) {
        return currency.equals(((CurrencyDetail)object).currency);
    }

    /**
     * A Parceler-annotated list type for passing a group of currency details.
     */
    @Parcel
    public static class CurrencyList extends ArrayList<CurrencyDetail> {
        public CurrencyList() {

        }
    }
}
