/*
 * Collects what the device knows about its owner into a UserProfile of candidate emails, names,
 * phone numbers and a photo. The public getUserProfile takes the account route. Google accounts
 * whose names parse as email addresses become possible emails, and the telephony line number
 * becomes a possible phone number when the device has the phone feature. A second builder reads
 * the same kinds of data from the contacts profile rows through ProfileQuery, whose indices must
 * follow the order of its projection. Every add method on UserProfile ignores null.
 */
package com.dallezo.agentnotifier.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Utility class for accessing the user's account information on the device.
 */

@SuppressWarnings("unused")
public class AccountUtils {

    /**
     * String that uniquely identifies Google accounts. Used for querying AccountManager.
     */
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * Accumulates candidate values from any source and keeps duplicates. The getters return the
     * internal lists themselves, so changes made through them alter the profile.
     */
    public static class UserProfile {
        private Uri _possible_photo;
        private String _primary_email;
        private String _primary_phone_number;
        private String _primary_name;
        private List<String> _possible_emails = Lists.newArrayList();
        private List<String> _possible_names = Lists.newArrayList();
        private List<String> _possible_phone_numbers = Lists.newArrayList();

        public void addPossibleEmail(String email) {
            addPossibleEmail(email, false);
        }

        /**
         * A primary email is both recorded as primary and appended to the candidates, so
         * primaryEmail is always also in possibleEmails. A later primary call replaces the earlier
         * primary.
         */
        public void addPossibleEmail(String email, boolean primary) {
            if (email == null) return;

            if (primary) {
                _primary_email = email;
                _possible_emails.add(email);
            } else {
                _possible_emails.add(email);
            }
        }

        public void addPossibleName(String name) {
            if (name == null) return;
            _possible_names.add(name);
        }

        /**
         * This overload never changes the primary number.
         */
        public void addPossiblePhoneNumber(String phone) {
            if (phone == null) return;
            _possible_phone_numbers.add(phone);
        }

        public void addPossiblePhoneNumber(String phone, boolean primary) {
            if (phone == null) return;

            if (primary) {
                _primary_phone_number = phone;
                _possible_phone_numbers.add(phone);
            } else {
                _possible_phone_numbers.add(phone);
            }
        }

        /**
         * Only one photo is held, and each non-null call replaces the previous one.
         */
        public void addPossiblePhoto(Uri photo) {
            if (photo == null) return;
            _possible_photo = photo;
        }

        public List<String> possibleEmails() {
            return _possible_emails;
        }

        public List<String> possibleNames() {
            return _possible_names;
        }

        public List<String> possiblePhoneNumbers() {
            return _possible_phone_numbers;
        }

        public Uri possiblePhoto() {
            return _possible_photo;
        }

        public String primaryEmail() {
            return _primary_email;
        }

        public String primaryPhoneNumber() {
            return _primary_phone_number;
        }
    }

    /**
     * Returns a {@link UserProfile} built from the device's Google accounts and phone number.
     */
    public static UserProfile getUserProfile(Context context) {
        return getUserProfileOnGingerbreadDevice(context);
    }

    /**
     * Try and pull the user's profile from an ICS device.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static UserProfile getUserProfileOnIcsDevice(Context context) {
        final ContentResolver cr = context.getContentResolver();
        final Cursor profileCursor = cr.query(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                ProfileQuery.PROJECTION,
                ContactsContract.Data.MIMETYPE + "=? OR " +
                        ContactsContract.Data.MIMETYPE + "=? OR " +
                        ContactsContract.Data.MIMETYPE + "=? OR " +
                        ContactsContract.Data.MIMETYPE + "=?",
                new String[]{
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                }, ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
        // Rows are sorted with is_primary descending, so primary rows are added to the lists ahead
        // of the others.
        UserProfile profile = new UserProfile();
        while (profileCursor.moveToNext()) {
            final String mimetype = profileCursor.getString(ProfileQuery.MIME_TYPE);
            if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                profile.addPossibleEmail(
                        profileCursor.getString(ProfileQuery.EMAIL),
                        profileCursor.getInt(ProfileQuery.IS_PRIMARY_EMAIL) > 0
                );
            } else if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                // The name candidate is the given and family names joined by a space; for example,
                // "Jane" and "Doe" give "Jane Doe".
                profile.addPossibleName(
                        profileCursor.getString(ProfileQuery.GIVEN_NAME) + " " +
                                profileCursor.getString(ProfileQuery.FAMILY_NAME)
                );
            } else if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                profile.addPossiblePhoneNumber(
                        profileCursor.getString(ProfileQuery.PHONE_NUMBER),
                        profileCursor.getInt(ProfileQuery.IS_PRIMARY_PHONE_NUMBER) > 0
                );
            } else if (mimetype.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                profile.addPossiblePhoto(Uri.parse(profileCursor.getString(ProfileQuery.PHOTO)));
            }
        }
        profileCursor.close();
        return profile;
    }

    /**
     * Indices into PROJECTION: each constant must equal the position of its column. For example,
     * MIME_TYPE is 7 because MIMETYPE is the eighth entry, so reordering the projection means
     * updating these.
     */
    interface ProfileQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.Photo.PHOTO_URI,
                ContactsContract.Contacts.Data.MIMETYPE,
        };

        int EMAIL = 0;
        int IS_PRIMARY_EMAIL = 1;
        int FAMILY_NAME = 2;
        int GIVEN_NAME = 3;
        int PHONE_NUMBER = 4;
        int IS_PRIMARY_PHONE_NUMBER = 5;
        int PHOTO = 6;
        int MIME_TYPE = 7;
    }

    /**
     * Try and pull the user's account information from the device's Google accounts.
     */
    private static UserProfile getUserProfileOnGingerbreadDevice(Context context) {
        // One matcher is created on an empty string and reset for each account name, so no new
        // Matcher is needed per account.
        final Matcher matcher = Patterns.EMAIL_ADDRESS.matcher("");
        Account[] accounts = AccountManager.get(context)
                .getAccountsByType(GOOGLE_ACCOUNT_TYPE);
        UserProfile profile = new UserProfile();
        for (Account account : accounts) {
            // Only account names that fully match the email pattern are kept; the others are
            // skipped.
            if (matcher.reset(account.name).matches()) {
                profile.addPossibleEmail(account.name);
            }
        }

        // fetch user's phone number if available
        if (context.getPackageManager().hasSystemFeature("phone")) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number can return null, which addPossiblePhoneNumber drops, so no number is
            // added in that case.
            String mPhoneNumber = telephonyManager.getLine1Number();
            profile.addPossiblePhoneNumber(mPhoneNumber);
        }

        return profile;
    }

}
