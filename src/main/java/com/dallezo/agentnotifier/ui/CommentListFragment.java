/*
 * Shows the chat comments for one quote of a trip and lets the agent send text or file attachments
 * on it. Comments come from the content provider through a CursorLoader filtered by mQuoteId, so
 * handleIntent must run in onViewCreated before the loader starts, and every quote switch restarts
 * the loader. Trip data arrives either in the arguments or from a network request that runs only
 * while the fragment is started. Attachments go through a permission check, a camera or file
 * chooser, and a same-type and supported-format check. Images then go to AttachmentBuilderActivity
 * and documents to a caption dialog. beginUpload sends each file to S3 on an io thread and inserts
 * a WAITING comment row, recording the transfer in mTransferObserverMap, which the list adapter
 * also holds.
 */
package com.dallezo.agentnotifier.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dallezo.agentnotifier.AgentApplication;
import com.dallezo.agentnotifier.AttachmentBuilderActivity;
import com.dallezo.agentnotifier.BaseActivity;
import com.dallezo.agentnotifier.CommentsActivity;
import com.dallezo.agentnotifier.PreferenceActivity;
import com.dallezo.agentnotifier.QuoteViewActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.RemarkActivity;
import com.dallezo.agentnotifier.Utils.AwsUtils;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.Utils.StorageUtils;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.adapter.CommentListAdapter;
import com.dallezo.agentnotifier.adapter.QuoteSelectionAdapter;
import com.dallezo.agentnotifier.api.generated.GetRequestedTripRequest;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.Quote;
import com.dallezo.agentnotifier.model.RequestedTrip;
import com.dallezo.agentnotifier.model.TravelerPhoneNumbers;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.provider.AgentAppContract;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

/**
 * Comment List Page
 */
