/*
 * Maps notification sub-category keys from their wire strings to constants carrying a display
 * title, with UNDEFINED as the fallback for any unknown key. Lookups match the first constructor
 * argument, not the constant name, so the key text is what must agree with incoming data.
 */
package com.dallezo.agentnotifier.Utils;

public enum NotificationSubCat {

    INCOMING_CALL_FROM_TRAVELLER("incoming_call_from_traveller", "Incoming call from traveller"),
    COMMENT_ADDED("comment_added", "Comment Added"),
    SCHEDULED_TASK("scheduled_task", "Scheduled Task"),

    PAYMENT_NOT_RECEIVED_ON_TIME("payment_not_received_on_time", "Payment not received on time"),
    VOUCHER_PENDING("voucher_pending", "Voucher Pending"),
    CONFIRM_BOOKING_OR_DRIVER_DETAILS("confirm_booking_or_driver_details", "Confirm booking or driver details"),

    TRAVELLER_CANCELED_OR_POSTPONED_QUOTE("traveler_canceled_or_postponed_quote", "Traveller canceled or postponed quote"),
    TRAVELLER_CONVERTED_BY_OTHER_AGENT("traveler_converted_by_other_agent", "Traveller converted by other agent"),
    QUOTE_REJECTED("quote_rejected", "Quote Rejected"),
    QUOTE_ACCEPTED("quote_accepted", "Quote Accepted"),
    QUOTE_VIEWED("quote_viewed", "Quote Viewed"),
    PREFERENCES_EDITED("preferences_edited", "Preferences Edited"),
    PAYMENT_OVERDUE("payment_overdue", "Payment Overdue"),
    VOUCHER_OVERDUE("voucher_overdue", "Voucher Overdue"),
    PAYMENT_INITIATED("payment_initiated", "Payment Initiated"),
    PAYMENT_RECEIVED("payment_received", "Payment Received"),
    PAYMENT_TRANSFERED("payment_transfered", "Payment Transferred"),
    PHONE_NUMBER_AVAILABLE("phone_no_available", "Phone Number Available"),
    UNDEFINED("undefined", "Travel Triangle");

    /**
     * Wire key compared by both lookups; its spelling can differ from the constant name, as with
     * the traveler_ keys.
     */
    String subCat;
    String displayTitle;

    NotificationSubCat(String category, String title) {
        this.subCat = category;
        this.displayTitle = title;
    }

    public String getSubCat() {
        return subCat;
    }

    /**
     * Appends requestCode only when positive: COMMENT_ADDED.getTag(7) gives comment_added7, while
     * 0 or a negative code gives comment_added.
     */
    public String getTag(int requestCode) {
        return subCat + (requestCode > 0 ? requestCode : "");
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    /**
     * Case-sensitive match; a null or unknown key returns UNDEFINED, since equals(null) is false.
     */
    public static NotificationSubCat getSubCategoryFromName(String subCat) {
        for (NotificationSubCat notificationSubCat : NotificationSubCat.values()) {
            if (notificationSubCat.getSubCat().equals(subCat)) {
                return notificationSubCat;
            }
        }
        return UNDEFINED;
    }

    /**
     * Like getSubCategoryFromName but ignores case, so COMMENT_ADDED also matches comment_added;
     * null still yields UNDEFINED.
     */
    public static NotificationSubCat getNotificationSubCatFromString(String category) {
        NotificationSubCat[] notificationSubCats = NotificationSubCat.values();
        for (NotificationSubCat sub_cat : notificationSubCats) {
            if (sub_cat.getSubCat().equalsIgnoreCase(category)) {
                return sub_cat;
            }
        }
        return UNDEFINED;
    }
}
