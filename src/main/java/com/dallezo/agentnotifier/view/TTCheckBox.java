/*
 * CheckBox subclass with no behavior of its own, keeping only the code and XML-inflation
 * constructors.
 */
package com.dallezo.agentnotifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The app's CheckBox.
 */
public class TTCheckBox extends CheckBox {

    public TTCheckBox(Context context) {
        super(context);
    }

    public TTCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
