// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (Target Tooltip library): shows the text in a
// PopupWindow above the anchor view; it closes on hide(), after the close-policy timeout, or on a touch
// outside it once the activation delay has passed.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /** Where the tooltip stands relative to its anchor. */
    public enum Gravity {
        TOP
    }

    public static final class ClosePolicy {

        /** A touch outside closes the tooltip; touches inside reach its view. */
        public static final ClosePolicy TOUCH_ANYWHERE_NO_CONSUME = new ClosePolicy(true);

        final boolean closeOnOutsideTouch;

        private ClosePolicy(boolean closeOnOutsideTouch) {
            this.closeOnOutsideTouch = closeOnOutsideTouch;
        }
    }

    public static class Builder {

        private View anchor;
        private ClosePolicy closePolicy;
        private long timeout;
        private long activateDelay;
        private int styleId;
        private CharSequence text;
        private int maxWidth;
        private boolean arrow;
        private boolean overlay;

        /** The id names the tooltip in the library's manager, which this stand-in has not. */
        public Builder(int id) {
        }

        public Builder anchor(View anchor, Gravity gravity) {
            // The gravity is ignored: the tooltip always stands above the anchor, while the
            // library places it by the given gravity.
            this.anchor = anchor;
            return this;
        }

        /** The timeout is in ms, 0 = none. */
        public Builder closePolicy(ClosePolicy policy, long timeout) {
            this.closePolicy = policy;
            this.timeout = timeout;
            return this;
        }

        /** The delay is in ms. */
        public Builder activateDelay(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** The width is in px. */
        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** The overlay dims the screen behind the tooltip. */
        public Builder withOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {

        private final Builder builder;
        private final View content;
        private final PopupWindow popup;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long activeAt;

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            layout.addView(textView);
            if (builder.arrow) {
                TextView arrowView = new TextView(context);
                arrowView.setText("\u25BC"); // points down to the anchor below
                layout.addView(arrowView);
            }
            content = layout;
            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(builder.closePolicy != null && builder.closePolicy.closeOnOutsideTouch);
            popup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // before the activation delay has passed an outside touch is swallowed, not closing
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE && SystemClock.uptimeMillis() < activeAt;
                }
            });
        }

        public void show() {
            View anchor = builder.anchor;
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
            int yOffset = -(anchor.getHeight() + content.getMeasuredHeight());
            activeAt = SystemClock.uptimeMillis() + builder.activateDelay;
            popup.showAsDropDown(anchor, xOffset, yOffset);
            if (builder.overlay) {
                View window = content.getRootView();
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.3f;
                anchor.getContext().getSystemService(WindowManager.class).updateViewLayout(window, params);
            }
            if (builder.timeout > 0) {
                handler.postDelayed(hideRunnable, builder.timeout);
            }
        }

        public void hide() {
            handler.removeCallbacks(hideRunnable);
            popup.dismiss();
        }

        /** The tooltip's view. */
        public View getContentView() {
            return content;
        }
    }
}
