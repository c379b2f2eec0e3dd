/*
 * Loads the data for creating or editing an invoice on a quote, keeps a working list of
 * installments, asks the server to recalculate amounts, and saves the invoice. onCreate reads the
 * quote and invoice ids from the launching intent, and onCreateView builds the info request.
 * onStart runs whichever info or save request is still pending, so both survive a stop and
 * restart. Each API call joins one CompositeSubscription that onStop unsubscribes, and each
 * listener clears its request field when it answers. A successful save opens the preview,
 * broadcasts an update for the quote and finishes the host activity.
 */
package com.dallezo.agentnotifier.ui;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.agentnotifier.BaseActivity;
import com.dallezo.agentnotifier.InvoicePrewActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.api.generated.CalculateInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.CreateOrUpdateInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.EditInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.GetInvoiceCreateOrEditInfoRequest;
import com.dallezo.agentnotifier.api.response.InvoiceApiResponse;
import com.dallezo.agentnotifier.api.response.InvoiceCalculateResponse;
import com.dallezo.agentnotifier.api.retrofit2.APIBaseRequest;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.InvoiceCalculateInputs;
import com.dallezo.agentnotifier.model.InvoiceData;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.view.TTTextView;

import java.util.ArrayList;
import java.util.HashMap;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import rx.Observer;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;

public class InvoiceEditFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, DeliverablesBottomSheet.OnDeliverableSelectListener {

    /**
     * Ids are held as strings and are null when the intent carried no positive id. A null
     * invoiceId means a new invoice is being created, and that choice drives the page name, the
     * toast text, the progress label and the cache key.
     */
    private String quoteId;
    private String invoiceId;

    /**
     * The pending save request stays non-null from makeInvoiceCreateRequest until a response
     * arrives or the progress dialog is cancelled. While it is set, onStart executes it again.
     */
    private APIBaseRequest mInvoiceUpdateRequest;
    /**
     * The pending info request is created in onCreateView or by the retry action and cleared by
     * either response, so onStart fetches only while it is set.
     */
    private GetInvoiceCreateOrEditInfoRequest mInvoiceInfoRequest;
    private CalculateInvoiceRequest mInvoiceCalculateRequest;

    private InvoiceData mInvoiceData;
    private ArrayList<InvoiceData.PaymentsAttribute> additionalInstallments;

    private CompositeSubscription compositeSubscription;
    /**
     * Counts calculate requests that were sent and have not yet been answered. The failure
     * listener uses it to wait for the last outstanding call before offering a retry.
     */
    public int apiCallsCount;
    private ProgressDialog mProgressDialog;
    private int mTotalDeliverables;
    private String mDestination;


