// Stand-in for android.support.v7.app.ActionBarDrawerToggle (appcompat-v7): puts a drawer indicator
// on the Toolbar whose click (or the home item) opens or closes the start drawer.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;
    private final Drawable mIndicator;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
        TypedArray a = toolbar.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
        mIndicator = new MenuIndicator(a.getColor(0, Color.WHITE),
                activity.getResources().getDisplayMetrics().density);
        a.recycle();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void syncState() {
        mToolbar.setNavigationIcon(mIndicator);
        updateContentDescription();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        }
        return false;
    }

    /**
     * Left empty, so this indicator never changes shape while a drawer moves, whereas the library
     * animates its icon toward an arrow; the stub DrawerLayout never calls this anyway.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        updateContentDescription();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        updateContentDescription();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void toggle() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void updateContentDescription() {
        mToolbar.setNavigationContentDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START)
                ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
    }

    /**
     * The three bars of the drawer indicator, 24dp square.
     */
    private static class MenuIndicator extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;

        MenuIndicator(int color, float density) {
            mPaint.setColor(color);
            mSize = Math.round(24 * density);
        }

        /**
         * Draws the same three bars every time; the library's indicator is a drawable whose shape
         * follows the drawer's progress.
         */
        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float unit = b.height() / 24f;
            for (int i = 0; i < 3; i++) {
                float top = b.top + (6 + 5 * i) * unit;
                canvas.drawRect(b.left + 3 * unit, top, b.right - 3 * unit, top + 2 * unit, mPaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
