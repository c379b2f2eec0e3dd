/*
 * Shows one invoice and lets the agent send it or edit it. The quote id, invoice id, destination
 * and trip status are read from the launching intent, and the fragment layout is inflated into the
 * activity's container. A GetInvoiceRequest then fills the binding and builds the cost lines, the
 * installment table and the deliverable lists. The send button posts a SendInvoiceRequest. The
 * edit button hands the same four extras to InvoiceActivity and closes this screen. Both requests
 * are held in one subscription group, which is cleared in onDestroy so no result arrives after the
 * screen is gone.
 */
package com.dallezo.agentnotifier;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.Toast;

import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.analytics.EventConstants;
import com.dallezo.agentnotifier.api.generated.GetInvoiceRequest;
import com.dallezo.agentnotifier.api.generated.SendInvoiceRequest;
import com.dallezo.agentnotifier.api.response.ApiResponse;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.databinding.FragmentInvoicePrewBinding;
import com.dallezo.agentnotifier.model.InvoiceData;
import com.dallezo.agentnotifier.model.InvoiceDetail;
import com.dallezo.agentnotifier.view.TTTextView;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * Invoice preview: loads the invoice of the extra "invoice_id" into the fragment_invoice_prew binding,
 * opens it for editing and sends it to the traveller.
 */
public class InvoicePrewActivity extends BaseActivity implements View.OnClickListener {

    private FragmentInvoicePrewBinding mBinding;
    /**
     * Holds the fetch (including each retry) and every send; unsubscribing it in onDestroy stops
     * any pending callback from reaching the views.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();
    private int quoteId;
    private int invoiceId;
    private String mDestination;
    private String mTripStatus;

    /**
     * Shared by the first fetch and every retry; a failure hides the progress bar and offers a
     * retry through showError.
     */
    private APISubscriber<InvoiceDetail> mInvoiceListener = new APISubscriber<InvoiceDetail>() {
        @Override
        public void onRequestFailure(RetrofitException retrofitError) {
            mBinding.progressBar.setVisibility(View.GONE);
            showError(retrofitError, true);
        }

        @Override
        public void onRequestSuccess(InvoiceDetail invoiceDetail) {
            mBinding.progressBar.setVisibility(View.GONE);
            mBinding.setInvoiceDetail(invoiceDetail);
            showInvoice(invoiceDetail.invoice);
        }
    };

    /**
     * The button was disabled in onClick, so both branches enable it again; a reply with success
     * false still arrives here and shows the not-sent toast.
     */
    private APISubscriber<ApiResponse> mSendListener = new APISubscriber<ApiResponse>() {
        @Override
        public void onRequestFailure(RetrofitException retrofitError) {
            mBinding.btnSend.setEnabled(true);
            showError(retrofitError, false);
        }

        @Override
        public void onRequestSuccess(ApiResponse apiResponse) {
            mBinding.btnSend.setEnabled(true);
            Toast.makeText(InvoicePrewActivity.this, apiResponse.success ? R.string.msg_invoice_sent
                    : R.string.error_invoice_not_sent, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras become 0 or null; an invoice id of 0 is still requested, as "0".
        quoteId = getIntent().getIntExtra("quote_id", 0);
        invoiceId = getIntent().getIntExtra("invoice_id", 0);
        mDestination = getIntent().getStringExtra("destination");
        mTripStatus = getIntent().getStringExtra("trip_status");
        setContentView(R.layout.activity_invoice_prew);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(R.string.title_invoice_preview);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Attaches the inflated layout to invoiceContainer, which exists only after
        // setContentView; it must run before fetchInvoice because both listeners write to
        // mBinding.
        mBinding = FragmentInvoicePrewBinding.inflate(getLayoutInflater(),
                (ViewGroup) findViewById(R.id.invoiceContainer), true);
        mBinding.btnEdit.setOnClickListener(this);
        mBinding.btnSend.setOnClickListener(this);
        fetchInvoice();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a page view to CleverTap and not to Segment, on each start, so returning from
        // another screen counts again.
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("PageView", "name", EventConstants.page_InvoicePreview);
    }

    @Override
    protected void onDestroy() {
        compositeSubscription.unsubscribe();
        super.onDestroy();
    }

    private void fetchInvoice() {
        // Either branch of mInvoiceListener hides the bar again.
        mBinding.progressBar.setVisibility(View.VISIBLE);
        compositeSubscription.add(getApiManager().execute(new GetInvoiceRequest(String.valueOf(invoiceId)), mInvoiceListener));
    }

    private void showError(RetrofitException retrofitError, final boolean retryFetch) {
        // A sign-in error opens the login screen without a snackbar. Other errors stay on screen
        // until dismissed, and only fetch errors get a retry action; a failed send is retried
        // through the re-enabled button.
        String errorMsg = NetworkUtils.getRetrofitErrorResponse(this, retrofitError, true).error;
        if (errorMsg.equalsIgnoreCase(getString(R.string.error_sign_required))) {
            launchLoginActivity();
            return;
        }
        Snackbar snackbar = Snackbar.make(mBinding.getRoot(), errorMsg, Snackbar.LENGTH_INDEFINITE);
        if (retryFetch) {
            snackbar.setAction(R.string.btn_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchInvoice();
                }
            });
        }
        snackbar.show();
    }

