/*
 * Static helpers used across the app for the installed version name, random IDs, the advertising
 * ID cached through PreferenceUtils, connectivity, display names for users and sub-accounts,
 * dialling, currency strings, and small dp, day-suffix and title-case formatting. None of the
 * methods keeps state of its own. The only persisted value is the advertising ID, which
 * setAdvertisingUniqueID writes and getAdvertisingUniqueId reads back. The name builders end any
 * non-empty result with a trailing space.
 */
package com.dallezo.agentnotifier.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.model.User;

import java.io.IOException;
import java.util.Random;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class UtilFunctions {

    /**
     * Reads this app's own PackageInfo. If the lookup fails, it prints the stack trace and returns
     * the empty string it started with.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Fills 32 random bytes and Base64-encodes them without padding or line breaks, giving 43
     * characters. The 32 bytes make 10 full 3-byte groups of 4 characters each, and the last 2
     * bytes make 3 more.
     */
    public static String generateDistinctId() {
        Random r = new Random();
        byte[] data = new byte[32];
        r.nextBytes(data);
        return Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns true when an advertising ID is already stored or was fetched and saved just now.
     * Once an ID is saved, later calls skip the Play services lookup. Each of the four caught
     * failures, including the IllegalStateException the client throws on the main thread, leaves
     * advertisingInfo null and the result false.
     */
    public static boolean setAdvertisingUniqueID(Context context) {
        boolean advertisementSet;

        if (PreferenceUtils.getAdvertisingId(context) == null) {
            String advertisementId = null;
            AdvertisingIdClient.Info advertisingInfo = null;
            try {
                advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException | GooglePlayServicesNotAvailableException | IllegalStateException | GooglePlayServicesRepairableException e) {
                // advertising id not available
            }
            if (advertisingInfo != null) {
                advertisementId = advertisingInfo.getId();
            }

            // A null ID is handled like a failed lookup: nothing is saved, so the next call tries
            // again.
            if (advertisementId != null) {
                PreferenceUtils.saveAdvertisingId(context, advertisementId);
                advertisementSet = true;
            } else {
                advertisementSet = false;
            }
        } else {
            advertisementSet = true;
        }
        return advertisementSet;
    }


    public static String getAdvertisingUniqueId(Context context) {
        return PreferenceUtils.getAdvertisingId(context);
    }

    /**
     * A network that is still connecting counts as available. With no active network the result is
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static String getSubAccountName(User.SubAccountInfo subAccountInfo) {
        if (subAccountInfo == null) {
            return "";
        }
        String name = "";
        if (!TextUtils.isEmpty(subAccountInfo.name)) {
            name = subAccountInfo.name + " ";
        } else if (!TextUtils.isEmpty(subAccountInfo.email)) {
            name = subAccountInfo.email.split("@")[0] + " ";
        }
        return name;
    }

    /**
     * A null email returns "" even when a first name is given. Otherwise it joins first and last
     * name with trailing spaces, so "First" and "Last" give "First Last ". With no first name it
     * falls back to the email's local part.
     */
    public static String getUserName(String firstName, String lastName, String email) {
        String name = "";
        if (email == null) {
            return name;
        }
        if (!TextUtils.isEmpty(firstName)) {
            name = firstName + " ";
            if (!TextUtils.isEmpty(lastName)) {
                name += lastName + " ";
            }
        } else if (!TextUtils.isEmpty(email)) {
            name = email.split("@")[0] + " ";
        }
        return name;
    }

    /**
     * Applies the same rules to the user's fields, except that only a null user, not a null email,
     * returns "" early.
     */
    public static String getUserName(User user) {
        String name = "";
        if (user == null) {
            return name;
        }
        if (user != null) {
            if (!TextUtils.isEmpty(user.firstName)) {
                name = user.firstName + " ";
                if (!TextUtils.isEmpty(user.lastName)) {
                    name += user.lastName + " ";
                }
            } else if (!TextUtils.isEmpty(user.email)) {
                name = user.email.split("@")[0] + " ";
            }
        }
        return name;
    }

    /**
     * Rejects null, empty and the literal text "null" in any letter case. Any other text passes,
     * and the digits are not checked.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.equalsIgnoreCase("null")) {
            return false;
        }
        return true;
    }

    /**
     * Puts the raw string into the dial intent as its data URI. FLAG_ACTIVITY_NEW_TASK allows
     * starting from a non-activity context. If starting fails, a toast replaces the dialer.
     */
    public static void dialPhoneNumber(Context context, String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(phoneNumber));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Telephony not supported.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matches case-insensitively; no input can match two names. A null, empty or unlisted currency
     * falls back to the rupee string.
     */
    public static String currencyConvert(Context context, String currency) {
        int id = 0; // No resource
        if (!TextUtils.isEmpty(currency)) {
            if (currency.equalsIgnoreCase("Rupee"))
                id = R.string.rupee;
            if (currency.equalsIgnoreCase("Dollar"))
                id = R.string.dollar;
            if (currency.equalsIgnoreCase("Euro"))
                id = R.string.euro;
            if (currency.equalsIgnoreCase("JPY"))
                id = R.string.yen;
            if (currency.equalsIgnoreCase("SGD"))
                id = R.string.SGD;
            if (currency.equalsIgnoreCase("MYR"))
                id = R.string.MYR;
            if (currency.equalsIgnoreCase("PHP"))
                id = R.string.PHP;
            if (currency.equalsIgnoreCase("GBP"))
                id = R.string.GBP;
            if (currency.equalsIgnoreCase("AUD"))
                id = R.string.AUD;
            if (currency.equalsIgnoreCase("CAD"))
                id = R.string.CAD;
            if (currency.equalsIgnoreCase("SAR"))
                id = R.string.SAR;
            if (currency.equalsIgnoreCase("LBP"))
                id = R.string.LBP;
            if (currency.equalsIgnoreCase("ZAR"))
                id = R.string.ZAR;
            if (currency.equalsIgnoreCase("PKR"))
                id = R.string.PKR;
            if (currency.equalsIgnoreCase("AED"))
                id = R.string.AED;
        }
        if(id != 0) {
            return context.getString(id);
        } else {
            return context.getString(R.string.rupee);
        }
    }

    /**
     * Multiplies by density and truncates toward zero, so 1.5 dp at density 1.5 gives 2.25,
     * returned as 2.
     */
    public static int convertDipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale);
    }

    /**
     * Checks 11 to 13 before the last digit, so 1 gives "st", 22 gives "nd", 23 gives "rd" and 12
     * gives "th".
     */
    public static String getDayOfMonthSuffix(final int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Capitalizes each whitespace separated word of the given text.
     */
    public static String capitalize(String input) {
        // The cast selects the varargs overload with a null array, which means whitespace
        // delimiters.
        return capitalize(input, (char[]) null);
    }

    /**
     * Converts the first character of each delimited word of the given text to title case.
     *
     * @param input  user input text.
     * @param delims delimeters which separates the list of words; whitespace when null.
     * @return the String, with title case applied
     */
    public static String capitalize(String input, char... delims) {
        // A null array becomes -1 and passes this check. Only an explicitly empty array, or null
        // or empty input, returns the input unchanged.
        int delimLen = (delims == null ? -1 : delims.length);
        if (TextUtils.isEmpty(input) || delimLen == 0)
            return input;
        char[] buffer = input.toCharArray();
        // Starts true so the first word is capitalized, and every delimiter re-arms it. With
        // default delimiters, "hello big-world" becomes "Hello Big-world", while ' ' and '-' give
        // "Hello Big-World". The other letters keep their case.
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++) {
            char ch = buffer[i];
            if (isDelimiter(ch, delims))
                capitalizeNext = true;
            else if (capitalizeNext) {
                buffer[i] = Character.toTitleCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }

    /**
     * Returns <code>true</code> if the supplied character is a delimiter. Delimiters
     * are passed in as an array of characters.
     *
     * @param ch     the character to check
     * @param delims the list of delimiters
     * @return <code>true</code> if the character is a delimiter.
     */
    private static boolean isDelimiter(char ch, char[] delims) {
        // With null, any Character.isWhitespace character counts, tabs and newlines included.
        // Otherwise only exact matches in the array count.
        if (delims == null)
            return Character.isWhitespace(ch);
        for (char delim : delims) {
            if (ch == delim)
                return true;
        }
        return false;
    }

}
