/*
 * Repositions canvas rectangles in place.
 */
package ui;

import android.graphics.RectF;

/**
 * Placement helpers for rectangles drawn on the game canvas.
 */
public class LayoutUtils {

    /**
     * Moves r so its centre is the centre of the screen, keeping its size.
     */
    public static void centerInScreen(RectF r, float screenWidth, float screenHeight) {
        // A 100x50 rect on a 300x200 screen moves to left 100, top 75.
        r.offsetTo((screenWidth - r.width()) / 2, (screenHeight - r.height()) / 2);
    }
}
