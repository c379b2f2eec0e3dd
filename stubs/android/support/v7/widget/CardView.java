// Stand-in for android.support.v7.widget.CardView (cardview-v7): a FrameLayout drawn as a card,
// a rounded background with an elevation, unless the layout gives its own background.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            float density = getResources().getDisplayMetrics().density;
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            GradientDrawable card = new GradientDrawable();
            card.setColor(a.getColor(0, Color.WHITE));
            card.setCornerRadius(2 * density);
            a.recycle();
            setBackground(card);
            setElevation(2 * density);
        }
    }
}
