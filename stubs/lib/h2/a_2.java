// Stand-in for Google Play services (Api, renamed h2.a_2): an API descriptor with its options, client, key and client-builder types.
package h2;

import android.content.Context;
import android.os.Looper;

public class a_2<O> {
    private final String name;

    public <C> a_2(String name, a_3<C, O> clientBuilder, g_2<C> clientKey) {
        this.name = name;
    }

    /** API options. */
    public interface d_2 {
    }

    /** API client. */
    public interface f_2 {
    }

    /** Client key. */
    public static class g_2<C> {
    }

    /** Client builder; the options parameter is Object, as the builders in signin2 override it. */
    public abstract static class a_3<C, O> {
        public abstract f_2 b(Context context, Looper looper, j2.b_2 clientSettings, Object options,
                              h2.f_2.a_2 connectionCallbacks, h2.f_2.b_2 connectionFailedListener);
    }
}
