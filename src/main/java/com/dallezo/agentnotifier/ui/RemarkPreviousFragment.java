package com.dallezo.agentnotifier.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.agentnotifier.BaseActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.api.generated.GetAllRemarksRequest;
import com.dallezo.agentnotifier.api.response.RemarkApiResponse;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.APIResponse;
import com.dallezo.agentnotifier.model.RemarkData;

import rx.Subscription;

/**
 * A simple {@link Fragment} subclass.
 */
public class RemarkPreviousFragment extends BaseFragment {

    public static final String TAG = "RemarkAddFragment";
    private LinearLayout mLayoutRemarks;
    private LinearLayout mAdminRemarksLayout;
    private LinearLayout mAgentRemarksLayout;
    private GetAllRemarksRequest mRemarkApiRequest;
    private View mErrorMsgView;
    private View mProgressBar;
    private TextView mTvStatusValue1;
    private TextView mTvStatusValue2;
    private TextView mTvReminderTime;
    private View mLayoutPrevRemarkHeader;
    private TextView mTvNoRemarks;
    private Subscription subscription;
    private int mQuoteId;
    private int mTripId;

    public RemarkPreviousFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids come from the host activity's intent, not from fragment arguments. A missing key
        // leaves 0.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            mQuoteId = bundle.getInt("quote_id");
            mTripId = bundle.getInt("trip_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remark_previous, container, false);
        mLayoutRemarks = (LinearLayout) rootView.findViewById(R.id.layoutPreviousRemarks);
        mAdminRemarksLayout = (LinearLayout) rootView.findViewById(R.id.layoutAdminRemarks);
        mAgentRemarksLayout = (LinearLayout) rootView.findViewById(R.id.layoutAgentRemarks);
        mLayoutPrevRemarkHeader = rootView.findViewById(R.id.layoutPrevRemarksHeader);
        mTvNoRemarks = (TextView) rootView.findViewById(R.id.tvNoQuotesMsg);
        mProgressBar = rootView.findViewById(R.id.progressBarPreviousRemarks);

        mTvStatusValue1 = (TextView) rootView.findViewById(R.id.txtStatusValue1);
        mTvStatusValue2 = (TextView) rootView.findViewById(R.id.txtStatusValue2);
        mTvReminderTime = (TextView) rootView.findViewById(R.id.txtReminderTime);
        return rootView;
    }

    private APISubscriber<RemarkApiResponse> mRemarksRequestListener =
            new APISubscriber<RemarkApiResponse>() {
                @Override
                public void onRequestFailure(RetrofitException error) {
                    mRemarkApiRequest = null;
                    APIResponse apiResponse = NetworkUtils.getRetrofitErrorResponse((BaseActivity) getActivity(), error, true);
                    // A 401 sends the user to log in; any other error is shown in a snackbar. The
                    // retry view is shown in both cases.
                    if (apiResponse.statusCode == 401) {
                        launchLoginActivity();
                    } else {
                        Snackbar.make(mLayoutRemarks, apiResponse.error, Snackbar.LENGTH_SHORT).show();
                    }
                    showRetryView();
                }

                @Override
                public void onRequestSuccess(RemarkApiResponse response) {
                    Log.e(TAG, "onRequestSuccess " + response);
                    if (response != null) {
                        mRemarkApiRequest = null;
                        String followupStatus = RemarkData.Remark_.getFollowupStatusLine1(getActivity(), response.agentCompleteStatus);
                        mTvStatusValue1.setText(followupStatus);
                        mTvStatusValue2.setText(RemarkData.Remark_.getFollowupStatusLine2(getActivity(), response.agentCompleteStatus));
                        if (TextUtils.isEmpty(response.agentReminderDate)) {
                            mTvReminderTime.setVisibility(View.GONE);
                        } else {
                            mTvReminderTime.setText(DateTimeUtils.getRemarkDisplayTimeFormat(response.agentReminderDate));
                        }
                        if (response.agentRemarks != null && response.agentRemarks.size() > 0) {
                            for (RemarkApiResponse.AgentRemark agentRemark : response.agentRemarks) {
                                // The timestamp is overwritten in place with its display form
                                // before the row is built.
                                agentRemark.timeStamp = DateTimeUtils.getRemarkDisplayTimeFormat(agentRemark.timeStamp);
                                addPreviousRemark(agentRemark);
                            }
                            mAgentRemarksLayout.setVisibility(View.VISIBLE);
                        } else {
                            mAgentRemarksLayout.setVisibility(View.GONE);
                        }

                        if (response.adminRemarks != null && response.adminRemarks.size() > 0) {
                            for (RemarkApiResponse.AdminRemark adminRemark : response.adminRemarks) {
                                adminRemark.timeStamp = DateTimeUtils.getRemarkDisplayTimeFormat(adminRemark.timeStamp);
                                // The icon on each admin row is shown only when there is more than
                                // one admin remark.
                                addAdminRemark(adminRemark, response.adminRemarks.size() > 1);
                            }
                            mAdminRemarksLayout.setVisibility(View.VISIBLE);
                        } else {
                            mAdminRemarksLayout.setVisibility(View.GONE);
                        }
                        // The header is hidden only when the first status line is null. The empty
                        // message needs that and both remark lists empty as well.
                        if (followupStatus == null) {
                            mLayoutPrevRemarkHeader.setVisibility(View.GONE);
                            if ((response.agentRemarks == null || response.agentRemarks.size() == 0)
                                    && (response.adminRemarks == null || response.adminRemarks.size() == 0)) {
                                mTvNoRemarks.setVisibility(View.VISIBLE);
                            }
                        }
                        mProgressBar.setVisibility(View.GONE);
                        mLayoutRemarks.setVisibility(View.VISIBLE);
                    }
                }
            };

