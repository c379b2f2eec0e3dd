package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonExpose;
import unnamed.JsonKey;

public class InvoiceData implements Cloneable {

    @Override
    public InvoiceData clone() throws CloneNotSupportedException {
        InvoiceData data = (InvoiceData) super.clone();
        data.deliverablesAgent = null;
        data.deliverablesTraveler = null;
        data.invoiceInfo = invoiceInfo.clone();

        for (int i = 0; i < invoiceInfo.selectedDeliverable.size(); i++) {
            data.invoiceInfo.selectedDeliverable.set(i, invoiceInfo.selectedDeliverable.get(i).clone());
        }

        return data;
    }

    @JsonExpose
    @JsonKey(name = "invoice")
    public InvoiceInfo invoiceInfo;

    @JsonExpose
    @JsonKey(name = "agent_commision")
    public float agentCommision;

    @JsonExpose
    @JsonKey(name = "selectPayment")
    public int selectPayment;

    @JsonExpose
    @JsonKey(name = "deliverables_agent")
    public ArrayList<DeliverablesAgent> deliverablesAgent = new ArrayList<>();

    @JsonExpose
    @JsonKey(name = "deliverables_traveler")
    public ArrayList<DeliverablesTraveler> deliverablesTraveler = new ArrayList<>();

    /**
     * Holds invoice data
     */
    public static class InvoiceInfo implements Cloneable {
        @Override
        protected InvoiceInfo clone() throws CloneNotSupportedException {
            InvoiceInfo info = (InvoiceInfo) super.clone();
            info.paymentsAttributes = new ArrayList<>(paymentsAttributes.size());
            for (int i = 0; i < paymentsAttributes.size(); i++) {
                PaymentsAttribute attribute = paymentsAttributes.get(i).clone();
                info.paymentsAttributes.add(attribute);
            }
            return info;
        }

        @JsonExpose
        @JsonKey(name = "quote_id")
        public String quoteId;

        @JsonExpose
        @JsonKey(name = "agent_id")
        public int agentId;

        @JsonExpose
        @JsonKey(name = "id")
        public String id;

        @JsonExpose
        @JsonKey(name = "traveller_fullname")
        public String travellerFullname;

        @JsonExpose
        @JsonKey(name = "traveller_phone_no")
        public String travellerPhoneNo;

        @JsonExpose
        @JsonKey(name = "agent_earning")
        public double agentEarning;

        @JsonExpose
        @JsonKey(name = "requested_trip_id")
        public int requestedTripId;

        @JsonExpose
        @JsonKey(name = "payments_attributes")
        public List<PaymentsAttribute> paymentsAttributes = new ArrayList<>();

        @JsonKey(name = "invoices_deliverables_attributes")
        public ArrayList<Deliverable> selectedDeliverable = new ArrayList<>();

        @JsonExpose
        @JsonKey(name = "discount_traveller")
        public int discountTraveller;

        @JsonExpose
        @JsonKey(name = "discount")
        public float discount;

        @JsonExpose
        @JsonKey(name = "flight_amount")
        public int flightAmount;

        @JsonExpose
        @JsonKey(name = "visa_cost")
        public int visaCost;

        @JsonExpose
        @JsonKey(name = "ttcommission")
        public double ttcommission;

        @JsonExpose
        @JsonKey(name = "voucher_days")
        public int voucherDays;

        @JsonExpose
        @JsonKey(name = "toc")
        public String toc;

        @JsonExpose
        @JsonKey(name = "trip_details")
        public String tripDetails;

        @JsonExpose
        @JsonKey(name = "email")
        public String email;

        @JsonExpose
        @JsonKey(name = "phone_no")
        public String phoneNo;

        @JsonExpose
        @JsonKey(name = "address")
        public String address;

        @Override
        public String toString() {
            return "InvoiceInfo{" +
                    "quoteId='" + quoteId + '\'' +
                    ", agentId=" + agentId +
                    ", id='" + id + '\'' +
                    ", travellerFullname='" + travellerFullname + '\'' +
                    ", travellerPhoneNo='" + travellerPhoneNo + '\'' +
                    ", agentEarning=" + agentEarning +
                    ", requestedTripId=" + requestedTripId +
                    ", paymentsAttributes=" + paymentsAttributes +
                    ", selectedDeliverable=" + selectedDeliverable +
                    ", discountTraveller=" + discountTraveller +
                    ", discount=" + discount +
                    ", flightAmount=" + flightAmount +
                    ", visaCost=" + visaCost +
                    ", ttcommission=" + ttcommission +
                    ", voucherDays=" + voucherDays +
                    ", toc='" + toc + '\'' +
                    ", tripDetails='" + tripDetails + '\'' +
                    ", email='" + email + '\'' +
                    ", phoneNo='" + phoneNo + '\'' +
                    ", address='" + address + '\'' +
                    '}';
        }
    }

