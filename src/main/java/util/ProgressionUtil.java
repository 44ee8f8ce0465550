/*
 * Computes the last element reached when stepping from a toward b, for use as a loop bound. The
 * int and long versions share the same modular arithmetic.
 */
package util;

public final class ProgressionUtil {
   // Last value of the progression from a towards b with the given step.
   public static final int progressionLastInt(int a, int b, int step) {
      // For example, a=1, b=9, step=3: (9 mod 3) minus (1 mod 3) is -1, which wraps to 2, so the
      // last value is 9-2=7 (1, 4, 7). When a>=b the range is empty and b is returned.
      if (step > 0) {
         return a >= b ? b : b - differenceModulo(b, a, step);
      } else if (step < 0) {
         return a <= b ? b : b + differenceModulo(a, b, -step);
      } else {
         throw new IllegalArgumentException("Step is zero.");
      }
   }

   public static final long progressionLastLong(long a, long b, long step) {
      if (step > 0L) {
         return a >= b ? b : b - differenceModuloLong(b, a, step);
      } else if (step < 0L) {
         return a <= b ? b : b + differenceModuloLong(a, b, -step);
      } else {
         throw new IllegalArgumentException("Step is zero.");
      }
   }

   private static final int differenceModulo(int a, int b, int c) {
      return positiveMod(positiveMod(a,c) - positiveMod(b,c), c);
   }

   private static final long differenceModuloLong(long a, long b, long c) {
      return positiveModLong(positiveModLong(a,c) - positiveModLong(b,c), c);
   }

   /**
    * Java's % keeps the sign of the dividend, so -1 % 3 is -1; adding b maps it to 2, keeping
    * every result in [0, b).
    */
   private static final int positiveMod(int a, int b) {
      int mod = a % b;
      return mod >= 0 ? mod : mod + b;
   }

   private static final long positiveModLong(long a, long b) {
      long mod = a % b;
      return mod >= 0 ? mod : mod + b;
   }
}
