// Stand-in for android.support.v4.app.DialogFragment (support-fragment): the framework
// android.app.DialogFragment, shown through a support FragmentManager, with the support setupDialog hook.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

public class DialogFragment extends android.app.DialogFragment {

    private int mStyle = STYLE_NORMAL;

    public void show(FragmentManager manager, String tag) {
        show(manager.mFragmentManager, tag);
    }

    @Override
    public void setStyle(int style, int theme) {
        super.setStyle(style, theme);
        mStyle = style;
    }

    /**
     * Called with the dialog just created by onCreateDialog, before the fragment's view is added to it.
     */
    public void setupDialog(Dialog dialog, int style) {
        // the framework DialogFragment has already applied the style's window features
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        if (getShowsDialog() && getDialog() != null) {
            setupDialog(getDialog(), mStyle);
        }
        return inflater;
    }
}
