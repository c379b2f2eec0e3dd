/*
 * Abstract base fragment that reads a user name from its arguments and defines EditPreferences.
 * EditPreferences is a fixed set of editable sections, each holding a stored preference key, a
 * display label and a tag. findPrefFromName maps a stored key back to its constant. The lifecycle
 * overrides only delegate to BaseFragment.
 */
package com.dallezo.agentnotifier.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public abstract class EditMessageFragment extends BaseFragment {

    public static final String ARG_USER_NAME = "user_name";

    private String mUserName;
    private View mBtnSend;
    private EditText mEditMessage;



    /**
     * Each constant pairs a preference key with a display label and a tag, for example
     * PREF_EDIT_HOTEL with "preferences_hotel", "Hotel" and "tag_hotel".
     */
    public enum EditPreferences {
        PREF_EDIT_HOTEL("preferences_hotel", "Hotel", "tag_hotel"),
        PREF_EDIT_FLIGHTS("preferences_flight", "Flights", "tag_flights"),
        PREF_EDIT_INCLUSIONS("preferences_inclusions", "Inclusions", "tag_inclusions"),
        PREF_EDIT_EXCLUSIONS("preferences_exclusion", "Exclusions", "tag_exclusions"),
        PREF_EDIT_CAB("preferences_tourist_spots", "TouristSpots", "tag_spots"),
        PREF_EDIT_ADDITIONAL_INFO("preferences_additional_info", "AdditionalInfo", "tag_addInfo"),
        PREF_EDIT_TERMS_INFO("preferences_terms_conditions", "TermsAndConditions", "tag_termsInfo"),
        PREF_EDIT_OTHER_INFO("preferences_other_info", "OtherInfo", "tag_otherInfo");

        String prefName;
        String displayName;
        String tag;

        EditPreferences(String prefName, String displayName, String tag) {
            this.prefName = prefName;
            this.displayName = displayName;
            this.tag = tag;
        }

        public String getPrefName() {
            return prefName;
        }

        public String getTag() {
            return tag;
        }


        /**
         * Linear search over values() comparing prefName. For example, "preferences_hotel" yields
         * PREF_EDIT_HOTEL, while an unknown or null name yields null, so callers must handle null.
         */
        public static EditPreferences findPrefFromName(String prefName) {
            for (EditPreferences preferences : EditPreferences.values()) {
                if (preferences.getPrefName().equals(prefName)) {
                    return preferences;
                }
            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set before onCreate, or getArguments() returns null and this
        // throws. A missing user name leaves mUserName null.
        mUserName = getArguments().getString(ARG_USER_NAME, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
