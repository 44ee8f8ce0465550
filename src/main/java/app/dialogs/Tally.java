package app.dialogs;

/**
 * A numeric value with a text label.
 */
public class Tally {
    /**
     * Defaults to 0 and an empty label; callers set both fields directly.
     */
    public int value = 0;
    public String label = "";
}
