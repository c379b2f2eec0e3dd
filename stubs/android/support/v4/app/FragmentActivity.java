// Stand-in for android.support.v4.app.FragmentActivity (support-fragment): an android.app.Activity whose
// support fragment and loader managers hand on to the framework ones.
package android.support.v4.app;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.Window;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public LoaderManager getSupportLoaderManager() {
        return new LoaderManager(getLoaderManager());
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL && menu != null) {
            return onPrepareOptionsPanel(view, menu);
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    /**
     * Prepares the options menu (onPrepareOptionsMenu and the fragments' menus).
     */
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return super.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, view, menu);
    }
}