public class CommentListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final String TAG = "CommentListFragment";

    public static final String PREF_EDIT_INPUT_COMMENT = "preferences_input_comment";
    /**
     * Title given to every outgoing comment, both typed text in onClick and attachments in
     * beginUpload.
     */
    public static final String PREF_EDIT_CHAT_COMMENT = "#chat";

    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces the query for the
     * old quote instead of adding a second loader.
     */
    private static final int ID_COMMENTS_LOADER = 32;

    private static final String ARG_AGENT_ONLINE = "arg_agent_online";
    /**
     * Used both as the permission request code and as the chooser's activity request code, so
     * either callback can resume the same attachment flow.
     */
    private static final int ID_SELECT_FILE = 1;
    private static final int ID_ATTACHMENT_BUILDER = 2;
    public static final int ID_DOWNLOAD_FILE = 3;
    /**
     * Bundle key for mOutputFileUri, so the camera's target file survives recreation of the
     * fragment while the camera activity is in front.
     */
    private static final String ARG_CAMERA_URI = "arg_camera_uri";

    private ListView mListView;
    private EditText mEditMessage;
    private View mBtnSend;

    /**
     * Non-null while trip data still has to be fetched; onStart executes it and both listener
     * callbacks clear it, so a finished request is not run again.
     */
    private GetRequestedTripRequest mUserTripRequest;
    /**
     * Subscription of the running trip request, unsubscribed in onStop and before a new execution
     * in handleIntent.
     */
    private Subscription subscription;
    /**
     * True between onStart and onStop; handleIntent executes the trip request at once only when
     * this is set, and otherwise leaves it for onStart.
     */
    private boolean mIsStarted;

    /**
     * This same list instance is handed to CommentListAdapter, so onLoadFinished clears and
     * refills it in place rather than replacing it.
     */
    private List<Comment> mCommentList = new ArrayList<>();

    private int mTripId;
    /**
     * Selects whose comments the loader queries and which quote outgoing comments attach to; the
     * quote selection dialog can change it.
     */
    private int mQuoteId;
    private User mUser;
    /**
     * Signed-in user read from preferences; supplies email, id, name and picture for every
     * outgoing comment, and reloadComments passes its email to the sync.
     */
    private User mAppUser;
    private RequestedTrip mRequestedTrip;
    private Quote mCurrentQuote;
    /**
     * Creation time in milliseconds of the newest loaded comment, or the load time when there are
     * none; new comments are stamped strictly later than this.
     */
    private long mLastCommentTime;
    private View mProgressView;
    /**
     * First formatted mobile number of the trip; it stays null until trip data arrives, so the
     * call button stays disabled until then.
     */
    private String mPhoneNumber;
    private AlertDialog mAlertDialog;

    private TransferUtility mTransferUtility;
    /**
     * File the camera app is asked to write into; onActivityResult uses it when the result is
     * classified as a camera capture.
     */
    private Uri mOutputFileUri;
    /**
     * Transfer id to observer map handed to the list adapter; beginUpload adds to it from an io
     * thread, hence the concurrent map.
     */
    private Map<Integer, TransferObserver> mTransferObserverMap;

    /**
     * Shared by the quote selection, notes and call buttons; the branch is chosen by the clicked
     * view's id.
     */
    private View.OnClickListener mQuoteSelectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnQuoteSelection:
                    showQuoteSelectionView();
                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("CommentPage", "CommentAction", "QuoteSelection");
                    break;
                case R.id.btnNotes:
                    Intent remarkIntent = new Intent(getActivity(), RemarkActivity.class);
                    remarkIntent.putExtra("trip_id", mTripId);
                    remarkIntent.putExtra("quote_id", mQuoteId);
                    remarkIntent.putExtra("arg_user", mUser);
                    remarkIntent.putExtra("arg_user_phonenumber", mPhoneNumber);
                    // CLEAR_TOP with SINGLE_TOP brings an existing RemarkActivity on the back
                    // stack forward instead of stacking another copy.
                    remarkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(remarkIntent);

                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("CommentPage", "CommentAction", "NotesClick");
                    break;
                case R.id.btnCall:
                    UtilFunctions.dialPhoneNumber(getActivity(), String.format("tel:%s", mPhoneNumber));
                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("CommentPage", "CommentAction", "Call");
                    break;
            }
        }
    };

    /**
     * Receives the trip fetched when none came in the arguments; success feeds
     * setRequestedTripData, which needs the view to exist.
     */
    private APISubscriber<RequestedTrip> quoteResponseListener = new APISubscriber<RequestedTrip>() {
        @Override
        public void onRequestSuccess(RequestedTrip trip) {
            mUserTripRequest = null;
            setRequestedTripData(trip);
        }

        @Override
        public void onRequestFailure(RetrofitException exception) {
            mUserTripRequest = null;
            // On failure nothing beyond logging happens here, so the screen keeps whatever trip
            // state it already had.
            if (NetworkUtils.getRetrofitErrorResponse((BaseActivity) getActivity(), exception, true).error
                    .equalsIgnoreCase(getString(R.string.error_sign_required))) {
                LogUtils.LOGD(TAG, "Auth cookie expired");
            }
        }
    };

    /**
     * The bundle keys written here are the ones handleIntent reads back in onViewCreated.
     */
    public static CommentListFragment getInstance(int tripId, int quoteId, User user, RequestedTrip requestedTrip) {
        CommentListFragment commentListFragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putInt("trip_id", tripId);
        args.putInt("quote_id", quoteId);
        args.putParcelable("arg_user", user);
        args.putParcelable("trip_data", requestedTrip);
        commentListFragment.setArguments(args);
        return commentListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the camera target saved in onSaveInstanceState so a capture that finishes after
        // recreation can still be found.
        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(ARG_CAMERA_URI);
            if (uri != null) {
                mOutputFileUri = Uri.parse(uri);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mOutputFileUri != null) {
            outState.putString(ARG_CAMERA_URI, mOutputFileUri.toString());
        }
    }

    /**
     * Re-reads trip, quote and user from the new extras and restarts the comment loader for the
     * possibly different quote; an intent without extras changes nothing.
     */
    public void onNewIntent(Intent intent) {
        if (intent.getExtras() != null) {
            handleIntent(intent.getExtras());
            reloadComments();
        }
    }


    /**
     * Loads all per-trip state from a bundle. Trip data from the arguments is applied directly,
     * otherwise a request is built and run now or at onStart. Last, every transfer TransferUtility
     * already knows of is put into the observer map.
     */
    private void handleIntent(Bundle args) {
        mTripId = args.getInt("trip_id");
        mQuoteId = args.getInt("quote_id");
        mUser = args.getParcelable("arg_user");
        mAppUser = PreferenceUtils.getUser(getActivity());
        mRequestedTrip = args.getParcelable("trip_data");
        if (mRequestedTrip == null) {
            mUserTripRequest = new GetRequestedTripRequest(mTripId);
            // A request from an earlier intent is cancelled first so only the newest trip's
            // response reaches setRequestedTripData.
            if (mIsStarted) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                subscription = getApiManager().execute(mUserTripRequest, quoteResponseListener);
            }
        } else {
            setRequestedTripData(mRequestedTrip);
        }
        mTransferUtility = AwsUtils.getTransferUtility(getActivity());
        // Includes transfers of any type and state still recorded by TransferUtility, so uploads
        // begun before this fragment existed are present in the map.
        List<TransferObserver> transferObservers = mTransferUtility.getTransfersWithType(TransferType.ANY);
        // The map is created once and then only added to, because the adapter keeps a reference to
        // this instance; later calls overwrite entries with the same id.
        if (mTransferObserverMap == null) {
            mTransferObserverMap = new ConcurrentHashMap<>(transferObservers.size());
        }
        for (TransferObserver transferObserver : transferObservers) {
            mTransferObserverMap.put(transferObserver.getId(), transferObserver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsStarted = true;
        if (mUserTripRequest != null) {
            // Runs a request that handleIntent queued while the fragment was stopped, or one cut
            // short by a previous onStop.
            subscription = getApiManager().execute(mUserTripRequest, quoteResponseListener);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsStarted = false;
        // After unsubscribing, neither callback runs, so mUserTripRequest stays set and the
        // request is retried at the next onStart.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comment_list, container, false);

        mListView = (ListView) rootView.findViewById(R.id.list_view);
        // NORMAL transcript mode scrolls to new rows only when the last row is already visible, so
        // reading older comments is not interrupted.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setItemsCanFocus(true);
        mProgressView = rootView.findViewById(R.id.api_progress);
        mEditMessage = (EditText) rootView.findViewById(R.id.editText);
        mBtnSend = rootView.findViewById(R.id.btnSend);
        if (mBtnSend != null) {
            mBtnSend.setOnClickListener(this);
        }
        View quoteSelectionView = rootView.findViewById(R.id.btnQuoteSelection);
        // Stays disabled until setSubHeaderInfo learns that the trip has more than one quote.
        quoteSelectionView.setEnabled(false);
        quoteSelectionView.setOnClickListener(mQuoteSelectionClickListener);
        rootView.findViewById(R.id.btn_select_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSelectFileButtonClick();
                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("CommentPage", "CommentAction", "add_attachment");
            }
        });
        return rootView;
    }

    public void onViewQuoteClicked() {
        Intent intent = new Intent(getActivity(), QuoteViewActivity.class);
        intent.putExtra("trip_id", mTripId);
        intent.putExtra("quote_id", mQuoteId);
        intent.putExtra("arg_user", mUser);
        intent.putExtra("trip_data", mRequestedTrip);
        // CLEAR_TOP with SINGLE_TOP reuses an existing QuoteViewActivity instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("CommentPage", "CommentAction", "ViewQuote");
    }

    public void onViewPreferenceClicked() {
        Intent intent = new Intent(getActivity(), PreferenceActivity.class);
        intent.putExtra("trip_id", mTripId);
        intent.putExtra("arg_user", mUser);
        if (mRequestedTrip != null) {
            // The trip is sent through getRequestedTripWithoutQuote; with no trip loaded yet, the
            // extra is omitted.
            intent.putExtra("trip_data", mRequestedTrip.getRequestedTripWithoutQuote());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("PreferencesClick", "CommentScreen", "TripId:" + mTripId);
    }

    /**
     * Lists the trip's quotes in a dialog; choosing one switches mQuoteId, updates the header with
     * the 1-based position and reloads that quote's comments. Nothing is shown when the trip has
     * no quotes.
     */
    private void showQuoteSelectionView() {
        if (mRequestedTrip != null && mRequestedTrip.quotes != null && mRequestedTrip.quotes.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // No listener is given to the builder; the item listener is set on the dialog's
            // ListView after show(), which is when that list exists.
            builder.setAdapter(new QuoteSelectionAdapter(getActivity(), mRequestedTrip.quotes, mCurrentQuote),
                    null);
            mAlertDialog = builder.show();

            ListView listView = mAlertDialog.getListView();

            listView.setBackgroundColor(getResources().getColor(R.color.color_E0F2F3));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mCurrentQuote = getQuote(position);
                    mQuoteId = mCurrentQuote.id;
                    // Positions are 0-based, so tapping the third row gives position 2 and the
                    // header reads "QUOTE 3".
                    setSubHeaderInfo(position + 1);
                    reloadComments();
                    if (mAlertDialog != null && mAlertDialog.isShowing()) {
                        mAlertDialog.dismiss();
                    }
                    // Cleared so a later dialog starts from a fresh reference.
                    mAlertDialog = null;

                    mEventLogger.withSegment(false);
                    mEventLogger.withCT(true);
                    mEventLogger.send("CommentPage", "CommentAction", "QuoteItemSelected" + position);
                }
            });
        }
    }

    /**
     * Returns null when the trip has no quotes; a position outside the list makes List.get throw.
     */
    private Quote getQuote(int position) {
        if (mRequestedTrip != null && mRequestedTrip.quotes != null && mRequestedTrip.quotes.size() != 0) {
            return mRequestedTrip.quotes.get(position);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initLoader because onCreateLoader reads mQuoteId, and here because
        // setRequestedTripData looks up views through getView().
        handleIntent(getArguments());
        View btn = view.findViewById(R.id.btnNotes);
        // Notes are enabled only with a user and positive trip and quote ids.
        btn.setEnabled(mUser != null && mTripId > 0 && mQuoteId > 0);
        btn.setOnClickListener(mQuoteSelectionClickListener);

        btn = view.findViewById(R.id.btnCall);
        // At this point mPhoneNumber is set only if trip data came in the arguments; a fetched
        // trip re-enables the button in setRequestedTripData.
        btn.findViewById(R.id.btnCall).setEnabled(UtilFunctions.isValidPhoneNumber(mPhoneNumber));
        btn.setOnClickListener(mQuoteSelectionClickListener);
        showProgress(true);
        // initLoader reuses an existing loader with this id, so a recreated view gets the current
        // cursor without a new query.
        getLoaderManager().initLoader(ID_COMMENTS_LOADER, null, this);
    }

    /**
     * restartLoader discards the old query so onCreateLoader runs again with the current mQuoteId;
     * the host activity is also asked to sync that quote when it is a CommentsActivity.
     */
    private void reloadComments() {
        showProgress(true);
        getLoaderManager().restartLoader(ID_COMMENTS_LOADER, null, this);
        FragmentActivity activity = (FragmentActivity) getActivity();
        if (activity != null && activity instanceof CommentsActivity) {
            ((CommentsActivity) activity).performSync(mAppUser.email, mQuoteId, mTripId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With at most one quote, or no trip yet, the toolbar is set with index 0; trips with
        // several quotes get their index from setSubHeaderInfo.
        if (mRequestedTrip == null || mRequestedTrip.quotes == null || mRequestedTrip.quotes.size() <= 1) {
            ((CommentsActivity) getActivity()).setToolbarOptions(mUser, String.valueOf(mTripId), 0);
        }
    }

    /**
     * Shows the progress UI and hides the comment list.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show) {
        // HONEYCOMB_MR2 and newer fade the list and spinner over the platform's short animation
        // time; older versions only switch visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade and again when it ends, so the final state is the
            // same whether or not the animation runs to completion.
            mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            mListView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            // Without animation the two views are switched at once, one shown and the other
            // hidden.
            mProgressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            mListView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Rows are selected by commentable_id equal to the current quote and sorted by commentTime
        // ascending, so the newest comment is last.
        String[] selectionArgs = {String.valueOf(mQuoteId)};
        return new CursorLoader(getActivity(), AgentAppContract.CommentStore.CONTENT_URI, null,
                "commentable_id=?", selectionArgs,
                "commentTime ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Remembered so the view only jumps to the bottom when this load brought more comments
        // than the last one.
        int previousSize = mCommentList.size();
        mCommentList.clear();
        // moveToFirst is false for an empty cursor, which leaves the list empty and skips the
        // loop.
        if (cursor.moveToFirst()) {
            do {
                mCommentList.add(new Comment(cursor));
            } while (cursor.moveToNext());
        }

        // The adapter is created on the first load only; later loads refill the shared list and
        // just notify it.
        if (mListView.getAdapter() == null) {
            CommentListAdapter commentListAdapter = new
                    CommentListAdapter(getActivity(), mAppUser, mUser, mCommentList, mTransferObserverMap);
            mListView.setAdapter(commentListAdapter);
        } else {
            ((CommentListAdapter) mListView.getAdapter()).notifyDataSetChanged();
        }
        // For example, going from 10 to 11 comments selects row 10, the new last row; a reload
        // with the same count keeps the scroll position.
        if (mCommentList.size() > previousSize) {
            mListView.setSelection(cursor.getCount() - 1);
        }

        // Taken from the last entry, which the ascending sort makes the latest; an empty list
        // falls back to the current time.
        mLastCommentTime = mCommentList.size() > 0 ? DateTimeUtils.parseGMTFormatString(mCommentList.get(mCommentList.size() - 1).createdAt) : System.currentTimeMillis();
        showProgress(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            CommentsActivity fragment = (CommentsActivity) getActivity();
            String content = mEditMessage.getText().toString();
            // TextUtils.isEmpty only rejects null or zero-length text, so a message of spaces is
            // still sent.
            if (!TextUtils.isEmpty(content)) {
                Comment comment = new Comment();
                comment.title = PREF_EDIT_CHAT_COMMENT;
                comment.comment = content;
                comment.role = Comment.CommentBy.AGENT.getRole();
                comment.email = mAppUser.email;
                comment.commentableId = mQuoteId;
                comment.commentableType = "Quote";
                comment.notificationSubCategory = "comment_added";
                comment.userId = mAppUser.id;
                comment.user_Id = mAppUser.id;
                long now = System.currentTimeMillis();
                // Keeps a new comment after the newest one shown even when the device clock is
                // behind: last 1,000,000 and now 999,500 gives 1,001,000.
                if (now <= mLastCommentTime) {
                    now = mLastCommentTime + 1000;
                }
                comment.createdAt = DateTimeUtils.formatToGMTTime(now);
                comment.profilePic = mAppUser.picFileName;
                comment.userName = UtilFunctions.getUserName(mAppUser);
                // Publishing is left to the host CommentsActivity; the field is cleared only after
                // the comment is handed over.
                fragment.publishComment(comment);
                mEditMessage.setText("");
                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("CommentPage", "CommentAction", "SendClick");
            }
        }
    }


    /**
     * Stores the trip, takes its first mobile number, enables the call button and finds the
     * current quote's 1-based position for the header. It needs getView() to be non-null, which
     * holds when called from onViewCreated or from a response while started.
     */
    private void setRequestedTripData(RequestedTrip requestedTrip) {
        mRequestedTrip = requestedTrip;
        TravelerPhoneNumbers phoneNumbers = requestedTrip.phoneNumbers;
        if (phoneNumbers.mobileNos.size() > 0) {
            mPhoneNumber = phoneNumbers.mobileNos.get(0).formatted;
        }

        getView().findViewById(R.id.btnCall).setEnabled(UtilFunctions.isValidPhoneNumber(mPhoneNumber));

        Quote quote = null;
        int index = 0;
        // For quote ids 7, 9 and 12 with mQuoteId 9 the loop stops with index 2; with no match,
        // quote stays null and the header gets 0.
        for (Quote _quote : requestedTrip.quotes) {
            index++;
            if (_quote.id == mQuoteId) {
                quote = _quote;
                break;
            }
        }
        mCurrentQuote = quote;

        // Progress is hidden here as well, so a trip that arrives after the comments still leaves
        // the list visible.
        setSubHeaderInfo(quote == null ? 0 : index);
        showProgress(false);
    }

    /**
     * Does nothing without a view. The toolbar index and the enabled selection button apply only
     * to trips with more than one quote, and index 0 gives the text "QUOTE " with no number.
     */
    private void setSubHeaderInfo(int index) {
        View view = getView();
        if (view != null) {
            if (mRequestedTrip != null && mRequestedTrip.quotes != null && mRequestedTrip.quotes.size() > 1) {
                ((CommentsActivity) getActivity()).setToolbarOptions(mUser, String.valueOf(mTripId), index);
            }
            view.findViewById(R.id.btnQuoteSelection).setEnabled(mRequestedTrip != null &&
                    mRequestedTrip.quotes != null && mRequestedTrip.quotes.size() > 1);

            TextView quoteSelection = (TextView) view.findViewById(R.id.btnQuoteSelection);
            quoteSelection.setText(String.format("QUOTE %s", index == 0 ? "" : index));
        }
    }

    private void onSelectFileButtonClick() {
        if (hasPermission(ID_SELECT_FILE)) {
            // When permission is missing, the chooser is opened later from
            // onRequestPermissionsResult instead.
            openImageIntent(ID_SELECT_FILE, getUniqueFilename());
        }
    }

    private String getUniqueFilename() {
        // Name is "img_" plus the current milliseconds and ".png", for example "img_1234.png" at
        // 1234 ms.
        return "img" + "_" + System.currentTimeMillis() + ".png";
    }

    /**
     * On Marshmallow and newer, a missing WRITE_EXTERNAL_STORAGE grant starts a request with
     * requestId as its code and returns false so the caller stops. Older versions grant it at
     * install, so the method returns true.
     */
    public boolean hasPermission(int requestId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //perform the check for permission
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                //perform action when the permission is not granted
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestId);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the file selection request is handled; an empty grantResults, as from a cancelled
        // request, counts as denied and shows the snackbar.
        switch (requestCode) {
            case ID_SELECT_FILE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    LogUtils.LOGE(TAG, "Permission Granted");
                    openImageIntent(requestCode, getUniqueFilename());
                } else {
                    Snackbar.make(getView(), "You don't have permission to upload documents", Snackbar.LENGTH_LONG).show();
                    // Permission Denied
                }
                break;
            }
        }

    }

    /**
     * Creates an empty file in the cache directory for the camera to fill and remembers its uri.
     * It then offers a chooser that combines a GET_CONTENT picker for any local file type with one
     * entry per camera app that writes to that file.
     */
    private void openImageIntent(final int requestCode, String fileName) {

        // Determine Uri of camera image to save.
        final File root = StorageUtils.getCacheDirectory(getActivity(), true);
        if (!root.exists()) {
            root.mkdirs();
        }
        File tmpFile = new File(root, fileName);
        if (!tmpFile.exists()) {
            try {
                tmpFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stored in a field and saved in onSaveInstanceState because the capture result does not
        // have to carry the image; the file at this uri is where it lands.
        mOutputFileUri = Uri.fromFile(tmpFile);

        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            // Camera handlers whose package name contains "contact" are left out of the chooser.
            if (packageName.contains("contact")) {
                continue;
            }
            final Intent intent = new Intent(captureIntent);
            // An explicit component per app makes each camera a separate chooser entry that gets
            // its own copy of EXTRA_OUTPUT.
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("*/*");
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // EXTRA_ALLOW_MULTIPLE exists from JELLY_BEAN_MR2 on; older pickers return a single uri in
        // getData.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // The incoming requestCode is passed through, so the result returns to onActivityResult
        // under ID_SELECT_FILE.
        startActivityForResult(chooserIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A result with no intent, or with neither a data uri nor clip data, is taken as a camera
        // capture. Otherwise only an IMAGE_CAPTURE action counts as camera, and a null action
        // means the picker.
        if (requestCode == ID_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            final boolean isCamera;
            if (data == null || (data.getData() == null && data.getClipData() == null)) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            ArrayList<Uri> selectedImageUris;
            if (isCamera) {
                selectedImageUris = new ArrayList<>();
                selectedImageUris.add(mOutputFileUri);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.getData() == null) {
                ClipData clipData = data.getClipData();
                selectedImageUris = new ArrayList<>();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    selectedImageUris.add(clipData.getItemAt(i).getUri());
                }
            } else {
                selectedImageUris = new ArrayList<>();
                selectedImageUris.add(data.getData());
            }
            // Every path ends here with at least one uri, which is checked before anything is
            // uploaded.
            handleSelectedUris(selectedImageUris, isCamera);
        } else if (requestCode == ID_ATTACHMENT_BUILDER && resultCode == Activity.RESULT_OK) {
            // AttachmentBuilderActivity returns the prepared comments as a parcelable list under
            // "data", and each is uploaded.
            List<Comment> commentList = data.getParcelableArrayListExtra("data");
            handleAttachments(commentList);
        }
    }

    /**
     * Runs beginUpload for each comment on an io thread. The first IllegalStateException ends the
     * stream, so comments after a failed one are not uploaded, and its message is toasted on the
     * main thread.
     */
    private void handleAttachments(List<Comment> commentList) {
        Observable.from(commentList)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map(new Func1<Comment, Comment>() {
                    @Override
                    public Comment call(Comment comment) {
                        beginUpload(comment);
                        return comment;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Comment>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Comment comment) {

            }
        });
    }

    /**
     * The first uri's MIME type is the reference. On an io thread each uri must match it and be a
     * supported document or image, and the first mismatch toasts its message and stops everything.
     * An empty list does nothing.
     */
    private void handleSelectedUris(final ArrayList<Uri> selectedImageUris, final boolean isCamera) {
        if (selectedImageUris.size() > 0) {
            final String mimeType = StorageUtils.getMimeType(getActivity(), selectedImageUris.get(0).toString());
            Observable.from(selectedImageUris).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .map(new Func1<Uri, Uri>() {
                        @Override
                        public Uri call(Uri uri) {
                            String type = StorageUtils.getMimeType(getActivity(), uri.toString());
                            if (type == null || mimeType == null || !type.equals(mimeType)) {
                                throw new IllegalStateException("Select same type of files");
                            }

                            if (!StorageUtils.isSupportedDocFormat(type)
                                    && !StorageUtils.isSupportedImageFormat(type)) {
                                throw new IllegalStateException("This file is not supported");
                            }
                            return uri;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Uri>() {
                        @Override
                        public void onCompleted() {
                            // All uris share the reference type once onCompleted runs, so the
                            // first uri's type decides between the document and image flows.
                            if (StorageUtils.isSupportedDocFormat(mimeType)) {
                                handlePdfFiles(selectedImageUris);
                            } else {
                                handleImageFiles(selectedImageUris, isCamera);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onNext(Uri uri) {

                        }
                    });
        }
    }

    private void handleImageFiles(ArrayList<Uri> selectedImageUris,
                                  boolean isCamera) {
        Intent intent = new Intent(getActivity(), AttachmentBuilderActivity.class);
        intent.putExtra("arg_company_name", UtilFunctions.getUserName(mUser));
        intent.putParcelableArrayListExtra("arg_uri_list", selectedImageUris);
        // The source flag is 100 for a camera capture and 200 for picked files; the builder's
        // result returns under ID_ATTACHMENT_BUILDER.
        intent.putExtra("arg_source", isCamera ? 100 : 200);
        startActivityForResult(intent, ID_ATTACHMENT_BUILDER);
    }

    /**
     * Asks for a caption and sends the first chosen document as a one-comment upload; when more
     * were chosen, a toast says only one is sent.
     */
    private void handlePdfFiles(final ArrayList<Uri> selectedImageUris) {
        if (selectedImageUris.size() > 1) {
            Toast.makeText(getActivity(), "You can send one document file at a time.", Toast.LENGTH_SHORT).show();
        }

        final String uriString = selectedImageUris.get(0).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String fileName = uriString;

        // Content and file uris are resolved to a file path just for the name shown in the dialog;
        // other strings are used as they are.
        if (uriString.startsWith("content:") || uriString.startsWith("file:")) {
            fileName = StorageUtils.getPath(getActivity(), selectedImageUris.get(0));
        }

        // Keeps the last path segment, so "/storage/docs/report.pdf" shows "report.pdf"; an
        // unresolvable path shows "File".
        if (fileName != null) {
            String[] tokens = fileName.split("/");
            if (tokens.length > 0) {
                fileName = tokens[tokens.length - 1];
            }
        } else {
            fileName = "File";
        }

        builder.setMessage(String.format("Send %s to %s", fileName, UtilFunctions.getUserName(mUser)));
        final EditText input = new EditText(getActivity());
        input.setHint("Enter Caption: ");
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // 20dp side margins keep the caption field off the dialog edges, since the EditText is
        // wrapped in a FrameLayout only for these margins.
        params.leftMargin = UtilFunctions.convertDipToPx(getActivity(), 20);
        params.rightMargin = UtilFunctions.convertDipToPx(getActivity(), 20);
        input.setLayoutParams(params);
        container.addView(input);
        builder.setView(container);

// Set up the buttons
        builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Comment comment = new Comment();
                // An empty caption is replaced with the text "Attachment uploaded...".
                comment.comment = TextUtils.isEmpty(input.getText().toString()) ? "Attachment uploaded..." : input.getText().toString();
                Comment.Attachment attachment = new Comment.Attachment();
                comment.attachmentList.add(attachment);
                // The original uri string is stored; beginUpload resolves it to a path and checks
                // its type again.
                attachment.localUrl = uriString;
                List<Comment> commentList = new ArrayList<>(1);
                commentList.add(comment);

                handleAttachments(commentList);
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Runs on an io thread and throws IllegalStateException when the comment has no first
     * attachment path, the path cannot be resolved or the type is unsupported. Images are
     * compressed first, then the file is uploaded privately to S3, its transfer is recorded, and a
     * WAITING comment row is inserted into the provider.
     */
    private void beginUpload(Comment comment) {
        if (comment == null ||
                (comment.attachmentList.size() == 0 || comment.attachmentList.get(0).localUrl == null)) {
            throw new IllegalStateException("Could not find the filepath of the selected file");
        }

        Comment.Attachment attachment = comment.attachmentList.get(0);
        long currentTimeMillis = System.currentTimeMillis();
        String path = attachment.localUrl;
        // Only the first attachment of the comment is uploaded.
        if (path.startsWith("content:") || path.startsWith("file:")) {
            path = StorageUtils.getPath(getActivity(), Uri.parse(path));
        }
        // The MIME type comes from the original localUrl, before the image may be replaced by its
        // compressed copy.
        String mimeType = StorageUtils.getMimeType(getActivity(), attachment.localUrl);
        if (path == null
                || !(StorageUtils.isSupportedImageFormat(mimeType)
                || StorageUtils.isSupportedDocFormat(mimeType))) {
            LogUtils.LOGE(TAG, "Invalid document l return." + mimeType);
            throw new IllegalStateException("Invalid document selection.");
        }

        if (StorageUtils.isSupportedImageFormat(mimeType)) {
            // Compression writes a new file under a fresh unique name, and the attachment now
            // points at that copy.
            path = StorageUtils.compressImage(getActivity().getApplicationContext(), path, getUniqueFilename());
            attachment.localUrl = path;
        }
        final File file = new File(path);

        final String extension = StorageUtils.getFileExtension(getActivity(), path);
        // For user id 42, time 1000 and extension "png" this gives "Attachment_User42_1000.png";
        // an empty extension leaves no trailing dot.
        final String imageName = String.format("Attachment_User%s_%s%s", mAppUser.id, currentTimeMillis, TextUtils.isEmpty(extension) ? "" : "." + extension);

        // The upload continues in TransferUtility's background service; its id is what links this
        // comment row to the observer in the shared map.
        TransferObserver transferObserver = mTransferUtility.upload("example-documents/chat_attachments", imageName, file, CannedAccessControlList.Private);
        mTransferObserverMap.put((transferObserver.getId()), transferObserver);

        attachment.id = transferObserver.getId();
        attachment.fileName = imageName;
        attachment.mimeType = mimeType == null ? "" : mimeType;

        User user = PreferenceUtils.getUser(getActivity());
        // The int cast keeps only the low 32 bits of the milliseconds.
        comment.id = String.valueOf((int) currentTimeMillis);
        comment.title = PREF_EDIT_CHAT_COMMENT;
        comment.email = mAppUser.email;
        comment.commentableId = mQuoteId;
        comment.commentableType = "Quote";
        comment.userId = user.id;
        comment.user_Id = user.id;
        comment.tripId = mTripId;
        comment.userName = UtilFunctions.getUserName(user);
        comment.profilePic = user.picFileName;
        comment.notificationSubCategory = "comment_added";
        // Same ordering rule as typed comments: the current time, unless it is not after
        // mLastCommentTime, then that time plus 1000 ms.
        comment.createdAt = DateTimeUtils.formatToGMTTime(currentTimeMillis > mLastCommentTime ? currentTimeMillis : mLastCommentTime + 1000);
        comment.status = AgentAppContract.CommentStatus.WAITING;

        ContentValues values = comment.getContentValues(mTripId, comment.getExtraInfo(mTripId, user), AgentApplication.getInstance().isChatActive(mQuoteId));
        // The status is stored as the enum ordinal; ContentValues.put replaces any "status" value
        // getContentValues already set.
        values.put("status", comment.status.ordinal());
        getActivity().getContentResolver().insert(AgentAppContract.CommentStore.CONTENT_URI, values);
        mEventLogger.withSegment(false);
        mEventLogger.withCT(true);
        mEventLogger.send("CommentPage", "CommentAction", "AttachmentSent");
    }

    public interface OnCommentSubmittedListener {
        void onCommentSubmit(Comment comment);
    }

}
