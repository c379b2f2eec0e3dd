package com.dallezo.agentnotifier.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallezo.agentnotifier.R;

/**
 * A card of the quote screen: an icon, a title and one text field of the quote
 * (inclusions, exclusions, hotel, flights, cabs, terms or other info).
 */
public class MiscFragment extends EditMessageFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_BODY = "arg_body";
    private static final String ARG_ICON = "arg_icon";
    private static final String ARG_IS_HTML = "arg_is_html";

    public MiscFragment() {
    }

    /**
     * @param isHtml true when the body is HTML (hotels, terms) and has to be rendered as such.
     */
    public static MiscFragment getInstance(String title, String body, EditPreferences preference,
                                           int tripId, int iconRes, boolean isHtml) {
        MiscFragment fragment = new MiscFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_BODY, body);
        args.putInt(ARG_ICON, iconRes);
        args.putBoolean(ARG_IS_HTML, isHtml);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_misc, container, false);
        Bundle args = getArguments();
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(args.getInt(ARG_ICON));
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        String body = args.getString(ARG_BODY);
        ((TextView) view.findViewById(R.id.description)).setText(
                args.getBoolean(ARG_IS_HTML) ? Html.fromHtml(body) : body);
        return view;
    }
}