    private void showInvoice(InvoiceDetail.Invoice invoice) {
        String currency = UtilFunctions.currencyConvert(this, invoice.currency);
        // Land package is the traveller's payment rounded, minus flight and visa: 1000.4 paid, 300
        // flight and 100 visa give 1000 - 300 - 100 = 600. The net amount subtracts the discount,
        // so a discount of 50 shows 550.
        int landPackage = Math.round(invoice.paymentByTraveler) - invoice.flightAmount - invoice.visaCost;
        mBinding.txtLandPackageCost.setText(getString(R.string.invoice_land_package, currency, landPackage));
        mBinding.txtVisaCost.setText(getString(R.string.invoice_visa_cost, currency, invoice.visaCost));
        mBinding.txtFlightCost.setText(getString(R.string.invoice_flight_cost, currency, invoice.flightAmount));
        mBinding.txtTTDiscount.setText(getString(R.string.invoice_tt_discount, currency, invoice.discountTraveller));
        mBinding.txtNetAmount.setText(getString(R.string.invoice_net_amount, currency, landPackage - invoice.discountTraveller));

        // Cleared first so a retry or reload does not append a second set of rows.
        mBinding.installmentTable.removeAllViews();
        // One row per payment: due date, amount rounded in that payment's own currency, and its
        // status.
        for (InvoiceDetail.Payment payment : invoice.payments) {
            TableRow row = new TableRow(this);
            row.addView(cell(DateTimeUtils.formatToInstallmentDate(payment.scheduledDate)));
            row.addView(cell(getString(R.string.invoice_installment_amount,
                    UtilFunctions.currencyConvert(this, payment.travelerCurrency), Math.round(payment.fromTraveler))));
            row.addView(cell(payment.status));
            mBinding.installmentTable.addView(row);
        }

        mBinding.daysAfterPay.setText(getString(R.string.invoice_days_after_pay, invoice.voucherDays));
        // The agent title and the days-after-pay line appear only when there are agent
        // deliverables; the divider appears only when both lists have entries.
        boolean hasAgentDeliverables = showDeliverables(mBinding.agentDeliverableLayout, invoice.deliverablesAgent);
        mBinding.titleAgentDeleverables.setVisibility(hasAgentDeliverables ? View.VISIBLE : View.GONE);
        mBinding.daysAfterPay.setVisibility(hasAgentDeliverables ? View.VISIBLE : View.GONE);
        boolean hasTravelerDeliverables = showDeliverables(mBinding.travDocumentLayout, invoice.deliverablesTraveler);
        mBinding.titleTravelerDeleverables.setVisibility(hasTravelerDeliverables ? View.VISIBLE : View.GONE);
        mBinding.deliverablesDivider.setVisibility(hasAgentDeliverables && hasTravelerDeliverables ? View.VISIBLE : View.GONE);

        // Content and buttons stay hidden until the first successful load, so a failed fetch shows
        // no empty invoice.
        mBinding.rootContentLayout.setVisibility(View.VISIBLE);
        mBinding.buttonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the layout with one line per deliverable and returns whether the list had any. A
     * non-empty comment is appended in parentheses: "Visa copy" with comment "colour" shows "Visa
     * copy (colour)".
     */
    private boolean showDeliverables(ViewGroup layout, List<? extends InvoiceData.Deliverable> deliverables) {
        layout.removeAllViews();
        for (InvoiceData.Deliverable deliverable : deliverables) {
            boolean hasComment = deliverable.comments != null && !deliverable.comments.isEmpty();
            layout.addView(cell(hasComment ? deliverable.name + " (" + deliverable.comments + ")" : deliverable.name));
        }
        return !deliverables.isEmpty();
    }

    /**
     * A plain text cell with the view's default style, used for table cells and deliverable lines
     * alike.
     */
    private TTTextView cell(String text) {
        TTTextView textView = new TTTextView(this);
        textView.setText(text);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // All four extras are passed on so the editor can rebuild the same invoice.
        if (v.getId() == R.id.btnEdit) {
            Intent intent = new Intent(this, InvoiceActivity.class);
            intent.putExtra("quote_id", quoteId);
            intent.putExtra("invoice_id", invoiceId);
            intent.putExtra("destination", mDestination);
            intent.putExtra("trip_status", mTripStatus);
            startActivity(intent);
            // saving the edit opens a new preview
            finish();
        } else if (v.getId() == R.id.btnSend) {
            // Disabled until mSendListener answers, so repeated taps cannot send the invoice
            // twice.
            mBinding.btnSend.setEnabled(false);
            compositeSubscription.add(getApiManager().execute(new SendInvoiceRequest(String.valueOf(invoiceId)), mSendListener));
            mEventLogger.withSegment(false);
            mEventLogger.withCT(true);
            // Logged when the agent taps, before the server has answered.
            mEventLogger.send(EventConstants.E_Invoice, "action", "SendInvoice");
        }
    }
}
