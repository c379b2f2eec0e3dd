// Stand-in for android.support.v4.content.Loader (support-loader): the support view of a framework
// android.content.Loader; every support loader (CursorLoader) is a framework loader.
package android.support.v4.content;

public interface Loader<D> {

    int getId();
}
