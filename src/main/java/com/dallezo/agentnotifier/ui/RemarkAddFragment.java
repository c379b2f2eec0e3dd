/*
 * Collects a follow-up remark and posts it to the API. Status and sub-status come from two popup
 * lists, the second opened as soon as the first is picked, and each choice is stored as its
 * zero-based list position in the TextView's tag. An optional note and an optional date and time
 * go into one shared Calendar. Done checks both tags, builds a RemarkData, starts the request,
 * shows progress and logs analytics. The response listener then hides progress and, on success,
 * hands the data to the host activity and resets every field and the Calendar.
 */
package com.dallezo.agentnotifier.ui;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.dallezo.agentnotifier.BaseActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.RemarkActivity;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.NetworkUtils;
import com.dallezo.agentnotifier.Utils.PreferenceUtils;
import com.dallezo.agentnotifier.Utils.TrackableHashMap;
import com.dallezo.agentnotifier.analytics.AUtils;
import com.dallezo.agentnotifier.api.generated.PostRemarkRequest;
import com.dallezo.agentnotifier.api.response.RemarkResponse;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.APIResponse;
import com.dallezo.agentnotifier.model.RemarkData;
import com.dallezo.agentnotifier.model.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.google.gson.Gson;
import rx.Subscription;

/**
 * Listens for its own clicks and date/time picker results. The state that links these callbacks
 * lives in view tags and the mCalendar field.
 */