    private void showRetryView() {
        View contentView = getView();
        if (contentView != null) {
            // A ViewStub can be inflated only once; later failures reuse the inflated view and
            // just show it again.
            if (mErrorMsgView == null) {
                mErrorMsgView = ((ViewStub) contentView.findViewById(R.id.errorMessageStub)).inflate();
            } else {
                mErrorMsgView.setVisibility(View.VISIBLE);
            }
            mLayoutRemarks.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);

            mErrorMsgView.findViewById(R.id.errorView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry only fires when no request is in flight, so repeated taps cannot
                    // start parallel calls.
                    if (mRemarkApiRequest == null) {
                        showProgress(true);
                        makeApiRequest();
                        mErrorMsgView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mLayoutRemarks.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        makeApiRequest();
    }

    private void makeApiRequest() {
        mRemarkApiRequest = new GetAllRemarksRequest(String.valueOf(mQuoteId));
        subscription = getApiManager().execute(mRemarkApiRequest, mRemarksRequestListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-null request here means the last call never finished (both callbacks clear it).
        // onStop unsubscribed it, so it is issued again. On the first start the subscription is
        // still live and nothing is repeated.
        if (mRemarkApiRequest != null && subscription.isUnsubscribed()) {
            makeApiRequest();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null) {
            // Unsubscribing drops pending callbacks, so the listener does not update views while
            // the fragment is stopped.
            subscription.unsubscribe();
        }
    }

    private void addAdminRemark(RemarkApiResponse.AdminRemark adminRemark, boolean isShowIcon) {
        // Inflated against mLayoutRemarks only for layout params. It is not attached there; the
        // caller adds it to the admin list.
        View adminRemarkLayout = LayoutInflater.from(getActivity()).
                inflate(R.layout.remark_list_item_admin, mLayoutRemarks, false);
        if (!isShowIcon) {
            adminRemarkLayout.findViewById(R.id.imageView).setVisibility(View.GONE);
        }
        TextView tvRemark = (TextView) adminRemarkLayout.findViewById(R.id.textView);
        String fullRemark = String.format("%s %s %s", adminRemark.remark, " | ", adminRemark.timeStamp);
        // An empty timestamp shows the bare remark with no separator or spans.
        tvRemark.setText( (TextUtils.isEmpty(adminRemark.timeStamp)) ? adminRemark.remark : getBuilderString(fullRemark, adminRemark.remark));
        mAdminRemarksLayout.addView(adminRemarkLayout);
    }

    private SpannableStringBuilder getBuilderString(String fullDate, String remark) {
        SpannableStringBuilder str = new SpannableStringBuilder(fullDate);
        // Span offsets rely on fullRemark beginning with the remark text exactly as the callers
        // format it; changing that format string shifts every span.
        int start = (remark == null) ? 0 : remark.length();
        // Colors the separator and timestamp in the text built as remark + "  |  " + timeStamp.
        // For example, "Call back" (9 chars) with "10:30" gives "Call back  |  10:30" (19 chars):
        // the primary span covers 9..12, which is "  |", and the grey span covers 12..19. A null
        // remark starts the spans at 0.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), start, start + 3, 0);
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_72787e)), start + 3, str.length(), 0);
        return str;
    }

