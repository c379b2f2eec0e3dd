// Stand-in for com.liulishuo.filedownloader.BaseDownloadTask (FileDownloader): downloads a URL to a file
// over HTTP on a background thread and reports to its listener on the main thread.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each accepted start downloads the URL on its own new thread into path plus .temp and renames
 * that file onto path when done. FileDownloadList lets only one task per id run at a time. Status
 * changes are kept in mStatus, and every listener callback except blockComplete is posted to the
 * main thread.
 */
public class BaseDownloadTask {

    private final String mUrl;
    private String mPath;
    private volatile FileDownloadListener mListener;
    private volatile int mStatus = FileDownloadStatus.INVALID_STATUS;
    private volatile boolean mCanceled;
    private volatile HttpURLConnection mConnection;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    BaseDownloadTask(String url) {
        mUrl = url;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public BaseDownloadTask setPath(String path) {
        mPath = path;
        return this;
    }

    /** The id of the download: the same URL and path give the same id. */
    public int getId() {
        return (mUrl + "|" + mPath).hashCode();
    }

    public int getStatus() {
        return mStatus;
    }

    public String getPath() {
        return mPath;
    }

    /** Starts the download and returns its id. */
    public int start() {
        if (!FileDownloadList.getImpl().add(this)) {
            post(new Callback() {
                @Override
                public void call(FileDownloadListener listener) {
                    listener.warn(BaseDownloadTask.this);
                }
            });
            return getId();
        }
        mStatus = FileDownloadStatus.pending;
        post(new Callback() {
            @Override
            public void call(FileDownloadListener listener) {
                listener.pending(BaseDownloadTask.this, 0, 0);
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "BaseDownloadTask-" + getId()).start();
        return getId();
    }

    void cancel() {
        mCanceled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void download() {
        File file = new File(mPath);
        File tempFile = new File(mPath + ".temp");
        int soFar = 0;
        int total = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            mConnection = connection;
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " for " + mUrl);
                }
                total = connection.getContentLength();
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while (!mCanceled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        soFar += read;
                        reportProgress(soFar, total);
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (mCanceled) {
                throw new IOException("canceled");
            }
            if (!tempFile.renameTo(file)) {
                throw new IOException("cannot move " + tempFile + " to " + file);
            }
            FileDownloadListener listener = mListener;
            if (listener != null) {
                listener.blockComplete(this);
            }
            finish(FileDownloadStatus.completed, new Callback() {
                @Override
                public void call(FileDownloadListener listener) {
                    listener.completed(BaseDownloadTask.this);
                }
            });
        } catch (final Exception e) {
            // The partial file is deleted even when the download is paused, so a later start
            // begins from zero, whereas the real FileDownloader keeps it and resumes from the
            // break point.
            tempFile.delete();
            if (mCanceled) {
                final int soFarBytes = soFar;
                final int totalBytes = total;
                finish(FileDownloadStatus.paused, new Callback() {
                    @Override
                    public void call(FileDownloadListener listener) {
                        listener.paused(BaseDownloadTask.this, soFarBytes, totalBytes);
                    }
                });
            } else {
                finish(FileDownloadStatus.error, new Callback() {
                    @Override
                    public void call(FileDownloadListener listener) {
                        listener.error(BaseDownloadTask.this, e);
                    }
                });
            }
        }
    }

    private void reportProgress(final int soFarBytes, final int totalBytes) {
        mStatus = FileDownloadStatus.progress;
        post(new Callback() {
            @Override
            public void call(FileDownloadListener listener) {
                listener.progress(BaseDownloadTask.this, soFarBytes, totalBytes);
            }
        });
    }

    private void finish(int status, Callback callback) {
        mStatus = status;
        FileDownloadList.getImpl().remove(this);
        post(callback);
    }

    /** Calls the listener set at the time the callback runs on the main thread. */
    private void post(final Callback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                FileDownloadListener listener = mListener;
                if (listener != null) {
                    callback.call(listener);
                }
            }
        });
    }

    private interface Callback {
        void call(FileDownloadListener listener);
    }
}
