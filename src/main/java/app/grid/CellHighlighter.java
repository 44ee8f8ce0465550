/*
 * Draws enlarged, padded boxes over grid cells, each with the cell's letter. highlightCell adds or
 * refreshes an entry and sets a dirty flag, and draw renders every visible entry while that flag
 * is set. Only one cell stays pending at a time; the others shrink back to normal size over
 * fadeMillis and are pruned later. The highlights list is the lock shared by the input-side
 * methods and draw. initPaints must run before updateStyle and draw. updateStyle sets the base
 * text size, and it can pause the board for a one-time reveal that drawHintImage later ends.
 */
package app.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.net.task.ColorUtils;

import java.util.ArrayList;

public class CellHighlighter {

    /**
     * Source of grid origin, cell size, letters, letter paint and controller; a fading highlight
     * recomputes its bounds from these values on every frame.
     */
    final private GridRenderer board;
    final private int resetIntervalMillis = 2000;
    /**
     * A released highlight shrinks to normal size over this many milliseconds, then is hidden.
     */
    final private long fadeMillis = 50;
    /**
     * Extra text size at full highlight: with 0.5 the text is 1.5 times baseTextSize, shrinking
     * back to 1.0 times as the highlight fades.
     */
    final private float scaleRatio = 0.5f;
    /**
     * Total padding as a fraction of the cell, split across both sides: a 40 px wide cell gets 4
     * px on the left and 4 px on the right.
     */
    final private float paddingRatio = 0.2f;
    /**
     * Volatile because draw reads it before taking the lock; when it is false, draw returns
     * without touching the list.
     */
    volatile private boolean dirty = false;
    private Paint basePaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private Object drawLock = new Object();
    /**
     * Also serves as the lock for every read and change of the entries.
     */
    private ArrayList<Highlight> highlights = new ArrayList<Highlight>();
    private long lastResetTime = 0;
    /**
     * Stays zero until updateStyle copies the board's letter size, so highlights made before then
     * have zero-size text.
     */
    private float baseTextSize = 0f;

    private boolean hintShown = false;
    private final int animDurationMillis = 700;
    /**
     * Time of the first drawHintImage call; the reveal's progress is measured from it.
     */
    private long startTime = 0L;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    /**
     * Last reveal step drawn, so the sound plays once per step rather than once per frame.
     */
    int lastScale = 0;

    public CellHighlighter(GridRenderer board) {
        this.board = board;
    }

    /**
     * Released entries fade from their stored startMillis, which for an entry made by
     * highlightCell is its creation time; if that was 50 ms or more ago, the next draw hides it at
     * once instead of shrinking it.
     */
    public void clearPending() {
        synchronized (highlights) {
            for (int i = 0; i < highlights.size(); i++) {
                if (highlights.get(i).pending) {
                    highlights.get(i).pending = false;
                }
            }
        }
    }

    /**
     * Marks the cell as the one pending highlight at full size; any other pending entry is
     * released and begins fading now.
     */
    public void highlightCell(int column, int row) {

        // With bitmap letters nothing is added and dirty is left as it is.
        if (board.usesBitmapLetters()) return;

        synchronized (highlights) {
            boolean exists = false;

            //scan existing rects
            // check if column,row already exists. Other pending cells stop being pending and start fading.
            for (int i = 0; i < highlights.size(); i++) {
                Highlight h = highlights.get(i);
                // Re-selecting a cell that is still listed, even mid-fade, restores it to full
                // size and pending.
                if (h.column == column && h.row == row) {
                    h.pending = true;
                    h.visible = true;
                    // column offsets horizontally and row vertically. draw computes bounds the same
                    // way, so both places must change together.
                    float left0 = board.originX + column * board.cellWidth;
                    float top0 = board.originY + row * board.cellHeight;
                    float padx = board.cellWidth * paddingRatio / 2f;
                    float pady = board.cellHeight * paddingRatio / 2f;
                    h.bounds.set(left0 - padx, top0 - pady,
                            left0 + board.cellWidth + padx, top0 + board.cellHeight + pady);
                    h.textSize = baseTextSize + baseTextSize * scaleRatio;
                    exists = true;
                } else if (h.pending) {
                    h.pending = false;
                    h.startMillis = System.currentTimeMillis();
                }
            }

            //if not found, add a new pending cell
            if (!exists) {
                Highlight h = new Highlight();
                h.column = column;
                h.row = row;

                h.pending = true;
                h.visible = true;

                float left0 = board.originX + column * board.cellWidth;
                float top0 = board.originY + row * board.cellHeight;
                float padx = board.cellWidth * paddingRatio / 2f;
                float pady = board.cellHeight * paddingRatio / 2f;
                h.bounds.set(left0 - padx, top0 - pady,
                        left0 + board.cellWidth + padx, top0 + board.cellHeight + pady);
                //set text size to max so it can shrink
                h.textSize = baseTextSize + baseTextSize * scaleRatio;
                h.startMillis = System.currentTimeMillis();
                highlights.add(h);
            }

            // Wakes draw, which otherwise returns at once.
            dirty = true;
        }
    }

