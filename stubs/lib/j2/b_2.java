// Stand-in for Google Play services (ClientSettings, renamed j2.b_2): a type only.
package j2;

public class b_2 {
}
