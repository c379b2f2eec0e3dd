package com.dallezo.agentnotifier.api.retrofit2;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Error of an api request: an http error response, a network failure or anything unexpected
 */
public class RetrofitException extends RuntimeException {

    /**
     * Identifies the event kind which triggered a {@link RetrofitException}.
     */
    public enum Kind {
        /**
         * An {@link IOException} occurred while communicating to the server.
         */
        NETWORK,
        /**
         * A non-200 HTTP status code was received from the server.
         */
        HTTP,
        /**
         * An internal error occurred while attempting to execute a request.
         */
        UNEXPECTED
    }

    private final Response<?> response;
    private final Kind kind;

    RetrofitException(String message, Response<?> response, Kind kind, Throwable exception) {
        super(message, exception);
        this.response = response;
        this.kind = kind;
    }

    /**
     * Wraps the error an api observable ended with
     */
    public static RetrofitException asRetrofitException(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            return new RetrofitException(response.code() + " " + response.message(), response, Kind.HTTP, throwable);
        }
        if (throwable instanceof IOException) {
            return new RetrofitException(throwable.getMessage(), null, Kind.NETWORK, throwable);
        }
        return new RetrofitException(throwable.getMessage(), null, Kind.UNEXPECTED, throwable);
    }

    /**
     * Response object containing status code, headers, body, etc.
     */
    public Response<?> getResponse() {
        return response;
    }

    /**
     * The event kind which triggered this error.
     */
    public Kind getKind() {
        return kind;
    }
}
