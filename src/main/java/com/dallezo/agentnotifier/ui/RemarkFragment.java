/*
 * Hosts the remark screen. In onCreate it reads the trip id and user from the activity's intent,
 * and on each resume it pushes them to the RemarkActivity toolbar. It passes a newly added remark
 * on to the child list fragment.
 */
package com.dallezo.agentnotifier.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.RemarkActivity;
import com.dallezo.agentnotifier.model.RemarkData;
import com.dallezo.agentnotifier.model.User;

public class RemarkFragment extends BaseFragment {

    public static final String TAG = "RemarkFragment";

    private int mTripId;

    private User mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
        Bundle intentBundle = getActivity().getIntent().getExtras();
        mTripId = intentBundle.getInt("trip_id");
        mUser = intentBundle.getParcelable("arg_user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remark, container, false);
    }

    @Override
    public void onResume() {
        // Toolbar options are set again on every resume, so they are restored after returning from
        // another screen.
        super.onResume();
        ((RemarkActivity) getActivity()).setToolbarOptions(mUser, String.valueOf(mTripId));
    }

    public void onRemarkAddSuccess(RemarkData mRemarkData) {
        // Looks up the child held in the remarkListFragment container. The remark is passed on
        // only when that child is a RemarkPreviousFragment; otherwise nothing happens.
        Fragment fragment = (Fragment) getChildFragmentManager().findFragmentById(R.id.remarkListFragment);
        if (fragment != null && fragment instanceof RemarkPreviousFragment) {
            ((RemarkPreviousFragment) fragment).onRemarkAddSuccess(mRemarkData);
        }
    }
}
