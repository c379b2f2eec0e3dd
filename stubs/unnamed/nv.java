// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Play services).
package unnamed;

public class nv extends Exception {
}
