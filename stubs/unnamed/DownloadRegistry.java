// Stand-in for com.liulishuo.filedownloader.FileDownloadList (FileDownloader): the running download tasks by id.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadRegistry {

    private static final DownloadRegistry sInstance = new DownloadRegistry();

    private final Map<Integer, DownloadTask> mTasks = new ConcurrentHashMap<>();

    /** getImpl(). */
    public static DownloadRegistry getInstance() {
        return sInstance;
    }

    /** get(int id): the running task, or null. */
    public DownloadTask getTask(int id) {
        return mTasks.get(id);
    }

    /** Adds a task; false when a task with its id is already running. */
    boolean add(DownloadTask task) {
        return mTasks.putIfAbsent(task.getId(), task) == null;
    }

    void remove(DownloadTask task) {
        mTasks.remove(task.getId(), task);
    }
}
