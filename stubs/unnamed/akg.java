// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks).
package unnamed;

public interface akg<TResult> {

    void onSuccess(TResult result);
}
