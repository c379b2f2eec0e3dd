/*
 * Shows the first attachment of one comment inside a list row and drives its upload to Amazon S3
 * through the AWS TransferUtility, or its download through FileDownloader, showing either a
 * progress bar or an upload/download button. initView picks a State from the attachment's cloud
 * and local URLs and from any live transfer found under the attachment id. changeViewState then
 * attaches a listener and sets the views for that State. The listeners keep this layout and the
 * comment they were created for: a completed upload marks the comment PENDING with its cloud URL
 * and publishes it, and a finished or failed download writes the local path back through the
 * content provider. onFinishInflate must run before initView, because the child views are looked
 * up there.
 */
package com.dallezo.agentnotifier.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dallezo.agentnotifier.CommentsActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.AwsUtils;
import com.dallezo.agentnotifier.Utils.LogUtils;
import com.dallezo.agentnotifier.Utils.NotifyingAsyncQueryHandler;
import com.dallezo.agentnotifier.Utils.StorageUtils;
import com.dallezo.agentnotifier.model.Comment;
import com.dallezo.agentnotifier.provider.AgentAppContract;
import com.dallezo.agentnotifier.ui.CommentListFragment;

import java.io.File;
import java.util.Map;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

public class AttachmentLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Holds the progress bar and its text; visible only in the UPLOAD and DOWNLOAD states.
     */
    private View mProgressLayout;

    private ProgressBar mProgressBar;

    private TextView mProgressText;

    /**
     * Acts as the upload or the download button depending on which URL is missing; it is cast to
     * ImageView to swap its icon, so the layout must make it an ImageView.
     */
    private View mButtonDownload;

    /**
     * Download task found in FileDownloader's list under the attachment id, or null when none is
     * listed.
     */
    private BaseDownloadTask mDownloadTask;

    /**
     * Upload observer taken from the shared map under the attachment id; null when no upload is
     * tracked for it.
     */
    private TransferObserver mUploadObserver;

    private State mState;

    /**
     * Replaced by each database update; the listener built in insertToDbAndPublishComment reads
     * this field again when its query completes.
     */
    private NotifyingAsyncQueryHandler handler;

    /**
     * Upload observers keyed by transfer id, passed in by the caller and shared across rows;
     * uploads started here are added so a later initView can find them.
     */
    private Map<Integer, TransferObserver> mTransferObserverMap;

    /**
     * Only element 0 of attachmentList is ever used, so the list must hold at least one entry.
     */
    private Comment mComment;

    /**
     * Application context, used for the transfer utility and handed to the listeners for their
     * toasts and queries.
     */
    private Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    public AttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgressLayout = findViewById(R.id.layout_progress);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mButtonDownload = findViewById(R.id.btn_download);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Rebinds the view to a comment, as a recycled row is. The previous observer's listener is
     * cleared first so an earlier comment's upload stops updating this view, and a found download
     * task loses its listener until changeViewState sets a new one. The one attachment id field is
     * the key for both the upload map and the download list.
     */
    public void initView(Comment comment, Map<Integer, TransferObserver> observerMap) {
        if (mUploadObserver != null) {
            mUploadObserver.cleanTransferListener();
        }
        mComment = comment;
        mTransferObserverMap = observerMap;
        mUploadObserver = mTransferObserverMap.get(mComment.attachmentList.get(0).id);
        mDownloadTask = FileDownloadList.getImpl().get(mComment.attachmentList.get(0).id);
        if (mDownloadTask != null) {
            mDownloadTask.setListener(null);
        }
        // No cloud URL means the file is not uploaded yet. The state is UPLOAD only when an
        // observer exists and is not COMPLETED, FAILED or CANCELED: an IN_PROGRESS observer gives
        // UPLOAD, while a FAILED one gives DISPLAY with the upload icon.
        if (TextUtils.isEmpty(mComment.attachmentList.get(0).cloudUrl)) {
            if (mUploadObserver != null && !TransferState.COMPLETED.equals(mUploadObserver.getState())
                    && !TransferState.FAILED.equals(mUploadObserver.getState())
                    && !TransferState.CANCELED.equals(mUploadObserver.getState())) {
                mState = State.UPLOAD;
            } else {
                mState = State.DISPLAY;
            }
        } else {
            // With a cloud URL but no local URL, a download task that is neither completed nor in
            // error gives DOWNLOAD; otherwise DISPLAY shows the download icon. A stored local URL
            // means DISPLAY with the button hidden.
            if (TextUtils.isEmpty(mComment.attachmentList.get(0).localUrl)) {
                LogUtils.LOGE("Attachment", "" + mDownloadTask);
                // a completed or failed task is not shown as downloading
                if (mDownloadTask != null && mDownloadTask.getStatus() != FileDownloadStatus.completed
                        && mDownloadTask.getStatus() != FileDownloadStatus.error) {
                    mState = State.DOWNLOAD;
                } else {
                    mState = State.DISPLAY;
                }
            } else {
                mState = State.DISPLAY;
            }
        }
        // A WAITING comment whose upload has COMPLETED, or which has no observer in the map, is
        // marked PENDING and published here. This also covers an upload that finished while no
        // UploadListener was attached.
        if ((mUploadObserver == null || mUploadObserver.getState() == TransferState.COMPLETED)
                && mComment.status == AgentAppContract.CommentStatus.WAITING) {

            insertToDbAndPublishComment(getApplicationContext(), mComment,
                    mComment.attachmentList.get(0).id);
        } else if (mDownloadTask != null && mDownloadTask.getStatus() == FileDownloadStatus.completed) {
        }
        changeViewState();
    }

    /**
     * In the two transfer states a new listener bound to this layout is attached and progress
     * resets to 0, shown as "  0%" by the width-3 format. DISPLAY picks the icon by the same
     * cloud/local URL test that initView uses.
     */
    private void changeViewState() {
        switch (mState) {
            case DOWNLOAD:
                if (mDownloadTask != null) {
                    mDownloadTask.setListener(new AttachmentDownloadListener(this));
                }
                mProgressLayout.setVisibility(VISIBLE);
                mProgressBar.setProgress(0);
                mProgressText.setText(String.format("%3d%%", 0));
                mButtonDownload.setVisibility(GONE);
                break;
            case UPLOAD:
                if (mUploadObserver != null) {
                    mUploadObserver.setTransferListener(new UploadListener(this));
                }
                mProgressLayout.setVisibility(VISIBLE);
                mProgressBar.setProgress(0);
                mProgressText.setText(String.format("%3d%%", 0));
                mButtonDownload.setVisibility(GONE);
                break;
            case DISPLAY:
                mProgressLayout.setVisibility(GONE);
                mButtonDownload.setVisibility(VISIBLE);
                mButtonDownload.setOnClickListener(this);
                if (TextUtils.isEmpty(mComment.attachmentList.get(0).cloudUrl)) {
                    ((ImageView) mButtonDownload).setImageResource(R.drawable.ic_upload_l);
                } else if (TextUtils.isEmpty(mComment.attachmentList.get(0).localUrl)) {
                    ((ImageView) mButtonDownload).setImageResource(R.drawable.ic_download_l);
                } else {
                    mButtonDownload.setVisibility(GONE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_attachment:
                try {
                    // Opening the file is refused while an upload is still running, using the same
                    // non-terminal state test as initView.
                    if (mUploadObserver != null && !TransferState.COMPLETED.equals(mUploadObserver.getState())
                            && !TransferState.FAILED.equals(mUploadObserver.getState())
                            && !TransferState.CANCELED.equals(mUploadObserver.getState())) {
                        Toast.makeText(getContext(), "Operation in progress...", Toast.LENGTH_SHORT).show();
                    } else {
                        String attachmentLocalPath = mComment.attachmentList.get(0).localUrl;
                        String localPath = null;
                        if (!TextUtils.isEmpty(attachmentLocalPath)) {
                            // Values with a content: or file: scheme are resolved to a file-system
                            // path by StorageUtils; any other value is used as a plain path.
                            if (attachmentLocalPath.startsWith("content:") || attachmentLocalPath.startsWith("file:")) {
                                localPath = StorageUtils.getPath(getContext(), Uri.parse(attachmentLocalPath));
                            } else {
                                localPath = attachmentLocalPath;
                            }
                        }
                        File file = localPath == null ? null : new File(localPath);
                        // The file is opened with ACTION_VIEW and the stored MIME type; if no app
                        // can handle it, startActivity throws and the catch below shows a toast.
                        if (file != null && file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file),
                                    mComment.attachmentList.get(0).mimeType);
                            getContext().startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), "File no longer available please download", Toast.LENGTH_SHORT).show();
                            // When the file is missing, attachment_local_url is cleared in the
                            // stored comment so the row can offer the download button. No update
                            // is sent when no local URL was stored.
                            ContentValues values = new ContentValues();
                            values.put("attachment_local_url", "");
                            if (!TextUtils.isEmpty(attachmentLocalPath)) {
                                handler = new NotifyingAsyncQueryHandler(getContext().getContentResolver(), null);
                                handler.startUpdate(AgentAppContract.CommentStore.buildCommentUri(String.valueOf(mComment._id)), values);
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Unable to open the file", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_download:
                // With a cloud URL the button downloads. On Android M and later without
                // write-storage permission it only requests that permission, using
                // CommentListFragment.ID_DOWNLOAD_FILE as the request code; the cast requires the
                // context to be an Activity.
                if (!TextUtils.isEmpty(mComment.attachmentList.get(0).cloudUrl)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ((Activity) getContext()).requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CommentListFragment.ID_DOWNLOAD_FILE);
                    } else {
                        // The target directory is the app's own cache directory, Pictures for
                        // supported image MIME types and Documents otherwise. new
                        // File(fileName).getName() keeps only the last path segment, so
                        // "a/b/report.pdf" is saved as "report.pdf".
                        String fileName = mComment.attachmentList.get(0).fileName;
                        boolean isImage = StorageUtils.isSupportedImageFormat(mComment.attachmentList.get(0).mimeType);
                        File file = new File(StorageUtils.getOwnCacheDirectory(getContext(),
                                isImage ? "Pictures" : "Documents", true),
                                new File(fileName).getName());
                        int downloadId = FileDownloader.getImpl().create(mComment.attachmentList.get(0).cloudUrl)
                                .setListener(new AttachmentDownloadListener(this)).setPath(file.getPath()).start();
                        // The download id replaces the attachment id both in memory and in the
                        // stored row. initView can then find the task in FileDownloadList, and
                        // setDownloadedPath can match the row by attachment_id.
                        mComment.attachmentList.get(0).id = downloadId;
                        ContentValues values = new ContentValues();
                        values.put("attachment_id", downloadId);
                        handler = new NotifyingAsyncQueryHandler(getContext().getContentResolver(), null);
                        handler.startUpdate(AgentAppContract.CommentStore.buildCommentUri(String.valueOf(mComment._id)), values);
                    }
                } else {
                    // Without a cloud URL the button uploads the local file with private access.
                    // It uses the same bucket string that insertToDbAndPublishComment puts into
                    // the cloud URL, and the file name as the key.
                    if (!TextUtils.isEmpty(mComment.attachmentList.get(0).localUrl)) {
                        String path = mComment.attachmentList.get(0).localUrl;
                        if (!TextUtils.isEmpty(path)) {
                            if (path.startsWith("content") || path.startsWith("file:")) {
                                path = StorageUtils.getPath(getContext(), Uri.parse(path));
                            }
                        } else {
                            path = null;
                        }
                        // StorageUtils.getPath may give null for a URI it cannot resolve; in that
                        // case nothing is uploaded.
                        if (path == null) {
                            Toast.makeText(getContext(), "File no longer available", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        File file = new File(path);
                        String fileName = mComment.attachmentList.get(0).fileName;
                        TransferObserver observer = AwsUtils.getTransferUtility(getApplicationContext())
                                .upload("example-documents/chat_attachments", fileName, file,
                                        CannedAccessControlList.Private);
                        // The new observer goes into the shared map and its id is stored as
                        // attachment_id. A later initView can then fetch it and show UPLOAD; this
                        // click does not change the view state itself.
                        mTransferObserverMap.put(observer.getId(), observer);
                        ContentValues values = new ContentValues();
                        values.put("attachment_id", observer.getId());
                        handler = new NotifyingAsyncQueryHandler(getContext().getContentResolver(), null);
                        handler.startUpdate(AgentAppContract.CommentStore.buildCommentUri(String.valueOf(mComment._id)), values);
                    }
                }
                break;
            // An upload observer takes priority: it is cancelled and any download task is left
            // alone. Otherwise a download is paused, not removed. The button then returns with its
            // icon picked as in DISPLAY.
            case R.id.btn_cancel:
                if (mUploadObserver != null) {
                    AwsUtils.getTransferUtility(getApplicationContext())
                            .cancel(mUploadObserver.getId());
                } else {
                    if (mDownloadTask != null) {
                        FileDownloader.getImpl().pause(mDownloadTask.getId());
                    }
                }
                mButtonDownload.setVisibility(VISIBLE);
                mProgressLayout.setVisibility(GONE);
                if (TextUtils.isEmpty(mComment.attachmentList.get(0).cloudUrl)) {
                    ((ImageView) mButtonDownload).setImageResource(R.drawable.ic_upload_l);
                } else if (TextUtils.isEmpty(mComment.attachmentList.get(0).localUrl)) {
                    ((ImageView) mButtonDownload).setImageResource(R.drawable.ic_download_l);

                } else {
                    mButtonDownload.setVisibility(GONE);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Every row whose attachment_id equals id is set to PENDING (stored as the enum ordinal) with
     * retry_count 0 and a cloud URL of endpoint/bucket/fileName, and the in-memory comment gets
     * the same URL. When the async update completes, the comment is published through
     * CommentsActivity, so the context must be that activity, and the listener is then cleared.
     * The transfer record is deleted right after the update is started, not after it finishes.
     */
    private void insertToDbAndPublishComment(Context context, final Comment comment, int id) {
        handler = new NotifyingAsyncQueryHandler(context.getContentResolver(),
                new NotifyingAsyncQueryHandler.AsyncQueryListener() {

                    @Override
                    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                        ((CommentsActivity) getContext()).publishComment(comment);
                        handler.clearQueryListener();
                    }
                }
        );
        ContentValues values = new ContentValues();
        values.put("status", AgentAppContract.CommentStatus.PENDING.ordinal());
        String cloudUrl = String.format("%s/%s/%s", AwsUtils.getS3Endpoint(), "example-documents/chat_attachments", comment.attachmentList.get(0).fileName);
        comment.attachmentList.get(0).cloudUrl = cloudUrl;
        values.put("attachment_cloud_url", cloudUrl);
        values.put("retry_count", 0);
        handler.startUpdate(AgentAppContract.CommentStore.CONTENT_URI, values,
                String.format("%s=?", "attachment_id"),
                new String[]{String.valueOf(id)});
        AwsUtils.getTransferUtility(context).deleteTransferRecord(id);
    }

    enum State {
        DOWNLOAD, UPLOAD, DISPLAY
    }

    /**
     * Base for upload listeners. It keeps the layout and the comment the layout showed when the
     * listener was created, so later callbacks use that comment even if the layout is rebound.
     */
    abstract static class AwsTransferListener implements TransferListener {

        protected final Context mContext;

        protected final AttachmentLayout mAttachmentLayout;

        protected final Comment mComment;

        public AwsTransferListener(AttachmentLayout layout) {
            mContext = layout.getApplicationContext();
            mAttachmentLayout = layout;
            mComment = layout.mComment;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // The percentage is computed in float and truncated: 512 of 2048 bytes gives 25.
            int progress = (int) (bytesCurrent * 100.0f / bytesTotal);
            mAttachmentLayout.mProgressBar.setProgress(progress);
            mAttachmentLayout.mProgressText.setText(String.format("%3d%%", progress));
        }

        @Override
        public void onError(int id, Exception ex) {

            ex.printStackTrace();
        }
    }

    static class UploadListener extends AwsTransferListener {

        public UploadListener(AttachmentLayout layout) {
            super(layout);
        }

        @Override
        public void onStateChanged(int id, TransferState state) {

            switch (state) {
                case COMPLETED:
                    mAttachmentLayout.insertToDbAndPublishComment(mContext, mComment, id);
                    break;
                case FAILED: {
                    mAttachmentLayout.mState = State.DISPLAY;
                    mAttachmentLayout.changeViewState();
                }
                break;
            }
        }
    }

    /**
     * Download counterpart of the upload listeners; it keeps the layout and the comment the layout
     * showed when it was created.
     */
    static class AttachmentDownloadListener extends FileDownloadListener {

        protected final Context mContext;

        protected final AttachmentLayout mAttachmentLayout;

        protected final Comment mComment;

        public AttachmentDownloadListener(AttachmentLayout layout) {
            mContext = layout.getApplicationContext();
            mAttachmentLayout = layout;
            mComment = layout.mComment;

        }

        @Override public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Progress is drawn only while the layout still shows the comment this listener was
            // made for, since a recycled layout may have been rebound to another comment.
            if (mAttachmentLayout.mComment._id != mComment._id) {
                return;
            }
            // Same truncating percentage as the upload listener: 300 of 1200 bytes gives 25.
            int progress = (int) (soFarBytes * 100.0f / totalBytes);
            mAttachmentLayout.mProgressBar.setProgress(progress);
            mAttachmentLayout.mProgressText.setText(String.format("%3d%%", progress));
        }

        @Override public void blockComplete(BaseDownloadTask task) {

        }

        @Override public void completed(BaseDownloadTask task) {

            // Stores the task's file path as the local URL of the captured comment's row.
            mAttachmentLayout.setDownloadedPath(mContext, task, mComment);
            LogUtils.LOGD("Progress", "Downlload complete");
        }

        @Override public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.LOGE("Progress", "Error " + e.getMessage());
            // A null task stores a null local URL, so the row offers the download button again
            // after it reloads.
            mAttachmentLayout.setDownloadedPath(mContext, null, mComment);
            Toast.makeText(mContext.getApplicationContext(), "Error in downloading", Toast.LENGTH_SHORT).show();
        }

        @Override public void warn(BaseDownloadTask task) {
            LogUtils.LOGE("Progress", "Warning ");
        }

    }

    /**
     * Sends an async update with no listener, matching rows by the captured comment's attachment
     * id, which the download button set to the download id. The stored local URL is the task's
     * path, or null when no task is given.
     */
    private void setDownloadedPath(Context context, BaseDownloadTask downloadTask, Comment comment) {
        NotifyingAsyncQueryHandler handler = new NotifyingAsyncQueryHandler(context.getContentResolver(),
                null
        );
        ContentValues values = new ContentValues();
        values.put("attachment_local_url", downloadTask != null
                ? downloadTask.getPath() : null);
        handler.startUpdate(AgentAppContract.CommentStore.CONTENT_URI, values,
                String.format("%s=?", "attachment_id"),
                new String[]{String.valueOf(comment.attachmentList.get(0).id)});
    }
}
