// Stand-in for the Kotlin runtime (kotlin.collections.ArraysKt, renamed collections.ArrayHelpers): array helpers.
package collections;

public final class ArrayHelpers {
    /** The only element, or null when the array does not hold exactly one. */
    public static <T> T singleOrNull(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
