/*
 * Renders a ranked list of word slots into an offscreen bitmap and copies it to the bottom of the
 * screen each frame. resizeBuffer sizes the bitmap from the screen and the row metrics, then calls
 * redrawBuffer; update and setCurrentCount merge new scores under dataLock, sort the list and
 * redraw it under bufferLock. A press inside the panel shows the whole bitmap, bottom-aligned,
 * with a thin overlay strip above it. init must run before resizeBuffer, and draw does nothing
 * until resizeBuffer has finished.
 */
package app.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.R;
import com.dorreza.wordsearchonline.wordsearch.GameTimer;
import com.dorreza.wordsearchonline.wordsearch.WordSearchGameController;

import app.dialogs.WordSlot;
import app.dialogs.WordSlotList;
import app.net.task.DeviceInfo;

/**
 * Draws the slot list panel at the bottom of the screen
 */
public class WordListPanel {

    private WordSearchGameController game;
    private Paint basePaint;
    private Paint grayscalePaint;
    private Paint borderPaint;
    private Paint overlayPaint;
    private Paint backgroundPaint;
    private Paint labelPaint;
    private Paint numberPaint;
    private Paint outlinePaint;
    private Paint titlePaint;
    /**
     * Offscreen image of the rows; it is null until the first resizeBuffer and may be taller than
     * the visible panel.
     */
    private Bitmap buffer = null;
    /**
     * Guards replacing the buffer against drawing and redrawing it; redrawBuffer takes dataLock
     * while this lock is held, so the order is always bufferLock then dataLock.
     */
    private Object bufferLock = new Object();
    //set once the buffer has been rebuilt for the current view
    private volatile boolean ready = false;
    private float viewWidth;
    private float viewHeight;
    private Rect bounds = new Rect();
    /**
     * Height of the dimmed strip drawn above the buffer while pressed, set to 0.5% of the view
     * height.
     */
    private float overlayHeight = 0f;
    /**
     * Volatile because the touch handler sets it and draw reads it.
     */
    private volatile boolean pressed = false;
    /**
     * True only when the buffer is taller than the panel, so a press would reveal more rows.
     */
    private boolean canPress = false;
    private boolean largeFont = false;
    private Object dataLock = new Object();
    /**
     * Slot list copied from the session; slots are matched by their column value, and currentId
     * identifies this player's slot.
     */
    private WordSlotList wordList = new WordSlotList();
    private int currentId = 0;
    private String finishedText = "";
    private String wordsSuffix = "";
    private String disconnectedText = "";

    //text metrics
    private float strokeWidth = 0f;
    private float textScale = 0f;
    /**
     * Height of one row in the buffer; row n is drawn at n times this value.
     */
    private float rowHeight = 0f;
    private float offsetX = 0f;
    private float offsetY = 0f;
    private float rowSpacing = 0f;

    public WordListPanel(WordSearchGameController gc) {
        game = gc;
    }

    public final int getTextColor() {
        return Color.WHITE;
    }

    public final int getBackgroundColor() {
        return 0xFF0679CA;
    }

    /**
     * Redraws the rows into the buffer; the current slot is always drawn.
     */
    private void redrawBuffer() {
        // There is no buffer before the first resizeBuffer.
        if (buffer == null) return;
        // Application object that supplies the icon tiles for each row.
        final AppGlobal application = (AppGlobal) game.activity.getApplicationContext();

        // Clears the old rows to the panel color before redrawing.
        buffer.eraseColor(getBackgroundColor());

        Canvas bufferCanvas = new Canvas(buffer);

        boolean canDraw = false;
        int count = 0;
        // Up to 12 rows are drawn: the first 11 slots, plus the current slot if it ranks lower.
        // With the current slot at index 15, indices 0 to 10 fill rows 0 to 10, and index 15 takes
        // row 11 with label #16.
        synchronized (dataLock) {
            for (int i = 0; i < wordList.slots.size(); i++) {

                //once the current slot is reached, draw it even past the first 11 rows
                if (currentId == wordList.slots.get(i).column) {
                    canDraw = true;
                }

                if (canDraw || count < 11) {
                    // position is i + 1, so a row keeps the slot's true rank even when rows before
                    // it were skipped.
                    drawRow(application, i + 1, bufferCanvas, wordList.slots.get(i),
                            rowHeight * count, currentId == wordList.slots.get(i).column);
                    count++;
                }

                if (count >= 12) break;
            }
        }
    }

