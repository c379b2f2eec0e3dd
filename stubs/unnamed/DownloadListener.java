// Stand-in for com.liulishuo.filedownloader.FileDownloadListener (FileDownloader): callbacks of a
// download task; all but blockComplete run on the main thread.
package unnamed;

public abstract class DownloadListener {

    protected abstract void pending(DownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void progress(DownloadTask task, int soFarBytes, int totalBytes);

    /** Called on the download thread once the file is complete, before completed(). */
    protected abstract void blockComplete(DownloadTask task);

    protected abstract void completed(DownloadTask task);

    protected abstract void paused(DownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(DownloadTask task, Throwable e);

    /** The same download (URL and path) is already running. */
    protected abstract void warn(DownloadTask task);
}
