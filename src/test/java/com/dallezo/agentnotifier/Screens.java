package com.dallezo.agentnotifier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a screen shows, and waiting for the app's background work (network, loaders) to reach it.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Starts the activity of an explicit intent as Android does: an activity that finishes in onCreate
     * gets no further lifecycle calls.
     */
    static ActivityController<? extends Activity> launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            // Only explicit intents work here; an intent without a component fails on
            // getComponent().
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finished during create gets no start, resume or visible, as on a
        // device.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /**
     * Signs in on the sign-in screen (the stand-in backend must be running).
     *
     * @return the sign-in screen, finishing when the sign-in succeeded
     */
    public static LoginActivity signIn(String email, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The click only starts sign-in. The caller waits for isFinishing to know it succeeded.
        activity.findViewById(R.id.btnSignIn).performClick();
        return activity;
    }

    /** Signs the seeded agent in and opens the Home that the sign-in starts. */
    static ActivityController<HomeActivity> signedInHome() {
        LoginActivity login = signIn("agent@example.com", "secret123");
        waitFor(login::isFinishing);
        // Home is built from the intent the sign-in started, so it receives that intent's extras.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock time is used because background work runs on real threads that the looper
        // idling cannot advance.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs every task queued on the main looper, including results posted there by
            // background threads.
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so a condition that is already true still costs one looper
            // pass.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Gives background threads time between passes instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of each shown TextView (its hint when empty), in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Not shown when this view or any ancestor is hidden, so hidden subtrees add nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text falls back to the hint. An empty or null hint adds no entry.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first: a parent's text comes before its children's.
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
