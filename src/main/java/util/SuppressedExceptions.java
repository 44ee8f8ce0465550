/*
 * Attaches a suppressed exception to a cause through reflection, using Throwable methods that are
 * looked up once when the nested holder class first loads. It also supplies a Kotlin Random
 * fallback. addSuppressed rethrows any failure unchanged through sneakyThrow, including the
 * null-parameter checks and reflection exceptions.
 */
package util;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class SuppressedExceptions {

    public void addSuppressed(Throwable cause,
                              Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = SuppressedMethods.addSuppressedMethod;
            // When the lookup found no matching addSuppressed, the call does nothing.
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // The generic parameter is inferred as RuntimeException, so checked exceptions escape
            // without a throws clause. sneakyThrow never returns normally, and the outer throw
            // only ends the statement.
            throw sneakyThrow(thrown);
        }

    }

    public Random defaultPlatformRandom() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable without wrapping it, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final class SuppressedMethods {

        public static final SuppressedMethods instance = new SuppressedMethods();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        // Looks up Throwable.addSuppressed(Throwable) and Throwable.getSuppressed(); each stays null when missing.
        static {
            // getMethods returns public methods, including inherited ones. The first addSuppressed
            // that takes exactly one Throwable parameter is kept.
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methods,
                    "throwableMethods");
            Method[] array = methods;
            int count = array.length;

            Method found = null;
            boolean matches;
            int index;
            for (index = 0; index < count; ++index) {
                Method it = array[index];
                matches = false;
                if (Intrinsics.areEqual(it.getName(),
                        "addSuppressed")) {
                    Class[] parameterTypes = it.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes,
                            "it.parameterTypes");
                    // singleOrNull gives null for zero or several parameters, so only a
                    // one-argument overload can match.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes),
                            Throwable.class)) {
                        matches = true;
                    }
                }

                if (matches) {
                    found = it;
                    break;
                }
            }
            addSuppressedMethod = found;

            found = null;
            // getSuppressed is matched by name alone, and the first one found is kept.
            for (index = 0; index < count; ++index) {
                Method it = array[index];
                if (Intrinsics.areEqual(it.getName(),
                        "getSuppressed")) {
                    found = it;
                    break;
                }
            }

            getSuppressedMethod = found;
        }
    }
}
