// Stand-in for android.support.v4.view.GravityCompat (support-compat): the framework Gravity constants.
package android.support.v4.view;

import android.view.Gravity;

public class GravityCompat {

    public static final int START = Gravity.START;
}
