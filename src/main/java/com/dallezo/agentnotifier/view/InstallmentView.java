/*
 * Edits one payment installment: an amount field, a currency spinner and a due-date picker, all
 * writing into one shared PaymentsAttribute. Typed amounts reach a registered observer after a
 * one-second pause, while changing currency converts the shown amount through rupees into the new
 * currency. The currency list is fetched each time the view is attached, and Rupee is selected by
 * default when present. setmPaymentsAttribute fills the fields from an existing installment and
 * replaces the shared object, so it needs the views found in onFinishInflate to exist already.
 * Detaching cancels the fetch and the text stream and drops the observer.
 */
package com.dallezo.agentnotifier.view;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewAfterTextChangeEvent;
import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.DateTimeUtils;
import com.dallezo.agentnotifier.api.ApiManagerInjectHelper;
import com.dallezo.agentnotifier.api.generated.GetCurrencyListRequest;
import com.dallezo.agentnotifier.api.retrofit2.APISubscriber;
import com.dallezo.agentnotifier.api.retrofit2.RetrofitException;
import com.dallezo.agentnotifier.model.CurrencyDetail;
import com.dallezo.agentnotifier.model.CurrencyDetail.CurrencyList;
import com.dallezo.agentnotifier.model.InvoiceData.PaymentsAttribute;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class InstallmentView extends RelativeLayout {
    private EditText installmentAmount;
    private TTTextView datePicker;

    /**
     * Shared state that every listener writes into and getmPaymentsAttribute returns;
     * setmPaymentsAttribute swaps it for the caller's object.
     */
    private PaymentsAttribute mPaymentsAttribute;
    /**
     * Receives the attribute after debounced amount edits; it is cleared on detach, so it must be
     * registered again afterwards.
     */
    private Observer<PaymentsAttribute> mPaymentsAttributeObserver;
    private ArrayAdapter<CurrencyDetail> spinnerAdapter;
    private Spinner spinnerCurrency;

    private DatePickerDialog datePickerDialog;

    private Subscription mSubscription;
    private Subscription textChangeSubscriber;
    /**
     * Currency of the amount currently shown; together with currentConversionRate it is used to
     * turn the displayed amount back into rupees before converting.
     */
    private String currentCurrency = "Rupee";
    /**
     * Starts at 1 to match the initial Rupee currency.
     */
    private float currentConversionRate = 1;
    /**
     * Index of the Rupee entry in the latest currency list, or -1 if none has been found.
     */
    private int positionDefaultItem = -1;

    public InstallmentView(Context context) {
        super(context);
        init();
    }

    public InstallmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InstallmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaymentsAttribute = new PaymentsAttribute();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up here rather than in the constructors because the children exist only
        // once inflation has finished.
        installmentAmount = (EditText) findViewById(R.id.txtAmount);
        // Push the typed amount to the observer once typing settles
        textChangeSubscriber = RxTextView.afterTextChangeEvents(installmentAmount).debounce(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void call(TextViewAfterTextChangeEvent textViewAfterTextChangeEvent) {
                        // Skips the update when no observer is registered or the field is empty,
                        // so the stored amount keeps its last value.
                        if (null != mPaymentsAttributeObserver && !TextUtils.isEmpty(installmentAmount.getText().toString())) {
                            // The debounced stream also fires after setText from a currency
                            // change, so the stored amount then becomes the truncated value shown.
                            mPaymentsAttribute.fromTraveler = Float.parseFloat(installmentAmount.getText().toString());
                            mPaymentsAttributeObserver.onNext(mPaymentsAttribute);

                        }
                    }
                });

        datePicker = (TTTextView) findViewById(R.id.date_installment);
        spinnerCurrency = (Spinner) findViewById(R.id.spinnerCurrency);
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String ammount = installmentAmount.getText().toString().trim();
                CurrencyDetail currencyDetail = (CurrencyDetail) parent.getAdapter().getItem(position);

                if (!ammount.isEmpty()) {
                    String inputInRupee;

                    // The shown amount is turned back into rupees first, e.g. 10 shown at rate 70
                    // gives 700.
                    if (!currentCurrency.equalsIgnoreCase("Rupee")) {
                        float convertedCurrency = convertCurrencyToRupee(currentConversionRate, ammount);
                        inputInRupee = String.valueOf(convertedCurrency);
                    } else {
                        inputInRupee = ammount;
                    }
                    // Then rupees are converted to the new currency, e.g. 700 at rate 70 gives 10;
                    // the field shows the whole part, while fromTraveler keeps the fraction.
                    float convertedInputInCurrency = convertCurrency(currencyDetail.conversionRate, inputInRupee);
                    installmentAmount.setText(String.valueOf((int) convertedInputInCurrency));
                    mPaymentsAttribute.fromTraveler = convertedInputInCurrency;
                }
                // Remembered so the next selection can undo this conversion.
                currentCurrency = currencyDetail.currency;
                currentConversionRate = currencyDetail.conversionRate;
                mPaymentsAttribute.conversionRate = currencyDetail.conversionRate;
                mPaymentsAttribute.travelerCurrency = currentCurrency;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        datePicker.setOnClickListener(datePickerListener);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(getContext(), dateSetListener, year, month, day);
        // The earliest selectable date is a few seconds before now, so today remains selectable
        // and earlier days do not.
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis() - 4000);
    }

    /**
     * Converts a rupee amount to another currency by dividing by its rate, the inverse of
     * convertCurrencyToRupee.
     */
    public float convertCurrency(float conversionRate, String input) {
        float convertedValue;
        float inVal = Float.valueOf(input);
        convertedValue = inVal / conversionRate;

        return convertedValue;
    }

    public float convertCurrencyToRupee(float conversionRate, String input) {
        float convertedValue;
        float inVal = Float.valueOf(input);
        convertedValue = inVal * conversionRate;

        return convertedValue;
    }

    View.OnClickListener datePickerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the dialog at the last chosen date, stored as a Long tag, or at today when
            // none has been chosen.
            updateDatePicker(v.getTag() != null ? (Long) v.getTag() : System.currentTimeMillis());
            datePickerDialog.show();
        }
    };

    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Starts from the current time, so only the date fields change and the time of day
            // stays as it is now.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long selectedDate = calendar.getTimeInMillis();
            datePicker.setTag(selectedDate);
            datePicker.setText(DateTimeUtils.getFormattedInstallmentDate(selectedDate));

            // The date is stored as the formatted text shown on screen, not as the millisecond
            // value kept in the tag.
            mPaymentsAttribute.scheduledDate = datePicker.getText().toString();
        }
    };

    private APISubscriber<CurrencyList> currencyListAPISubscriber = new APISubscriber<CurrencyList>() {
        @Override
        protected void onRequestSuccess(CurrencyList currencyList) {
            // A new adapter is built for each response; both views show only the currency name
            // from each entry.
            spinnerAdapter = new ArrayAdapter<CurrencyDetail>(getContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, currencyList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    CurrencyDetail currencyDetail = getItem(position);
                    textView.setText(currencyDetail.currency);
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    CurrencyDetail currencyDetail = getItem(position);
                    textView.setText(currencyDetail.currency);
                    return view;
                }
            };
            spinnerCurrency.setAdapter(spinnerAdapter);

            // Only the first case-insensitive match of "Rupee" is used.
            for (int i = 0; i < currencyList.size(); i++) {
                if (currencyList.get(i).currency.equalsIgnoreCase("Rupee")) {
                    positionDefaultItem = i;
                    break;
                }
            }

            // Selecting Rupee triggers onItemSelected, which sets the attribute's conversion rate
            // and currency.
            if (positionDefaultItem != -1)
                spinnerCurrency.setSelection(positionDefaultItem);
        }

        @Override
        public void onRequestFailure(RetrofitException retrofitException) {

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GetCurrencyListRequest getCurrencyListRequest = new GetCurrencyListRequest();
        // The subscription is kept so the request can be cancelled in onDetachedFromWindow.
        mSubscription = ApiManagerInjectHelper.getApiManagerComponent().getApiManager().execute(getCurrencyListRequest, currencyListAPISubscriber);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != mSubscription)
            mSubscription.unsubscribe();
        if (textChangeSubscriber != null) {
            textChangeSubscriber.unsubscribe();
        }
        mPaymentsAttributeObserver = null;
        super.onDetachedFromWindow();
    }

    public PaymentsAttribute getmPaymentsAttribute() {
        return mPaymentsAttribute;
    }

    public void setmPaymentsAttribute(PaymentsAttribute paymentsAttribute) {
        // A zero amount shows as an empty field; other amounts are truncated, e.g. 1250.75 shows
        // as "1250".
        String amount = paymentsAttribute.fromTraveler == 0 ? "" : "" + (int) paymentsAttribute.fromTraveler;
        installmentAmount.setText(amount);
        long startTime = DateTimeUtils.parseDateString(paymentsAttribute.scheduledDate);
        datePicker.setTag(startTime);
        datePicker.setText(DateTimeUtils.getFormattedInstallmentDate(startTime));

        // From here on, edits write into the caller's object rather than the one created in init.
        mPaymentsAttribute = paymentsAttribute;
        // Replaces the stored date with its displayed formatted form, matching what onDateSet
        // stores.
        mPaymentsAttribute.scheduledDate = datePicker.getText().toString();

        // When the installment is not editable, the disableView is shown; when it is editable,
        // that view is hidden.
        if (!paymentsAttribute.isEditable) {
            findViewById(R.id.disableView).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.disableView).setVisibility(GONE);
        }
    }

    /**
     * Only one observer is kept; a later call replaces the earlier one.
     */
    public void registerObserver(Observer<PaymentsAttribute> observer) {
        mPaymentsAttributeObserver = observer;
    }

    /**
     * Moves the dialog's picker to the day of the given time in the default time zone, before it
     * is shown.
     */
    private void updateDatePicker(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        datePickerDialog.getDatePicker().updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
