package com.dallezo.agentnotifier.api.retrofit2;

import rx.Observer;

/**
 * Subscriber of an api request: hands the result to onRequestSuccess and any error, as a
 * {@link RetrofitException}, to onRequestFailure; an Observer, so that each subscribe wraps it afresh
 */
public abstract class APISubscriber<T> implements Observer<T> {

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
