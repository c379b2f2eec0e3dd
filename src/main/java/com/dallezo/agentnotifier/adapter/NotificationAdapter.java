/*
 * Binds a list of AgentNotification objects to card views in a RecyclerView, showing an
 * HTML-rendered message, an optional sub-message, the elapsed time, a category icon and up to
 * three action buttons. onCreateViewHolder inflates a card, and its ViewHolder looks up the child
 * views once; onBindViewHolder fills them for a position and uses the notification's ExtraInfo to
 * decide which buttons show. Every button and the card root share one click listener, which
 * forwards the clicked view to the listener set through setNotificationActionListener. The view's
 * tag carries either a "tel:" string or the notification itself, so the receiver tells actions
 * apart by view and tag.
 */
package com.dallezo.agentnotifier.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.Utils.NotificationSubCat;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.api.response.AgentNotification;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Kept as given and read directly by getItemCount and onBindViewHolder, so it must not be
     * null.
     */
    private List<AgentNotification> mAgentNotifications;
    private OnNotificationActionListener mNotificationActionListener;

    /**
     * One listener instance is shared by all buttons and card roots. A click that arrives before
     * any action listener is set is dropped by the null check.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNotificationActionListener != null)
                mNotificationActionListener.onNotificationActionClick(v);
        }
    };


    /**
     * Looks up the card's child views once per inflated card, so binding a recycled card does not
     * repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mRootView;
        public TextView mTextTitle, mTextTime;
        public TextView mTextSub;
        public View mbtnReply, mbtnCall, mbtnRemark;
        public ImageView mImageIcon;

        public ViewHolder(CardView v) {
            super(v);
            mRootView = v;
            mTextTitle = (TextView) v.findViewById(R.id.txtTitle);
            mTextSub = (TextView) v.findViewById(R.id.txtSubTitle);
            mTextTime = (TextView) v.findViewById(R.id.txtTime);
            mbtnCall = v.findViewById(R.id.btnCall);
            mbtnReply = v.findViewById(R.id.btnReply);
            mbtnRemark = v.findViewById(R.id.btnRemark);
            mImageIcon = (ImageView) v.findViewById(R.id.icon);
        }
    }

    public NotificationAdapter(Context context, List<AgentNotification> agentNotifications) {
        mAgentNotifications = agentNotifications;
        mContext = context;
    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_notification_card, parent, false);
        // The layout's root must be a CardView, because the ViewHolder constructor takes one and
        // this cast fails otherwise.
        return new ViewHolder((CardView) v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AgentNotification notification = mAgentNotifications.get(position);

        setNotificationIcon(notification.getNotificationSubCategory(), holder.mImageIcon);
        // The message is parsed as HTML, so markup in it shows as styled text rather than raw
        // tags.
        holder.mTextTitle.setText(Html.fromHtml(notification.getMessage()));
        // Both branches set visibility because holders are recycled. Without the GONE branch, a
        // card reused from an item that had a sub-message would keep showing it.
        if (!TextUtils.isEmpty(notification.getSubMessage())) {
            holder.mTextSub.setText(notification.getSubMessage());
            holder.mTextSub.setVisibility(View.VISIBLE);
        } else {
            holder.mTextSub.setVisibility(View.GONE);
        }
        String timeStr = DateTimeUtils.getElapsedTimeString(
                notification.getLastViewedAt()
        );
        holder.mTextTime.setText(timeStr);

        AgentNotification.ExtraInfo extraInfo = notification.getExtraInfo();
        // Buttons are considered only when the extra info carries user info. Otherwise all three
        // are hidden and the root loses its click listener, so the card stops responding to taps.
        if (extraInfo != null && extraInfo.userInfo != null) {
            if (UtilFunctions.isValidPhoneNumber(extraInfo.userInfo.phoneNo)) {
                holder.mbtnCall.setVisibility(View.VISIBLE);
                // The tag is the dial string the listener receives. For example, phoneNo
                // "9876543210" gives "tel:9876543210".
                holder.mbtnCall.setTag("tel:" + extraInfo.userInfo.phoneNo);
                holder.mbtnCall.setOnClickListener(mBtnClickListener);
            } else {
                holder.mbtnCall.setVisibility(View.GONE);
            }

            // Reply and Remark need both ids to be positive. For example, tripId 12 with quoteId 0
            // hides both buttons.
            if (extraInfo.tripId > 0 && extraInfo.quoteId > 0) {
                holder.mbtnReply.setVisibility(View.VISIBLE);
                holder.mbtnReply.setTag(notification);
                holder.mbtnReply.setOnClickListener(mBtnClickListener);

                holder.mbtnRemark.setVisibility(View.VISIBLE);
                holder.mbtnRemark.setTag(notification);
                holder.mbtnRemark.setOnClickListener(mBtnClickListener);
            } else {
                holder.mbtnReply.setVisibility(View.GONE);
                holder.mbtnRemark.setVisibility(View.GONE);
            }
            if (extraInfo.userInfo != null && extraInfo.tripId > 0 && extraInfo.quoteId > 0) {
                holder.mbtnRemark.setOnClickListener(mBtnClickListener);
                holder.mbtnRemark.setTag(notification);
            } else {
                holder.mbtnRemark.setVisibility(View.GONE);
            }

            // Tagging the root with the notification lets a tap on the card itself reach the
            // listener with the item.
            holder.mRootView.setTag(notification);
            holder.mRootView.setOnClickListener(mBtnClickListener);
        } else {
            // Each view is reset explicitly because a recycled holder may still show buttons from
            // the item it was last bound to.
            holder.mbtnCall.setVisibility(View.GONE);
            holder.mbtnReply.setVisibility(View.GONE);
            holder.mbtnRemark.setVisibility(View.GONE);
            holder.mRootView.setOnClickListener(null);
        }
    }

    /**
     * Maps a subcategory to its drawable. category must be non-null, since switching on a null
     * enum throws NullPointerException. Each case sets VISIBLE because a recycled image view may
     * have been left INVISIBLE by an earlier bind.
     */
    private void setNotificationIcon(NotificationSubCat category, ImageView imageView) {
        switch (category) {
            case VOUCHER_PENDING:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.voucher_pending);
                break;
            case PAYMENT_INITIATED:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.payment_initiated);
                break;
            case TRAVELLER_CANCELED_OR_POSTPONED_QUOTE:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.trip_cancelled_or_postphoned);
                break;
            case TRAVELLER_CONVERTED_BY_OTHER_AGENT:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.traveler_converted_by_other_agent);
                break;
            case PAYMENT_NOT_RECEIVED_ON_TIME:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.payment_not_received_on_time);
                break;
            case PAYMENT_TRANSFERED:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.payment_transferred);
                break;
            case QUOTE_REJECTED:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.traveler_rejected_quote);
                break;
            case QUOTE_VIEWED:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.quote_viewed);
                break;
            case COMMENT_ADDED:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.comment_added);
                break;

            // Any other subcategory hides the icon with INVISIBLE rather than GONE, so the icon
            // keeps its space and the card layout does not shift.
            default:
                imageView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mAgentNotifications.size();
    }

    /**
     * Passing null is allowed; clicks are then ignored by the shared listener.
     */
    public void setNotificationActionListener(OnNotificationActionListener notificationActionListener) {
        mNotificationActionListener = notificationActionListener;
    }

    /**
     * Receives the clicked view: a button or the card root, with the tag set in onBindViewHolder.
     */
    public static interface OnNotificationActionListener {
        public void onNotificationActionClick(View view);
    }
}
