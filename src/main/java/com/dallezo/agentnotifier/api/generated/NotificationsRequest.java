/*
 * Loads one page of notifications as a raw Gson JsonObject, leaving the body unmapped. The offset
 * and limit fixed at construction are passed to notifications on the service.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;

import rx.Observable;
import com.google.gson.JsonObject;

public class NotificationsRequest extends APIBaseRequest<JsonObject> {

    private final int offset;
    private final int limit;

    public NotificationsRequest(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public Observable<JsonObject> loadDataFromNetwork() {
        return getService().notifications(offset, limit);
    }
}
