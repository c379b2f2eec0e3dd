/*
 * Button subclass adding no behavior; it only forwards the code and XML-inflation constructors.
 */
package com.dallezo.agentnotifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's Button.
 */
public class TTButton extends Button {

    public TTButton(Context context) {
        super(context);
    }

    public TTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
