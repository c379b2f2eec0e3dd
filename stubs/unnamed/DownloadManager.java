// Stand-in for com.liulishuo.filedownloader.FileDownloader (FileDownloader): creates download tasks and
// cancels running ones.
package unnamed;

public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();

    /** getImpl(). */
    public static DownloadManager getInstance() {
        return sInstance;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(url);
    }

    /** pause(int id): stops the running download; its listener gets paused(). */
    public void cancel(int id) {
        DownloadTask task = DownloadRegistry.getInstance().getTask(id);
        if (task != null) {
            task.cancel();
        }
    }
}