    /**
     * Receives the create-or-edit info. On failure it shows an indefinite retry snackbar unless
     * the error text equals the sign-required message, ignoring case.
     */
    private APISubscriber<InvoiceData> mInvoiceResponseListener = new APISubscriber<InvoiceData>() {
        @Override
        public void onRequestFailure(RetrofitException retrofitError) {
            mInvoiceInfoRequest = null;
            showProgress(false);
            final BaseActivity activity = (BaseActivity) getActivity();
            String errroMsg = NetworkUtils.getRetrofitErrorResponse(activity, retrofitError, true).error;
            if (!errroMsg.equalsIgnoreCase(getString(R.string.error_sign_required))) {
                Snackbar.make(getView(), errroMsg, Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request field was nulled above, so a fresh request is built before
                        // fetching again.
                        createRequestFromArgs();
                        fetchDataFromServer();
                        showProgress(true);
                    }
                }).show();

            }
        }

        @Override
        public void onRequestSuccess(InvoiceData invoiceData) {
            mInvoiceInfoRequest = null;
            showProgress(false);
            // Stored before the installments are built because calculateAmount and
            // onDeliverablesSelected read it.
            mInvoiceData = invoiceData;
            createViewFromData(invoiceData);
        }
    };


    /**
     * Handles the save response. Both outcomes drop the cache entry under getRequestCacheKey and
     * clear mInvoiceUpdateRequest, so onStart will not resend it. A response with success false
     * only closes the progress dialog.
     */
    private APISubscriber<InvoiceApiResponse> mInvoiceUpdateResponseListener = new APISubscriber<InvoiceApiResponse>() {
        @Override
        public void onRequestFailure(RetrofitException retrofitError) {
            getApiManager().remove(getRequestCacheKey());
            mInvoiceUpdateRequest = null;
            hideProgressDialog();

            final BaseActivity activity = (BaseActivity) getActivity();
            String errroMsg = NetworkUtils.getRetrofitErrorResponse(activity, retrofitError, true).error;

            if (!errroMsg.equalsIgnoreCase(getString(R.string.error_sign_required))) {
                Snackbar.make(getView(), errroMsg, Snackbar.LENGTH_SHORT).show();
            }
            mEventLogger.withSegment(false);
            mEventLogger.withCT(true);
            mEventLogger.send("Invoice", "Error", "API error " + errroMsg);
        }

        @Override
        public void onRequestSuccess(InvoiceApiResponse apiResponse) {
            mInvoiceUpdateRequest = null;
            getApiManager().remove(getRequestCacheKey());
            hideProgressDialog();
            if (apiResponse.success) {
                Toast.makeText(getActivity(), invoiceId == null ? R.string.msg_invoice_created : R.string.msg_invoice_edited, Toast.LENGTH_LONG).show();

                Intent previewIntent = new Intent(getActivity(), InvoicePrewActivity.class);
                // The preview activity takes integer ids, so the string ids are parsed back. The
                // invoice id comes from the response, which also covers a newly created invoice.
                previewIntent.putExtra("quote_id", Integer.parseInt(quoteId));
                previewIntent.putExtra("invoice_id", Integer.parseInt(apiResponse.invoiceId));
                previewIntent.putExtra("destination", mDestination);
                previewIntent.putExtra("trip_status", mTripStatus);
                startActivity(previewIntent);

                // The local broadcast tells listeners for invoice_updated which quote changed. It
                // carries the quote id as a string, unlike the integer extra above.
                final Intent intent = new Intent("invoice_updated");
                intent.putExtra("quote_id", quoteId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                // finish() only schedules the activity's teardown, so the analytics event below is
                // still sent.
                getActivity().finish();

                HashMap<String, Object> params = new HashMap<>();
                params.put("src", getPageName());
                params.put("TripId", mInvoiceData.invoiceInfo.requestedTripId);
                params.put("Destination", mDestination);
                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("Invoice", "SaveInvoice", params);
            }
        }
    };
    /**
     * Trip status from the launching intent, passed through unchanged to the preview screen.
     */
    private String mTripStatus;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int quote_id = getActivity().getIntent().getIntExtra("quote_id", 0);
        // getIntExtra defaults to 0, so a missing or non-positive id becomes null. For example,
        // quote_id 57 gives "57" and quote_id 0 gives null.
        quoteId = quote_id > 0 ? String.valueOf(quote_id) : null;
        int invoice_id = getActivity().getIntent().getIntExtra("invoice_id", 0);
        invoiceId = invoice_id > 0 ? String.valueOf(invoice_id) : null;
        mDestination = getActivity().getIntent().getStringExtra("destination");
        mTripStatus = getActivity().getIntent().getStringExtra("trip_status");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        createRequestFromArgs();

        // Returns an empty placeholder View. The info request is prepared here so that onStart
        // fetches it.
        return new View(getActivity());
    }

    private void createRequestFromArgs() {
        mInvoiceInfoRequest = new GetInvoiceCreateOrEditInfoRequest(quoteId, invoiceId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop unsubscribes the set, and an unsubscribed CompositeSubscription immediately
        // unsubscribes anything added later. A new set is therefore needed after each stop.
        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
        if (mInvoiceInfoRequest != null) {
            fetchDataFromServer();
        }
        // A save that was still in flight when the fragment stopped is executed again with the
        // same cache key.
        if (this.mInvoiceUpdateRequest != null) {
            makeInvoiceEditRequest();
        }
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("PageView", "name", getPageName());

    }

    /**
     * Page name for analytics: an invoice id means edit mode, otherwise create mode.
     */
    private String getPageName() {
        return invoiceId != null ? "InvoiceEdit" : "InvoiceCreate";
    }

    private void fetchDataFromServer() {
        showProgress(true);
        compositeSubscription.add(getApiManager().execute(mInvoiceInfoRequest, mInvoiceResponseListener));

    }

    /**
     * Nulling the field makes makeInvoiceEditRequest create a new dialog next time instead of
     * reshowing a dismissed one.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * At least one installment is always prepared, even when the invoice has no payments yet.
     */
    private void createViewFromData(InvoiceData invoiceData) {
        int installments = invoiceData.invoiceInfo.paymentsAttributes.size();
        if (installments == 0) {
            installments = 1;
        }
        addInstallments(invoiceData, installments);

    }



    /**
     * Rebuilds additionalInstallments with the requested number of entries. When payments exist,
     * each entry is cloned from payment 0. If there are no payments or cloning throws, a blank
     * attribute in Rupee with status Scheduled is used instead. Example: info with three payments
     * yields three entries based on payment 0, each with fromTraveler 0.
     */
    private void addInstallments(InvoiceData invoiceData, int installments) {
        int startPosition = 0;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        additionalInstallments = new ArrayList<>(installments);


        for (int i = (startPosition); i < (installments - startPosition); i++) {

            // New installments start as a copy of the first existing one, reset to an editable state
            InvoiceData.PaymentsAttribute paymentsAttribute = null;
            if (invoiceData.invoiceInfo.paymentsAttributes.size() > 0) {
                try {
                    paymentsAttribute = invoiceData.invoiceInfo.paymentsAttributes.get(0).clone();
                    paymentsAttribute.scheduledDate = null;
                    paymentsAttribute.id = null;
                    paymentsAttribute.destroy = false;
                    paymentsAttribute.isEditable = true;

                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

            }
            if (paymentsAttribute == null) {
                paymentsAttribute = new InvoiceData.PaymentsAttribute();
                paymentsAttribute.travelerCurrency = "Rupee";
                paymentsAttribute.status = "Scheduled";
            }

            additionalInstallments.add(paymentsAttribute);
            // Set after the add, which still affects the stored entry because the list holds this
            // same object.
            paymentsAttribute.fromTraveler = 0.00f;

        }
    }

    /**
     * Asks the server to recalculate amounts from the current invoice inputs. Nothing is sent
     * until a user is logged in and the info response has arrived. Each call raises apiCallsCount,
     * and a successful response writes the results back into mInvoiceData.
     */
    private void calculateAmount() {
        final BaseActivity activity = (BaseActivity) getActivity();
        User user = activity.getLoggedInUser();
        if (user != null && mInvoiceData != null) {
            InvoiceCalculateInputs invoiceCalculateInputs = new InvoiceCalculateInputs();
            invoiceCalculateInputs.paymentsAttributes = getInstallments();
            invoiceCalculateInputs.invoiceId = invoiceId;
            invoiceCalculateInputs.quoteId = quoteId;
            invoiceCalculateInputs.discountTraveller = mInvoiceData.invoiceInfo.discountTraveller;
            invoiceCalculateInputs.discount = mInvoiceData.invoiceInfo.discount;
            invoiceCalculateInputs.agentCommisionCharged = mInvoiceData.agentCommision;

            // The first argument is the user's email with the suffix post, the same form the save
            // requests use.
            mInvoiceCalculateRequest = new CalculateInvoiceRequest(user.email + "post", invoiceCalculateInputs);
            // After onStop has unsubscribed the old set, earlier calls no longer report back to
            // their listener. The counter therefore restarts together with the new set.
            if (compositeSubscription.isUnsubscribed()) {
                compositeSubscription = new CompositeSubscription();
                apiCallsCount = 0;
            }
            compositeSubscription.add(getApiManager().execute(mInvoiceCalculateRequest, mInvoiceCalculateListener));
            apiCallsCount += 1;

        }


    }

    private ArrayList<InvoiceData.PaymentsAttribute> getInstallments() {
        ArrayList<InvoiceData.PaymentsAttribute> installments = new ArrayList<>();
        return installments;
    }

    public void showProgress(boolean shown) {

    }

    @Override
    public void onStop() {
        super.onStop();
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The snackbar stays until dismissed. Its retry resets the counter to zero before sending one
     * new calculation, so that call's failure can show the snackbar again.
     */
    private void showInvoiceCalclateSnackbar() {
        Snackbar.make(getView(), R.string.error_calculate_invoice, Snackbar.LENGTH_INDEFINITE).setAction(R.string.btn_retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiCallsCount = 0;
                calculateAmount();
            }
        }).show();
    }

    /**
     * Example: two quick edits send two calculations, so apiCallsCount is 2. The first failure
     * drops it to 1 and stays silent; the second drops it to 0 and shows the retry snackbar. A
     * success also decrements the counter but never shows anything.
     */
    private APISubscriber<InvoiceCalculateResponse> mInvoiceCalculateListener = new APISubscriber<InvoiceCalculateResponse>() {
        @Override
        public void onRequestFailure(RetrofitException retrofitError) {
            mInvoiceCalculateRequest = null;
            apiCallsCount--;
            // Only offer a retry once no other calculation is still pending
            if (apiCallsCount == 0) {
                showInvoiceCalclateSnackbar();
            }

        }

        @Override
        public void onRequestSuccess(InvoiceCalculateResponse invoiceCalculateResponse) {
            mInvoiceCalculateRequest = null;
            // Writes the server's payable amount, commission amount and charged agent commission
            // back into the loaded invoice data.
            mInvoiceData.invoiceInfo.agentEarning = invoiceCalculateResponse.amountPayableToYou;
            mInvoiceData.invoiceInfo.ttcommission = invoiceCalculateResponse.commisionAmount;
            mInvoiceData.agentCommision = invoiceCalculateResponse.agentCommisionCharged;
            apiCallsCount--;


        }
    };

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (mInvoiceData == null) {
            return;
        }

    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {

    }


    /**
     * Every text change event triggers a full recalculation.
     */
    private Action1 textViewAfterTextChangeEvent = new Action1<TextViewAfterTextChangeEvent>() {
        @Override
        public void call(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
            calculateAmount();

        }
    };


    /**
     * Each emitted installment triggers a recalculation; completion and errors are ignored.
     */
    private Observer<InvoiceData.PaymentsAttribute> paymentsAttributeObserver = new Observer<InvoiceData.PaymentsAttribute>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(InvoiceData.PaymentsAttribute paymentsAttribute) {
            calculateAmount();
        }
    };


    /**
     * Stores the bottom sheet's selection and counts the live deliverables. Entries marked
     * isDestroy are skipped, and the rest are matched with contains, so equals decides membership.
     * The traveler list is checked before the agent list, and each entry is counted at most once.
     * Example: traveler A, agent B and destroyed C give travelerDCount 1, agentDCount 1 and
     * mTotalDeliverables 2.
     */
    @Override
    public void onDeliverablesSelected(ArrayList<InvoiceData.Deliverable> selectedDeliverables, int voucherDays, boolean isDone) {
        mInvoiceData.invoiceInfo.selectedDeliverable = selectedDeliverables;
        int selectedTravelerDeliverables = 0, selectedAgentDeliverables = 0;

        for (InvoiceData.Deliverable deliverable : selectedDeliverables) {
            if (deliverable.isDestroy) continue;
            if (mInvoiceData.deliverablesTraveler.contains(deliverable)) {
                ++selectedTravelerDeliverables;
            } else if (mInvoiceData.deliverablesAgent.contains(deliverable)) {
                ++selectedAgentDeliverables;
            }
        }

        mInvoiceData.invoiceInfo.voucherDays = voucherDays;
        mTotalDeliverables = selectedTravelerDeliverables + selectedAgentDeliverables;

        // Counts and voucher days are updated on every callback, but the analytics event is sent
        // only when isDone is true.
        if (isDone) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("src", getPageName());
            params.put("travelerDCount", selectedTravelerDeliverables);
            params.put("agentDCount", selectedAgentDeliverables);
            params.put("TripId", mInvoiceData.invoiceInfo.requestedTripId);
            params.put("Destination", mDestination);
            mEventLogger.withSegment(false);
            mEventLogger.withCT(true);
            mEventLogger.send("Invoice", "DeliverablesSelected", params);
        }

    }

    /**
     * Picks an edit request when the invoice data already has an id, otherwise a create request,
     * then sends it through makeInvoiceEditRequest.
     */
    private void makeInvoiceCreateRequest(InvoiceData invoiceData) {
        final BaseActivity activity = (BaseActivity) getActivity();
        User user = activity.getLoggedInUser();
        // Recreates the set if onStop unsubscribed it, since makeInvoiceEditRequest adds the call
        // to it.
        if (compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }
        if (invoiceData.invoiceInfo.id != null) {
            mInvoiceUpdateRequest = new EditInvoiceRequest(user.email + "post", invoiceData);
        } else {
            mInvoiceUpdateRequest = new CreateOrUpdateInvoiceRequest(user.email + "post", invoiceData);
        }

        makeInvoiceEditRequest();
    }


    private void makeInvoiceEditRequest() {
        // Executes with the request cache key and AlarmManager.INTERVAL_HOUR, one hour in
        // milliseconds. Both listener outcomes remove that key again.
        compositeSubscription.add(getApiManager().execute(mInvoiceUpdateRequest, getRequestCacheKey(),
                AlarmManager.INTERVAL_HOUR, mInvoiceUpdateResponseListener));
        // One dialog is reused while it exists. It is indeterminate and cancelable, and its label
        // depends on whether an invoice id is present.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getContext(), null,
                    invoiceId == null ? "Creating Invoice" : "Updating Invoice", true, true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling unsubscribes the whole set, which also drops any info or
                    // calculate call in it. It also clears the save request so that onStart does
                    // not resend it.
                    if (mInvoiceUpdateRequest != null) {
                        compositeSubscription.unsubscribe();
                        mInvoiceUpdateRequest = null;
                    }
                }
            });
        } else {
            mProgressDialog.show();
        }
    }

    private String getRequestCacheKey() {
        BaseActivity activity = (BaseActivity) getActivity();
        User user = activity.getLoggedInUser();
        // The key combines the invoice id and the user's email. For a new invoice the null id is
        // concatenated as the text null, giving invoice_null followed by the email.
        return "invoice_" + invoiceId + user.email;
    }


    /**
     * Spinner adapter for string items. The selected view is a centered bold TTTextView at size
     * 16, and drop-down rows use the default layout with android.R.id.text1 centered.
     */
    public static class InstallmentsCountAdapter extends ArrayAdapter<String> {


        public InstallmentsCountAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so a new text view is created on every call.
            TTTextView textView = new TTTextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(getContext(), "roboto_bold");
            textView.setText(getItem(position));
            textView.setTextSize(16.0f);
            return textView;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setGravity(Gravity.CENTER);
            return view;
        }
    }

}
