// Stand-in for com.liulishuo.filedownloader.model.FileDownloadStatus (FileDownloader): the status codes of a
// download task.
package com.liulishuo.filedownloader.model;

public class FileDownloadStatus {

    public static final byte INVALID_STATUS = 0;
    public static final byte pending = 1;
    public static final byte progress = 3;
    public static final byte paused = -2;
    public static final byte error = -1;
    public static final byte completed = -3;
}
