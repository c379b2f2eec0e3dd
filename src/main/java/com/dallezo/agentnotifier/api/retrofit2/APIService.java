/*
 * Declares the backend calls as Retrofit methods that return RxJava Observables. APIBaseRequest
 * builds the implementation with a Gson converter, so bodies are written and read as JSON through
 * the models' serialized names. A call runs when its Observable is subscribed and emits the parsed
 * body once. A non-2xx status arrives as an HttpException through onError, which APISubscriber
 * turns into a RetrofitException.
 */
package com.dallezo.agentnotifier.api.retrofit2;

import com.dallezo.agentnotifier.api.APIConstants;
import com.dallezo.agentnotifier.api.response.ApiResponse;
import com.dallezo.agentnotifier.api.response.InvoiceApiResponse;
import com.dallezo.agentnotifier.api.response.InvoiceCalculateResponse;
import com.dallezo.agentnotifier.api.response.LoginResponse;
import com.dallezo.agentnotifier.api.response.RemarkApiResponse;
import com.dallezo.agentnotifier.api.response.RemarkResponse;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.CommentData;
import com.dallezo.agentnotifier.model.CurrencyDetail;
import com.dallezo.agentnotifier.model.InvoiceCalculateInputs;
import com.dallezo.agentnotifier.model.InvoiceData;
import com.dallezo.agentnotifier.model.InvoiceDetail;
import com.dallezo.agentnotifier.model.LoginInfo;
import com.dallezo.agentnotifier.model.RemarkData;
import com.dallezo.agentnotifier.model.RequestedTrip;
import com.dallezo.agentnotifier.model.TripDays;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The backend endpoints the requests in api.generated call. The write calls carry the request key
 * the callers build (user email + "post") in the {@link #REQUEST_KEY_HEADER} header.
 */
public interface APIService {
    /**
     * Sent only by the methods with a parameter annotated with it; Retrofit leaves the header out
     * when that argument is null.
     */
    String REQUEST_KEY_HEADER = "X-Request-Key";

    @POST(APIConstants.LOGIN_URL)
    Observable<LoginResponse> createUser(@Header(REQUEST_KEY_HEADER) String header, @Body LoginInfo loginInfo);

    /**
     * Paths that begin with "/" resolve from the host root of the base url, replacing any path the
     * base url carries. The result is a raw JsonObject that the caller must parse.
     */
    @GET("/notifications")
    Observable<JsonObject> notifications(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/requested_trips/{trip_id}")
    Observable<RequestedTrip> getRequestedTrip(@Path("trip_id") int requestedTripId);

    @GET("/quotes/{quote_id}/itinerary")
    Observable<TripDays> getTripDayAttractions(@Path("quote_id") int quoteId);

    /**
     * Retrofit leaves out the timestamp query parameter when the argument is null.
     */
    @GET("/requested_trips/{trip_id}/quotes/{quote_id}/comments")
    Observable<CommentData> getAllComments(@Path("trip_id") int tripId, @Path("quote_id") int quoteId,
                                           @Query("timestamp") String timestamp);

    /**
     * The comments are sent as one JSON array body, and the reply is read as a Comment.List.
     */
    @POST("/requested_trips/{trip_id}/quotes/{quote_id}/comments")
    Observable<Comment.List> postComments(@Header(REQUEST_KEY_HEADER) String header, @Path("trip_id") int tripId,
                                          @Path("quote_id") int quoteId, @Body List<Comment> comments);

    /**
     * The ids here are Strings: Retrofit URL-encodes each path value and throws if one is null.
     */
    @GET("/quotes/{quote_id}/remarks")
    Observable<RemarkApiResponse> getAllRemarks(@Path("quote_id") String quoteId);

    @POST("/requested_trips/{trip_id}/quotes/{quote_id}/remarks")
    Observable<RemarkResponse> postRemark(@Header(REQUEST_KEY_HEADER) String header, @Path("trip_id") String tripId,
                                          @Path("quote_id") String quoteId, @Body RemarkData remarkData);

    @GET("/quotes/{quote_id}/invoice_info")
    Observable<InvoiceData> getInvoiceCreateOrEditInfo(@Path("quote_id") String quoteId, @Query("invoice_id") String invoiceId);

    @POST("/invoices")
    Observable<InvoiceApiResponse> createOrUpdateInvoice(@Header(REQUEST_KEY_HEADER) String header, @Body InvoiceData invoiceData);

    /**
     * Takes the same body and header as createOrUpdateInvoice but uses PUT on the same path.
     */
    @PUT("/invoices")
    Observable<InvoiceApiResponse> editInvoice(@Header(REQUEST_KEY_HEADER) String header, @Body InvoiceData invoiceData);

    @POST("/invoices/calculate")
    Observable<InvoiceCalculateResponse> calculateInvoice(@Header(REQUEST_KEY_HEADER) String header, @Body InvoiceCalculateInputs inputs);

    @GET("/invoices/{invoice_id}")
    Observable<InvoiceDetail> getInvoice(@Path("invoice_id") String invoiceId);

    /**
     * Sends no body and no request key header.
     */
    @POST("/invoices/{invoice_id}/send")
    Observable<ApiResponse> sendInvoice(@Path("invoice_id") String invoiceId);

    @GET("/currencies")
    Observable<CurrencyDetail.CurrencyList> getCurrencyList();
}
