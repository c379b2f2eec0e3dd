package com.dallezo.agentnotifier.api.retrofit2;

import rx.Subscriber;

/**
 * Subscriber of an api request: hands the result to onRequestSuccess and any error, as a
 * {@link RetrofitException}, to onRequestFailure
 */
public abstract class APISubscriber<T> extends Subscriber<T> {

    public abstract void onRequestFailure(RetrofitException e);

    protected abstract void onRequestSuccess(T data);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onRequestFailure(RetrofitException.asRetrofitException(e));
    }

    @Override
    public void onNext(T data) {
        onRequestSuccess(data);
    }
}
