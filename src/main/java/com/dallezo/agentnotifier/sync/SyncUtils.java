package com.dallezo.agentnotifier.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dallezo.agentnotifier.account.GenericAccountService;

/**
 * Static helper methods for working with the authenticator framework.
 *
 * <p>As a best practice, consider putting operations that interact with
 * the authentication framework in this class.
 */
public class SyncUtils {
    /**
     * addPeriodicSync takes seconds, so 60 * 60 = 3600 s gives one sync per hour.
     */
    private static final long SYNC_FREQUENCY = 60 * 60;  // 1 hour (in seconds)
    /**
     * Setup and refresh requests only reach a sync adapter registered for this same authority.
     */
    private static final String CONTENT_AUTHORITY = "com.dallezo.agentnotifier.database";
    private static final String PREF_SETUP_COMPLETE = "setup_complete";

    /**
     * Create a new dummy account for the sync adapter
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void CreateSyncAccount(Context context) {
        boolean newAccount = false;
        boolean setupComplete = PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_COMPLETE, false);

        final Account account = GenericAccountService.GetAccount();

        // Get an instance of the Android account manager
        AccountManager accountManager =
                (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // addAccountExplicitly returns false when the account already exists, so the sync settings
        // are applied only when the account is first created.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);

            ContentResolver.addPeriodicSync(account,
                    CONTENT_AUTHORITY,
                    new Bundle(),
                    SYNC_FREQUENCY);

            newAccount = true;

        }

        // A refresh runs on first creation, or on any call until the flag is saved. commit()
        // writes the flag synchronously before this method returns.
        if (newAccount || !setupComplete) {
            TriggerRefresh();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SETUP_COMPLETE, true).commit();
        }
    }

    /**
     * This passes no comment flags or email, so SyncHelper.performSync only records the attempt
     * time and fetches or posts nothing.
     */
    public static void TriggerRefresh() {
        Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        b.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(),      // Sync account to request an immediate sync for.
                CONTENT_AUTHORITY,  // Content authority to request a sync for.
                b);                                     // Bundle of extras for this sync request.
    }

}
