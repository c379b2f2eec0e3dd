// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Play services).
package unnamed;

public class nu extends Exception {
}
