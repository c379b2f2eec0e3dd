/*
 * Declares the binding for the fragment_invoice_prew layout. It holds final references to the
 * layout's named views, keeps the bound InvoiceDetail, and offers static inflate and bind helpers.
 * Those helpers go through DataBindingUtil and cast the result to this type. A concrete subclass
 * supplies the views and implements setInvoiceDetail to push invoice data onto them. Overloads
 * without a DataBindingComponent use DataBindingUtil's default component.
 */
package com.dallezo.agentnotifier.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.model.InvoiceDetail;
import com.dallezo.agentnotifier.view.TTButton;
import com.dallezo.agentnotifier.view.TTTextView;

import android.databinding.DataBindingUtil;
import android.databinding.DataBindingComponent;

public abstract class FragmentInvoicePrewBinding extends ViewDataBinding {
    public final LinearLayout agentDeliverableLayout;
    public final TTButton btnEdit;
    public final TTButton btnSend;
    public final LinearLayout buttonContainer;
    public final CardView costCard;
    public final TTTextView daysAfterPay;
    public final View deliverablesDivider;
    public final TableLayout installmentTable;
    public final ProgressBar progressBar;
    public final LinearLayout rootContentLayout;
    public final TTTextView titleAgentDeleverables;
    public final TTTextView titleTravelerDeleverables;
    public final LinearLayout travDocumentLayout;
    public final TTTextView txtFlightCost;
    public final TTTextView txtLandPackageCost;
    public final TTTextView txtNetAmount;
    public final TTTextView txtTTDiscount;
    public final TTTextView txtVisaCost;
    /**
     * Holds the last InvoiceDetail given to setInvoiceDetail; it stays null until then, and
     * getInvoiceDetail returns it unchanged.
     */
    protected InvoiceDetail mInvoiceDetail;

    /**
     * localFieldCount tells ViewDataBinding how many observable fields this binding tracks; each
     * view argument is stored in the field of the same name.
     */
    protected FragmentInvoicePrewBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , LinearLayout agentDeliverableLayout
            , TTButton btnEdit
            , TTButton btnSend
            , LinearLayout buttonContainer
            , CardView costCard
            , TTTextView daysAfterPay
            , View deliverablesDivider
            , TableLayout installmentTable
            , ProgressBar progressBar
            , LinearLayout rootContentLayout
            , TTTextView titleAgentDeleverables
            , TTTextView titleTravelerDeleverables
            , LinearLayout travDocumentLayout
            , TTTextView txtFlightCost
            , TTTextView txtLandPackageCost
            , TTTextView txtNetAmount
            , TTTextView txtTTDiscount
            , TTTextView txtVisaCost
    ) {
        super(bindingComponent, root, localFieldCount);
        this.agentDeliverableLayout = agentDeliverableLayout;
        this.btnEdit = btnEdit;
        this.btnSend = btnSend;
        this.buttonContainer = buttonContainer;
        this.costCard = costCard;
        this.daysAfterPay = daysAfterPay;
        this.deliverablesDivider = deliverablesDivider;
        this.installmentTable = installmentTable;
        this.progressBar = progressBar;
        this.rootContentLayout = rootContentLayout;
        this.titleAgentDeleverables = titleAgentDeleverables;
        this.titleTravelerDeleverables = titleTravelerDeleverables;
        this.travDocumentLayout = travDocumentLayout;
        this.txtFlightCost = txtFlightCost;
        this.txtLandPackageCost = txtLandPackageCost;
        this.txtNetAmount = txtNetAmount;
        this.txtTTDiscount = txtTTDiscount;
        this.txtVisaCost = txtVisaCost;
    }

    /**
     * The implementation stores the value, marks it dirty and requests a rebind, so the views
     * change on the next binding pass rather than at once.
     */
    public abstract void setInvoiceDetail(InvoiceDetail invoiceDetail);

    public InvoiceDetail getInvoiceDetail() {
        return mInvoiceDetail;
    }

    /**
     * Inflates under root with the default component, attaching the layout to root only when
     * attachToRoot is true.
     */
    public static FragmentInvoicePrewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast relies on DataBindingUtil returning the binding class that belongs to
     * fragment_invoice_prew.
     */
    public static FragmentInvoicePrewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentInvoicePrewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_invoice_prew, root, attachToRoot, bindingComponent);
    }

    /**
     * Inflates with no parent and without attaching, so the caller must add the root view itself.
     */
    public static FragmentInvoicePrewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentInvoicePrewBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return (FragmentInvoicePrewBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_invoice_prew, null, false, bindingComponent);
    }

    /**
     * Binds an already inflated view of this layout, using the default component.
     */
    public static FragmentInvoicePrewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Uses ViewDataBinding's static bind with this layout's id, so the view must come from
     * fragment_invoice_prew.
     */
    public static FragmentInvoicePrewBinding bind(View view, DataBindingComponent bindingComponent) {
        return (FragmentInvoicePrewBinding) bind(bindingComponent, view, R.layout.fragment_invoice_prew);
    }
}
