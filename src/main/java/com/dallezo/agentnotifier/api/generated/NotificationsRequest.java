package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;

import unnamed.ApiCall;
import unnamed.NotificationsApiResponse;

public class NotificationsRequest extends APIBaseRequest<NotificationsApiResponse> {

    private final int offset;
    private final int limit;

    public NotificationsRequest(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public ApiCall<NotificationsApiResponse> loadDataFromNetwork() {
        return getService().notifications(offset, limit);
    }
}
