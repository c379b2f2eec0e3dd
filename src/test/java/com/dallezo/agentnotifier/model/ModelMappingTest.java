/*
 * Parses JSON snippets with a plain Gson into the app's models and checks the field mappings,
 * including alternate JSON names, derived getters, Parcel round trips, clone, preference parsing
 * with missing data, event string building and loading a notification from a cursor row. Each test
 * builds its input inline, so no backend is involved.
 */
package com.dallezo.agentnotifier.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallezo.agentnotifier.Utils.NotificationSubCat;
import com.dallezo.agentnotifier.api.response.AgentNotification;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelMappingTest {

    private final Gson gson = new Gson();

    @Test
    public void requestedTripMapsQuotesDestinationsAndPhoneNumbers() {
        // getDestinationName joins the destination names with ", ", and the JSON key included
        // lands in the includes field.
        RequestedTrip trip = gson.fromJson("{\"id\":31,\"to_loc\":\"Goa\",\"destinations\":[{\"name\":\"Goa\"},{\"name\":\"Pune\"}],"
                + "\"get_phone_nos_traveller\":{\"mobile_nos\":[{\"formatted\":\"+91 98\",\"country_code\":\"91\"}]},"
                + "\"quotes\":[{\"id\":7,\"hotels\":\"Taj\",\"included\":\"Breakfast\",\"user\":{\"first_name\":\"Asha\"}}]}", RequestedTrip.class);
        assertEquals("Goa, Pune", trip.getDestinationName());
        assertEquals("91", trip.phoneNumbers.mobileNos.get(0).countryCode);
        Quote quote = trip.quotes.get(0);
        assertEquals(7, quote.id);
        assertEquals("Taj", quote.hotels);
        assertEquals("Breakfast", quote.includes);
        assertEquals("Asha", quote.user.firstName);
        assertEquals("Goa", trip.getRequestedTripWithoutQuote().destination.name);
    }

    @Test
    public void commentReadsTheAlternateNames() {
        // The JSON uses comment_id and email_id, so the model must accept these as alternate names
        // for id and email.
        Comment comment = gson.fromJson("{\"comment_id\":\"55\",\"email_id\":\"t@example.com\",\"user_id\":9,\"comment\":\"Hi\"}", Comment.class);
        assertEquals("55", comment.id);
        assertEquals("t@example.com", comment.email);
        assertEquals(9, comment.user_Id);
    }

    @Test
    public void invoiceInfoMapsPaymentsAndDeliverablesWithAlternateNames() {
        // from_traveler arrives as the string "500" and must still parse;
        // invoices_deliverables_attributes fills selectedDeliverable, and the JSON key comment
        // fills comments.
        InvoiceData data = gson.fromJson("{\"invoice\":{\"quote_id\":\"7\",\"payments_attributes\":[{\"from_traveler\":\"500\"}],"
                + "\"invoices_deliverables_attributes\":[{\"deliverable_id\":3,\"name\":\"Visa\",\"comment\":\"soon\"}]}}", InvoiceData.class);
        assertEquals(1, data.invoiceInfo.paymentsAttributes.size());
        InvoiceData.Deliverable deliverable = data.invoiceInfo.selectedDeliverable.get(0);
        assertEquals(3, deliverable.deliverableId);
        assertEquals("soon", deliverable.comments);
    }

    @Test
    public void itineraryDaysMapInOrder() {
        TripDays days = gson.fromJson("{\"id\":7,\"trip_days\":[{\"day_of_itinerary\":1,\"description\":\"Arrive\"},{\"day_of_itinerary\":2}]}", TripDays.class);
        assertEquals(7, days.quoteID);
        assertEquals(2, days.tripDays.size());
        assertEquals("Arrive", days.tripDays.get(0).description);
        assertEquals(2, days.tripDays.get(1).dayOfItinerary);
    }

    @Test
    public void cloningAnInvoiceLeavesTheOriginalsDeliverables() throws Exception {
        InvoiceData data = gson.fromJson("{\"invoice\":{\"invoices_deliverables_attributes\":[{\"deliverable_id\":3,\"name\":\"Visa\"}]}}", InvoiceData.class);
        // The clone is discarded and only the original is checked, so the test catches a clone
        // that changes the original's deliverables.
        data.clone();
        assertEquals("Visa", data.invoiceInfo.selectedDeliverable.get(0).name);
    }

    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, then recycles
     * the parcel; without the rewind reading would begin past the written data.
     */
    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void quotesInvoicesAndDeliverablesKeepEveryFieldThroughAParcel() {
        // Each field set in the JSON must survive writeToParcel and CREATOR, which only holds when
        // both read and write fields in the same order.
        Quote quote = throughParcel(gson.fromJson("{\"id\":7,\"cabs\":\"Sedan\",\"hotels\":\"Taj\",\"flight_cost\":900,\"visa_cost\":80}", Quote.class), Quote.CREATOR);
        assertEquals("Sedan", quote.cabs);
        assertEquals("Taj", quote.hotels);
        assertEquals(900, quote.flightCost);
        assertEquals(80, quote.visaCost);

        InvoiceDetail.Invoice invoice = throughParcel(gson.fromJson("{\"total_payment_from_traveler\":5000,\"discount_traveller\":200,"
                + "\"agent_deliverables\":[{\"deliverable_id\":4,\"name\":\"Hotel voucher\"}],"
                + "\"traveler_deliverables\":[{\"deliverable_id\":5,\"id\":\"51\",\"_destroy\":true,\"comment\":\"copy\"}]}", InvoiceDetail.Invoice.class),
                InvoiceDetail.Invoice.CREATOR);
        // Delta 0 because the float must come back exactly.
        assertEquals(5000, invoice.paymentByTraveler, 0);
        assertEquals(200, invoice.discountTraveller);
        assertEquals("Hotel voucher", invoice.deliverablesAgent.get(0).name);
        InvoiceData.Deliverable deliverable = invoice.deliverablesTraveler.get(0);
        assertEquals(5, deliverable.deliverableId);
        assertEquals("51", deliverable.id);
        // The JSON key _destroy maps to isDestroy.
        assertTrue(deliverable.isDestroy);
        assertEquals("copy", deliverable.comments);
    }

    @Test
    public void preferencesWithoutAListOrWithoutAnswerIdsParseToNothing() {
        // Without a preferences key the parse gives an empty list instead of throwing.
        assertEquals(0, gson.fromJson("{\"id\":31}", RequestedTrip.class).parseAllPreferences().mOtherPrefs.size());
        RequestedTrip trip = gson.fromJson("{\"preferences\":[{\"customization_id\":40,\"qtype\":\"cities\",\"answer\":\"Goa\"}]}", RequestedTrip.class);
        // A preference without answer ids still yields an entry, but one with no options.
        assertEquals(0, trip.parseAllPreferences().mOtherPrefs.get(0).options.size());
    }

    @Test
    public void eventsWithoutPropertiesOrValueAreCreated() {
        // When the value is null the string is just the event name; with a key and value both are
        // appended after commas.
        assertEquals("Opened", MEvent.create("Opened", null, "Opened", null).toString());
        assertEquals("Opened,src,home", MEvent.create("Opened", null, "src", "home").toString());
    }

    @Test
    public void commentNotificationWithoutExtraInfoLoads() {
        // Only three columns are present and extra_info is null; loading must still derive the
        // comment-added sub-category and read commentTime as the last viewed time.
        MatrixCursor cursor = new MatrixCursor(new String[]{"extra_info", "role", "commentTime"});
        cursor.addRow(new Object[]{null, "traveller", 5L});
        cursor.moveToFirst();
        AgentNotification notification = new AgentNotification(cursor, true);
        assertEquals(NotificationSubCat.COMMENT_ADDED, notification.getNotificationSubCategory());
        assertEquals(5L, notification.getLastViewedAt());
    }
}
