// Stand-in for CleverTap's CleverTapMetaDataNotFoundException (com.clevertap.android.sdk).
package unnamed;

public class ne extends Exception {
}
