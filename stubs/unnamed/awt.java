// Stand-in for it.sephiroth.android.library.tooltip.Tooltip (Target Tooltip library): shows the text in a
// PopupWindow above the anchor view; it closes on hide(), after the close-policy timeout, or on a touch
// outside it once the activation delay has passed.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class awt {

    /** make(Context, Builder). */
    public static f a(Context context, b builder) {
        return new f(context, builder);
    }

    /** Tooltip.Gravity: where the tooltip stands relative to its anchor. */
    public enum e {
        TOP
    }

    /** Tooltip.ClosePolicy. */
    public static final class d {

        /** TOUCH_ANYWHERE_NO_CONSUME: a touch outside closes the tooltip; touches inside reach its view. */
        public static final d g = new d(true);

        final boolean closeOnOutsideTouch;

        private d(boolean closeOnOutsideTouch) {
            this.closeOnOutsideTouch = closeOnOutsideTouch;
        }
    }

    /** Tooltip.Builder. */
    public static class b {

        private View anchor;
        private d closePolicy;
        private long timeout;
        private long activateDelay;
        private int styleId;
        private CharSequence text;
        private int maxWidth;
        private boolean arrow;
        private boolean overlay;

        /** Builder(int id): the id names the tooltip in the library's manager, which this stand-in has not. */
        public b(int id) {
        }

        /** anchor(View, Gravity). */
        public b a(View anchor, e gravity) {
            this.anchor = anchor;
            return this;
        }

        /** closePolicy(ClosePolicy, long timeout in ms, 0 = none). */
        public b a(d policy, long timeout) {
            this.closePolicy = policy;
            this.timeout = timeout;
            return this;
        }

        /** activateDelay(long ms). */
        public b a(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        /** withStyleId(int). */
        public b a(int styleId) {
            this.styleId = styleId;
            return this;
        }

        /** text(CharSequence). */
        public b a(CharSequence text) {
            this.text = text;
            return this;
        }

        /** maxWidth(int px). */
        public b b(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /** withArrow(boolean). */
        public b b(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /** withOverlay(boolean): dims the screen behind the tooltip. */
        public b a(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        /** build(). */
        public b a() {
            return this;
        }
    }

    /** Tooltip.TooltipView. */
    public static class f {

        private final b builder;
        private final View content;
        private final PopupWindow popup;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long activeAt;

        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                b();
            }
        };

        f(Context context, b builder) {
            this.builder = builder;
            TextView textView = new TextView(context, null, 0, builder.styleId);
            textView.setText(builder.text);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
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

        /** show(). */
        public void a() {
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

        /** hide(). */
        public void b() {
            handler.removeCallbacks(hideRunnable);
            popup.dismiss();
        }

        /** The tooltip's view. */
        public View c() {
            return content;
        }
    }
}
