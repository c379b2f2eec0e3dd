// Stand-in for com.liulishuo.filedownloader.FileDownloader (FileDownloader): creates download tasks and
// pauses running ones.
package com.liulishuo.filedownloader;

public class FileDownloader {

    private static final FileDownloader sInstance = new FileDownloader();

    public static FileDownloader getImpl() {
        return sInstance;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    /** Stops the running download; its listener gets paused(). */
    public void pause(int id) {
        BaseDownloadTask task = FileDownloadList.getImpl().get(id);
        if (task != null) {
            task.cancel();
        }
    }
}
