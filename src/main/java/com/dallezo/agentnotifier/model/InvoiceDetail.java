/*
 * Holds an invoice read from JSON, with its payments, agent and traveler deliverables and the id
 * of the next payment, and lets the whole tree pass through an Android Parcel. InvoiceDetail
 * writes its two parts with writeParcelable, which records each class name so the nested CREATORs
 * can rebuild them; Invoice and Payment write their fields one by one and read them back in the
 * same order. The deliverable lists reuse the InvoiceData deliverable classes, so their parcel
 * form comes from InvoiceData.Deliverable.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvoiceDetail implements Parcelable {

    @Expose
    public Invoice invoice;

    @Expose
    @SerializedName("payment_next")
    public PaymentNext paymentNext;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either part may be null; writeParcelable records the null and readParcelable then
        // returns null.
        dest.writeParcelable(this.invoice, 0);
        dest.writeParcelable(this.paymentNext, flags);
    }

    public InvoiceDetail() {
    }

    private InvoiceDetail(Parcel in) {
        // Reads invoice first and paymentNext second, matching writeToParcel; each nested class
        // loader is passed so the class can be found when the parcel is unpacked.
        this.invoice = in.readParcelable(Invoice.class.getClassLoader());
        this.paymentNext = in.readParcelable(PaymentNext.class.getClassLoader());
    }

    public static final Creator<InvoiceDetail> CREATOR = new Creator<InvoiceDetail>() {
        public InvoiceDetail createFromParcel(Parcel source) {
            return new InvoiceDetail(source);
        }

        public InvoiceDetail[] newArray(int size) {
            return new InvoiceDetail[size];
        }
    };

    public static class Invoice implements Parcelable {

        @Expose
        @SerializedName("quote_id")
        public int quoteId;

        @Expose
        @SerializedName("requested_trip_id")
        public int requestedTripId;

        /**
         * Filled from updated_at in JSON.
         */
        @SerializedName("updated_at")
        public String invoiceDate;

        @Expose
        public String address;

        @SerializedName("child_count")
        public int childCount;

        @SerializedName("adult_count")
        public int adultCount;

        @SerializedName("destination_name")
        public String destinationName;

        @Expose
        public String currency;

        @Expose
        public String email;

        @Expose
        public int id;

        @Expose
        @SerializedName("invoice_id")
        public String invoiceId;

        @Expose
        @SerializedName("phone_no")
        public String phoneNo;

        @Expose
        public String toc;

        @Expose
        @SerializedName("traveller_fullname")
        public String travellerFullname;

        @Expose
        @SerializedName("traveller_phone_no")
        public String travellerPhoneNo;

        @SerializedName("total_payment_from_traveler")
        public float paymentByTraveler;

        @Expose
        public List<Payment> payments = new ArrayList<>();

        @SerializedName("discount_traveller")
        public int discountTraveller;

        @Expose
        @SerializedName("flight_amount")
        public int flightAmount;

        @Expose
        @SerializedName("visa_cost")
        public int visaCost;

        @Expose
        public float ttcommission;

        @Expose
        @SerializedName("voucher_days")
        public int voucherDays;

        @Expose
        @SerializedName("agent_deliverables")
        public ArrayList<InvoiceData.DeliverablesAgent> deliverablesAgent = new ArrayList<>();

        @Expose
        @SerializedName("traveler_deliverables")
        public ArrayList<InvoiceData.DeliverablesTraveler> deliverablesTraveler = new ArrayList<>();

        public Invoice() {
        }

        /**
         * Reads in exactly the order writeToParcel writes, which follows neither the declarations
         * nor the JSON; a new field needs the same position in both methods, or every later value
         * is misread.
         */
        protected Invoice(Parcel in) {
            address = in.readString();
            invoiceDate = in.readString();
            childCount = in.readInt();
            adultCount = in.readInt();
            destinationName = in.readString();
            currency = in.readString();
            email = in.readString();
            id = in.readInt();
            invoiceId = in.readString();
            phoneNo = in.readString();
            quoteId = in.readInt();
            requestedTripId = in.readInt();
            toc = in.readString();
            travellerFullname = in.readString();
            travellerPhoneNo = in.readString();
            ttcommission = in.readFloat();
            voucherDays = in.readInt();
            // createTypedArrayList returns null when writeTypedList was given null, so payments
            // and both deliverable lists can be null after unparcelling even though they start
            // empty for new objects.
            payments = in.createTypedArrayList(Payment.CREATOR);
            flightAmount = in.readInt();
            visaCost = in.readInt();
            paymentByTraveler = in.readFloat();
            discountTraveller = in.readInt();
            deliverablesAgent = in.createTypedArrayList(InvoiceData.DeliverablesAgent.CREATOR);
            deliverablesTraveler = in.createTypedArrayList(InvoiceData.DeliverablesTraveler.CREATOR);
        }

        public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
            @Override
            public Invoice createFromParcel(Parcel in) {
                return new Invoice(in);
            }

            @Override
            public Invoice[] newArray(int size) {
                return new Invoice[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeString(address);
            dest.writeString(invoiceDate);
            dest.writeInt(childCount);
            dest.writeInt(adultCount);
            dest.writeString(destinationName);
            dest.writeString(currency);
            dest.writeString(email);
            dest.writeInt(id);
            dest.writeString(invoiceId);
            dest.writeString(phoneNo);
            dest.writeInt(quoteId);
            dest.writeInt(requestedTripId);
            dest.writeString(toc);
            dest.writeString(travellerFullname);
            dest.writeString(travellerPhoneNo);
            dest.writeFloat(ttcommission);
            dest.writeInt(voucherDays);
            // Each list is written as a count and then each element through its own writeToParcel,
            // with no class name, so the reader must name the element CREATOR.
            dest.writeTypedList(payments);
            dest.writeInt(flightAmount);
            dest.writeInt(visaCost);
            dest.writeFloat(paymentByTraveler);
            dest.writeInt(discountTraveller);
            dest.writeTypedList(deliverablesAgent);
            dest.writeTypedList(deliverablesTraveler);
        }
    }

    /**
     * One payment, with amounts from the traveler and to the agent, each in a plain and an actual
     * form, plus a currency name for each side.
     */
    public static class Payment implements Parcelable {

        @Expose
        @SerializedName("agent_currency")
        public String agentCurrency;

        @Expose
        @SerializedName("from_traveler")
        public double fromTraveler;

        @Expose
        @SerializedName("from_traveler_actual")
        public double fromTravelerActual;

        @Expose
        public int id;

        @Expose
        @SerializedName("invoice_id")
        public int invoiceId;

        @Expose
        public String method;

        @Expose
        @SerializedName("scheduled_date")
        public String scheduledDate;

        @Expose
        public String status;

        @Expose
        @SerializedName("to_agent")
        public double toAgent;

        @Expose
        @SerializedName("to_agent_actual")
        public double toAgentActual;

        @Expose
        @SerializedName("traveler_currency")
        public String travelerCurrency;

        @Expose
        @SerializedName("user_id")
        public int userId;

        public Payment() {
        }

        /**
         * Reads the twelve fields in the order writeToParcel writes them; the four amounts travel
         * as doubles.
         */
        private Payment(Parcel in) {
            this.agentCurrency = in.readString();
            this.fromTraveler = in.readDouble();
            this.fromTravelerActual = in.readDouble();
            this.id = in.readInt();
            this.invoiceId = in.readInt();
            this.method = in.readString();
            this.scheduledDate = in.readString();
            this.status = in.readString();
            this.toAgent = in.readDouble();
            this.toAgentActual = in.readDouble();
            this.travelerCurrency = in.readString();
            this.userId = in.readInt();
        }

        public static final Creator<Payment> CREATOR = new Creator<Payment>() {
            @Override
            public Payment createFromParcel(Parcel parcel) {
                return new Payment(parcel);
            }

            @Override
            public Payment[] newArray(int i) {
                return new Payment[i];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.agentCurrency);
            dest.writeDouble(this.fromTraveler);
            dest.writeDouble(this.fromTravelerActual);
            dest.writeInt(this.id);
            dest.writeInt(this.invoiceId);
            dest.writeString(this.method);
            dest.writeString(this.scheduledDate);
            dest.writeString(this.status);
            dest.writeDouble(this.toAgent);
            dest.writeDouble(this.toAgentActual);
            dest.writeString(this.travelerCurrency);
            dest.writeInt(this.userId);
        }
    }

    /**
     * Holds only the id of the next payment, mapped by Gson from the JSON key id.
     */
    public static class PaymentNext implements Parcelable {
        public int id;

        public PaymentNext() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This single int is the whole parcel form, read back by the private constructor
            // below.
            dest.writeInt(this.id);
        }

        private PaymentNext(Parcel in) {
            this.id = in.readInt();
        }

        public static final Creator<PaymentNext> CREATOR = new Creator<PaymentNext>() {
            public PaymentNext createFromParcel(Parcel source) {
                return new PaymentNext(source);
            }

            public PaymentNext[] newArray(int size) {
                return new PaymentNext[size];
            }
        };
    }
}
