/*
 * Lets the user tick agent and traveler deliverables, write comments for the "Others" items and
 * enter voucher days in a bottom sheet, then returns the result to the target fragment.
 * setupDialog inflates the layout and reads from the arguments: both deliverable lists, the
 * already selected list and the voucher days. It then builds one checkbox row per deliverable
 * through inflateDeliverables. Taps edit selectedDeliverables in place: unknown items are
 * appended, while known ones have isDestroy flipped rather than being removed. The Done button
 * parses voucher days, merges the two comment fields into the selected list and hands everything
 * to OnDeliverableSelectListener.
 */
package com.dallezo.agentnotifier.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.model.InvoiceData;
import com.dallezo.agentnotifier.view.TTCheckBox;

import java.util.ArrayList;
import java.util.List;

import android.support.design.widget.BottomSheetDialogFragment;

@Instrumented
public class DeliverablesBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener, TraceFieldInterface {

    public static final String BOTTOM_SHEET_TAG = "DeliverableBottomSheet";
    public static final String DELIVERABLE_AGENT_TAG = "DeliverablesAgent";
    public static final String DELIVERABLE_TRAVELLER_TAG = "DeliverablesTraveller";
    public static final String VOUCHER_DAYS = "days";
    public static final String DELIVERABLE_SELECTED = "selected_deliverables";

    public Trace _nr_trace;
    private LinearLayout containerTravelerDeliverable;
    private ArrayList<InvoiceData.DeliverablesAgent> deliverablesAgents;
    private ArrayList<InvoiceData.DeliverablesTraveler> deliverablesTravelers;
    /**
     * Loaded from DELIVERABLE_SELECTED and changed in place by checkbox taps and by Done. Entries
     * are found with indexOf, so matching relies on the equals of Deliverable.
     */
    private ArrayList<InvoiceData.Deliverable> selectedDeliverables;
    private LinearLayout containerAgentDeliverable;

    private OnDeliverableSelectListener mOnDeliverableSelectListener;

    private EditText mEditAgentOtherComment;
    private EditText mEditTravelerOtherComment;
    private EditText mEditVoucherDays;


    /**
     * Kept in fields so onDestroyView can detach them from the comment fields.
     */
    private OtherTextWatcher agentCommentWatcher;
    private OtherTextWatcher travelerCommentWatcher;

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The target fragment must implement OnDeliverableSelectListener, or this cast throws. It
        // must also be set before showing, because Done calls the listener without a null check.
        mOnDeliverableSelectListener = (OnDeliverableSelectListener) getTargetFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached sheet no longer references the target fragment.
        mOnDeliverableSelectListener = null;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The content is built here on the dialog rather than in onCreateView. The fields below
        // must be assigned before inflateDeliverables runs, because it uses selectedDeliverables
        // and both comment fields.
        View contentView = View.inflate(getContext(), R.layout.layout_deliverable_bottom_sheet, null);
        dialog.setContentView(contentView);

        containerAgentDeliverable = (LinearLayout) contentView.findViewById(R.id.container_agent_deliverable);
        containerTravelerDeliverable = (LinearLayout) contentView.findViewById(R.id.container_travDocuments);
        contentView.findViewById(R.id.btnDone).setOnClickListener(this);

        deliverablesAgents = getArguments().getParcelableArrayList(DELIVERABLE_AGENT_TAG);
        deliverablesTravelers = getArguments().getParcelableArrayList(DELIVERABLE_TRAVELLER_TAG);
        selectedDeliverables = getArguments().getParcelableArrayList(DELIVERABLE_SELECTED);
        mEditAgentOtherComment = (EditText) contentView.findViewById(R.id.otherCommentAgent);
        mEditTravelerOtherComment = (EditText) contentView.findViewById(R.id.otherCommentTraveler);
        mEditVoucherDays = (EditText) contentView.findViewById(R.id.editVoucherDays);

        inflateDeliverables(containerAgentDeliverable, deliverablesAgents);

        // A missing VOUCHER_DAYS argument gives 0, which is shown as "0"; the concatenation turns
        // the int into text.
        mEditVoucherDays.setText("" + getArguments().getInt(VOUCHER_DAYS));

