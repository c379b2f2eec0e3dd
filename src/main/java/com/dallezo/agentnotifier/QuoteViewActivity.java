/*
 * Shows one quote of a requested trip. It reads the trip id, quote id, user and optional trip data
 * from the launching Intent. When the Intent carries no trip data, it fetches the trip through the
 * API manager. It then fills the toolbar, the header buttons and a set of detail cards for the
 * chosen quote. handleIntent and onRequestedTripUpdated stage a GetRequestedTripRequest in
 * mUserTripRequest, makeApiRequest sends it, and quoteResponseListener clears it on success or
 * failure, so a non-null field means a fetch is still owed. setRequestedTripData picks the current
 * quote by mQuoteID and drives setSubHeaderInfo and showQuoteDetail, and every click handler opens
 * a screen or dialog and logs through both mEventLogger and sendSegEvent.
 */
package com.dallezo.agentnotifier;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.adapter.QuoteSelectionAdapter;
import com.dallezo.agentnotifier.analytics.AUtils;
import com.dallezo.agentnotifier.api.generated.GetRequestedTripRequest;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.Quote;
import com.dallezo.agentnotifier.model.RequestedTrip;
import com.dallezo.agentnotifier.model.TravelerPhoneNumbers;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.ui.EditMessageFragment;
import com.dallezo.agentnotifier.ui.MiscFragment;
import com.dallezo.agentnotifier.ui.RequestedTripDetailFragment;

import rx.Subscription;

/**
 * Implements the trip-detail fragment's update callback so that an edit made in a child fragment
 * triggers a fresh fetch of the whole trip.
 */
