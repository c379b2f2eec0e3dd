// Stand-in for android.support.v4.app.FragmentManager (support-fragment): hands on to the framework
// android.app.FragmentManager of the activity.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mFragmentManager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        // A framework fragment that is not a support Fragment fails this cast.
        return (Fragment) mFragmentManager.findFragmentById(id);
    }

    public Fragment findFragmentByTag(String tag) {
        return (Fragment) mFragmentManager.findFragmentByTag(tag);
    }
}
