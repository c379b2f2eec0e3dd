// Stand-in for android.support.design.widget.NavigationView (design): a vertical drawer panel with the
// header layout (app:headerLayout) on top and a row per item of the menu resource (app:menu); a tap on a
// row selects the item through the listener.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dallezo.agentnotifier.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    /** Holds the inflated menu; it is never shown as a popup. */
    private final PopupMenu mMenuHolder;
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mItemRows = new ArrayList<>();
    private OnNavigationItemSelectedListener mListener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        if (getBackground() == null) {
            TypedArray bg = context.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            setBackground(bg.getDrawable(0));
            bg.recycle();
        }
        mMenuHolder = new PopupMenu(context, this);
        mMenuHolder.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return mListener != null && mListener.onNavigationItemSelected(item);
            }
        });
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationView);
        int menuRes = a.getResourceId(R.styleable.NavigationView_menu, 0);
        int headerRes = a.getResourceId(R.styleable.NavigationView_headerLayout, 0);
        a.recycle();
        if (menuRes != 0) {
            mMenuHolder.inflate(menuRes);
        }
        if (headerRes != 0) {
            View header = LayoutInflater.from(context).inflate(headerRes, this, false);
            mHeaderViews.add(header);
            addView(header);
        }
        updateMenuView();
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }

    public Menu getMenu() {
        // Changes made through this menu show only when the rows are rebuilt (setCheckedItem,
        // attaching, becoming visible), unlike the library, whose view follows the menu.
        return mMenuHolder.getMenu();
    }

    public void setCheckedItem(int id) {
        MenuItem item = getMenu().findItem(id);
        if (item != null) {
            item.setChecked(true);
            updateMenuView();
        }
    }

    public View getHeaderView(int index) {
        // Throws IndexOutOfBoundsException past the single header, where the library's
        // getHeaderView returns null.
        return mHeaderViews.get(index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateMenuView();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mMenuHolder != null && visibility == VISIBLE) {
            updateMenuView();
        }
    }

    /** Rebuilds the item rows from the menu, so that titles, icons and checked states are current. */
    private void updateMenuView() {
        for (View row : mItemRows) {
            removeView(row);
        }
        mItemRows.clear();
        Menu menu = getMenu();
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.activatedBackgroundIndicator});
        // Only top-level items become rows, so submenu headers and their items are not shown,
        // unlike the library.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setTextAppearance(android.R.style.TextAppearance_Material_Body2);
            row.setText(item.getTitle());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(Math.round(48 * density));
            row.setPadding(Math.round(16 * density), 0, Math.round(16 * density), 0);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(Math.round(32 * density));
            row.setBackground(a.getDrawable(0));
            row.setActivated(item.isChecked());
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = getMenu().performIdentifierAction(item.getItemId(), 0);
                    if (selected && item.isCheckable()) {
                        setCheckedItem(item.getItemId());
                    }
                }
            });
            mItemRows.add(row);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        a.recycle();
    }
}
