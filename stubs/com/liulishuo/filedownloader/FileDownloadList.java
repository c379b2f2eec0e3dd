// Stand-in for com.liulishuo.filedownloader.FileDownloadList (FileDownloader): the running download tasks by id.
package com.liulishuo.filedownloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownloadList {

    private static final FileDownloadList sInstance = new FileDownloadList();

    private final Map<Integer, BaseDownloadTask> mTasks = new ConcurrentHashMap<>();

    public static FileDownloadList getImpl() {
        return sInstance;
    }

    /** The running task, or null. */
    public BaseDownloadTask get(int id) {
        return mTasks.get(id);
    }

    /** Adds a task; false when a task with its id is already running. */
    boolean add(BaseDownloadTask task) {
        return mTasks.putIfAbsent(task.getId(), task) == null;
    }

    void remove(BaseDownloadTask task) {
        mTasks.remove(task.getId(), task);
    }
}
