/*
 * Robolectric tests for InstallmentView. Each test signs in against StandInBackend, inflates
 * item_installment in a bare Activity, and registers an rx Observer that records fromTraveler from
 * every PaymentsAttribute the row emits. It then waits for the currency spinner to get its
 * adapter. The tests type amounts, switch currencies and pick a date, and read the results from
 * the amount field, the recorded amounts and getmPaymentsAttribute(). tearDown destroys both
 * activities and shuts the backend down.
 */
package com.dallezo.agentnotifier.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.dallezo.agentnotifier.LoginActivity;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.model.CurrencyDetail;
import com.dallezo.agentnotifier.model.InvoiceData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;
import rx.Observer;

@RunWith(RobolectricTestRunner.class)
public class InstallmentViewTest {

    /**
     * Polls every 20 ms and idles the main looper each time so posted work runs. It gives up with
     * an AssertionError after 10 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private StandInBackend backend;
    private ActivityController<LoginActivity> login;
    private ActivityController<Activity> controller;
    private InstallmentView row;
    /**
     * Checked with contains(), so an amount must match its float value exactly.
     */
    private final List<Float> pushed = new ArrayList<>();

    /** Signs in and shows an installment row whose pushed amounts are collected; returns its currency spinner once listed */
    private Spinner openRow() throws Exception {
        backend = StandInBackend.start();
        // Signs in through the real login form first; the test waits until the login activity is
        // finishing.
        login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.email)).setText("agent@example.com");
        ((EditText) login.get().findViewById(R.id.password)).setText("secret123");
        login.get().findViewById(R.id.btnSignIn).performClick();
        waitFor(login.get()::isFinishing);

        controller = Robolectric.buildActivity(Activity.class).setup();
        controller.get().setContentView(R.layout.item_installment);
        shadowOf(Looper.getMainLooper()).idle();
        // The InstallmentView is found as the parent of the view with id disableView.
        row = (InstallmentView) controller.get().findViewById(R.id.disableView).getParent();
        row.registerObserver(new Observer<InvoiceData.PaymentsAttribute>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(InvoiceData.PaymentsAttribute paymentsAttribute) {
                pushed.add(paymentsAttribute.fromTraveler);
            }
        });
        Spinner spinner = (Spinner) row.findViewById(R.id.spinnerCurrency);
        // Currencies come from the backend, so the tests wait until the spinner has an adapter.
        waitFor(() -> spinner.getAdapter() != null);
        return spinner;
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        login.destroy();
        backend.shutdown();
    }

    @Test
    public void listsTheBackendCurrenciesAndConvertsTheAmount() throws Exception {
        Spinner spinner = openRow();

        // Three currencies: Rupee is selected at position 0 and Dollar is at position 1.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Rupee", ((CurrencyDetail) spinner.getSelectedItem()).currency);
        assertEquals("Dollar", ((CurrencyDetail) spinner.getAdapter().getItem(1)).currency);

        EditText amount = (EditText) row.findViewById(R.id.txtAmount);
        amount.setText("8320");
        // With Rupee selected, the typed 8320 is emitted unchanged.
        waitFor(() -> pushed.contains(8320f));
        // Switching to Dollar converts the typed amount: 8320 / 83.2 = 100. The field,
        // fromTraveler and conversionRate all follow.
        spinner.setSelection(1);
        waitFor(() -> "Dollar".equals(row.getmPaymentsAttribute().travelerCurrency));

        assertEquals("100", amount.getText().toString());
        assertEquals(100f, row.getmPaymentsAttribute().fromTraveler, 0.01f);
        assertEquals(83.2f, row.getmPaymentsAttribute().conversionRate, 0.001f);

        row.findViewById(R.id.date_installment).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 0 becomes month 01 in the yyyy-MM-dd string.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030-01-15", row.getmPaymentsAttribute().scheduledDate);
    }

    @Test
    public void aCurrencyPickedBeforeTheAmountIsTheOneItIsConvertedFrom() throws Exception {
        Spinner spinner = openRow();
        EditText amount = (EditText) row.findViewById(R.id.txtAmount);
        // Dollar is chosen before any amount, and its rate of 83.2 is set at once.
        spinner.setSelection(1);
        waitFor(() -> "Dollar".equals(row.getmPaymentsAttribute().travelerCurrency));
        assertEquals(83.2f, row.getmPaymentsAttribute().conversionRate, 0.001f);

        // The 100 typed now counts as Dollars.
        amount.setText("100");
        waitFor(() -> pushed.contains(100f));
        spinner.setSelection(2);
        waitFor(() -> "Euro".equals(row.getmPaymentsAttribute().travelerCurrency));

        // 100 Dollar = 8320 Rupee = 92.34 Euro
        assertEquals("92", amount.getText().toString());
        assertEquals(90.1f, row.getmPaymentsAttribute().conversionRate, 0.001f);
    }

    @Test
    public void pushesAnAmountOfTenDigits() throws Exception {
        openRow();
        ((EditText) row.findViewById(R.id.txtAmount)).setText("2500000000");
        waitFor(() -> pushed.contains(2500000000f));
    }
}
