package app.net.task;

/**
 * A stopwatch: tells whether a given time has passed since it was last reset.
 */
public class ViewHelper {

    private long startTime;

    public ViewHelper() {
        this(false);
    }

    /**
     * With elapsed true the time counts as already passed, so the first check succeeds at once.
     */
    public ViewHelper(boolean elapsed) {
        startTime = elapsed ? 0 : System.currentTimeMillis();
    }

    public void reset() {
        startTime = System.currentTimeMillis();
    }

    public boolean hasElapsed(long ms) {
        return System.currentTimeMillis() - startTime >= ms;
    }
}
