/*
 * Shows quotes as a single-choice list in which the current quote uses its own row layout.
 * getItemViewType marks the item that is the same object as the current quote as selected, so
 * ListView recycles rows only between items with the same layout. getView inflates the matching
 * layout and fills the title and price text.
 */
package com.dallezo.agentnotifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dallezo.agentnotifier.R;
import com.dallezo.agentnotifier.Utils.UtilFunctions;
import com.dallezo.agentnotifier.model.Quote;

import java.util.List;

public class QuoteSelectionAdapter extends ArrayAdapter<Quote> {
    class ViewHolder {
        TextView tvTitle;
        TextView tvDesc;
    }

    private LayoutInflater mInflater;
    private Quote mCurrentQuote;
    /**
     * There are two row types, 0 for normal and 1 for the current quote. getViewTypeCount must
     * cover every value that getItemViewType returns.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private final int VIEW_TYPE_NORMAL = 0;
    private final int VIEW_TYPE_SELECTED = 1;

    public QuoteSelectionAdapter(Context context, List<Quote> objects, Quote currentQuote) {
        super(context, android.R.layout.select_dialog_singlechoice, objects);
        mInflater = LayoutInflater.from(context);
        mCurrentQuote = currentQuote;
    }


    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // This compares by reference, so only the exact object passed as currentQuote is treated
        // as selected; an equal but distinct Quote shows as a normal row.
        return getItem(position) == mCurrentQuote ? VIEW_TYPE_SELECTED : VIEW_TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is chosen only when a new row is inflated. Reuse relies on ListView passing a
        // convertView of the same view type.
        if (convertView == null) {
            int viewType = getItemViewType(position);
            convertView = mInflater.inflate(viewType == VIEW_TYPE_NORMAL ? R.layout.item_quote_selection : R.layout.item_quote_selection_selected, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvQuoteTitle);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tvQuoteDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Quote quote = getItem(position);
        // Titles are numbered from 1, so position 0 shows "Quote 1".
        holder.tvTitle.setText(String.format("Quote %s", position + 1));
        String currency = UtilFunctions.currencyConvert(getContext(), quote.currency);
        String perPerson;
        // A missing per-person unit is shown as a total price. For example, price 1500 with null
        // perperson gives the currency, then "1500 Total".
        if (quote.perperson == null) {
            perPerson = "Total";
        } else {
            perPerson = UtilFunctions.capitalize(quote.perperson);
        }
        holder.tvDesc.setText(String.format("%s %s %s", currency, quote.price, perPerson));
        return convertView;
    }
}
