// Stand-in for Google Play services (common.internal.Objects, renamed j2.f_2): null-safe equals and hash code.
package j2;

import java.util.Arrays;

public final class f_2 {
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int b(Object... values) {
        return Arrays.hashCode(values);
    }
}
