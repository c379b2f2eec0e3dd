/*
 * Robolectric tests for DeliverablesBottomSheet. The sheet gets a Bundle of agent deliverables,
 * traveller deliverables, pre-selected deliverables and voucher days, and is shown with a target
 * fragment. Done must report the ticked boxes and the typed days to that target through
 * OnDeliverableSelectListener and close the sheet. The first test uses a bare FragmentActivity
 * with the Target fragment, so the reported values can be inspected. The second signs in against
 * StandInBackend and shows the sheet over the loaded InvoiceActivity form, checking only that Done
 * closes it.
 */
package com.dallezo.agentnotifier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dallezo.agentnotifier.InvoiceActivity;
import com.dallezo.agentnotifier.LoginActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Screens;
import com.dallezo.agentnotifier.model.InvoiceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class DeliverablesBottomSheetTest {

    /** The fragment the sheet reports to (in the app: the invoice form) */
    public static class Target extends Fragment implements DeliverablesBottomSheet.OnDeliverableSelectListener {
        /**
         * Both fields are set only by the callback. days stays -1 until the callback has run.
         */
        ArrayList<InvoiceData.Deliverable> selected;
        int days = -1;

        @Override
        public void onDeliverablesSelected(ArrayList<InvoiceData.Deliverable> selectedDeliverables, int voucherDays, boolean isSend) {
            selected = selectedDeliverables;
            days = voucherDays;
        }
    }

    /**
     * Generic over the subtype so the filled object keeps its type for the typed lists it goes
     * into.
     */
    private static <T extends InvoiceData.Deliverable> T deliverable(T deliverable, int id, String name) {
        deliverable.deliverableId = id;
        deliverable.name = name;
        return deliverable;
    }

    /** Shows the sheet for the target, as the invoice form does: Hotel vouchers picked, 3 voucher days */
    private static Dialog showSheet(FragmentActivity activity, Fragment target) {
        ArrayList<InvoiceData.DeliverablesAgent> agent = new ArrayList<>();
        agent.add(deliverable(new InvoiceData.DeliverablesAgent(), 1, "Hotel vouchers"));
        agent.add(deliverable(new InvoiceData.DeliverablesAgent(), 2, "Cab driver details"));
        ArrayList<InvoiceData.DeliverablesTraveler> traveller = new ArrayList<>();
        traveller.add(deliverable(new InvoiceData.DeliverablesTraveler(), 3, "ID proofs of all travellers"));
        ArrayList<InvoiceData.Deliverable> selected = new ArrayList<>();
        selected.add(deliverable(new InvoiceData.Deliverable(), 1, "Hotel vouchers"));
        Bundle args = new Bundle();
        args.putParcelableArrayList(DeliverablesBottomSheet.DELIVERABLE_AGENT_TAG, agent);
        args.putParcelableArrayList(DeliverablesBottomSheet.DELIVERABLE_TRAVELLER_TAG, traveller);
        args.putParcelableArrayList(DeliverablesBottomSheet.DELIVERABLE_SELECTED, selected);
        args.putInt(DeliverablesBottomSheet.VOUCHER_DAYS, 3);

        DeliverablesBottomSheet sheet = DeliverablesBottomSheet.getInstance(args);
        // Request code 0; the sheet reports back to this target fragment.
        sheet.setTargetFragment(target, 0);
        sheet.show(activity.getSupportFragmentManager(), DeliverablesBottomSheet.BOTTOM_SHEET_TAG);
        // Idling lets the show transaction run, so getDialog returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.getDialog();
    }

    @Test
    public void doneReturnsTheTickedBoxesAndTypedDays() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Target target = new Target();
        // The target is added to the same activity's fragment manager that will show the sheet.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, target, "target").commit();
        Dialog dialog = showSheet(controller.get(), target);

        // Each deliverable appears as a child of its container in list order, with its own
        // check_deliverable box.
        ViewGroup agentBoxes = (ViewGroup) dialog.findViewById(R.id.container_agent_deliverable);
        CheckBox hotel = (CheckBox) agentBoxes.getChildAt(0).findViewById(R.id.check_deliverable);
        assertTrue(hotel.isChecked());
        EditText days = (EditText) dialog.findViewById(R.id.editVoucherDays);
        assertEquals("3", days.getText().toString());

        // Unticks the pre-selected hotel vouchers and ticks cab driver details and the traveller's
        // ID proofs.
        hotel.performClick();
        agentBoxes.getChildAt(1).findViewById(R.id.check_deliverable).performClick();
        ((ViewGroup) dialog.findViewById(R.id.container_travDocuments)).getChildAt(0)
                .findViewById(R.id.check_deliverable).performClick();
        days.setText("5");
        dialog.findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Days come from the edited field, 5 instead of 3. The three entries are hotel vouchers,
        // flagged isDestroy because it was unticked after being pre-selected, then the newly
        // ticked agent item, then the traveller item, which is not flagged.
        assertEquals(5, target.days);
        assertEquals(3, target.selected.size());
        assertTrue(target.selected.get(0).isDestroy);
        assertEquals("Cab driver details", target.selected.get(1).name);
        assertEquals("ID proofs of all travellers", target.selected.get(2).name);
        assertFalse(target.selected.get(2).isDestroy);
        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void doneOnTheLoadedInvoiceFormClosesTheSheet() throws Exception {
        StandInBackend backend = StandInBackend.start();
        // Screens.signIn fills the login form, and the test waits until the login activity
        // finishes.
        LoginActivity login = Screens.signIn("agent@example.com", "secret123");
        Screens.waitFor(login::isFinishing);
        // The request count is taken before the invoice screen starts, so the wait below only ends
        // on requests the screen itself makes.
        int before = backend.requestCount();
        Intent intent = new Intent(login, InvoiceActivity.class).putExtra("quote_id", 7001).putExtra("invoice_id", 4001);
        ActivityController<InvoiceActivity> controller = Robolectric.buildActivity(InvoiceActivity.class, intent).setup();
        Screens.waitFor(() -> backend.requestCount() > before);
        // A fixed extra pause, then an idle, before the form is looked up.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The target is the invoiceEditFragment hosted by InvoiceActivity.
        Dialog dialog = showSheet(controller.get(),
                controller.get().getSupportFragmentManager().findFragmentById(R.id.invoiceEditFragment));

        dialog.findViewById(R.id.btnDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
        backend.shutdown();
    }
}
