// Stand-in for Google Play services (GoogleApiClient, renamed h2.f_2): its connection listener types.
package h2;

public interface f_2 {
    /** Connection callbacks. */
    interface a_2 {
    }

    /** Connection-failed listener. */
    interface b_2 {
    }
}