    private void drawRow(AppGlobal application, int position, Canvas canvas, WordSlot slot,
                         float yPos, boolean isCurrent) {

        // Solved takes priority over current when picking the row color.
        int labelColor = Color.WHITE;
        if (slot.solved) {
            labelColor = 0xFFA0A0A0;
        } else if (slot.column == currentId) {
            labelColor = 0xFFC1FF26;
        }

        labelPaint.setColor(labelColor);
        numberPaint.setColor(labelColor);

        // Baseline at 90% of the row leaves room below for descenders.
        float baseline = yPos + rowHeight * 0.9f;

        //number
        float x = viewWidth * 0.10f;
        labelPaint.descent();
        labelPaint.ascent();
        numberPaint.descent();
        numberPaint.ascent();
        canvas.drawText("#" + position, x, baseline, numberPaint);

        //icon
        Bitmap icon = null;
        //extra space before icon
        x = viewWidth * 0.13f;
        int iconSize = (int) (0.85f * rowHeight);

        //account icon is placeholder
        if (TextUtils.isEmpty(slot.hint)) {
            // An empty hint uses the account tile; a named icon that fails to load falls back to
            // the same tile below.
            icon = application.getTile(game.context, R.drawable.icoaccount, iconSize, iconSize);
        } else {
            //get icon by name
            icon = application.getIcon(game.context, slot.hint, iconSize);
        }
        if (icon == null) icon = application.getTile(game.context, R.drawable.icoaccount, iconSize, iconSize);

        // Aligns the icon's bottom with the text's descent, so it sits on the same line as the
        // label.
        canvas.drawBitmap(icon, x, baseline - icon.getHeight() + labelPaint.descent(), null);

        //label
        x += (icon.getWidth() * 1.15f);
        canvas.drawText(slot.word, x, baseline, labelPaint);

        //status or word count
        int foundCount = slot.score;
        // Status is right-aligned against 95% of the width.
        x = viewWidth * 0.95f;
        // A positive row value or a score that reaches the grid's word count shows the finished
        // text; otherwise solved shows the disconnected text, and any other slot shows its word
        // count, such as "( 5 " followed by the words label and ")".
        if (slot.row > 0 || foundCount >= game.gridState.getWordCount()) {
            canvas.drawText(finishedText, x, baseline, numberPaint);
        } else if (slot.solved) {
            canvas.drawText(disconnectedText, x, baseline, numberPaint);
        } else {
            canvas.drawText("( " + foundCount + wordsSuffix,
                    x, baseline, numberPaint);
        }
    }

    public void draw(Canvas canvas) {

        // Skips drawing while resizeBuffer is rebuilding. It replaces the buffer only while it
        // holds bufferLock.
        if (buffer == null || !ready) return;

        synchronized (bufferLock) {
            //overlay background
            if (pressed) {
                // Pressed: the buffer's bottom is aligned with the view's bottom, so the whole
                // buffer shows and extends above the panel, with the overlay strip above it.
                float topOfBuffer = viewHeight - buffer.getHeight();
                canvas.drawRect(0f, topOfBuffer - overlayHeight, viewWidth,
                        topOfBuffer, overlayPaint);
                canvas.drawBitmap(buffer, 0, topOfBuffer, null);
            } else {
                // Not pressed: the buffer starts at the panel top (85% of the height), and the
                // screen edge cuts off the rows below.
                canvas.drawBitmap(buffer, 0, bounds.top, null);
            }
        }
    }

