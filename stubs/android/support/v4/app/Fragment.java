// Stand-in for android.support.v4.app.Fragment (support-fragment): the framework android.app.Fragment,
// whose FragmentManager gives it its container view, lifecycle, arguments and <fragment> tags.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    /**
     * The framework LoaderManager of this fragment, taking the support loader callbacks too.
     */
    @Override
    public LoaderManager getLoaderManager() {
        return new LoaderManager(super.getLoaderManager());
    }
}