    public void draw(Canvas canvas) {

        // Checked outside the lock to keep idle frames cheap.
        if (!dirty) return;

        long now = System.currentTimeMillis();
        synchronized (highlights) {
            //draw existing cells to canvas
            for (int i = 0; i < highlights.size(); i++) {
                Highlight h = highlights.get(i);

                //shrink, if not pending
                if (!h.pending) {
                    // Pending entries skip this block and keep the full-size bounds set by
                    // highlightCell.
                    int elapsed = (int) (now - h.startMillis);
                    if (elapsed >= fadeMillis) {
                        h.visible = false;
                    } else {
                        // Linear shrink: at 25 of 50 ms the ratio is 0.5, so the padding halves
                        // and the text is 1.25 times the base size.
                        float ratio = 1.0f - ((float) elapsed / (float) fadeMillis);

                        // recalc cell/text bounds
                        float left0 = board.originX + h.column * board.cellWidth;
                        float top0 = board.originY + h.row * board.cellHeight;
                        float padx = board.cellWidth * paddingRatio * ratio / 2f;
                        float pady = board.cellHeight * paddingRatio * ratio / 2f;
                        h.bounds.set(left0 - padx, top0 - pady,
                                left0 + board.cellWidth + padx, top0 + board.cellHeight + pady);

                        h.textSize = baseTextSize + baseTextSize * ratio * scaleRatio;
                    }
                }

                // draw if still visible
                if (h.visible) {
                    textPaint.setTextSize(h.textSize);
                    canvas.drawRect(highlights.get(i).bounds, fillPaint);
                    canvas.drawRect(highlights.get(i).bounds, strokePaint);

                    float yFudge = 1.0F;
                    // Ascent is negative and descent positive, so half their sum lifts the
                    // baseline to center the glyph; with ascent -15 and descent 5, yOffset is -5
                    // and the baseline sits 5 px below the box center.
                    float yOffset = (textPaint.descent() + textPaint.ascent()) / 2f * yFudge;
                    float cellCenterX = h.bounds.centerX();
                    float cellCenterY = h.bounds.centerY() - yOffset;
                    // grid is indexed [column][row]. A value of Character.MIN_VALUE marks a cell
                    // with no letter, which gets only the box.
                    char letter = board.puzzle.grid[h.column][h.row];

                    if (letter != Character.MIN_VALUE) {
                        canvas.drawText("" + letter,
                                cellCenterX, cellCenterY, textPaint);
                    }
                }
            }

            // every so often, reset the dirty flag and remove invisible cells
            if (lastResetTime == 0 || now - lastResetTime > resetIntervalMillis) {
                lastResetTime = now;

                for (int i = highlights.size() - 1; i >= 0; i--) {
                    if (!highlights.get(i).visible) {
                        highlights.remove(i);
                    }
                }

                // Clearing dirty only when the list is empty keeps draw running while any entry
                // might still be visible or fading.
                if (highlights.size() == 0) {
                    dirty = false;
                }
            }
        }
    }

    /**
     * Reveals the given bitmap from the bottom up, one cell row per step.
     */
    public void drawHintImage(Canvas canvas, Bitmap bmp, float startX, float startY) {

        // Lazily fixes the start time on the first call, so timing begins with the first drawn
        // frame.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
        }

        int elapsed = (int) (System.currentTimeMillis() - startTime);
        // Integer math gives whole steps: with themeIndex 5 and elapsed 350 of 700 ms, scale = 1 +
        // 4*350/700 = 3.
        int scale = 1 + (board.puzzle.params.themeIndex - 1) * elapsed / animDurationMillis;

        //only play the sound when the scale changes
        if (lastScale != scale) {
            board.controller.playSound(1);
            lastScale = scale;
        }

        // The visible strip grows upward from the bitmap's bottom: height 400 and cellHeight 40 at
        // scale 3 give top 280, so rows 280 to 400 are drawn at startY + 280.
        int top = bmp.getHeight() - (int) board.cellHeight * scale;
        int bottom = bmp.getHeight();
        srcRect.set(0, top, bmp.getWidth(), bottom);
        dstRect.set(startX, startY + top, startX + bmp.getWidth(), startY + bottom);
        canvas.drawBitmap(bmp, srcRect, dstRect, null);

        // Ends the pause that updateStyle set, so the board resumes after animDurationMillis.
        if (elapsed >= animDurationMillis) {
            board.paused = false;
        }
    }

    /**
     * Must run before updateStyle and draw, which use these paints.
     */
    public void initPaints() {
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setDither(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setDither(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Font file comes from the current settings and is loaded from the app's assets.
        Typeface tf = Typeface.createFromAsset(board.controller.context.getAssets(), board.controller.settings.getFontFileName());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setDither(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(tf);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Placeholder size until updateStyle applies the board's letter size.
        textPaint.setTextSize(18);
    }

    /**
     * Applies the current settings to the paints
     */
    public void updateStyle() {
        Typeface tf = Typeface.createFromAsset(board.controller.context.getAssets(), board.controller.settings.getFontFileName());
        textPaint.setTypeface(tf);
        // Ties highlight text to the board's letter size; both the highlight and fade sizes are
        // scaled from this value.
        baseTextSize = board.letterPaint.getTextSize();
        textPaint.setTextSize(baseTextSize);
        // Theme 2 uses white text; every other theme uses black.
        int textColor = (board.controller.settings.theme == 2) ?
                Color.WHITE : Color.BLACK;
        textPaint.setColor(textColor);

        fillPaint.setColor(ColorUtils.themeColor(board.controller.settings.theme, 30));

        //display intro image once, before anything is found
        if (board.controller.settings.animationsEnabled &&
                !hintShown && board.puzzle.countFound() == 0) {
            hintShown = true;
            board.paused = true;
        }
    }

    /**
     * One highlighted cell; bounds and textSize are rewritten by highlightCell and by draw while
     * it fades.
     */
    private class Highlight {
        boolean visible = false;
        int column = 0;
        int row = 0;
        RectF bounds = new RectF();
        float textSize = 0f;

        boolean pending = false;
        long startMillis = 0L;
    }
}
