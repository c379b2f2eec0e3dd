// Stand-in for android.support.design.widget.Snackbar (design): a bar with a message and an optional
// action added at the bottom of the screen's content frame, dismissed after its duration (or on the
// action); one is shown at a time.
package android.support.design.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.agentnotifier.R;

public final class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final int SHORT_DURATION_MS = 1500;
    private static final int LONG_DURATION_MS = 2750;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Snackbar sCurrent;

    private final ViewGroup mParent;
    private final LinearLayout mView;
    private final TextView mActionView;
    private final int mDuration;
    private final Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mParent = parent;
        mDuration = duration;
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * density);
        mView = new LinearLayout(parent.getContext());
        mView.setBackgroundColor(0xFF323232);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(padding, 0, padding, 0);
        mView.setMinimumHeight(Math.round(48 * density));
        mView.setElevation(6 * density);
        TextView textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        mView.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mActionView = new TextView(parent.getContext());
        mActionView.setId(R.id.snackbar_action);
        mActionView.setAllCaps(true);
        mActionView.setPadding(padding, padding / 2, 0, padding / 2);
        mActionView.setVisibility(View.GONE);
        mView.addView(mActionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. "
                    + "Please provide a valid view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * A null listener still shows the action, and a click then throws NullPointerException; the
     * library hides the action when the listener is null or the text empty.
     */
    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        mActionView.setText(resId);
        mActionView.setVisibility(View.VISIBLE);
        mActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public void show() {
        if (sCurrent != null) {
            sCurrent.dismiss();
        }
        sCurrent = this;
        mParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (mDuration != LENGTH_INDEFINITE) {
            sHandler.postDelayed(mDismissRunnable, mDuration == LENGTH_SHORT ? SHORT_DURATION_MS
                    : mDuration == LENGTH_LONG ? LONG_DURATION_MS : mDuration);
        }
    }

    /**
     * Private and without animation, unlike the library's public dismiss, which slides the bar
     * out.
     */
    private void dismiss() {
        sHandler.removeCallbacks(mDismissRunnable);
        mParent.removeView(mView);
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    /** The screen's content frame above the view, else the outermost FrameLayout above it. */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            // CoordinatorLayout is not looked for, unlike the library, which takes the first one
            // it meets.
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }
}