    private void addPreviousRemark(RemarkApiResponse.AgentRemark agentRemark) {
        View adminRemarkLayout = LayoutInflater.from(getActivity()).
                inflate(R.layout.remark_list_item_admin, mLayoutRemarks, false);
        TextView tvRemark = (TextView) adminRemarkLayout.findViewById(R.id.textView);
        String fullRemark = String.format("%s %s %s", agentRemark.remark, " | ", agentRemark.timeStamp);
        tvRemark.setText(
                (TextUtils.isEmpty(agentRemark.timeStamp)) ? agentRemark.remark : getBuilderString(fullRemark, agentRemark.remark));
        mAgentRemarksLayout.addView(adminRemarkLayout);
    }

    private void addPreviousRemark(RemarkApiResponse.AgentRemark agentRemark, int index) {
        View adminRemarkLayout = LayoutInflater.from(getActivity()).
                inflate(R.layout.remark_list_item_admin, mLayoutRemarks, false);
        TextView tvRemark = (TextView) adminRemarkLayout.findViewById(R.id.textView);
        String fullRemark = String.format("%s %s %s", agentRemark.remark, " | ", agentRemark.timeStamp);
        tvRemark.setText(
                (TextUtils.isEmpty(agentRemark.timeStamp)) ? agentRemark.remark : getBuilderString(fullRemark, agentRemark.remark));
        mAgentRemarksLayout.addView(adminRemarkLayout, index);
    }

    /**
     * Updates the screen from a just-added remark without reloading it from the server.
     */
    public void onRemarkAddSuccess(RemarkData remarkData) {
        if (remarkData != null && remarkData.getRemark() != null) {
            String status = remarkData.getRemark().getFollowupStatus();
            mLayoutPrevRemarkHeader.setVisibility(View.VISIBLE);
            mTvNoRemarks.setVisibility(View.GONE);
            mTvStatusValue1.setText(RemarkData.Remark_.getFollowupStatusLine1(getActivity(), status));
            mTvStatusValue2.setText(RemarkData.Remark_.getFollowupStatusLine2(getActivity(), status));
            // The reminder view is only touched when a run time exists; otherwise it keeps
            // whatever visibility the earlier load gave it.
            if (!TextUtils.isEmpty(remarkData.getTaskScheduler().getRunAt())) {
                mTvReminderTime.setText(DateTimeUtils.getRemarkTimeFormatFromCommentTime(remarkData.getTaskScheduler().getRunAt()));
                mTvReminderTime.setVisibility(View.VISIBLE);
            }

            String latestRemark = remarkData.getAgentRemark();
            if (!TextUtils.isEmpty(latestRemark)) {
                // The remark was just added locally, so it is stamped with the device's current
                // time instead of a server time.
                String time = DateTimeUtils.getRemarkDisplayTimeFormat(System.currentTimeMillis());
                RemarkApiResponse.AgentRemark agentRemark = new RemarkApiResponse.AgentRemark();
                agentRemark.remark = latestRemark;
                agentRemark.timeStamp = time;
                // The new remark goes in at child position 2 rather than at the end.
                // ViewGroup.addView throws if fewer than two children are already present.
                addPreviousRemark(agentRemark, 2);
                mAgentRemarksLayout.setVisibility(View.VISIBLE);
            }
            mProgressBar.setVisibility(View.GONE);
            mLayoutRemarks.setVisibility(View.VISIBLE);
        }
    }
}
