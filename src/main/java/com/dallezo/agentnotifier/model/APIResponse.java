package com.dallezo.agentnotifier.model;

import java.util.HashMap;

import org.parceler.Parcel;

import com.google.gson.annotations.Expose;

@Parcel
public class APIResponse {

    @Expose
    public boolean success;

    public String message = "";

    public String error;

    public int statusCode;

    public int httpCode;

    public HashMap<String, String[]> errors = new HashMap<>();

    /**
     * Fetches all the errors related to input key
     *
     * @param fieldName the key for which error list is needed eg email
     * @return the array of errors, or null if there are none. For example for
     * {"errors":{"email":["Already Exist"],"phone_num":["&The value is not a valid Indian phone number"]}},
     * email -> {Already Exist}
     */
    public String[] getErrors(String fieldName) {
        // This never returns an empty array: a null map, a missing key or a zero-length array all
        // give null.
        String[] error = errors != null && errors.get(fieldName)  != null && errors.get(fieldName).length > 0 ? errors.get(fieldName) : null;

        return error;
    }
}