    /**
     * Agent deliverables
     */
    public static class DeliverablesAgent extends Deliverable implements Parcelable, Cloneable {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        public DeliverablesAgent() {
        }

        protected DeliverablesAgent(Parcel in) {
            super(in);
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public Deliverable clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public static final Creator<DeliverablesAgent> CREATOR = new Creator<DeliverablesAgent>() {
            @Override
            public DeliverablesAgent createFromParcel(Parcel in) {
                return new DeliverablesAgent(in);
            }

            @Override
            public DeliverablesAgent[] newArray(int size) {
                return new DeliverablesAgent[size];
            }
        };
    }

    /**
     * Traveler deliverables
     */
    public static class DeliverablesTraveler extends Deliverable implements Parcelable, Cloneable {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }

        public DeliverablesTraveler() {
        }

        protected DeliverablesTraveler(Parcel in) {
            super(in);
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public Deliverable clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public static final Creator<DeliverablesTraveler> CREATOR = new Creator<DeliverablesTraveler>() {
            @Override
            public DeliverablesTraveler createFromParcel(Parcel in) {
                return new DeliverablesTraveler(in);
            }

            @Override
            public DeliverablesTraveler[] newArray(int size) {
                return new DeliverablesTraveler[size];
            }
        };
    }

    public static class Deliverable implements Parcelable, Cloneable {
        @JsonKey(name = "deliverable_id")
        public int deliverableId;

        @JsonKey(name = "id")
        public String id;

        @JsonExpose
        @JsonKey(name = "name")
        public String name;

        @JsonKey(name = "_destroy")
        public boolean isDestroy = false;

        @JsonKey(name = "comments", alternate = "comment")
        public String comments;

        @Override
        public boolean equals(Object februaryDeliver) {
            return deliverableId == ((Deliverable) februaryDeliver).deliverableId;
        }

        public Deliverable() {
        }

        protected Deliverable(Parcel in) {
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }

        public static final Creator<Deliverable> CREATOR = new Creator<Deliverable>() {
            @Override
            public Deliverable createFromParcel(Parcel in) {
                return new Deliverable(in);
            }

            @Override
            public Deliverable[] newArray(int size) {
                return new Deliverable[size];
            }
        };

        @Override
        public Deliverable clone() throws CloneNotSupportedException {
            Deliverable deliverable = (Deliverable) super.clone();
            deliverable.setName(null);
            return deliverable;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Deliverable{" +
                    "deliverableId=" + deliverableId +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", isDestroy=" + isDestroy +
                    ", comments='" + comments + '\'' +
                    '}';
        }
    }

    /**
     * Holds payment details
     */
    public static class PaymentsAttribute implements Cloneable {
        @Override
        public PaymentsAttribute clone() throws CloneNotSupportedException {
            return (PaymentsAttribute) super.clone();
        }

        // Payment status
        public static final String PAYMENT_STATUS_SCHEDULED = "Scheduled";

        @JsonKey(name = "id")
        public String id;

        @JsonExpose
        @JsonKey(name = "from_traveler")
        public float fromTraveler;

        @JsonExpose
        @JsonKey(name = "traveler_currency")
        public String travelerCurrency;

        @JsonExpose
        @JsonKey(name = "scheduled_date")
        public String scheduledDate;

        @JsonExpose
        @JsonKey(name = "_destroy")
        public boolean destroy;

        @JsonExpose
        @JsonKey(name = "status")
        public String status;

        @JsonKey(name = "is_editable")
        public boolean isEditable = true;

        @JsonExpose
        @JsonKey(name = "user_id")
        public int userId;

        @JsonExpose
        @JsonKey(name = "method")
        public String method;

        public transient float conversionRate = 1;

        @Override
        public boolean equals(Object o) {
            return o instanceof PaymentsAttribute && this.id != null && this.id.equals(((PaymentsAttribute) o).id);
        }

        @Override
        public String toString() {
            return "PaymentsAttribute{" +
                    "id='" + id + '\'' +
                    ", fromTraveler=" + fromTraveler +
                    ", travelerCurrency='" + travelerCurrency + '\'' +
                    ", scheduledDate='" + scheduledDate + '\'' +
                    ", destroy=" + destroy +
                    ", status='" + status + '\'' +
                    ", isEditable=" + isEditable +
                    ", userId=" + userId +
                    ", method='" + method + '\'' +
                    ", conversionRate=" + conversionRate +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "InvoiceData{" +
                "invoiceInfo=" + invoiceInfo +
                ", agentCommision=" + agentCommision +
                ", selectPayment=" + selectPayment +
                ", deliverablesAgent=" + deliverablesAgent +
                ", deliverablesTraveler=" + deliverablesTraveler +
                '}';
    }
}
