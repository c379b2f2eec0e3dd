// Stand-in for android.support.v7.widget.SearchView (appcompat-v7): the framework android.widget.SearchView.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Extends the framework SearchView, which appcompat's own SearchView does not.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
