package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonExpose;
import unnamed.JsonKey;

public class InvoiceDetail implements Parcelable {

    @JsonExpose
    public Invoice invoice;

    @JsonExpose
    @JsonKey(name = "payment_next")
    public PaymentNext paymentNext;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.invoice, 0);
        dest.writeParcelable(this.paymentNext, flags);
    }

    public InvoiceDetail() {
    }

    private InvoiceDetail(Parcel in) {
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

        @JsonExpose
        @JsonKey(name = "quote_id")
        public int quoteId;

        @JsonExpose
        @JsonKey(name = "requested_trip_id")
        public int requestedTripId;

        @JsonKey(name = "updated_at")
        public String invoiceDate;

        @JsonExpose
        public String address;

        @JsonKey(name = "child_count")
        public int childCount;

        @JsonKey(name = "adult_count")
        public int adultCount;

        @JsonKey(name = "destination_name")
        public String destinationName;

        @JsonExpose
        public String currency;

        @JsonExpose
        public String email;

        @JsonExpose
        public int id;

        @JsonExpose
        @JsonKey(name = "invoice_id")
        public String invoiceId;

        @JsonExpose
        @JsonKey(name = "phone_no")
        public String phoneNo;

        @JsonExpose
        public String toc;

        @JsonExpose
        @JsonKey(name = "traveller_fullname")
        public String travellerFullname;

        @JsonExpose
        @JsonKey(name = "traveller_phone_no")
        public String travellerPhoneNo;

        @JsonKey(name = "total_payment_from_traveler")
        public float paymentByTraveler;

        @JsonExpose
        public List<Payment> payments = new ArrayList<>();

        @JsonKey(name = "discount_traveller")
        public int discountTraveller;

        @JsonExpose
        @JsonKey(name = "flight_amount")
        public int flightAmount;

        @JsonExpose
        @JsonKey(name = "visa_cost")
        public int visaCost;

        @JsonExpose
        public float ttcommission;

        @JsonExpose
        @JsonKey(name = "voucher_days")
        public int voucherDays;

        @JsonExpose
        @JsonKey(name = "agent_deliverables")
        public ArrayList<InvoiceData.DeliverablesAgent> deliverablesAgent = new ArrayList<>();

        @JsonExpose
        @JsonKey(name = "traveler_deliverables")
        public ArrayList<InvoiceData.DeliverablesTraveler> deliverablesTraveler = new ArrayList<>();

        public Invoice() {
        }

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
            payments = in.createTypedArrayList(Payment.CREATOR);
            flightAmount = in.readInt();
            visaCost = in.readInt();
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
            dest.writeTypedList(payments);
            dest.writeInt(flightAmount);
            dest.writeInt(visaCost);
        }
    }

    public static class Payment implements Parcelable {

        @JsonExpose
        @JsonKey(name = "agent_currency")
        public String agentCurrency;

        @JsonExpose
        @JsonKey(name = "from_traveler")
        public double fromTraveler;

        @JsonExpose
        @JsonKey(name = "from_traveler_actual")
        public double fromTravelerActual;

        @JsonExpose
        public int id;

        @JsonExpose
        @JsonKey(name = "invoice_id")
        public int invoiceId;

        @JsonExpose
        public String method;

        @JsonExpose
        @JsonKey(name = "scheduled_date")
        public String scheduledDate;

        @JsonExpose
        public String status;

        @JsonExpose
        @JsonKey(name = "to_agent")
        public double toAgent;

        @JsonExpose
        @JsonKey(name = "to_agent_actual")
        public double toAgentActual;

        @JsonExpose
        @JsonKey(name = "traveler_currency")
        public String travelerCurrency;

        @JsonExpose
        @JsonKey(name = "user_id")
        public int userId;

        public Payment() {
        }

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
