/*
 * Binds fragment_invoice_prew to an InvoiceDetail. The constructor maps the inflated views into a
 * 21-slot array, stores the named views in the base fields and keeps three unnamed ones itself.
 * Setting the invoice marks a dirty bit and requests a rebind. executeBindings then reads the
 * invoice's toc and payment list and writes them as text into two text views.
 */
package com.dallezo.agentnotifier.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.model.InvoiceDetail;
import com.dallezo.agentnotifier.view.TTButton;
import com.dallezo.agentnotifier.view.TTTextView;

import java.util.List;

import android.databinding.DataBindingComponent;
import android.databinding.adapters.TextViewBindingAdapter;

public class FragmentInvoicePrewBindingImpl extends FragmentInvoicePrewBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slots 0 to 2 are left for the root and
     * two text views that have no entry here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.rootContentLayout, 3);
        sViewsWithIds.put(R.id.txtTTDiscount, 4);
        sViewsWithIds.put(R.id.txtNetAmount, 5);
        sViewsWithIds.put(R.id.installmentTable, 6);
        sViewsWithIds.put(R.id.costCard, 7);
        sViewsWithIds.put(R.id.txtLandPackageCost, 8);
        sViewsWithIds.put(R.id.txtVisaCost, 9);
        sViewsWithIds.put(R.id.txtFlightCost, 10);
        sViewsWithIds.put(R.id.titleAgentDeleverables, 11);
        sViewsWithIds.put(R.id.daysAfterPay, 12);
        sViewsWithIds.put(R.id.agent_deliverable_layout, 13);
        sViewsWithIds.put(R.id.deliverablesDivider, 14);
        sViewsWithIds.put(R.id.titleTravelerDeleverables, 15);
        sViewsWithIds.put(R.id.travDocument_layout, 16);
        sViewsWithIds.put(R.id.progressBar, 17);
        sViewsWithIds.put(R.id.buttonContainer, 18);
        sViewsWithIds.put(R.id.btnEdit, 19);
        sViewsWithIds.put(R.id.btnSend, 20);
    }

    /**
     * Bit 0x1 marks a new invoiceDetail and bit 0x2 a full invalidation; the starting value is
     * replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1;
    private final FrameLayout mboundView0;
    private final TTTextView mboundView1;
    private final TTTextView mboundView2;

    public FragmentInvoicePrewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 21 is the slot count, indexes 0 through 20, matching the highest index put into
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private FragmentInvoicePrewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[13]
                , (TTButton) bindings[19]
                , (TTButton) bindings[20]
                , (LinearLayout) bindings[18]
                , (CardView) bindings[7]
                , (TTTextView) bindings[12]
                , (View) bindings[14]
                , (TableLayout) bindings[6]
                , (ProgressBar) bindings[17]
                , (LinearLayout) bindings[3]
                , (TTTextView) bindings[11]
                , (TTTextView) bindings[15]
                , (LinearLayout) bindings[16]
                , (TTTextView) bindings[10]
                , (TTTextView) bindings[8]
                , (TTTextView) bindings[5]
                , (TTTextView) bindings[4]
                , (TTTextView) bindings[9]
        );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clearing the tags removes the markers that mapBindings used to find these views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TTTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TTTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Forces a first pass even if setInvoiceDetail is never called, so the two text views show
        // the empty-invoice values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing, because 0x2 alone already triggers every binding this
            // class performs.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable this binding accepts, the same id passed to
        // notifyPropertyChanged; any other id leaves everything unchanged and returns false.
        if (1 == variableId) {
            setInvoiceDetail((InvoiceDetail) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setInvoiceDetail(InvoiceDetail invoiceDetail) {
        this.mInvoiceDetail = invoiceDetail;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Raises a property change for id 1 for listeners on this binding, then schedules
        // executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the flags under one lock means a setInvoiceDetail call during
            // this pass sets its bit again and gets a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        InvoiceDetail invoiceDetail = mInvoiceDetail;
        java.lang.String paymentCountText = null;
        java.lang.String invoiceTocText = null;
        InvoiceDetail.Invoice invoiceInvoice = null;
        java.lang.String invoiceToc = null;
        List<InvoiceDetail.Payment> invoicePayments = null;

        // Either bit is enough: with flags 0x1, 0x1 & 0x3 is 1, so the text is recomputed; with
        // flags 0 nothing is read or written.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null invoiceDetail or a null invoice leaves both toc and payments null.
                if (invoiceDetail != null) {
                    // read invoiceDetail.invoice
                    invoiceInvoice = invoiceDetail.invoice;
                }


                if (invoiceInvoice != null) {
                    // read invoiceDetail.invoice.toc
                    invoiceToc = invoiceInvoice.toc;
                    // read invoiceDetail.invoice.payments
                    invoicePayments = invoiceInvoice.payments;
                }
                // read String.valueOf(invoiceDetail.invoice.toc)
                invoiceTocText = java.lang.String.valueOf(invoiceToc);
                // read invoiceDetail.invoice.payments.size()
                if (invoicePayments != null) {
                    paymentCountText = java.lang.String.valueOf(invoicePayments.size());
                } else {
                    // With no payments list the count shows as 0 instead of calling size on null.
                    paymentCountText = "0";
                }

        }
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, paymentCountText);
            TextViewBindingAdapter.setText(this.mboundView2, invoiceTocText);
        }
    }
}
