// Stand-in for Google Play services sign-in (the sign-in callbacks, renamed g3.c_2): a type only.
package g3;

public interface c_2 {
}
