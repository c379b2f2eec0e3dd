/*
 * Drives APIManager against a locally started backend, one test per request family: sign-in and
 * its cookie, paged notifications, trip data, comments, remarks, the invoice flow, keyed execution
 * with a time-to-live, and the mapping of HTTP and network failures to APIResponse. Each request
 * is executed with a Result subscriber, and await spins the main looper until that subscriber is
 * called, so the test thread never blocks on a callback. setUp deletes the stored auth cookie, so
 * each test starts signed out and calls signIn where it needs a session. signIn copies the cookie
 * captured by AgentCookieManager into PreferenceUtils, and deleting it there is how tests end the
 * session.
 */
package com.dallezo.agentnotifier.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.api.generated.CalculateInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.CreateOrUpdateInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.CreateUserRequest;
import com.dallezo.agentnotifier.api.generated.EditInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.GetAllCommentsRequest;
import com.dallezo.agentnotifier.api.generated.GetAllRemarksRequest;
import com.dallezo.agentnotifier.api.generated.GetCurrencyListRequest;
import com.dallezo.agentnotifier.api.generated.GetInvoiceCreateOrEditInfoRequest;
import com.dallezo.agentnotifier.api.generated.GetInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.GetRequestedTripRequest;
import com.dallezo.agentnotifier.api.generated.GetTripDayAttractionsRequest;
import com.dallezo.agentnotifier.api.generated.NotificationsRequest;
import com.dallezo.agentnotifier.api.generated.PostCommentsRequest;
import com.dallezo.agentnotifier.api.generated.PostRemarkRequest;
import com.dallezo.agentnotifier.api.generated.SendInvoiceRequest;
import com.dallezo.agentnotifier.api.response.ApiResponse;
import com.dallezo.agentnotifier.api.response.InvoiceApiResponse;
import com.dallezo.agentnotifier.api.response.InvoiceCalculateResponse;
import com.dallezo.agentnotifier.api.response.LoginResponse;
import com.dallezo.agentnotifier.api.response.RemarkApiResponse;
import com.dallezo.agentnotifier.api.response.RemarkResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.api.retrofit2.APIManager;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.APIResponse;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class APIManagerTest {
    private static final String HEADER = "agent@example.compost";

    private StandInBackend backend;
    private Application context;
    private APIManager apiManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Cleared before the backend starts so a cookie saved by an earlier test is not sent.
        PreferenceUtils.deleteAuthCookie(context);
        backend = StandInBackend.start();
        apiManager = ApiManagerInjectHelper.getApiManagerComponent().getApiManager();
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    @Test
    public void signInKeepsTheSessionAndRejectsAWrongPassword() {
        Result<LoginResponse> wrong = run(new CreateUserRequest(HEADER, new LoginInfo("agent@example.com", "nope")));
        assertEquals(401, wrong.error.getResponse().code());
        assertNull(AgentCookieManager.getInstance().getLoginCookie());

        LoginResponse login = signIn();
        assertTrue(login.success);
        assertEquals("agent@example.com", login.user.email);
        assertEquals("agent_501_chat", login.user.pubNubInfo.channels.chatChannel);
        // The picture name must come back as a full URL on the backend's own base address, not a
        // bare file name.
        assertTrue(login.user.picFileName.startsWith(backend.url()));
        assertNotNull(AgentCookieManager.getInstance().getLoginCookie());
    }

    @Test
    public void notificationsArePagedByOffsetAndLimit() {
        signIn();
        // Offsets start at 1: offset 1, limit 4 returns items 1 to 4, and offset 5, limit 4
        // returns only the remaining 2, six in all.
        JsonObject first = run(new NotificationsRequest(1, 4)).data;
        JsonObject second = run(new NotificationsRequest(5, 4)).data;
        assertEquals(4, first.getAsJsonArray("data").size());
        assertEquals(2, second.getAsJsonArray("data").size());
        assertEquals("comment_added", first.getAsJsonArray("data").get(0).getAsJsonObject().get("notification_sub_category").getAsString());
    }

    @Test
    public void tripItineraryAndCurrenciesAreRead() {
        signIn();
        // The trip, quote and invoice ids used in these tests must match records the backend holds
        // when it starts.
        RequestedTrip trip = run(new GetRequestedTripRequest(3101)).data;
        assertEquals(2, trip.quotes.size());
        assertEquals("Priya", trip.quotes.get(0).user.firstName);
        assertEquals(4, trip.preferences.size());
        assertEquals(4001, trip.quotes.get(0).invoice.id);
        TripDays days = run(new GetTripDayAttractionsRequest(7001)).data;
        assertEquals(4, days.tripDays.size());
        CurrencyDetail.CurrencyList currencies = run(new GetCurrencyListRequest()).data;
        assertEquals(3, currencies.size());
    }

    @Test
    public void postedCommentsGetIdsAndShowUpAfterTheTimestamp() {
        signIn();
        // A null timestamp asks for every comment; the timestamp returned with them is kept to ask
        // only for newer ones below.
        CommentData all = run(new GetAllCommentsRequest(3101, 7001, null)).data;
        assertEquals(2, all.comments.size());

        Comment comment = new Comment();
        comment.comment = "Water sports added on day 2";
        comment.createdAt = "2024-05-06T10:00:00.000Z";
        // The posted list comes back with an id assigned to each comment.
        Comment.List posted = run(new PostCommentsRequest(HEADER, 3101, 7001, Arrays.asList(comment))).data;
        assertEquals(1, posted.size());
        assertNotNull(posted.get(0).id);

        // Passing the earlier timestamp returns only the comment posted after it: the backend now
        // stores 2 plus 1, i.e. 3, but only 1 is returned.
        CommentData since = run(new GetAllCommentsRequest(3101, 7001, all.timestamp)).data;
        assertEquals(1, since.comments.size());
        assertEquals(posted.get(0).id, since.comments.get(0).id);
        assertEquals(3, backend.comments(7001).size());
    }

    @Test
    public void postedRemarkJoinsTheHistory() {
        signIn();
        RemarkData remark = new RemarkData();
        remark.setQuoteId("7003");
        remark.setRequestedTripId("3102");
        remark.setAgentRemark("Sent revised houseboat options");
        RemarkData.Remark_ status = new RemarkData.Remark_();
        // The follow-up status set on the nested remark is what comes back as agentCompleteStatus
        // when the history is read.
        status.setFollowupStatus("4.2");
        remark.setRemark(status);
        RemarkResponse response = run(new PostRemarkRequest(HEADER, "3102", "7003", remark)).data;
        assertTrue(response.getSuccess());

        RemarkApiResponse remarks = run(new GetAllRemarksRequest("7003")).data;
        assertEquals(1, remarks.agentRemarks.size());
        assertEquals("Sent revised houseboat options", remarks.agentRemarks.get(0).remark);
        assertEquals("4.2", remarks.agentCompleteStatus);
    }

    @Test
    public void invoiceIsCalculatedCreatedEditedAndSent() {
        signIn();
        // A null invoice id asks for a blank create form for the quote; passing an id later loads
        // that invoice for editing.
        InvoiceData form = run(new GetInvoiceCreateOrEditInfoRequest("7003", null)).data;
        assertEquals("Rahul Verma", form.invoiceInfo.travellerFullname);
        assertEquals(2, form.deliverablesAgent.size());

        InvoiceCalculateInputs inputs = new InvoiceCalculateInputs();
        inputs.quoteId = "7003";
        inputs.paymentsAttributes = Arrays.asList(payment(50000), payment(32000));
        inputs.flightAmount = 18000;
        inputs.discountTraveller = 2000;
        // The commission rate is taken from the form so the calculation uses the backend's own
        // figure.
        inputs.agentCommisionCharged = form.agentCommision;
        InvoiceCalculateResponse amounts = run(new CalculateInvoiceRequest(HEADER, inputs)).data;
        // The expected figures fit these sums: 50000 + 32000 = 82000 paid, less the 18000 flight
        // gives 64000 land package, less the 2000 discount gives 62000 net, commission 6200 is a
        // tenth of that, and 82000 less 2000 and 6200 leaves 73800 payable.
        assertEquals(64000, amounts.landPackageCost);
        assertEquals(62000, amounts.netAmount);
        assertEquals(6200f, amounts.commisionAmount, 0.01);
        assertEquals(73800f, amounts.amountPayableToYou, 0.01);

        // Create sends one payment and the edit adds the second, so the invoice read back must
        // hold both.
        form.invoiceInfo.paymentsAttributes.add(payment(50000));
        InvoiceApiResponse created = run(new CreateOrUpdateInvoiceRequest(HEADER, form)).data;
        assertTrue(created.success);
        InvoiceData edit = run(new GetInvoiceCreateOrEditInfoRequest("7003", created.invoiceId)).data;
        edit.invoiceInfo.paymentsAttributes.add(payment(32000));
        assertTrue(run(new EditInvoiceRequest(HEADER, edit)).data.success);

        InvoiceDetail detail = run(new GetInvoiceRequest(created.invoiceId)).data;
        assertEquals(2, detail.invoice.payments.size());
        ApiResponse sent = run(new SendInvoiceRequest(created.invoiceId)).data;
        assertTrue(sent.success);
        // Reads the backend's stored invoice to confirm the send was recorded, not just
        // acknowledged.
        assertTrue(backend.invoice(Integer.parseInt(created.invoiceId)).get("sent").getAsBoolean());
    }

    @Test
    public void aRepeatWithinTheTtlReattachesUntilTheKeyIsRemoved() {
        signIn();
        int before = backend.requestCount();
        Result<ApiResponse> first = new Result<>();
        Result<ApiResponse> second = new Result<>();
        // Two executions with the same key within the 60000 ms TTL: the second attaches to the
        // first rather than going out, so the backend counts one request while both subscribers
        // get the result.
        apiManager.execute(new SendInvoiceRequest("4001"), "invoice_4001", 60000, first);
        apiManager.execute(new SendInvoiceRequest("4001"), "invoice_4001", 60000, second);
        await(first);
        await(second);
        assertTrue(second.data.success);
        assertEquals(before + 1, backend.requestCount());

        // Removing the key drops the entry, so the same request reaches the backend again and the
        // count rises by one more.
        apiManager.remove("invoice_4001");
        await(execute(new SendInvoiceRequest("4001"), "invoice_4001"));
        assertEquals(before + 2, backend.requestCount());
    }

    @Test
    public void aFailedRequestIsSentAgainWithinTheTtl() {
        signIn();
        // Without the stored cookie the keyed request fails with 401.
        PreferenceUtils.deleteAuthCookie(context);
        assertEquals(401, await(execute(new GetCurrencyListRequest(), "currencies")).error.getResponse().code());

        signIn();
        // Same key and still within the TTL, yet the request goes out again and succeeds, so a
        // failed result is not kept under the key.
        Result<CurrencyDetail.CurrencyList> again = await(execute(new GetCurrencyListRequest(), "currencies"));
        assertNull(again.error);
        assertEquals(3, again.data.size());
    }

    @Test
    public void withoutTheCookieTheBackendAsksToSignIn() {
        signIn();
        PreferenceUtils.deleteAuthCookie(context);
        Result<CurrencyDetail.CurrencyList> result = run(new GetCurrencyListRequest());
        APIResponse response = NetworkUtils.getRetrofitErrorResponse(context, result.error, false);
        assertEquals(401, response.httpCode);
        assertEquals(401, response.statusCode);
        assertEquals(context.getString(R.string.error_sign_required), response.error);
    }

    @Test
    public void aNetworkFailureMapsTo700() throws Exception {
        // The backend is shut down and the base URL setting pointed at its old address, so the
        // connection fails before any HTTP response and the error is of NETWORK kind.
        backend.shutdown();
        System.setProperty(APIBaseRequest.BASE_URL_SETTING, backend.url());
        try {
            Result<CurrencyDetail.CurrencyList> result = run(new GetCurrencyListRequest());
            assertEquals(RetrofitException.Kind.NETWORK, result.error.getKind());
            APIResponse response = NetworkUtils.getRetrofitErrorResponse(context, result.error, true);
            assertEquals(NetworkUtils.STATUS_700, response.httpCode);
            assertEquals(context.getString(R.string.error_internet_connection_short), response.error);
        } finally {
            // Restarted in finally so tearDown has a running backend to shut down even when an
            // assertion fails.
            backend = StandInBackend.start();
        }
    }

    // ---- helpers ----

    private LoginResponse signIn() {
        // Any sign-in error fails the calling test at once.
        Result<LoginResponse> result = run(new CreateUserRequest(HEADER, new LoginInfo("agent@example.com", "secret123")));
        assertNull(result.error);
        // Later requests depend on the cookie being in preferences, as the 401 tests show by
        // deleting it.
        PreferenceUtils.saveAuthCookie(context, AgentCookieManager.getInstance().getLoginCookie());
        return result.data;
    }

    /**
     * Builds a scheduled rupee payment from the traveller; only the amount differs between calls.
     */
    private static InvoiceData.PaymentsAttribute payment(float amount) {
        InvoiceData.PaymentsAttribute payment = new InvoiceData.PaymentsAttribute();
        payment.fromTraveler = amount;
        payment.travelerCurrency = "Rupee";
        payment.status = "Scheduled";
        payment.scheduledDate = "2024-07-01";
        return payment;
    }

    private <T> Result<T> run(APIBaseRequest<T> request) {
        Result<T> result = new Result<>();
        // Uses the overload without a cache key; execute below passes a key and a 60000 ms TTL and
        // returns without waiting, so a test can issue several requests before awaiting them.
        apiManager.execute(request, result);
        return await(result);
    }

    private <T> Result<T> execute(APIBaseRequest<T> request, String cacheKey) {
        Result<T> result = new Result<>();
        apiManager.execute(request, cacheKey, 60000, result);
        return result;
    }

    /** Runs the main looper until the result is delivered on it */
    private static <T> Result<T> await(Result<T> result) {
        // Results are delivered on the main looper, so it must be idled here or the subscriber is
        // never called; the short sleep leaves time for the network call to finish between passes.
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no result within 10 s", result.done);
        return result;
    }

    /**
     * Records the data on success or the error on failure and sets done, which await polls.
     */
    private static class Result<T> extends APISubscriber<T> {
        T data;
        RetrofitException error;
        boolean done;

        @Override
        public void onRequestFailure(RetrofitException e) {
            error = e;
            done = true;
        }

        @Override
        public void onRequestSuccess(T data) {
            this.data = data;
            done = true;
        }
    }
}
