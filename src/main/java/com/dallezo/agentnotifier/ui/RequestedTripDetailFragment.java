/*
 * Shows a requested trip's first quote and lets the user open the invoice screens for it.
 * getInstance puts the trip in the arguments, and onCreateView reads it to fill the destination,
 * duration, travellers, cost breakdown and budget. onAttach requires the host to implement
 * OnTripdataUpdateListener and registers a local "invoice_updated" receiver, which onDetach
 * unregisters. The receiver forwards a broadcast to the host only when its quote ID matches this
 * fragment's quote.
 */
package com.dallezo.agentnotifier.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.agentnotifier.InvoiceActivity;
import com.dallezo.agentnotifier.InvoicePrewActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.model.Quote;
import com.dallezo.agentnotifier.model.RequestedTrip;

public class RequestedTripDetailFragment extends BaseFragment {

    public static final String TAG = "RequestedTripDetailFragment";
    /**
     * Request code passed when starting the create/edit invoice screen for a result.
     */
    private static final int REQUEST_CREATE_INVOICE = 56656;
    private OnTripdataUpdateListener mOnTripdataUpdateListener;
    /**
     * ID of the displayed quote as text, compared with the "quote_id" extra of invoice broadcasts.
     */
    private String quoteId;

    public RequestedTripDetailFragment() {
    }

    private BroadcastReceiver mInvoiceUpadteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts about other quotes are ignored, and nothing is forwarded after onDetach
            // clears the listener.
            if (quoteId.equals(intent.getStringExtra("quote_id")) && mOnTripdataUpdateListener != null)
                mOnTripdataUpdateListener.onRequestedTripUpdated();
        }
    };

    /**
     * Puts the trip in the arguments under "trip_data", where onCreateView reads it.
     */
    public static RequestedTripDetailFragment getInstance(RequestedTrip requestedTrip) {
        RequestedTripDetailFragment fragment = new RequestedTripDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable("trip_data", requestedTrip);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_requested_trip_detail, container, false);
        Bundle args = getArguments();
        final RequestedTrip reqTrip = args.getParcelable("trip_data");
        // Only the first quote is shown, so the trip must carry at least one quote.
        final Quote quote = reqTrip.quotes.get(0);
        quoteId = String.valueOf(quote.id);
        // Both invoice areas start hidden here.
        view.findViewById(R.id.viewInvoice).setVisibility(View.GONE);
        view.findViewById(R.id.viewCreateEditInvoice).setVisibility(View.GONE);
        view.findViewById(R.id.btnCreateInvoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InvoiceActivity.class);
                intent.putExtra("quote_id", quote.id);
                // Invoice ID 0 is passed when the quote has no invoice yet, and the event is
                // logged as CreateInvoice instead of EditInvoice.
                intent.putExtra("invoice_id", quote.invoice != null ? quote.invoice.id : 0);
                intent.putExtra("destination", reqTrip.getDestinationName());
                intent.putExtra("trip_status", reqTrip.status);
                startActivityForResult(intent, REQUEST_CREATE_INVOICE);
                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("QuoteDetail", "action", quote.invoice != null ? "EditInvoice" : "CreateInvoice");
            }
        });
        view.findViewById(R.id.viewInvoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InvoicePrewActivity.class);
                intent.putExtra("quote_id", quote.id);
                // This handler reads quote.invoice.id directly, so it needs the quote to have an
                // invoice.
                intent.putExtra("invoice_id", quote.invoice.id);
                intent.putExtra("destination", reqTrip.getDestinationName());
                intent.putExtra("trip_status", reqTrip.status);
                startActivity(intent);
                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("QuoteDetail", "action", "ViewInvoice");
            }
        });

        TextView destinationView = (TextView) view.findViewById(R.id.tvDestination);
        destinationView.setText(reqTrip.toLoc);

        // Nights are days minus one, e.g. 5 days shows the day plural for 5 and the night plural
        // for 4.
        String dayInfo = getResources().getQuantityString(R.plurals.day_count, reqTrip.tripDays, reqTrip.tripDays) +
                ", " + getResources().getQuantityString(R.plurals.night_count, reqTrip.tripDays - 1, reqTrip.tripDays - 1);
        ((TextView) view.findViewById(R.id.tvDays)).setText(dayInfo);


        String traveller = String.format("%s Adult, %s Child", reqTrip.adult, reqTrip.child);
        ((TextView) view.findViewById(R.id.tvNumOfTravellers)).setText(traveller);

        view.findViewById(R.id.titleLandPackage).setVisibility(View.VISIBLE);
        TextView landPackageTxt = (TextView) view.findViewById(R.id.descLandPackage);
        String currency = UtilFunctions.currencyConvert(getActivity(), quote.currency);
        // The land package is the price minus visa and flight costs, e.g. 50000 − 2000 − 15000
        // shows 33000.
        landPackageTxt.setText(String.format("%s %s", currency, (quote.price - quote.visaCost - quote.flightCost)));

        // The flight and visa rows are made visible only when their cost is zero or more.
        if (quote.flightCost >= 0) {
            view.findViewById(R.id.titleFlight).setVisibility(View.VISIBLE);
            TextView flightTxt = (TextView) view.findViewById(R.id.descFlight);
            flightTxt.setText(String.format("%s %s", currency, quote.flightCost));
        }


        if (quote.visaCost >= 0) {
            view.findViewById(R.id.titleVisa).setVisibility(View.VISIBLE);
            TextView visaTxt = (TextView) view.findViewById(R.id.descVisa);
            visaTxt.setText(String.format("%s %s", currency, quote.visaCost));
        }

        TextView tripTypeTxt = (TextView) view.findViewById(R.id.tvTripType);
        // An empty trip type shows "Family".
        tripTypeTxt.setText(TextUtils.isEmpty(quote.tripType) ? "Family" : quote.tripType);

        TextView budgetTxt = (TextView) view.findViewById(R.id.tvBudget);
        TextView perPersonTxt = (TextView) view.findViewById(R.id.tvPerPerson);
        String budget = String.format("%s %s", currency, quote.price);
        // A null per-person value shows "Total"; otherwise it is capitalized.
        String perPerson = quote.perperson == null ? "Total" : UtilFunctions.capitalize(quote.perperson);
        budgetTxt.setText(budget);
        perPersonTxt.setText(perPerson);
        return view;
    }

    /**
     * Fails fast unless the host context implements the update listener. The receiver registered
     * here is paired with the unregister in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTripdataUpdateListener)
            mOnTripdataUpdateListener = (OnTripdataUpdateListener) context;
        else
            throw new IllegalStateException("Activity must implement OnTripdataUpdateListener");
        IntentFilter invoiceUpdatedFilter = new IntentFilter("invoice_updated");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mInvoiceUpadteReceiver, invoiceUpdatedFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnTripdataUpdateListener = null;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mInvoiceUpadteReceiver);
    }

    /**
     * Implemented by the host activity and called when an invoice for the shown quote is updated.
     */
    public interface OnTripdataUpdateListener {
        void onRequestedTripUpdated();
    }
}
