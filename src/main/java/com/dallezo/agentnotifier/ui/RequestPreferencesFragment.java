/*
 * Shows the details and preferences of one requested trip in a fragment's views. The trip arrives
 * either as a parcel in the host activity's intent or, when absent, is fetched by ID through the
 * API manager. handleIntent and onStart decide when the fetch runs, and onStop cancels it. The
 * result ends in showTripData, which fills the fixed views and builds rows for child age groups,
 * cab options and other preferences. Progress, content and a lazily inflated error view switch
 * visibility around each request.
 */
package com.dallezo.agentnotifier.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.agentnotifier.BaseActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.api.generated.GetRequestedTripRequest;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.CustomizeTripOptions;
import com.dallezo.agentnotifier.model.RequestedTrip;
import com.dallezo.agentnotifier.model.TravelerPhoneNumbers;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.view.TTTextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import rx.Subscription;

public class RequestPreferencesFragment extends BaseFragment {
    private static final String TAG = "PreferencesFrag";
    /**
     * Handle of the in-flight trip fetch; kept so onStop can cancel it.
     */
    private Subscription subscription;
    /**
     * Non-null only once handleIntent found no trip parcel, so onStart and the retry button know a
     * fetch is needed.
     */
    private GetRequestedTripRequest mUserTripRequest;
    /**
     * The trip being shown; stays null until it comes from the intent or a successful fetch, which
     * also stops onStart from fetching again.
     */
    private RequestedTrip mRequestedTrip;
    /**
     * -1 when the intent carries no "trip_id" extra; also shown as the trip ID text.
     */
    private int mTripId;
    private User mUser;
    private View mErrorMsgView, mContentCardView, mProgressView;

    public RequestPreferencesFragment() {
    }

