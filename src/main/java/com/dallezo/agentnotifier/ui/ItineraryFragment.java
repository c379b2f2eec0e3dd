/*
 * Shows a quote's itinerary as one card per trip day, fetched from the server. onCreate reads the
 * quote id and destination from the intent, and onCreateView inflates the layout and prepares the
 * request. onStart executes the request only while no trip days are loaded, and onStop
 * unsubscribes that call. On failure an error view with a retry action is inflated from a
 * ViewStub. On success each day's layout is appended to the container before progress is hidden.
 */
package com.dallezo.agentnotifier.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.agentnotifier.BaseActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.api.generated.GetTripDayAttractionsRequest;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.TripDay;
import com.dallezo.agentnotifier.model.TripDays;
import com.dallezo.agentnotifier.view.TTTextView;

import rx.Subscription;

public class ItineraryFragment extends BaseFragment {

    private static final String TAG = ItineraryFragment.class.getSimpleName();
    private View mContentCardView;
    private View mProgressView;
    private View mErrorMsgView;
    /**
     * Quote id from the intent, or -1 when it is missing; it is passed to the request as is.
     */
    private int mQuoteId;
    private String destinationName;
    private TTTextView mTxtTitle;
    private Subscription subscription;

    private GetTripDayAttractionsRequest mTripDaysRequest;
    private TripDays mTripDays;
    /**
     * On failure the error text is shown unless it equals the sign-required message, in which case
     * only a debug log is written. Either way, the content and progress views are hidden
     * afterwards.
     */
    private APISubscriber<TripDays> mTripDaysRequestListener = new APISubscriber<TripDays>() {
        @Override
        public void onRequestFailure(RetrofitException retrofitError) {
            final BaseActivity activity = (BaseActivity) getActivity();
            final String errorMsg = NetworkUtils.getRetrofitErrorResponse(activity, retrofitError, true).error;

            if (!errorMsg.equalsIgnoreCase(getString(R.string.error_sign_required))) {
                // A ViewStub can be inflated only once, so the inflated view is kept. Later
                // failures just update its text and show it again.
                if (mErrorMsgView == null) {
                    ViewStub stub = (ViewStub) getView().findViewById(R.id.errorMessageStub);
                    mErrorMsgView = stub.inflate();
                    final TextView txtMsg = (TextView) mErrorMsgView.findViewById(R.id.txtError);
                    txtMsg.setText(errorMsg);
                    mErrorMsgView.findViewById(R.id.errorView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry builds a new request for the same quote, hides the error view
                            // and shows progress until the next response.
                            mTripDaysRequest = new GetTripDayAttractionsRequest(mQuoteId);
                            subscription = getApiManager().execute(mTripDaysRequest, mTripDaysRequestListener);
                            mErrorMsgView.setVisibility(View.GONE);
                            showProgress(true);
                        }
                    });
                } else {
                    ((TextView) mErrorMsgView.findViewById(R.id.txtError)).setText(errorMsg);
                    mErrorMsgView.setVisibility(View.VISIBLE);
                }
            } else {
                LogUtils.LOGD(TAG, "Auth cookie expired");
            }
            mContentCardView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(TripDays response) {
            mTripDays = response;
            // Day rows are appended after any existing children; the container is not cleared
            // first.
            LinearLayout tripDaysContainer = (LinearLayout) getView().findViewById(R.id.tripDataContainer);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < mTripDays.tripDays.size(); i++) {
                final TripDay tripDay = mTripDays.tripDays.get(i);
                LinearLayout tripView = (LinearLayout) inflater.inflate(R.layout.layout_tripday, tripDaysContainer, false);
                TTTextView txtTitle = (TTTextView) tripView.findViewById(R.id.title);
                TTTextView txtSubTitle = (TTTextView) tripView.findViewById(R.id.subTitle);
                txtSubTitle.setVisibility(View.GONE);
                TTTextView txtDesc = (TTTextView) tripView.findViewById(R.id.description);
                txtTitle.setText("Day " + tripDay.dayOfItinerary);
                txtDesc.setText(tripDay.description);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every day after the first gets a 12dp top margin, converted to pixels for the
                // current screen density.
                if (i > 0) {
                    lp.topMargin = UtilFunctions.convertDipToPx(getActivity(), 12);
                }
                tripDaysContainer.addView(tripView, lp);
            }
            showProgress(false);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuoteId = getActivity().getIntent().getIntExtra("quote_id", -1);
        destinationName = getActivity().getIntent().getStringExtra("destination");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_itninerary, container, false);
        mTripDaysRequest = new GetTripDayAttractionsRequest(mQuoteId);
        // Clearing the loaded data on each view creation makes onStart fetch again for the new
        // layout.
        mTripDays = null;
        mContentCardView = fragmentView.findViewById(R.id.tripContentView);
        mProgressView = fragmentView.findViewById(R.id.progressBar);
        mTxtTitle = (TTTextView) fragmentView.findViewById(R.id.tripTitle);
        mTxtTitle.setText(getString(R.string.title_itinerary, destinationName));
        return fragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mTripDaysRequest != null && mTripDays == null) {
            showProgress(true);
            subscription = getApiManager().execute(mTripDaysRequest, mTripDaysRequestListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(subscription != null) {
            subscription.unsubscribe();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        // While loading, the content becomes INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        mContentCardView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }
}