        inflateDeliverables(containerTravelerDeliverable, deliverablesTravelers);
    }

    /**
     * For each deliverable, inflates a checkbox row and checks it when the item is in
     * selectedDeliverables and not flagged isDestroy. An item whose name contains "Others" is also
     * bound to a comment field.
     */
    private void inflateDeliverables(ViewGroup parent, List<? extends InvoiceData.Deliverable> deliverables) {
        for (int i = 0; i < deliverables.size(); i++) {
            InvoiceData.Deliverable data = deliverables.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            View deliverableView = LayoutInflater.from(getContext()).inflate(R.layout.item_deliverable_bottom_sheet, parent, false);
            TTCheckBox checkDeliverable = (TTCheckBox) deliverableView.findViewById(R.id.check_deliverable);
            checkDeliverable.setText(data.name);
            // indexOf returns -1 when the item is absent. An entry whose isDestroy is true is
            // still found but left unchecked, because unticking marks an entry instead of removing
            // it.
            int selectedIndex = selectedDeliverables.indexOf(data);
            if (selectedIndex > -1 && !selectedDeliverables.get(selectedIndex).isDestroy) {
                checkDeliverable.setChecked(true);
            }

            // Agent items bind the agent comment field, and items of any other type bind the
            // traveler field.
            if (data.name.contains("Others")) {
                if (data instanceof InvoiceData.DeliverablesAgent) {
                    agentCommentWatcher = new OtherTextWatcher(data);
                    mEditAgentOtherComment.addTextChangedListener(agentCommentWatcher);
                    // A previously selected Others item restores its saved comment into the field
                    // and makes the field visible. Otherwise the field keeps its layout
                    // visibility.
                    if (selectedIndex > -1) {
                        data.comments = selectedDeliverables.get(selectedIndex).comments;
                        mEditAgentOtherComment.setVisibility(View.VISIBLE);
                        mEditAgentOtherComment.setText(data.comments);
                    }
                    // The tag lets Done find which deliverable the typed comment belongs to.
                    mEditAgentOtherComment.setTag(data);
                } else {
                    travelerCommentWatcher = new OtherTextWatcher(data);
                    mEditTravelerOtherComment.addTextChangedListener(travelerCommentWatcher);
                    if (selectedIndex > -1) {
                        data.comments = selectedDeliverables.get(selectedIndex).comments;
                        mEditTravelerOtherComment.setVisibility(View.VISIBLE);
                        mEditTravelerOtherComment.setText(data.comments);
                    }
                    mEditTravelerOtherComment.setTag(data);
                }
            }
            checkDeliverable.setTag(data);
            parent.addView(deliverableView, params);
            checkDeliverable.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * On the first tap, an item absent from selectedDeliverables is appended. Later taps only set
     * isDestroy to the opposite of the checked state. For example, unticking a preselected item
     * sets isDestroy to true, and ticking it again sets it back to false.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InvoiceData.Deliverable selected = (InvoiceData.Deliverable) v.getTag();
            int index = selectedDeliverables.indexOf(selected);
            if (index > -1) {
                TTCheckBox checkBox = (TTCheckBox) v;
                selectedDeliverables.get(index).isDestroy = !checkBox.isChecked();
            } else {
                selectedDeliverables.add(selected);
            }
        }
    };

    public static DeliverablesBottomSheet getInstance(Bundle arguments) {
        DeliverablesBottomSheet fragment = new DeliverablesBottomSheet();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            // An empty field leaves voucherDays at 0. Text that does not parse as an int, such as
            // "1a" or a value beyond int range, shows an error and returns without notifying or
            // dismissing.
            int voucherDays = 0;
            if (!TextUtils.isEmpty(mEditVoucherDays.getText().toString())) {
                try {
                    voucherDays = Integer.parseInt(mEditVoucherDays.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mEditVoucherDays.setError(getString(R.string.error_invoice_voucher_days));
                    return;
                }
            }

            // A non-empty comment is written to the selected-list entry equal to the tagged
            // deliverable, appending the tagged one first if none exists. An empty field changes
            // nothing.
            if (!TextUtils.isEmpty(mEditAgentOtherComment.getText().toString())) {
                InvoiceData.Deliverable deliverable = (InvoiceData.Deliverable) mEditAgentOtherComment.getTag();
                int index = selectedDeliverables.indexOf(deliverable);
                if (index > -1) {
                    deliverable = selectedDeliverables.get(index);
                } else {
                    selectedDeliverables.add(deliverable);
                }
                deliverable.comments = mEditAgentOtherComment.getText().toString();
            }

            if (!TextUtils.isEmpty(mEditTravelerOtherComment.getText().toString())) {
                InvoiceData.Deliverable deliverable = (InvoiceData.Deliverable) mEditTravelerOtherComment.getTag();
                int index = selectedDeliverables.indexOf(deliverable);
                if (index > -1) {
                    deliverable = selectedDeliverables.get(index);
                } else {
                    selectedDeliverables.add(deliverable);
                }
                deliverable.comments = mEditTravelerOtherComment.getText().toString();
            }

            // isSend is always true from this sheet.
            mOnDeliverableSelectListener.onDeliverablesSelected(selectedDeliverables, voucherDays, true);
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The watchers are detached before the views go, so they stop writing into the
        // deliverables.
        mEditAgentOtherComment.removeTextChangedListener(agentCommentWatcher);
        mEditTravelerOtherComment.removeTextChangedListener(travelerCommentWatcher);
        super.onDestroyView();
    }


    /**
     * Receives the possibly modified selected list, which includes entries flagged isDestroy,
     * together with the voucher-day count.
     */
    public interface OnDeliverableSelectListener {

        public void onDeliverablesSelected(ArrayList<InvoiceData.Deliverable> selectedDeliverables, int imageVoucherDays,
                                           boolean isSend);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Copies every edit of a comment field into the bound deliverable's comments, so that object
     * stays current while the user types. Done later copies the text onto the equal entry in
     * selectedDeliverables.
     */
    class OtherTextWatcher implements TextWatcher {
        private InvoiceData.Deliverable deliverable;

        public OtherTextWatcher(InvoiceData.Deliverable deliverable) {
            this.deliverable = deliverable;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            deliverable.comments = s.toString();
        }

    }
}