public class QuoteViewActivity extends BaseActivity implements
                                       RequestedTripDetailFragment.OnTripdataUpdateListener {

    private static final String TAG = "QuoteView";
    /**
     * Both ids default to -1 when the Intent lacks them; setSubHeaderInfo treats any value of 0 or
     * less as absent and disables Notes and Comments.
     */
    private int                      mTripId;
    private int                      mQuoteID;
    private Quote                    mCurrentQuote;
    private RequestedTrip            mRequestedTrip;
    private User                     mUser;
    private View                     mProgressView;
    private View                     mRootView;
    private View                     mErrorMsgView;
    /**
     * Filled from the first mobile number in setSubHeaderInfo; it is read by the Call button and
     * its analytics label.
     */
    private String                   mUserPhoneNumber      = "";
    /**
     * Non-null only while a fetch is pending or in flight; onStart uses it to decide whether to
     * send, and both listener callbacks reset it.
     */
    private GetRequestedTripRequest  mUserTripRequest;
    /**
     * Kept so the dialog's own item-click handler can dismiss it, because the builder was given no
     * click listener.
     */
    private AlertDialog              mAlertDialog;
    /**
     * The subscription of the latest API call; onStop and makeApiRequest unsubscribe it so only
     * one response is ever delivered.
     */
    private Subscription subscription;
    /**
     * True between onStart and onStop; handleIntent checks it to decide whether it may fire the
     * request at once.
     */
    private boolean                  mIsStarted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_view);
        // Runs after setContentView, so any rendering it triggers can find its views. Because
        // mIsStarted is still false here, a needed fetch is only staged and is sent later by
        // onStart.
        handleIntent(getIntent());
        initToolBar();
        // These are assigned after handleIntent; that still works because setRequestedTripData
        // posts its showProgress call, so it runs only after onCreate returns.
        mRootView = findViewById(R.id.rootLayout);
        mProgressView = findViewById(R.id.progressBar);
        // One shared listener serves all four buttons and switches on the view id.
        findViewById(R.id.btnQuoteSelection).setOnClickListener(mQuoteSelectionClickListener);
        findViewById(R.id.btnNotes).setOnClickListener(mQuoteSelectionClickListener);
        findViewById(R.id.btnCall).setOnClickListener(mQuoteSelectionClickListener);
        findViewById(R.id.ivComments).setOnClickListener(mQuoteSelectionClickListener);
    }

    private void initToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_up);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The subtitle shows the underlined trip id (see setToolbarOptions), and tapping it
            // opens the preferences screen for this trip.
            TextView subtitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
            subtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(QuoteViewActivity.this,
                            PreferenceActivity.class);
                    i.putExtra("trip_id", mTripId);
                    i.putExtra("arg_user", mUser);
                    // Trip data is attached only once the trip has loaded; before a fetch
                    // completes, PreferenceActivity gets just the id and user.
                    if (mRequestedTrip != null) {
                        i.putExtra("trip_data",
                                mRequestedTrip.getRequestedTripWithoutQuote());
                    }
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
                    // on the back stack instead of stacking a second copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);

                    // Each click logs twice: once through mEventLogger with its flags set right
                    // before send, and once as a segment event built with TrackableHashMap.
                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("PreferencesClick",
                            "QuoteViewScreen",
                            "TripId:" + mTripId);

                    TrackableHashMap eventData = TrackableHashMap.buildUpon()
                            .eventOriginUri(
                                    AUtils.buildEventOriginUri("Quote Details Screen",
                                            "Top Panel", null, "Trip Details"))
                            .getTripId(mTripId).getQuoteId(mQuoteID);
                    sendSegEvent("organism_clicked", eventData);
                }
            });
        }
    }

    /**
     * Called from onResume, so the title and subtitle are rebuilt every time the screen returns.
     * For example, a tripId of "42" becomes "Trip Id-42", underlined across its full length.
     */
    public void setToolbarOptions(User user, String tripId) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (toolbar != null) {
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title.setText(UtilFunctions.getUserName(user));
            String str = String.format("Trip Id-%s", tripId);
            final SpannableStringBuilder builder = new SpannableStringBuilder(str);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            builder.setSpan(underlineSpan, 0, str.length(), 0);
            TextView subTitle = (TextView) toolbar.findViewById(R.id.toolbar_subtitle);
            subTitle.setText(builder);
        }
    }

    /**
     * Refreshes the header from mRequestedTrip and the current ids. selectedOption is the
     * one-based position of the shown quote, or 0 when none matched; for example, 3 gives "QUOTE
     * 3" and 0 gives "QUOTE " with no number.
     */
    private void setSubHeaderInfo(int selectedOption) {
        TravelerPhoneNumbers phoneNumbers = mRequestedTrip.phoneNumbers;
        // Only the first mobile number is used. With no mobile numbers, mUserPhoneNumber keeps its
        // earlier value.
        if (phoneNumbers.mobileNos.size() > 0) {
            mUserPhoneNumber = phoneNumbers.mobileNos.get(0).formatted;
        }
        findViewById(R.id.btnCall).setEnabled(mUser != null
                && UtilFunctions.isValidPhoneNumber(mUserPhoneNumber));
        findViewById(R.id.btnNotes).setEnabled(mUser != null && mTripId > 0
                && mQuoteID > 0);
        // The quote picker is enabled only when there is something to switch to, which means at
        // least two quotes.
        findViewById(R.id.btnQuoteSelection).setEnabled(
                mRequestedTrip != null && mRequestedTrip.quotes != null && mRequestedTrip.quotes.size() > 1);
        ((TextView) findViewById(R.id.btnQuoteSelection)).setText(String.format("QUOTE %s",
                selectedOption == 0 ? "" : selectedOption));
        findViewById(R.id.ivComments).setEnabled(
                mUser != null && mTripId > 0 && mQuoteID > 0);
    }

    /**
     * Does nothing without quotes. Otherwise it lists all quotes in a dialog, with the current one
     * passed to the adapter.
     */
    private void showQuoteSelectionView() {
        if (mRequestedTrip == null || mRequestedTrip.quotes == null
                || mRequestedTrip.quotes.size() == 0) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final QuoteSelectionAdapter adapter = new QuoteSelectionAdapter(this,
                mRequestedTrip.quotes,
                mCurrentQuote);
        builder.setAdapter(adapter, null);
        mAlertDialog = builder.show();
        // The item listener is set on the dialog's ListView after show(), because getListView is
        // read from the shown dialog. This listener replaces the null one passed to setAdapter.
        final ListView listView = mAlertDialog.getListView();
        listView.setBackgroundColor(getResources().getColor(R.color.color_E0F2F3));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes mRequestedTrip.quotes directly. mQuoteID must be updated before
                // showQuoteDetail, because that method looks up the quote to show by mQuoteID.
                mCurrentQuote = getQuote(position);
                mQuoteID = mCurrentQuote.id;
                // The list position is zero-based while the header label is one-based, so position
                // 0 shows "QUOTE 1".
                setSubHeaderInfo(position + 1);
                showQuoteDetail(mCurrentQuote);
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = null;

                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("QuoteDetail",
                        "action",
                        "QuoteItemSelected" + position);

                TrackableHashMap eventData = TrackableHashMap.buildUpon()
                        .eventOriginUri(
                                AUtils.buildEventOriginUri("Quote Details Screen",
                                        "Top Panel",
                                        "Quote Dropdown", "Quote Select"))
                        .getTripId(mRequestedTrip.id)
                        .getQuoteId(mQuoteID);
                sendSegEvent("organism_clicked", eventData);
            }
        });

    }

    private View.OnClickListener mQuoteSelectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // eventData and i are declared in earlier cases and reused by later ones, which Java
            // allows because the whole switch shares one scope.
            switch (v.getId()) {
                case R.id.btnQuoteSelection:
                    showQuoteSelectionView();

                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("QuoteDetail",
                            "action",
                            "QuoteSelection");

                    // The no_of_quotes label reads mRequestedTrip.quotes, which relies on the
                    // button being enabled only after trip data with more than one quote has
                    // loaded.
                    TrackableHashMap eventData = TrackableHashMap.buildUpon()
                            .eventOriginUri(
                                    AUtils.buildEventOriginUri("Quote Details Screen",
                                            "Top Panel", null,
                                            "Quote Dropdown"))
                            .getTripId(mTripId).getQuoteId(mQuoteID)
                            .getLabel("no_of_quotes",
                                    mRequestedTrip.quotes.size());
                    sendSegEvent("organism_clicked", eventData);
                    break;

                case R.id.btnNotes:
                    Intent i = new Intent(QuoteViewActivity.this, RemarkActivity.class);
                    i.putExtra("trip_id", mTripId);
                    i.putExtra("quote_id", mQuoteID);
                    i.putExtra("arg_user", mUser);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);

                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("QuoteDetail",
                            "action",
                            "NotesClick");

                    eventData = TrackableHashMap.buildUpon()
                            .eventOriginUri(
                                    AUtils.buildEventOriginUri("Quote Details Screen",
                                            "Top Panel", null,
                                            "Notes"))
                            .getTripId(mTripId).getQuoteId(mQuoteID);
                    sendSegEvent("organism_clicked", eventData);
                    break;
                case R.id.btnCall:
                    // mUserPhoneNumber is sent as a tel: URI; the button is enabled only when
                    // UtilFunctions.isValidPhoneNumber accepted it.
                    UtilFunctions.dialPhoneNumber(QuoteViewActivity.this,
                            String.format("tel:%s", mUserPhoneNumber));

                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("QuoteDetail",
                            "action",
                            "Call");

                    eventData = TrackableHashMap.buildUpon()
                            .eventOriginUri(
                                    AUtils.buildEventOriginUri("Quote Details Screen",
                                            "Top Panel", null,
                                            "Call"))
                            .getTripId(mTripId).getQuoteId(mQuoteID)
                            .getLabel("phone_no", mUserPhoneNumber);
                    sendSegEvent("organism_clicked", eventData);
                    break;
                case R.id.ivComments:
                    // Comments open only once a quote has been matched. The full trip, with all
                    // its quotes, is passed along, unlike the preferences screen.
                    if (mCurrentQuote != null) {
                        i = new Intent(QuoteViewActivity.this, CommentsActivity.class);
                        i.putExtra("trip_id", mTripId);
                        i.putExtra("quote_id", mQuoteID);
                        i.putExtra("arg_user", mUser);
                        i.putExtra("trip_data", mRequestedTrip);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);

                        mEventLogger.withSegment(false);
                        mEventLogger.withCT(true);
                        mEventLogger.send("QuoteDetail",
                                "CommentFloatingClick",
                                UtilFunctions.getUserName(mCurrentQuote.user));

                        eventData = TrackableHashMap.buildUpon()
                                .eventOriginUri(
                                        AUtils.buildEventOriginUri("Quote Details Screen",
                                                "Bottom Panel", null,
                                                "Chat"))
                                .getTripId(mTripId).getQuoteId(mQuoteID);
                        sendSegEvent("organism_clicked", eventData);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A reused instance (for example, reached through the SINGLE_TOP flag used elsewhere) reloads
     * its state from the new Intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Replaces all ids, the user and the trip from the Intent. When trip data is present, it
     * renders at once with no network call. Otherwise it stages a request for mTripId, which is
     * sent now if the activity is started, or else by the next onStart.
     */
    private void handleIntent(Intent intent) {
        mTripId = intent.getIntExtra("trip_id", -1);
        mQuoteID = intent.getIntExtra("quote_id", -1);
        mUser = intent.getParcelableExtra("arg_user");
        mRequestedTrip = intent.getParcelableExtra("trip_data");
        if (mRequestedTrip == null) {
            mUserTripRequest = new GetRequestedTripRequest(mTripId);
            if (mIsStarted) {
                makeApiRequest();
            }
        } else {
            setRequestedTripData(mRequestedTrip);
        }
    }

    /**
     * Sends any request staged while the activity was not started. It also resends one that onStop
     * cancelled mid-flight, since mUserTripRequest stays non-null until a response arrives.
     */
    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
        if (mUserTripRequest != null) {
            makeApiRequest();
        }
    }

    /**
     * The page view is logged on every resume, not only on first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        setToolbarOptions(mUser, String.valueOf(mTripId));

        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("PageView",
                "name",
                "QuoteDetailScreen");
    }

    /**
     * Receives the single trip fetch. Both outcomes clear mUserTripRequest first, so a later
     * onStart does not repeat a completed call.
     */
    private APISubscriber<RequestedTrip> quoteResponseListener = new APISubscriber<RequestedTrip>() {

        @Override
        public void onRequestFailure(RetrofitException error) {
            mUserTripRequest = null;
            String errorMessage = NetworkUtils.getRetrofitErrorResponse(QuoteViewActivity.this, error, true).error;
            // A sign-required error only logs and shows no error view. Any other message is shown
            // in the error view, which has a tap-to-retry action.
            if (!errorMessage.equalsIgnoreCase(getString(R.string.error_sign_required))) {
                // A ViewStub can be inflated only once, so the inflated view is cached and on
                // later failures only its text and visibility are updated.
                if (mErrorMsgView == null) {
                    ViewStub stub = (ViewStub) findViewById(R.id.errorMessageStub);
                    mErrorMsgView = stub.inflate();
                    TextView errorTextView = (TextView) mErrorMsgView.findViewById(R.id.txtError);
                    errorTextView.setText(errorMessage);
                    mErrorMsgView.findViewById(R.id.errorView).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Retry stages a new request for the same trip id and sends it
                                    // at once, then swaps the error view for the progress spinner.
                                    mUserTripRequest = new GetRequestedTripRequest(mTripId);
                                    makeApiRequest();
                                    mErrorMsgView.setVisibility(View.GONE);
                                    showProgress(true);
                                }
                            });
                } else {
                    ((TextView) mErrorMsgView.findViewById(R.id.txtError)).setText(errorMessage);
                    mErrorMsgView.setVisibility(View.VISIBLE);
                }
            } else {
                LogUtils.LOGD(TAG, "Auth cookie expired");
            }
            // Every failure path hides both the content and the spinner, leaving only the error
            // view, if one was shown.
            mRootView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestSuccess(RequestedTrip result) {
            mUserTripRequest = null;
            // The returned trip's id is overwritten with the requested mTripId before it is
            // rendered and passed on.
            result.id = mTripId;
            setRequestedTripData(result);
        }
    };

    /**
     * Unsubscribing stops the listener from touching views while the activity is stopped. Any
     * in-flight request stays staged for the next onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        mIsStarted = false;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Returns null for a missing or empty quote list. Otherwise position must lie within the list,
     * or List.get throws.
     */
    private Quote getQuote(int position) {
        if (mRequestedTrip != null && mRequestedTrip.quotes != null
                && mRequestedTrip.quotes.size() != 0) {
            return mRequestedTrip.quotes.get(position);
        }
        return null;
    }

    /**
     * A null quote leaves the screen unchanged. Otherwise one transaction swaps in the trip-detail
     * fragment plus up to six optional text cards, and commits them together.
     */
    private void showQuoteDetail(Quote currentQuote) {
        if (currentQuote != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The single-quote trip is built from mQuoteID rather than currentQuote.id, so callers
            // set mQuoteID to the shown quote's id before calling.
            Fragment fragment = RequestedTripDetailFragment
                    .getInstance(mRequestedTrip.getRequestedTripWithSingleQuote(mQuoteID));
            transaction.replace(R.id.tripDetailCard, fragment, "RequestedTripDetailFragment");

            // Each optional card follows the same rule: empty or null text hides its container,
            // while non-empty text shows it and replaces its fragment. Each fragment is tagged
            // with its edit preference's tag.
            if (TextUtils.isEmpty(currentQuote.includes)) {
                findViewById(R.id.cardInclusion).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cardInclusion).setVisibility(View.VISIBLE);
                Fragment inclusionFragment = MiscFragment.getInstance(getString(R.string.title_inclusion),
                        currentQuote.includes,
                        EditMessageFragment.EditPreferences.PREF_EDIT_INCLUSIONS, mTripId,
                        R.drawable.ic_inclusions, false);
                transaction.replace(R.id.cardInclusion, inclusionFragment,
                        EditMessageFragment.EditPreferences.PREF_EDIT_INCLUSIONS.getTag());
            }
            if (TextUtils.isEmpty(currentQuote.excludes)) {
                findViewById(R.id.cardExclusion).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cardExclusion).setVisibility(View.VISIBLE);
                Fragment exclusionFragment = MiscFragment.getInstance(getString(R.string.title_exclusion),
                        currentQuote.excludes,
                        EditMessageFragment.EditPreferences.PREF_EDIT_EXCLUSIONS, mTripId,
                        R.drawable.ic_exclusions, false);
                transaction.replace(R.id.cardExclusion, exclusionFragment,
                        EditMessageFragment.EditPreferences.PREF_EDIT_EXCLUSIONS.getTag());
            }
            if (TextUtils.isEmpty(currentQuote.hotels)) {
                findViewById(R.id.cardHotel).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cardHotel).setVisibility(View.VISIBLE);
                Fragment hotelFragment = MiscFragment.getInstance(getString(R.string.title_hotel),
                        currentQuote.hotels,
                        EditMessageFragment.EditPreferences.PREF_EDIT_HOTEL, mTripId,
                        R.drawable.ic_hotel, true);
                transaction.replace(R.id.cardHotel, hotelFragment,
                        EditMessageFragment.EditPreferences.PREF_EDIT_HOTEL.getTag());
            }
            if (TextUtils.isEmpty(currentQuote.flights)) {
                findViewById(R.id.cardFlight).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cardFlight).setVisibility(View.VISIBLE);
                Fragment flightFragment = MiscFragment.getInstance(getString(R.string.title_flights),
                        currentQuote.flights,
                        EditMessageFragment.EditPreferences.PREF_EDIT_FLIGHTS, mTripId,
                        R.drawable.ic_flight, false);
                transaction.replace(R.id.cardFlight, flightFragment,
                        EditMessageFragment.EditPreferences.PREF_EDIT_FLIGHTS.getTag());
            }
            if (TextUtils.isEmpty(currentQuote.cabs)) {
                findViewById(R.id.cardCabs).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cardCabs).setVisibility(View.VISIBLE);
                Fragment cabFragment = MiscFragment.getInstance(getString(R.string.title_cabs),
                        currentQuote.cabs,
                        EditMessageFragment.EditPreferences.PREF_EDIT_CAB, mTripId,
                        R.drawable.ic_cab, false);
                transaction.replace(R.id.cardCabs, cabFragment,
                        EditMessageFragment.EditPreferences.PREF_EDIT_CAB.getTag());
            }
            if (TextUtils.isEmpty(currentQuote.termsConditions)) {
                findViewById(R.id.cardTerms).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cardTerms).setVisibility(View.VISIBLE);
                Fragment termsFragment = MiscFragment.getInstance(
                        getString(R.string.title_terms_cond),
                        currentQuote.termsConditions,
                        EditMessageFragment.EditPreferences.PREF_EDIT_TERMS_INFO, mTripId,
                        R.drawable.ic_terms, true);
                transaction.replace(R.id.cardTerms, termsFragment,
                        EditMessageFragment.EditPreferences.PREF_EDIT_TERMS_INFO
                        .getTag());
            }
            if (TextUtils.isEmpty(currentQuote.description)) {
                findViewById(R.id.cardOtherInfo).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cardOtherInfo).setVisibility(View.VISIBLE);
                Fragment fmisc = MiscFragment.getInstance(getString(R.string.title_other_info),
                        currentQuote.description,
                        EditMessageFragment.EditPreferences.PREF_EDIT_OTHER_INFO, mTripId,
                        R.drawable.ic_additional_information, false);
                transaction.replace(R.id.cardOtherInfo, fmisc,
                        EditMessageFragment.EditPreferences.PREF_EDIT_OTHER_INFO.getTag());
            }
            transaction.commit();

            // The quote id is stored as the view tag and read back on click, so the itinerary
            // screen opens for the quote shown when this method last ran.
            View itinerary = findViewById(R.id.cardItinerary);
            itinerary.setVisibility(View.VISIBLE);
            itinerary.setTag(currentQuote.id);
            itinerary.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(QuoteViewActivity.this, ItnineraryActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The cast to Integer picks the int overload of putExtra; the tag always holds
                    // an int quote id set above.
                    i.putExtra("quote_id", (Integer) v.getTag());
                    i.putExtra("destination", mRequestedTrip.toLoc);
                    startActivity(i);
                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("QuoteDetail",
                            "action",
                            "ItineraryClick");
                }
            });
        }
    }

    /**
     * Stores the trip and finds the quote whose id equals mQuoteID by a linear scan.
     * optionSelected counts the one-based position: for quote ids [11, 12, 13] and mQuoteID 12,
     * the loop stops at 2, so the header reads "QUOTE 2".
     */
    private void setRequestedTripData(RequestedTrip result) {
        mRequestedTrip = result;
        Quote curQuote = null;
        int optionSelected = 0;
        for (Quote quote : mRequestedTrip.quotes) {
            optionSelected++;
            if (quote.id == mQuoteID) {
                curQuote = quote;
                break;
            }
        }
        // With no match, the counter ends at the list size, but 0 is passed instead; mCurrentQuote
        // becomes null and showQuoteDetail draws nothing.
        mCurrentQuote = curQuote;
        setSubHeaderInfo(curQuote == null ? 0 : optionSelected);
        showQuoteDetail(curQuote);
        // The spinner is hidden 200 ms later on the main thread, after the fragment transaction
        // above has been committed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
            }
        }, 200);
    }

    /**
     * Shows the progress UI and hides the content.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // The content is made INVISIBLE rather than GONE while loading, so it keeps its layout
        // space until it is shown again.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mRootView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Stages a refetch after a child fragment reports a change. It is sent only while the
     * inherited mIsResumed flag is set; otherwise it waits for onStart.
     */
    @Override
    public void onRequestedTripUpdated() {
        mUserTripRequest = new GetRequestedTripRequest(mTripId);
        if (mIsResumed) {
            makeApiRequest();
        }
    }

    /**
     * Shows the spinner and cancels any earlier call before sending the staged request, so only
     * the newest response reaches quoteResponseListener.
     */
    private void makeApiRequest() {
        showProgress(true);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = getApiManager().execute(mUserTripRequest, quoteResponseListener);
    }
}
