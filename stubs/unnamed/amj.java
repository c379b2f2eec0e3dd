// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID): the result of getInstanceId().
package unnamed;

public class amj {

    private final String token;

    public amj(String token) {
        this.token = token;
    }

    /** getToken(). */
    public String a() {
        return token;
    }
}
