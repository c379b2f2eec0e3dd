/*
 * Binds chat comments to list rows and picks one of twelve layouts for each row. The pick depends
 * on the author's role, on whether the previous comment has the same role, and on whether the
 * first attachment is an image, a document or absent. getItemViewType makes that choice, and
 * getViewTypeCount declares all twelve types so that ListView recycles rows only into matching
 * layouts. getView inflates or reuses a row through ViewHolder, then fills in the text, avatar,
 * attachment and send status. The comment list and observer map belong to the caller and are read
 * on every call.
 */
package com.dallezo.agentnotifier.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.StorageUtils;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.model.User;
import com.dallezo.agentnotifier.view.AttachmentLayout;
import com.dallezo.agentnotifier.view.ChatHeadImageView;

import java.util.List;
import java.util.Map;

import it.sephiroth.android.library.tooltip.Tooltip;
import com.bumptech.glide.Glide;

public class CommentListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Comment> mCommentList;
    private User mCurrentUser;
    private User mTravellerUser;
    /**
     * Passed unchanged to AttachmentLayout.initView for every image and file row.
     */
    private Map<Integer, TransferObserver> mTransferObserverMap;
    private Comment.CommentBy lastCommentBy;

    public CommentListAdapter(Context context, User currentUser, User travellerUser, List<Comment> commentList, Map<Integer, TransferObserver> transferObserverList) {
        this.mContext = context;
        this.mCommentList = commentList;
        this.mCurrentUser = currentUser;
        this.mTravellerUser = travellerUser;
        this.mTransferObserverMap = transferObserverList;
    }

    @Override
    public Comment getItem(int i) {
        return mCommentList.get(i);
    }

    @Override
    public int getCount() {
        int size = mCommentList.size();
        return size;
    }

    @Override
    public long getItemId(int i) {
        return mCommentList.get(i)._id;
    }

    /**
     * The layout is chosen only when inflating. A recycled view always comes from the same item
     * view type, so its stored ViewHolder fits.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final ViewTypes viewType = ViewTypes.values()[getItemViewType(position)];
        ViewHolder viewHolder;
        if (view == null) {
            switch (viewType) {
                case MSG_INCOMING:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_received, parent, false);
                    break;
                case MSG_INCOMING_CONT:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_received_continue, parent, false);
                    break;
                case MSG_INCOMING_IMAGE:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_image_received, parent, false);
                    break;
                case MSG_INCOMING_IMAGE_CONT:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_image_received_cont, parent, false);
                    break;
                case MSG_INCOMING_FILE:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_file_received, parent, false);
                    break;
                case MSG_INCOMING_FILE_CONT:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_file_received_cont, parent, false);
                    break;

                case MSG_OUTGOING:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_sent, parent, false);
                    break;
                case MSG_OUTGOING_CONT:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_sent_cont, parent, false);
                    break;
                case MSG_OUTGOING_IMAGE:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_image_sent, parent, false);
                    break;
                case MSG_OUTGOING_IMAGE_CONT:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_image_sent_cont, parent, false);
                    break;
                case MSG_OUTGOING_FILE:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_file_sent, parent, false);
                    break;
                case MSG_OUTGOING_FILE_CONT:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_file_sent_cont, parent, false);
                    break;
                default:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_comment_sent_cont, parent, false);
                    break;
            }
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Comment comment = getItem(position);
        // The long-click listener set once in ViewHolder reads this tag, so it always sees the
        // comment bound now.
        viewHolder.rootView.setTag(R.id.extra_tag, comment);

        // Only the first attachment is used; with none, this is null.
        Comment.Attachment attachment = comment.attachmentList.size() > 0 ? comment.attachmentList.get(0) : null;
        viewHolder.mTextMessage.setText(Html.fromHtml(comment.getFormattedComment()));

        Comment.CommentBy currentCommentBy =  Comment.getRole(comment.role);
        // mImageView is null when the layout lacks R.id.profileImage, and then the avatar step is
        // skipped.
        if (comment.role != null && viewHolder.mImageView != null) {
            // Traveller comments show the traveller's picture and name, and agent comments show
            // the current user's. Any other role shows the fixed admin picture.
            if(currentCommentBy == Comment.CommentBy.TRAVELLER) {
                String imageUrl = mTravellerUser.picFileName;
                viewHolder.mImageView.setUrlAndName(imageUrl, UtilFunctions.getUserName(mTravellerUser), comment.role);
            } else if(currentCommentBy == Comment.CommentBy.AGENT) {
                String imageUrl = mCurrentUser.picFileName;
                viewHolder.mImageView.setUrlAndName(imageUrl, UtilFunctions.getUserName(mCurrentUser), comment.role);
            } else {
                // chat with admin
                viewHolder.mImageView.setImageResource(R.drawable.admin_default_pic);
            }
        }

        switch (viewType) {
            case MSG_INCOMING_IMAGE:
            case MSG_INCOMING_IMAGE_CONT:
            case MSG_OUTGOING_IMAGE:
            case MSG_OUTGOING_IMAGE_CONT:
                viewHolder.mAttachmentLayout.initView(comment, mTransferObserverMap);

                // Only the local path is used. If it is missing or the load fails, the default
                // attachment drawable shows instead.
                String imageUrl = (attachment != null && !TextUtils.isEmpty(attachment.localUrl)) ? attachment.localUrl : null;
                // load the local attachment, falling back to the default image
                Glide.with(mContext.getApplicationContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.attachment_default_image)
                        .error(R.drawable.attachment_default_image)
                        .into(viewHolder.mImageViewAttachment);
                // Hides the caption when the text is empty or exactly "Attachment uploaded...".
                viewHolder.mTextMessage.setVisibility((TextUtils.isEmpty(comment.comment) ||
                        comment.comment.equals("Attachment uploaded...")) ? View.GONE : View.VISIBLE);
                break;

            case MSG_INCOMING_FILE:
            case MSG_INCOMING_FILE_CONT:
            case MSG_OUTGOING_FILE:
            case MSG_OUTGOING_FILE_CONT:
                viewHolder.mAttachmentLayout.initView(comment, mTransferObserverMap);
                viewHolder.mTextMessage.setVisibility((TextUtils.isEmpty(comment.comment) ||
                        comment.comment.equals("Attachment uploaded...")) ? View.GONE : View.VISIBLE);
                break;
        }

        // A PENDING comment with an attachment and retryCount equal to MAX_RETRY_COUNT shows
        // "Retry", clears the drawables and breaks. Any other PENDING comment falls through to
        // WAITING and shows "Sending". Other unlisted statuses leave the time text unchanged.
        switch (comment.status) {
            case PENDING:
                if(comment.retryCount == Comment.MAX_RETRY_COUNT && comment.attachmentList.size() > 0) {
                    viewHolder.mTextTime.setText("Retry");
                    viewHolder.mTextTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                }
            case WAITING:
                viewHolder.mTextTime.setText("Sending");
                break;
            case SENT:
                viewHolder.mTextTime.setText(comment.displayTime);
                break;
        }

        return view;
    }

    /**
     * Twelve types, one per ViewTypes constant. This count must cover every ordinal that
     * getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return ViewTypes.values().length;
    }

    /**
     * A comment whose role equals the previous row's role gets a _CONT layout, and position 0
     * compares against null. AGENT selects the outgoing layouts and every other role the incoming
     * ones. The image check runs before the document check. For example, an agent image after an
     * agent comment gives MSG_OUTGOING_IMAGE_CONT, and after a traveller comment it gives
     * MSG_OUTGOING_IMAGE.
     */
    @Override
    public int getItemViewType(int position) {
        Comment.CommentBy previousCommentBy = (position > 0 && position < getCount()) ? Comment.getRole(getItem(position - 1).role) : null;

        Comment comment = getItem(position);
        Comment.Attachment attachment = comment.attachmentList.size() > 0 ? comment.attachmentList.get(0) : null;
        String mimeType = attachment == null ? "" : attachment.mimeType;
        Comment.CommentBy currentCommentBy =  Comment.getRole(comment.role);
        return (previousCommentBy == currentCommentBy) ?
                (StorageUtils.isSupportedImageFormat(mimeType) ? (currentCommentBy == Comment.CommentBy.AGENT ? ViewTypes.MSG_OUTGOING_IMAGE_CONT.ordinal() : ViewTypes.MSG_INCOMING_IMAGE_CONT.ordinal()) :
                        (StorageUtils.isSupportedDocFormat(mimeType) ? (currentCommentBy == Comment.CommentBy.AGENT ? ViewTypes.MSG_OUTGOING_FILE_CONT.ordinal() : ViewTypes.MSG_INCOMING_FILE_CONT.ordinal()) :
                                (currentCommentBy == Comment.CommentBy.AGENT ?  ViewTypes.MSG_OUTGOING_CONT.ordinal() : ViewTypes.MSG_INCOMING_CONT.ordinal()))) :
                (StorageUtils.isSupportedImageFormat(mimeType) ? (currentCommentBy == Comment.CommentBy.AGENT ?  ViewTypes.MSG_OUTGOING_IMAGE.ordinal() : ViewTypes.MSG_INCOMING_IMAGE.ordinal()) :
                        (StorageUtils.isSupportedDocFormat(mimeType) ? (currentCommentBy == Comment.CommentBy.AGENT ? ViewTypes.MSG_OUTGOING_FILE.ordinal() : ViewTypes.MSG_INCOMING_FILE.ordinal()) :
                                (currentCommentBy == Comment.CommentBy.AGENT ? ViewTypes.MSG_OUTGOING.ordinal() : ViewTypes.MSG_INCOMING.ordinal())));
    }

    /**
     * Constant order fixes the type numbers, which getView maps back through values().
     */
    enum ViewTypes {
        MSG_INCOMING,
        MSG_INCOMING_CONT,
        MSG_INCOMING_IMAGE,
        MSG_INCOMING_IMAGE_CONT,
        MSG_INCOMING_FILE,
        MSG_INCOMING_FILE_CONT,
        MSG_OUTGOING,
        MSG_OUTGOING_CONT,
        MSG_OUTGOING_IMAGE,
        MSG_OUTGOING_IMAGE_CONT,
        MSG_OUTGOING_FILE,
        MSG_OUTGOING_FILE_CONT
    }

    /**
     * Finds the child views once at inflation, and a view absent from the layout stays null.
     * getView null-checks mImageView and uses the attachment views only for attachment row types.
     */
    public static class ViewHolder {

        public View rootView;
        public TextView mTextMessage;
        public TextView mTextTime;
        public ChatHeadImageView mImageView;
        public ImageView mImageViewAttachment;
        public AttachmentLayout mAttachmentLayout;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            mTextMessage = (TextView) rootView.findViewById(R.id.descTitle);
            // Set once per row, the listener reads the bound comment from the tag at press time.
            // Attachment comments return false, so the long press is not consumed.
            this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Comment comment = (Comment) ViewHolder.this.rootView.getTag(R.id.extra_tag);
                    if (comment.hasAttachment()) {
                        return false;
                    }
                    // "COPY" tooltip shown above the message
                    final Tooltip.TooltipView tooltipView = Tooltip.make(view.getContext(),
                            new Tooltip.Builder(view.getId())
                                    .anchor(view, Tooltip.Gravity.TOP)
                                    .closePolicy(Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 10000L)
                                    .activateDelay(500L)
                                    .withStyleId(R.style.tooltipCommentStyle)
                                    .text("COPY")
                                    .maxWidth(UtilFunctions.convertDipToPx(view.getContext(), 120.0F))
                                    .withArrow(true)
                                    .withOverlay(false)
                                    .build());
                    // The tooltip closes on any touch or after 10000 ms, responds only after 500
                    // ms, and is at most 120 dp wide.
                    tooltipView.show();

                    // The shown text is captured now, so the copy matches what was pressed even if
                    // the row is rebound later.
                    String commentText = ((TextView) view.findViewById(R.id.descTitle)).getText().toString();
                    tooltipView.getContentView().setTag(commentText);
                    tooltipView.getContentView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Uses the view's toString as the clip label and the captured text as
                            // the content, then hides the tooltip.
                            ClipData clip = ClipData.newPlainText(view.toString(), view.getTag().toString());
                            clipboard.setPrimaryClip(clip);
                            tooltipView.hide();
                        }
                    } );
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            mTextTime = (TextView) rootView.findViewById(R.id.txtTime);
            mImageView = (ChatHeadImageView) rootView.findViewById(R.id.profileImage);
            mImageViewAttachment = (ImageView) rootView.findViewById(R.id.image);
            mAttachmentLayout = (AttachmentLayout) rootView.findViewById(R.id.layout_attachment);
        }
    }

}