@Instrumented
public class RemarkAddFragment extends BaseFragment implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    public static final String TAG = "RemarkAddFragment";

    /**
     * Last remark built by Done, kept so the success callback can pass the same object to the host
     * activity.
     */
    private RemarkData mRemarkData;

    private EditText mEtPersonalRemark;

    private TextView mTvStatusLine1;

    private TextView mTvStatusLine2;

    private TextView mTvDate;

    private TextView mTvTime;

    private View mProgressLayout;

    private View mDetailLayout;

    /**
     * Handle of the latest post request, unsubscribed in onDestroy so the listener stops receiving
     * results after the fragment is gone.
     */
    private Subscription subscription;

    private int mTripId;

    private int mQuoteId;

    private User mAppUser;

    private View mContent;

    private PostRemarkRequest mRemarksApiRequest;

    /**
     * Candidate reminder time: set to now in onCreateView, changed field by field by onDateSet and
     * onTimeSet, and replaced with a fresh now in resetView.
     */
    private Calendar mCalendar;

    public RemarkAddFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids come from the host activity's intent extras, not from fragment arguments; with no
        // extras both stay 0 and are sent as "0".
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            mQuoteId = bundle.getInt("quote_id");
            mTripId = bundle.getInt("trip_id");
        }
        mAppUser = PreferenceUtils.getUser(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starts at the moment the view is built, so if no date or time is picked the value is
        // already in the past when Done is pressed.
        mCalendar = Calendar.getInstance();
        mContent = inflater.inflate(R.layout.fragment_remark_add, container, false);
        mProgressLayout = mContent.findViewById(R.id.progressLayout);
        mDetailLayout = mContent.findViewById(R.id.card_layout);
        mContent.findViewById(R.id.txtDate).setOnClickListener(this);
        mContent.findViewById(R.id.txtTime).setOnClickListener(this);
        mContent.findViewById(R.id.layoutStatus).setOnClickListener(this);
        mContent.findViewById(R.id.btnDone).setOnClickListener(this);
        mTvStatusLine1 = (TextView) mContent.findViewById(R.id.txtStatusLine1);
        mTvStatusLine2 = (TextView) mContent.findViewById(R.id.txtStatusLine2);
        mEtPersonalRemark = (EditText) mContent.findViewById(R.id.eTxtPersonalRemark);
        mTvDate = (TextView) mContent.findViewById(R.id.txtDate);
        mTvTime = (TextView) mContent.findViewById(R.id.txtTime);
        return mContent;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) subscription.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // Each tag is null until its popup item is picked, and choosing a new status
                // clears the sub-status tag, so both choices are required again.
                if (mTvStatusLine1.getTag() == null || mTvStatusLine2.getTag() == null) {
                    Toast.makeText(getActivity(), "Please select status line", Toast
                            .LENGTH_SHORT).show();
                    return;
                }

                mRemarkData = new RemarkData();
                mRemarkData.setAgentRemark(mEtPersonalRemark.getText().toString());

                // Follow-up status is sent as 1-based "status.substatus"
                RemarkData.Remark_ remarkData_remark_ = new RemarkData.Remark_();
                // Tags are zero-based positions, so status position 0 with sub-status position 2
                // is sent as "1.3".
                remarkData_remark_.setFollowupStatus(String.format("%s.%s",
                        ((Integer) mTvStatusLine1.getTag()) + 1,
                        ((Integer) mTvStatusLine2.getTag()) + 1));
                mRemarkData.setRemark(remarkData_remark_);

                RemarkData.TaskScheduler taskScheduler = new RemarkData.TaskScheduler();
                taskScheduler.setRequestedTripId(String.valueOf(mTripId));
                // A reminder is set only when the chosen moment is strictly later than now.
                // Picking just an earlier hour today leaves it in the past, so runAt stays unset
                // and createdReminder is not set. The scheduler is attached either way, carrying
                // the trip id.
                if (mCalendar.getTimeInMillis() > System.currentTimeMillis()) {
                    taskScheduler.setRunAt(DateTimeUtils.getCommentTimeFormat24hour(mCalendar.getTimeInMillis()));
                    mRemarkData.setCreatedReminder(true);
                }
                mRemarkData.setTaskScheduler(taskScheduler);

                mRemarkData.setQuoteId(String.valueOf(mQuoteId));
                mRemarkData.setRequestedTripId(String.valueOf(mTripId));

                // The first argument is the user's email with "post" appended, and the ids are the
                // string forms stored just above.
                mRemarksApiRequest = new PostRemarkRequest(mAppUser.email + "post",
                        mRemarkData.getRequestedTripId(),
                        mRemarkData.getQuoteId(), mRemarkData);

                subscription = getApiManager().execute(mRemarksApiRequest, mRemarkPostListener);
                // Progress is shown only after the request is handed to the API manager; the
                // listener hides it again on either outcome.
                showProgress(true);

                // The analytics payload is the JSON of the exact RemarkData that was posted.
                String event_data = GsonInstrumentation.toJson(new Gson(), mRemarkData, RemarkData.class);
                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("RemarkView", "RemarkAdd", event_data);
                // Labels are added only for fields that hold a value, so an empty note or an
                // untouched status line is left out of the event.
                TrackableHashMap map = TrackableHashMap.buildUpon()
                        .eventOriginUri(AUtils.buildEventOriginUri("Notes Screen", "Note Details", null,
                                "Notes Done")).getTripId(mTripId).getQuoteId(mQuoteId);
                if(!TextUtils.isEmpty(mTvStatusLine1.getText().toString())){
                    map.getLabel("status", mTvStatusLine1.getText().toString());
                }
                if(!TextUtils.isEmpty(mTvStatusLine2.getText().toString())){
                    map.getLabel("sub_status", mTvStatusLine2.getText().toString());
                }
                if(!TextUtils.isEmpty(mRemarkData.getAgentRemark())){
                    map.getLabel("additional_info", mRemarkData.getAgentRemark());
                }
                // The date and time views show placeholder strings until a picker sets them, so
                // matching the placeholder means nothing was chosen and no label is sent.
                if (!getString(R.string.txt_date).equals(mTvDate.getText().toString())) {
                    map.getLabel("date", mTvDate.getText().toString());
                }

                if (!getString(R.string.txt_time).equals(mTvTime.getText().toString())) {
                    map.getLabel("time", mTvTime.getText().toString());
                }
                sendSegEvent("organism_clicked", map);
                break;
            case R.id.layoutStatus: {
                // Icons are copied out of the typed array before recycle(), since the TypedArray
                // cannot be read after it is recycled.
                TypedArray items = getResources().obtainTypedArray
                        (R.array.remarks_status_icons);
                Drawable[] drawables = new Drawable[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    drawables[i] = items.getDrawable(i);
                }
                items.recycle();
                // Both popups anchor to v, the status row, so the sub-status list opens in the
                // same place as the status list.
                showStatusDropDownView(v, getStringArray(R.array.remarks_status_items), drawables,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                final String[] statusItems =
                                        getStringArray(R.array.remarks_status_items);
                                // The text comes from the same string array the popup showed, so
                                // position maps to the visible label.
                                mTvStatusLine1.setText(statusItems[position]);
                                mTvStatusLine1.setTag(position);

                                // Clearing the sub-status here stops an old sub-status from
                                // pairing with a new status at Done.
                                mTvStatusLine2.setVisibility(View.GONE);
                                mTvStatusLine2.setText("");
                                mTvStatusLine2.setTag(null);

                                // remarks_subitems_list holds one string-array resource per status
                                // position; an index with no resource falls back to
                                // remarks_status_items_0.
                                TypedArray typedArray = getActivity().getResources()
                                        .obtainTypedArray(R.array.remarks_subitems_list);
                                int defaultStatusSubList = R.array.remarks_status_items_0;
                                int statusSubListResId =
                                        typedArray.getResourceId(position, defaultStatusSubList);
                                typedArray.recycle();

                                final String[] statusSublist2 =
                                        getStringArray(statusSubListResId);

                                // Opened right after the status pick, so the two choices happen in
                                // one flow. The sub-status line only becomes visible once an item
                                // is picked.
                                showSubitemDropDownView(v, statusSublist2, new AdapterView
                                        .OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int
                                            position, long id) {
                                        mTvStatusLine2.setText(statusSublist2[position]);
                                        mTvStatusLine2.setTag(position);
                                        mTvStatusLine2.setVisibility(View.VISIBLE);

                                    }
                                });
                            }
                        });
            }
            break;
            case R.id.txtDate: {
                // The picker opens on today, and setMinDate blocks earlier days, though the time
                // picker can still choose an hour that has passed.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                datePickerDialog.show();

                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("RemarkView", "RemarkAction", "RemarkDateSelect");
            }
            break;
            case R.id.txtTime: {
                final Calendar c = Calendar.getInstance();
                // The false argument gives a 12-hour picker, matching the "hh:mm aaa" format in
                // onTimeSet.
                new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY),
                        c.get(Calendar.MINUTE), false).show();

                mEventLogger.withSegment(false);
                mEventLogger.withCT(true);
                mEventLogger.send("RemarkView", "RemarkAction", "RemarkTimeSelect");
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows a modal list anchored to view. On a click the popup dismisses itself first, then
     * forwards the click to the given listener, which may be null.
     */
    private void showStatusDropDownView(View view,
                                        String[] items, Drawable[] drawables,
                                        AdapterView.OnItemClickListener onItemClickListener) {
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        ListAdapter listAdapter = new RemarkStatusAdapter(getActivity(), items, drawables);

        popup.setAdapter(listAdapter);
        popup.setModal(true);
        popup.setAnchorView(view);
        popup.setWidth(ListPopupWindow.WRAP_CONTENT);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        popup.show();
    }

    /**
     * Same as the status popup but without icons, using the plain sub-item adapter.
     */
    private void showSubitemDropDownView(View view,
                                         String[] items,
                                         AdapterView.OnItemClickListener onItemClickListener) {
        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        ListAdapter listAdapter = new RemarkSubitemAdapter(getActivity(), items);
        popup.setAdapter(listAdapter);
        popup.setModal(true);
        popup.setAnchorView(view);
        popup.setWidth(ListPopupWindow.WRAP_CONTENT);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        popup.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day change; hour and minute keep whatever onTimeSet or view
        // creation left, so date and time can be picked in either order.
        mCalendar.set(year, monthOfYear, dayOfMonth);
        // Uses the default locale, e.g. March 5 shows as "Mar 05".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd");
        String dateStr = simpleDateFormat.format(mCalendar.getTime());
        mTvDate.setText(dateStr);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds and milliseconds keep the values from when the Calendar was created.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        // For example 14:30 shows as "02:30 PM".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aaa");
        String timeStr = simpleDateFormat.format(mCalendar.getTime());
        mTvTime.setText(timeStr);
    }

    /**
     * Both callbacks clear the stored request and hide progress before acting on the result.
     */
    private APISubscriber<RemarkResponse> mRemarkPostListener = new APISubscriber<RemarkResponse>() {
        @Override
        public void onRequestFailure(RetrofitException ex) {
            mRemarksApiRequest = null;
            showProgress(false);
            APIResponse response = NetworkUtils.getRetrofitErrorResponse((BaseActivity)
                    getActivity(), ex, true);
            // A 401 sends the user to log in; any other failure shows the error message from the
            // parsed response.
            if (response.statusCode == 401) {
                launchLoginActivity();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), response.error,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onRequestSuccess(RemarkResponse remarkResponse) {
            mRemarksApiRequest = null;
            showProgress(false);
            // Only a RemarkActivity host is told about the new remark; the form is reset whatever
            // the host type.
            if (getActivity() instanceof RemarkActivity) {
                ((RemarkActivity) getActivity()).onRemarkAddSuccess(mRemarkData);
            }
            resetView();
            Toast.makeText(getActivity(), R.string.message_remark_added,
                    Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Hiding progress also plays a circular reveal of the detail card from its top-left corner.
     * The radius is the card's diagonal, so a 300x400 card gets a radius of 500 and the circle
     * covers the whole card. It runs only on Lollipop and later, where createCircularReveal
     * exists.
     */
    private void showProgress(boolean show) {
        mProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int x = 0;
            int y = 0;
            int finalRadius =
                    (int) Math.sqrt(Math.pow(mDetailLayout.getWidth(), 2) + Math.pow(mDetailLayout
                            .getHeight(), 2));
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(mDetailLayout, x, y, 0, finalRadius);
            anim.setDuration(500);
            anim.start();
        }
    }

    /**
     * Restores placeholders and null tags so Done is blocked again, and sets a new Calendar at now
     * so the next remark creates no reminder unless a new time is picked.
     */
    private void resetView() {
        mTvStatusLine1.setText(getString(R.string.txt_status));
        mTvStatusLine1.setTag(null);
        mTvStatusLine2.setText("");
        mTvStatusLine2.setVisibility(View.GONE);
        mTvStatusLine2.setTag(null);
        mEtPersonalRemark.setText("");
        mTvDate.setText(getString(R.string.txt_date));
        mTvTime.setText(getString(R.string.txt_time));
        // A fresh instance, not a reset, so later picks start from the current moment.
        mCalendar = Calendar.getInstance();
    }

    /**
     * Inflates sub_item_spinner for each row and sets the title from the array. The built-in
     * layout passed to super is not used by getView.
     */
    class RemarkSubitemAdapter extends ArrayAdapter<String> {

        private LayoutInflater layoutInflater = null;
        private String[] remarkArray;

        public RemarkSubitemAdapter(Context context,
                           String[] values) {
            super(context, android.R.layout.simple_expandable_list_item_1, values);
            layoutInflater = LayoutInflater.from(context);
            this.remarkArray = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and only its text is changed.
            if (null == convertView)
                convertView = layoutInflater.inflate(R.layout.sub_item_spinner, parent, false);


            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            txtTitle.setText(remarkArray[position]);
            return convertView;
        }

    }

    /**
     * Like the sub-item adapter, but each row also shows the icon at the same index as a left
     * drawable. This means iconArray must be at least as long as values.
     */
    class RemarkStatusAdapter extends ArrayAdapter<String> {

        private LayoutInflater layoutInflater = null;
        private String[] remarkArray;
        private Drawable[] iconArray;

        public RemarkStatusAdapter(Context context,
                           String[] values, Drawable[] iconArray) {
            super(context, android.R.layout.simple_expandable_list_item_1, values);
            layoutInflater = LayoutInflater.from(context);
            this.remarkArray = values;
            this.iconArray = iconArray;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (null == convertView)
                convertView = layoutInflater.inflate(R.layout.sub_item_spinner, parent, false);


            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            txtTitle.setText(remarkArray[position]);
            txtTitle.setCompoundDrawablesWithIntrinsicBounds(iconArray[position], null, null,
                    null);
            return convertView;
        }

    }


}
