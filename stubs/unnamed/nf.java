// Stand-in for CleverTap's CleverTapPermissionsNotSatisfied exception (com.clevertap.android.sdk).
package unnamed;

public class nf extends Exception {
}
