/*
 * Maps a theme number to an ARGB colour; themeColors is indexed from 0 while themes count from 1.
 */
package app.net.task;

import android.graphics.Color;

/**
 * The colours of the game themes and the default of the "barmode" setting.
 */
public class ColorUtils {

    /**
     * Theme colours 1 to 5: blue, dark, green, orange, purple (the order of the settings list).
     */
    private static final int[] themeColors = {
            0xff1e88e5, 0xff202020, 0xff43a047, 0xfffb8c00, 0xff8e24aa
    };

    /**
     * The colour of the given theme with the given alpha (0 to 255). An unknown theme gives the
     * default theme 3.
     */
    public static int themeColor(int theme, int alpha) {
        int color = (theme >= 1 && theme <= themeColors.length) ? themeColors[theme - 1] : themeColors[2];
        // Example: theme 1 with alpha 128 keeps red 0x1e, green 0x88 and blue 0xe5, giving
        // 0x801e88e5. Theme 0 or 6 gives the green of theme 3.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Bar mode 2 hides the game's menu icon for devices with a menu key. No device the app runs on
     * has one, so the icon is shown by default.
     */
    public static int getDefaultBarMode() {
        return 0;
    }
}
