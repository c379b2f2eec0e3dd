/*
 * Models an invoice form as Gson-mapped JSON: an InvoiceInfo with payment rows and selected
 * deliverables, an agent commission, a payment selection and two deliverable lists for agent and
 * traveler. Deliverable and its two subclasses can also travel through an Android Parcel, writing
 * and reading the same five fields in the same order. clone on InvoiceData gives the copy its own
 * InvoiceInfo, payment rows and selected deliverables, but sets both deliverable lists to null, so
 * a caller that needs them on the copy must set them again.
 */
package com.dallezo.agentnotifier.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvoiceData implements Cloneable {

    @Override
    public InvoiceData clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so the steps below replace the references that
        // must not be shared with the original.
        InvoiceData data = (InvoiceData) super.clone();
        // The copy gets null rather than empty lists here, so code reading these lists from a
        // clone must check for null.
        data.deliverablesAgent = null;
        data.deliverablesTraveler = null;
        // invoiceInfo must be non-null, since clone is called on it directly; InvoiceInfo.clone
        // gives the copy its own lists, but selectedDeliverable still holds the original
        // Deliverable objects.
        data.invoiceInfo = invoiceInfo.clone();

        // Each entry of the copied list is replaced by index with its own clone, so edits on the
        // copy do not reach the original; Deliverable.clone clears name, so every cloned entry
        // comes back with a null name.
        for (int i = 0; i < invoiceInfo.selectedDeliverable.size(); i++) {
            data.invoiceInfo.selectedDeliverable.set(i, invoiceInfo.selectedDeliverable.get(i).clone());
        }

        return data;
    }

    @Expose
    @SerializedName("invoice")
    public InvoiceInfo invoiceInfo;

    @Expose
    @SerializedName("agent_commision")
    public float agentCommision;

    @Expose
    @SerializedName("selectPayment")
    public int selectPayment;

    @Expose
    @SerializedName("deliverables_agent")
    public ArrayList<DeliverablesAgent> deliverablesAgent = new ArrayList<>();

    @Expose
    @SerializedName("deliverables_traveler")
    public ArrayList<DeliverablesTraveler> deliverablesTraveler = new ArrayList<>();

    /**
     * Holds invoice data
     */
    public static class InvoiceInfo implements Cloneable {
        @Override
        protected InvoiceInfo clone() throws CloneNotSupportedException {
            InvoiceInfo info = (InvoiceInfo) super.clone();
            // Each PaymentsAttribute is cloned into a new list of the same size, so changing a
            // status or amount on the copy leaves the original rows alone.
            info.paymentsAttributes = new ArrayList<>(paymentsAttributes.size());
            for (int i = 0; i < paymentsAttributes.size(); i++) {
                PaymentsAttribute attribute = paymentsAttributes.get(i).clone();
                info.paymentsAttributes.add(attribute);
            }
            // Only the list is new here; its elements stay shared until InvoiceData.clone replaces
            // them, so a direct InvoiceInfo.clone leaves the deliverables shared.
            info.selectedDeliverable = new ArrayList<>(selectedDeliverable);
            return info;
        }

        @Expose
        @SerializedName("quote_id")
        public String quoteId;

        @Expose
        @SerializedName("agent_id")
        public int agentId;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("traveller_fullname")
        public String travellerFullname;

        @Expose
        @SerializedName("traveller_phone_no")
        public String travellerPhoneNo;

        @Expose
        @SerializedName("agent_earning")
        public double agentEarning;

        @Expose
        @SerializedName("requested_trip_id")
        public int requestedTripId;

        @Expose
        @SerializedName("payments_attributes")
        public List<PaymentsAttribute> paymentsAttributes = new ArrayList<>();

        @SerializedName("invoices_deliverables_attributes")
        public ArrayList<Deliverable> selectedDeliverable = new ArrayList<>();

        @Expose
        @SerializedName("discount_traveller")
        public int discountTraveller;

        @Expose
        @SerializedName("discount")
        public float discount;

        @Expose
        @SerializedName("flight_amount")
        public int flightAmount;

        @Expose
        @SerializedName("visa_cost")
        public int visaCost;

        @Expose
        @SerializedName("ttcommission")
        public double ttcommission;

        @Expose
        @SerializedName("voucher_days")
        public int voucherDays;

        @Expose
        @SerializedName("toc")
        public String toc;

        @Expose
        @SerializedName("trip_details")
        public String tripDetails;

        @Expose
        @SerializedName("email")
        public String email;

        @Expose
        @SerializedName("phone_no")
        public String phoneNo;

        @Expose
        @SerializedName("address")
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
            // Adds no fields, so the parcel holds exactly Deliverable's five fields, and the
            // Parcel constructor reads them back through super.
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
        @SerializedName("deliverable_id")
        public int deliverableId;

        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("name")
        public String name;

        @SerializedName("_destroy")
        public boolean isDestroy = false;

        /**
         * Gson accepts either comments or comment when reading and writes comments.
         */
        @SerializedName(value = "comments", alternate = "comment")
        public String comments;

        @Override
        public boolean equals(Object februaryDeliver) {
            return deliverableId == ((Deliverable) februaryDeliver).deliverableId;
        }

        public Deliverable() {
        }

        /**
         * Reads in the exact order writeToParcel writes: name, deliverableId, id, isDestroy as a 1
         * or 0 byte, comments; a new field must take the same position in both.
         */
        protected Deliverable(Parcel in) {
            name = in.readString();
            deliverableId = in.readInt();
            id = in.readString();
            isDestroy = in.readByte() != 0;
            comments = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(deliverableId);
            dest.writeString(id);
            dest.writeByte((byte) (isDestroy ? 1 : 0));
            dest.writeString(comments);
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
            // Shallow copy with name reset through setName, so a subclass override sees the call;
            // every other field keeps its original value.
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
        /**
         * All fields are primitives or immutable Strings, so the shallow copy from Object.clone
         * can change independently of the original.
         */
        @Override
        public PaymentsAttribute clone() throws CloneNotSupportedException {
            return (PaymentsAttribute) super.clone();
        }

        // Payment status
        public static final String PAYMENT_STATUS_SCHEDULED = "Scheduled";

        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("from_traveler")
        public float fromTraveler;

        @Expose
        @SerializedName("traveler_currency")
        public String travelerCurrency;

        @Expose
        @SerializedName("scheduled_date")
        public String scheduledDate;

        @Expose
        @SerializedName("_destroy")
        public boolean destroy;

        @Expose
        @SerializedName("status")
        public String status;

        /**
         * Stays true when JSON has no is_editable.
         */
        @SerializedName("is_editable")
        public boolean isEditable = true;

        @Expose
        @SerializedName("user_id")
        public int userId;

        @Expose
        @SerializedName("method")
        public String method;

        /**
         * transient, so Gson neither reads nor writes it; it starts at 1, and clone copies it
         * along with the other fields.
         */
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
