/*
 * Runs the app's background sync for an account and hands the real work to a fresh SyncHelper.
 * Each run logs the account name with its middle masked, along with the manual and initialize
 * flags. An exception from the helper is recorded as an I/O error in the SyncResult, so the
 * framework sees the run as failed rather than crashing.
 */
package com.dallezo.agentnotifier.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dallezo.agentnotifier.Utils.LogUtils;

import java.util.regex.Pattern;

/**
 * Define a sync adapter for the app.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "TTSyncAdapter";

    private static final Pattern sSanitizeAccountNamePattern = Pattern.compile("(.).*?(.?)@");

    /**
     * The extra keys and parameters below are read by SyncHelper.performSync to decide what to
     * fetch or post.
     */
    public static final String EXTRA_SYNC_EMAIL = "com.dallezo.main.EXTRA_EMAIL";

    public static final String EXTRA_SYNC_POST_COMMENT = "com.dallezo.main.EXTRA_SYNC_POST_COMMENT";

    public static final String EXTRA_SYNC_GET_COMMENT = "com.dallezo.main.EXTRA_SYNC_GET_COMMENT";

    public static final String PARAM_TRIP_ID = "trip_id";

    public static final String PARAM_QUOTE_ID = "quote_id";

    public static final String PARAM_PAGE_COUNT = "page_count";

    private final Context mContext;

    /**
     * Constructor. Installs a default handler that logs uncaught exceptions, then hands them to the previous handler.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        // The current default handler is captured before it is replaced, so the new handler can
        // pass each exception on and existing crash handling still runs.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LogUtils.LOGE(TAG, "Uncaught sync exception.", ex);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // These flags are read here only for the log line, and SyncHelper reads the manual flag
        // again on its own.
        final boolean manualSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        final boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);
        LogUtils.LOGD(TAG, "Beginning sync for account " + sSanitizeAccountNamePattern.matcher(account.name).replaceAll("$1...$2@")
                + "," + " manualSync=" + manualSync + " initialize=" + initialize);

        try {
            // A new helper is built for each sync, so no helper state carries over between runs.
            SyncHelper syncHelper = new SyncHelper(mContext);

            syncHelper.performSync(syncResult, account, extras);

        } catch (final Exception e) {
            e.printStackTrace();
            // A nonzero numIoExceptions makes the SyncResult report a soft error, which lets the
            // sync framework schedule a retry.
            syncResult.stats.numIoExceptions++;
        }
    }
}
