/*
 * Measures wall-clock milliseconds since construction or the last reset, and hasElapsed compares
 * that span with a threshold.
 */
package app.net.task;

/**
 * A stopwatch: tells whether a given time has passed since it was last reset.
 */
public class Stopwatch {

    private long startTime;

    public Stopwatch() {
        this(false);
    }

    /**
     * With elapsed true the time counts as already passed, so the first check succeeds at once.
     */
    public Stopwatch(boolean elapsed) {
        // A start of 0 makes the span the whole current epoch time, so any realistic threshold is
        // already met.
        startTime = elapsed ? 0 : System.currentTimeMillis();
    }

    public void reset() {
        startTime = System.currentTimeMillis();
    }

    public boolean hasElapsed(long ms) {
        return System.currentTimeMillis() - startTime >= ms;
    }
}
