package com.dallezo.agentnotifier.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can switch to one of the app's fonts by name ("roboto_bold", "roboto_regular", "roboto_light").
 */
public class TTTextView extends TextView {

    public TTTextView(Context context) {
        super(context);
    }

    public TTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeface(Context context, String fontName) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
        } catch (RuntimeException e) {
            // the font is not shipped with the app: use the platform's one
            typeface = fontName.endsWith("bold") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        }
        setTypeface(typeface);
    }
}