    public void init() {

        // Tablets get 1.2 times the text size later, in resizeBuffer.
        largeFont = DeviceInfo.isTablet(game.activity);
        final AppGlobal application = (AppGlobal) game.activity.getApplicationContext();
        Typeface tf = application.getFont(game.context, 2);
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setDither(true);

        grayscalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayscalePaint.setDither(true);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns anything drawn with this paint gray.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        grayscalePaint.setColorFilter(f);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setDither(true);
        borderPaint.setColor(0xFFAAAAAA);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setDither(true);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(0x80202020);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setDither(true);
        backgroundPaint.setColor(0xFF265900);
        backgroundPaint.setStyle(Paint.Style.FILL);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setDither(true);
        outlinePaint.setColor(0xA0202020);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.1f);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setDither(true);
        labelPaint.setColor(getTextColor());
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTypeface(tf);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.0f);

        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setDither(true);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setTypeface(tf);
        numberPaint.setTextAlign(Paint.Align.RIGHT);
        numberPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.0f);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setDither(true);
        titlePaint.setColor(0xFF404040);
        titlePaint.setTextSize(30);

        synchronized (dataLock) {
            // Seeds the list from the current session before any update arrives.
            wordList.copyFrom(application.sessionTracker.getSession().state);
        }

        // Texts are built once here, so drawRow does no string lookups except building the count
        // text.
        finishedText = "\u2714 " + game.context.getString(R.string.label_finished);
        wordsSuffix = " " + game.context.getString(R.string.label_words) + " )";
        disconnectedText = game.context.getString(R.string.label_disconnected);
    }

    /**
     * Press only works in STATUS_ACTIVE and STATUS_COMPLETED, and only on a down event inside the
     * panel while canPress is set. An up event is consumed only if it ends an active press.
     */
    public boolean onTouch(MotionEvent event) {
        int action = event.getAction();
        boolean handled = false;
        int currentState = game.timer.getStatus();

        if ((currentState == GameTimer.STATUS_ACTIVE ||
                currentState == GameTimer.STATUS_COMPLETED)) {
            if (action == MotionEvent.ACTION_DOWN) {
                float touchX = event.getX();
                float touchY = event.getY();
                // Touch coordinates are truncated to ints for the bounds test.
                if (bounds.contains((int) touchX, (int) touchY) && canPress) {
                    handled = true;
                    pressed = true;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                // Only an up event that follows a handled down is consumed.
                if (pressed) {
                    handled = true;
                    pressed = false;
                }
            }
        }
        return handled;
    }

    public void resizeBuffer() {

        // Cleared first so draw and touch stop using the old buffer while it is rebuilt.
        ready = false;
        pressed = false;
        canPress = false;
        // Set before measuring, so rowHeight and the buffer size reflect the larger font.
        if (largeFont) {
            labelPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.2f);
            numberPaint.setTextSize(game.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.2f);
        }

        synchronized (bufferLock) {
            buffer = null;
            final AppGlobal application = (AppGlobal) game.activity.getApplicationContext();
            currentId = application.sessionTracker.getServerId();
            application.initScreenSize(game.activity);
            viewWidth = application.screenWidth;
            viewHeight = application.screenHeight;
            overlayHeight = 0.005f * viewHeight;
            // The panel is the bottom 15% of the screen.
            bounds.set(0, (int) (0.85f * viewHeight), (int) viewWidth, (int) (viewHeight));

            strokeWidth = 0.005f * viewHeight;
            // Keeps the stroke at least 1 px on small screens.
            if (strokeWidth <= 1.01f) {
                strokeWidth = 1f;
            }

            textScale = 1f;
            Rect r = new Rect();
            // Row height is 1.4 times the measured height of a sample string. If that height is 20
            // px, rowHeight is 28, and 12 rows need 28 * 12.5 = 350 px.
            numberPaint.getTextBounds("\u00c1Qj", 0, 3, r);
            rowHeight = 1.4f * r.height();
            int rows = Math.min(wordList.slots.size(), 12);
            float minHeight = rowHeight * (rows + 0.5f);
            // The buffer is at least as tall as the panel, grows to fit the rows, and is capped at
            // the view height.
            float usableHeight = Math.max(bounds.height(), minHeight);
            if (usableHeight >= viewHeight) usableHeight = viewHeight;

            buffer = Bitmap.createBitmap((int) viewWidth,
                    (int) usableHeight, Bitmap.Config.ARGB_8888);

            redrawBuffer();
            //can only open if buffer is taller than the panel
            canPress = buffer.getHeight() > bounds.height();
        }
        ready = true;
    }

    public void redraw() {
        synchronized (bufferLock) {
            redrawBuffer();
        }
    }

    /**
     * Merges the given slot states into the list and redraws it.
     */
    public void update(WordSlotList incoming, boolean updateCurrent) {

        synchronized (dataLock) {

            // A full copy replaces the list first; the loop below then merges the incoming status
            // values by column.
            if (updateCurrent) {
                wordList.copyFrom(incoming);
            }

            for (int i = 0; i < incoming.slots.size(); i++) {
                for (int j = 0; j < wordList.slots.size(); j++) {
                    //nb rely on id to match up text with solved status
                    if (incoming.slots.get(i).column == wordList.slots.get(j).column) {
                        wordList.slots.get(j).solved = incoming.slots.get(i).solved;
                        wordList.slots.get(j).row = incoming.slots.get(i).row;
                        wordList.slots.get(j).score = incoming.slots.get(i).score;
                        //current slot while unfinished - use the local count
                        if (wordList.slots.get(j).row == 0 &&
                                wordList.slots.get(j).column == currentId) {
                            wordList.slots.get(j).score = game.wordList.getFoundCount();
                        }
                        break;
                    }
                }
            }
            // Sorting changes the ranks that redrawBuffer prints.
            wordList.sortSlots();

            //report the result of the current slot
            if (game.timer.getStatus() >= GameTimer.STATUS_COMPLETED) {
                for (int i = 0; i < wordList.slots.size(); i++) {
                    if (wordList.slots.get(i).column == currentId) {
                        WordSlot slot = wordList.slots.get(i);
                        int row = slot.row;
                        if (row > 0) {
                            game.dialogOverlay.showResult(slot.score, row, wordList.slots.size());
                        }
                    }
                }
            }
        }
        // Called after dataLock is released, so this thread never holds dataLock while waiting for
        // bufferLock.
        redraw();
    }

    /**
     * Updates only this player's slot, then re-sorts so its rank reflects the new count.
     */
    public void setCurrentCount(int count) {
        //find current
        synchronized (dataLock) {
            for (int i = 0; i < wordList.slots.size(); i++) {
                if (wordList.slots.get(i).column == currentId) {
                    wordList.slots.get(i).score = count;
                    break;
                }
            }
            wordList.sortSlots();
        }
        redraw();
    }

    public final int getWordCount(){
        return wordList.slots.size();
    }
}
