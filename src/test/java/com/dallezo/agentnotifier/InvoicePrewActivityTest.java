/*
 * Robolectric tests for the invoice preview screen and the invoice edit screen, run against a
 * fresh backend that each test signs into first. Every screen is built through open, which passes
 * the quote, invoice, destination and trip-status extras and keeps the controller so tearDown can
 * pause, stop and destroy the activity before the backend shuts down. The assertions compare bound
 * views and started intents with values read back from the backend. The send test also checks that
 * the click changed the invoice stored on the backend.
 */
package com.dallezo.agentnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StandInBackend;

/**
 * The invoice screens on seeded invoice 4001 of quote 7001: the preview (data binding) and the edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicePrewActivityTest {

    private StandInBackend backend;
    /**
     * Set only by open; it stays null when a test fails before opening a screen, which is why
     * tearDown checks it.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start();
        // Sign-in has to finish before any screen opens, because the screens load their data over
        // the api; waiting on isFinishing confirms the login flow completed.
        LoginActivity login = Screens.signIn("agent@example.com", "secret123");
        Screens.waitFor(login::isFinishing);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.shutdown();
    }

    private Activity open(Class<? extends Activity> type, int quoteId, int invoiceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("quote_id", quoteId)
                .putExtra("invoice_id", invoiceId).putExtra("destination", "Goa").putExtra("trip_status", "active");
        // setup() takes the activity through create, start and resume, so its loading has begun
        // when open returns.
        controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    private InvoicePrewActivity openPreview() {
        InvoicePrewActivity activity = (InvoicePrewActivity) open(InvoicePrewActivity.class, 7001, 4001);
        // The root content becomes visible only once the invoice data is bound; asserting earlier
        // would see the loading state.
        Screens.waitFor(() -> activity.findViewById(R.id.rootContentLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void previewShowsTheSeededInvoiceAndEditOpensIt() {
        InvoicePrewActivity activity = openPreview();
        View root = activity.findViewById(R.id.invoiceContainer);

        List<String> texts = Screens.texts(root);
        // Screens.texts gives texts in view order, so the value right after the installments label
        // must be 2, the same count as the installment table rows checked below.
        assertEquals("2", texts.get(texts.indexOf(activity.getString(R.string.invoice_installments)) + 1));
        // The text in the backend invoice's toc field must appear verbatim somewhere in the
        // invoice container.
        assertTrue(texts.contains(backend.invoice(4001).get("toc").getAsString()));
        String rupee = activity.getString(R.string.rupee);
        assertEquals("Land package: " + rupee + " 38000", text(activity.findViewById(R.id.txtLandPackageCost)));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.installmentTable)).getChildCount());
        assertTrue(texts.contains("Hotel vouchers (Sea Breeze Resort)"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        activity.findViewById(R.id.btnEdit).performClick();
        // getNextStartedActivity returns the recorded intent without launching it, so its target
        // class and extras can be checked directly.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(4001, edit.getIntExtra("invoice_id", 0));
        assertEquals(7001, edit.getIntExtra("quote_id", 0));
    }

    @Test
    public void sendMarksTheInvoiceSent() {
        InvoicePrewActivity activity = openPreview();

        activity.findViewById(R.id.btnSend).performClick();
        // Sending completes asynchronously, so the test polls for the sent-message toast before it
        // reads the backend's sent flag.
        Screens.waitFor(() -> activity.getString(R.string.msg_invoice_sent).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(backend.invoice(4001).get("sent").getAsBoolean());
    }

    @Test
    public void anUnknownInvoiceOffersARetry() {
        // Invoice 999 is not in the seeded data, so loading fails; the snackbar action offers a
        // retry while the content stays hidden.
        InvoicePrewActivity activity = (InvoicePrewActivity) open(InvoicePrewActivity.class, 7001, 999);
        Screens.waitFor(() -> activity.findViewById(R.id.snackbar_action) != null);

        assertEquals(View.GONE, activity.findViewById(R.id.rootContentLayout).getVisibility());
    }

    @Test
    public void editScreenLoadsItsInvoiceInfo() throws InterruptedException {
        // The request count taken before opening is the baseline, so the wait below ends once the
        // edit screen has made at least one call.
        int before = backend.requestCount();
        Activity activity = open(InvoiceActivity.class, 7001, 4001);
        Screens.waitFor(() -> backend.requestCount() > before);
        // The sleep gives the response time to arrive off the main thread, and idling the main
        // looper then runs the callbacks it posted; without the idle they would stay queued and
        // the title could still be unset.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.title_edit_invoice), activity.getTitle().toString());
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    @Test
    public void editScreenOffersARetryWhenTheQuoteIsUnknown() {
        // Quote 9999 is unknown and invoice id 0 names no invoice, so the screen keeps its create
        // title and shows a retry snackbar.
        Activity activity = open(InvoiceActivity.class, 9999, 0);
        Screens.waitFor(() -> activity.findViewById(R.id.snackbar_action) != null);

        assertEquals(activity.getString(R.string.create_invoice), activity.getTitle().toString());
    }
}
