package com.dallezo.agentnotifier.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelMappingTest {

    private final Gson gson = new Gson();

    @Test
    public void requestedTripMapsQuotesDestinationsAndPhoneNumbers() {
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
        Comment comment = gson.fromJson("{\"comment_id\":\"55\",\"email_id\":\"t@example.com\",\"user_id\":9,\"comment\":\"Hi\"}", Comment.class);
        assertEquals("55", comment.id);
        assertEquals("t@example.com", comment.email);
        assertEquals(9, comment.user_Id);
    }

    @Test
    public void invoiceInfoMapsPaymentsAndDeliverablesWithAlternateNames() {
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
}
