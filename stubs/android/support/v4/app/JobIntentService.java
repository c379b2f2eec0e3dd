// Stand-in for android.support.v4.app.JobIntentService (support-compat): a started service that runs
// each enqueued work intent through onHandleWork on a background thread, then stops itself.
package android.support.v4.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {

    private ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * jobId is unused here, and work always goes through startService; the real class hands the id
     * to JobScheduler on Android O and later.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        Intent intent = new Intent(work);
        intent.setComponent(new ComponentName(context, cls));
        context.startService(intent);
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                onHandleWork(intent);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf(startId);
                    }
                });
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
