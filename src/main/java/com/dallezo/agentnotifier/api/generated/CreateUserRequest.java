/*
 * Creates a user from LoginInfo. The header and the user are fixed at construction and passed to
 * createUser on the service from getService, yielding an Observable of LoginResponse.
 */
package com.dallezo.agentnotifier.api.generated;

import com.dallezo.agentnotifier.api.response.LoginResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.model.LoginInfo;

import rx.Observable;

public class CreateUserRequest extends APIBaseRequest<LoginResponse> {

    private final LoginInfo user;
    private final String header;

    public CreateUserRequest(String header, LoginInfo user) {
        this.header = header;
        this.user = user;
    }

    @Override
    public Observable<LoginResponse> loadDataFromNetwork() {
        return getService().createUser(header, user);
    }
}
