/*
 * Shows an alert dialog built entirely from its argument Bundle and reports button presses to
 * whichever host implements OnDialogButtonClickListener. getInstance stores the Bundle, and
 * onAttach picks the listener. onCreateDialog reads the title, HTML message, button labels and
 * cancelable flag from the arguments. onStart makes links in the message tappable, and onClick
 * passes the request id, the same arguments and the pressed button back to the listener.
 */
package com.dallezo.agentnotifier.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, TraceFieldInterface {
    public static final String TAG = "AlertDialogFragment";

    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_MESSAGE = "arg_message";
    public static final String ARG_POS_BUTTON = "arg_positive_button";
    public static final String ARG_NEG_BUTTON = "arg_negative_button";
    public static final String ARG_NEUTRAL_BUTTON = "arg_neutral_button";
    public static final String ARG_CANCELABLE = "arg_cancelable";
    public static final String ARG_ID = "arg_id";

    /**
     * Id reported to the listener when the arguments carry no ARG_ID.
     */
    public static final String ALERT_DEFAULT_ID = "alert_default_id";
    private OnDialogButtonClickListener mOnDialogButtonClickListener;

    public Trace _nr_trace;

    public static AlertDialogFragment getInstance(Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is checked before the activity, so a dialog shown from a child
        // fragment manager reports to that fragment even if the activity also implements the
        // listener. If neither implements it, the listener stays null and onClick does nothing.
        if (getParentFragment() != null && getParentFragment() instanceof OnDialogButtonClickListener) {
            mOnDialogButtonClickListener = (OnDialogButtonClickListener) getParentFragment();
        } else if (activity instanceof OnDialogButtonClickListener) {
            mOnDialogButtonClickListener = (OnDialogButtonClickListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getArguments().getString(ARG_TITLE);
        String message = getArguments().getString(ARG_MESSAGE);
        String positiveButton = getArguments().getString(ARG_POS_BUTTON);
        String negativeButton = getArguments().getString(ARG_NEG_BUTTON);
        String neutralButton = getArguments().getString(ARG_NEUTRAL_BUTTON);
        // A missing ARG_CANCELABLE defaults to true, so the dialog can be dismissed with back or
        // an outside tap unless the caller passes false.
        boolean cancelable = getArguments().getBoolean(ARG_CANCELABLE, true);


        // A null title or message becomes an empty string. The message is parsed as HTML, so tags
        // and links in it render. Negative and neutral buttons are added only when their label is
        // non-empty.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title == null ? "" : title)
                .setMessage(message == null ? "" : Html.fromHtml(message))
                .setPositiveButton(positiveButton, this)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, this);
        }
        if (!TextUtils.isEmpty(neutralButton)) {
            builder.setNeutralButton(neutralButton, this);
        }
        return builder.create();
    }


    @Override
    public void onStart() {
        super.onStart();
        // LinkMovementMethod makes the links produced by Html.fromHtml in the message respond to
        // taps.
        TextView textView = (TextView) getDialog().findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mOnDialogButtonClickListener != null) {
            // The whole argument Bundle is handed back so the listener can read any extra keys the
            // caller stored. which is the DialogInterface BUTTON_* constant for the pressed
            // button.
            String argId = getArguments().getString(ARG_ID);
            mOnDialogButtonClickListener.onDialogButtonClick(argId == null ? ALERT_DEFAULT_ID : argId, getArguments(), which);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Implemented by the parent fragment or activity that shows the dialog. requestId tells apart
     * several dialogs that share one host.
     */
    public interface OnDialogButtonClickListener {

        void onDialogButtonClick(String requestId, Bundle arguments, int whichButton);
    }

}
