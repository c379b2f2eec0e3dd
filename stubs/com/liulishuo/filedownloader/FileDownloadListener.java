// Stand-in for com.liulishuo.filedownloader.FileDownloadListener (FileDownloader): callbacks of a
// download task; all but blockComplete run on the main thread.
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {

    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    /** Called on the download thread once the file is complete, before completed(). */
    protected abstract void blockComplete(BaseDownloadTask task);

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** The same download (URL and path) is already running. */
    protected abstract void warn(BaseDownloadTask task);
}