    /**
     * Receives the trip fetch result and moves the screen out of its loading state.
     */
    private APISubscriber<RequestedTrip> mTripApiResponseListener = new APISubscriber<RequestedTrip>() {
        @Override
        public void onRequestFailure(RetrofitException retrofitError) {
            // The third argument is passed as true; this branch uses only the error text that
            // comes back.
            String error = NetworkUtils.getRetrofitErrorResponse((BaseActivity) getActivity(), retrofitError, true).error;
            // A sign-in-required error only logs, with no error view; every other message goes to
            // the retry view.
            if (!error.equalsIgnoreCase(getString(R.string.error_sign_required))) {
                showErrorMessage(error);
            } else LogUtils.LOGD(TAG, "Auth cookie expired");
            // Both views are hidden on failure, so only the error view, if shown, stays on screen.
            mContentCardView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(RequestedTrip result) {
            // Content is made visible before it is filled, and showTripData needs the view
            // hierarchy and mRequestedTrip, so the assignment must come before the call.
            showProgress(false);
            mRequestedTrip = result;
            showTripData();
        }
    };

    /**
     * Inflates the layout and keeps the content and progress views that showProgress and the
     * failure handler toggle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preference, container, false);
        mContentCardView = view.findViewById(R.id.tripContentView);
        mProgressView = view.findViewById(R.id.progressBar);
        return view;
    }

    /**
     * Reads the host activity's intent here because getActivity and the fragment's views are both
     * available by this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleIntent(getActivity().getIntent());
    }

    /**
     * Lets the host hand over a new intent, which replaces the trip, ID and user and shows or
     * refetches the trip.
     */
    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Starts the pending fetch when a request exists and no trip has arrived yet; this covers the
     * first display and a return after onStop cancelled an unfinished fetch.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mUserTripRequest != null && mRequestedTrip == null) {
            showProgress(true);
            subscription = getApiManager().execute(mUserTripRequest, mTripApiResponseListener);
        }
    }

    /**
     * Cancels the pending fetch so the listener is not called while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }


    /**
     * A "trip_data" parcel is shown at once; without it a request is built from "trip_id". The
     * fetch runs here only when the fragment is already resumed, otherwise onStart sends it.
     * Progress is shown either way.
     */
    private void handleIntent(Intent intent) {
        mRequestedTrip = intent.getParcelableExtra("trip_data");
        mTripId = intent.getIntExtra("trip_id", -1);
        mUser = intent.getParcelableExtra("arg_user");
        if (mRequestedTrip == null) {
            mUserTripRequest = new GetRequestedTripRequest(mTripId);
            if (isResumed()) {
                makeApiRequest();
            }
            showProgress(true);
        } else
            showTripData();
    }

    /**
     * Replaces the held subscription with the new call, so onStop cancels only the latest fetch.
     */
    private void makeApiRequest() {
        subscription = getApiManager().execute(mUserTripRequest, mTripApiResponseListener);
    }

    /**
     * Shows the progress UI and hides the trip content.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // Content is made INVISIBLE, not GONE, so it keeps its place in the layout while loading.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mContentCardView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Inflates the stub only on the first error and attaches the retry listener then; later errors
     * only change the text and show the view again.
     */
    private void showErrorMessage(String err) {
        if (mErrorMsgView == null) {
            ViewStub stub = (ViewStub) getView().findViewById(R.id.errorMessageStub);
            mErrorMsgView = stub.inflate();
            ((TextView) mErrorMsgView.findViewById(R.id.txtError)).setText(err);
            // Retry rebuilds the request from the saved trip ID, hides the error view and shows
            // progress.
            mErrorMsgView.findViewById(R.id.errorView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserTripRequest = new GetRequestedTripRequest(mTripId);
                    makeApiRequest();
                    mErrorMsgView.setVisibility(View.GONE);
                    showProgress(true);
                }
            });
        } else {
            ((TextView) mErrorMsgView.findViewById(R.id.txtError)).setText(err);
            mErrorMsgView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one horizontal row per age-group option under childAgeSection: the name in regular
     * type, then the first entry of its values in light type, 4dp to the right.
     */
    private void setChildGroupOptions(ArrayList<CustomizeTripOptions.Option> optionList) {
        int childTextSize = getResources().getDimensionPixelSize(R.dimen.text_42px);
        int color = getResources().getColor(R.color.color_212121);
        LinearLayout.LayoutParams txtNameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txtValLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtValLp.leftMargin = UtilFunctions.convertDipToPx(getActivity(), 4);
        LinearLayout.LayoutParams itemContainerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout childAgeSection = ((LinearLayout) getView().findViewById(R.id.childAgeSection));
        for (CustomizeTripOptions.Option option : optionList) {
            LinearLayout childItem = new LinearLayout(getActivity());
            childItem.setOrientation(LinearLayout.HORIZONTAL);
            TTTextView txtChildAgeRange = new TTTextView(getActivity());
            txtChildAgeRange.setText(option.name);
            txtChildAgeRange.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            txtChildAgeRange.setTextColor(color);
            txtChildAgeRange.setTypeface(getActivity(), "roboto_regular");
            TTTextView txtChildNo = new TTTextView(getActivity());
            txtChildNo.setText(option.val.get(0));
            txtChildNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, childTextSize);
            txtChildNo.setTextColor(color);
            txtChildNo.setGravity(Gravity.CENTER);
            txtChildNo.setTypeface(getActivity(), "roboto_light");
            childItem.addView(txtChildAgeRange, txtNameLp);
            childItem.addView(txtChildNo, txtValLp);
            // Each row gets its own copy of the params. topMargin is set only after the first add,
            // so the first row has no top gap and later rows get 7dp.
            childAgeSection.addView(childItem, new LinearLayout.LayoutParams(itemContainerLp));
            itemContainerLp.topMargin = UtilFunctions.convertDipToPx(getActivity(), 7);
        }
    }

    /**
     * "Not required" wins over any listed options. Otherwise option names are trimmed and appended
     * to the view's current text with ", " between them, e.g. "Budget" and "Luxury" become
     * "Budget, Luxury". A null hotel preference leaves the text as it is.
     */
    private void setHotelType(RequestedTrip.RequestPreferences preferences) {
        TTTextView descHotel = (TTTextView) getView().findViewById(R.id.descHotel);
        if (preferences.isHotelNotRequired) {
            descHotel.setText(R.string.not_required);
        } else if (preferences.mHotelPref != null) {
            for (int i = 0; i < preferences.mHotelPref.options.size(); i++) {
                CustomizeTripOptions.Option option = preferences.mHotelPref.options.get(i);
                descHotel.setText(descHotel.getText().toString() + option.name.trim());
                if (i < preferences.mHotelPref.options.size() - 1)
                    descHotel.setText(descHotel.getText().toString() + ", ");
            }
        }
    }

    /**
     * Fills cabSection according to the three states of isCabAvailable. null shows "--", false
     * shows "not required", and true with options adds a vertical block per option. When it is
     * true and there are no options, nothing is added.
     */
    private void setCabOptions(RequestedTrip.RequestPreferences preferences) {
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_42px);
        int color = getResources().getColor(R.color.color_212121);
        LinearLayout.LayoutParams txtNameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txtValLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The value sits 2dp below the cab type name inside each block.
        txtValLp.topMargin = UtilFunctions.convertDipToPx(getActivity(), 2);
        LinearLayout.LayoutParams itemContainerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout cabSectionParent = ((LinearLayout) getView().findViewById(R.id.cabSection));
        // isCabAvailable is a Boolean object, so null is checked first before the unboxing in the
        // next test.
        if (preferences.isCabAvailable == null) {
            TTTextView txtCabRequirement = new TTTextView(getActivity());
            txtCabRequirement.setText("--");
            txtCabRequirement.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txtCabRequirement.setTextColor(color);
            txtCabRequirement.setTypeface(getActivity(), "roboto_light");
            cabSectionParent.addView(txtCabRequirement, itemContainerLp);
        } else if (!preferences.isCabAvailable) {
            TTTextView txtCabRequirement = new TTTextView(getActivity());
            txtCabRequirement.setText(R.string.not_required);
            txtCabRequirement.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            txtCabRequirement.setTextColor(color);
            txtCabRequirement.setTypeface(getActivity(), "roboto_light");
            cabSectionParent.addView(txtCabRequirement, itemContainerLp);
        } else if (preferences.mCabPref != null && preferences.mCabPref.options.size() > 0) {
            for (int i = 0; i < preferences.mCabPref.options.size(); i++) {
                CustomizeTripOptions.Option option = preferences.mCabPref.options.get(i);
                LinearLayout cabItemContainer = new LinearLayout(getActivity());
                cabItemContainer.setOrientation(LinearLayout.VERTICAL);
                TTTextView txtCabType = new TTTextView(getActivity());
                txtCabType.setText(option.name);
                txtCabType.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                txtCabType.setTextColor(color);
                txtCabType.setTypeface(getActivity(), "roboto_regular");
                TTTextView txtCabNo = new TTTextView(getActivity());
                // Only the first value of each option is shown as the cab count.
                txtCabNo.setText(option.val.get(0));
                txtCabNo.setTextColor(color);
                txtCabNo.setTypeface(getActivity(), "roboto_light");
                cabItemContainer.addView(txtCabType, txtNameLp);
                cabItemContainer.addView(txtCabNo, txtValLp);
                // From the second option on, the shared params carry a 5dp top margin, and each
                // block gets its own copy.
                if (i > 0)
                    itemContainerLp.topMargin = UtilFunctions.convertDipToPx(getActivity(), 5);
                cabSectionParent.addView(cabItemContainer, new LinearLayout.LayoutParams(itemContainerLp));
            }
        }
    }

    /**
     * Fills every section from mRequestedTrip and mUser. It needs a created view hierarchy and a
     * non-null trip.
     */
    private void showTripData() {
        View contentView = getView();
        ((TTTextView) contentView.findViewById(R.id.descName)).setText(UtilFunctions.getUserName(mUser));
        ((TTTextView) contentView.findViewById(R.id.descTripId)).setText("" + mTripId);
        ((TTTextView) contentView.findViewById(R.id.titleFromLoc)).setText(mRequestedTrip.fromLoc);
        ((TTTextView) contentView.findViewById(R.id.titleToLoc)).setText(mRequestedTrip.toLoc);
        ((TTTextView) contentView.findViewById(R.id.descDuration)).setText(getResources().getQuantityString(R.plurals.day_count, mRequestedTrip.tripDays, mRequestedTrip.tripDays));

        // tripStage is 1-based, so stage 1 shows the first array entry; stage 0 or below hides the
        // stage title, value and their divider.
        String tripStage[] = getResources().getStringArray(R.array.trip_stage_array);

        if (mRequestedTrip.tripStage > 0) {
            ((TTTextView) contentView.findViewById(R.id.descTripStage)).setText(tripStage[mRequestedTrip.tripStage - 1]);
        } else {
            contentView.findViewById(R.id.descTripStage).setVisibility(View.GONE);
            contentView.findViewById(R.id.titleTripStage).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider2).setVisibility(View.GONE);
        }


        // A zero adult count shows a literal "0 Adult"; a zero child count adds nothing, so the
        // line is e.g. "2 Adults " with a trailing space.
        String adultStr = mRequestedTrip.adult == 0 ? "0 Adult" : getResources().getQuantityString(R.plurals.adult_count, mRequestedTrip.adult, mRequestedTrip.adult);
        String childStr = mRequestedTrip.child == 0 ? "" : getResources().getQuantityString(R.plurals.child_count, mRequestedTrip.child, mRequestedTrip.child);
        ((TTTextView) contentView.findViewById(R.id.descTraveler)).setText(adultStr + " " + childStr);

        // Both bounds stay 0 unless the budget string splits into exactly two integers.
        int leastValue = 0, maxValue = 0;
        if (mRequestedTrip.budget != null) {
            try {
                // StringTokenizer treats each character of ".." as a delimiter, so "10000..25000"
                // gives the tokens 10000 and 25000. "1.5..2" gives three tokens and leaves both
                // bounds at 0.
                StringTokenizer budgetRange = new StringTokenizer(mRequestedTrip.budget, "..");
                if (budgetRange.countTokens() == 2) {
                    leastValue = Integer.parseInt(budgetRange.nextToken().trim());
                    maxValue = Integer.parseInt(budgetRange.nextToken().trim());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        TTTextView txtBudget = (TTTextView) contentView.findViewById(R.id.titleBudget);
        String budget = "Budget";
        SpannableString s = new SpannableString(budget + " per person");
        // Scales " per person" to 80%: the span runs from index 6, the length of "Budget", to 17,
        // the end of the text, so "Budget" keeps full size.
        s.setSpan(new RelativeSizeSpan(0.8f), budget.length(), s.length(), 0);
        txtBudget.setText(s);

        // A missing or unparseable range shows "--".
        if (leastValue == 0 && maxValue == 0) {
            ((TextView) contentView.findViewById(R.id.descBudget)).setText("--");
        } else {
            // Numbers use the default locale's grouping, e.g. 10000 and 25000 become "10,000 -
            // 25,000" in an English locale. The currency text is placed before them, separated by
            // two spaces.
            String budgetStr = UtilFunctions.currencyConvert(getActivity(), mRequestedTrip.currency) + "  " + NumberFormat.getInstance().format(leastValue) + " - " +
                    NumberFormat.getInstance().format(maxValue);
            // The string is passed through HTML parsing, so any markup or entities in the currency
            // text are rendered.
            Spanned styledBudget = Html.fromHtml(budgetStr);
            SpannableStringBuilder formattedBudget = new SpannableStringBuilder(styledBudget);
            ((TextView) contentView.findViewById(R.id.descBudget)).setText(formattedBudget);
        }

        // The start date must be in year-month-day form; on a parse failure the date view keeps
        // its layout text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar go = Calendar.getInstance();
        try {
            go.setTime(sdf.parse(mRequestedTrip.startDate));
            ((TextView) contentView.findViewById(R.id.descDate)).setText(DateTimeUtils.getFormattedTripDisplayDate(go.getTimeInMillis()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Age groups with options build rows; otherwise the age-group title and section are
        // hidden.
        RequestedTrip.RequestPreferences preferences = mRequestedTrip.parseAllPreferences();
        if (preferences.mAgeGroupPref != null && preferences.mAgeGroupPref.options.size() > 0) {
            setChildGroupOptions(preferences.mAgeGroupPref.options);
        } else {
            getView().findViewById(R.id.titleAgeGroup).setVisibility(View.GONE);
            getView().findViewById(R.id.childAgeSection).setVisibility(View.GONE);
        }

        setHotelType(preferences);

        TTTextView descFlight = (TTTextView) contentView.findViewById(R.id.descFlight);
        if (!preferences.isFlightAvailable)
            descFlight.setText(getActivity().getString(R.string.not_required));
        else
            descFlight.setText(getActivity().getString(R.string.required));

        setCabOptions(preferences);

        LinearLayout otherPrefLG = (LinearLayout) contentView.findViewById(R.id.otherPref);
        // Clears earlier items so that showing the trip again does not duplicate other
        // preferences.
        otherPrefLG.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (CustomizeTripOptions.Customization customization : preferences.mOtherPrefs) {
            // create customization item view and set value
            View itemView = inflater.inflate(R.layout.item_other_preference, otherPrefLG, false);
            TTTextView prefTitle = (TTTextView) itemView.findViewById(R.id.prefTitle);
            TTTextView prefDesc = (TTTextView) itemView.findViewById(R.id.prefDesc);

            prefTitle.setText(customization.title);
            String optionString = "";
            // Joins option names with ", "; a customization with no names shows "--".
            for (CustomizeTripOptions.Option option : customization.options) {
                if (!TextUtils.isEmpty(optionString))
                    optionString += ", ";
                optionString += option.name;
            }
            if (TextUtils.isEmpty(optionString))
                optionString = "--";
            prefDesc.setText(optionString);
            // Each item gets its own params copy; the 6dp top margin is set after the first add,
            // so only later items are spaced.
            otherPrefLG.addView(itemView, new LinearLayout.LayoutParams(layoutParams));
            ((LinearLayout.LayoutParams) layoutParams).topMargin = UtilFunctions.convertDipToPx(getActivity(), 6);
        }


        String mobileStr = "";
        TravelerPhoneNumbers phoneNumbers = mRequestedTrip.phoneNumbers;
        // Skips numbers with empty formatted text and comma-joins the rest; when none remain, "not
        // available" is shown.
        for (int i = 0; i < phoneNumbers.mobileNos.size(); i++) {
            if (!TextUtils.isEmpty(phoneNumbers.mobileNos.get(i).formatted)) {
                if (!TextUtils.isEmpty(mobileStr)) {
                    mobileStr += ", ";
                }
                mobileStr += phoneNumbers.mobileNos.get(i).formatted;
            }
        }

        ((TextView) contentView.findViewById(R.id.descContact)).setText(TextUtils.isEmpty(mobileStr) ? getString(R.string.txt_not_available) : mobileStr);
        ((TextView) contentView.findViewById(R.id.descEmail)).setText(TextUtils.isEmpty(mRequestedTrip.email) ? getString(R.string.txt_not_available) : mRequestedTrip.email);

        // Empty additional info hides its title, value and divider together.
        if (!TextUtils.isEmpty(mRequestedTrip.additionalInfo)) {
            ((TextView) contentView.findViewById(R.id.descAdditionalInfo)).setText(mRequestedTrip.additionalInfo);
        } else {
            contentView.findViewById(R.id.titleAdditionalInfo).setVisibility(View.GONE);
            contentView.findViewById(R.id.descAdditionalInfo).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider5).setVisibility(View.GONE);
        }
    }
}
