/*
 * Keeps a list of canvas-drawn buttons, each with an id, bounds, and either an icon or text. setup
 * resets the list and paints, then the add methods fill it. draw paints each button using its
 * state and the pressed id. onTouch tracks a single press through pressedId across down, move and
 * up events, and on release over the same button posts the id to the caller's Handler.
 */
package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A set of buttons drawn on a canvas: rounded rectangles with centred text, or icons. A button
 * released where it was pressed sends its id to a Handler.
 */
public class ButtonGroup {

    /**
     * An ARGB colour with full alpha; text buttons are filled with it.
     */
    public int buttonColor = 0xff3899b5;

    private ArrayList<Button> buttons = new ArrayList<Button>();
    private int cornerDivisor = 4;
    /**
     * -1 marks that no press is in progress.
     */
    private int pressedId = -1;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private class Button {
        int id;
        RectF bounds;
        Bitmap icon;
        String text;
        int state = 0;
    }

    /**
     * Drops the buttons added before, for a layout of count buttons whose corner radius is the
     * button height divided by cornerDivisor.
     */
    public void setup(Context context, int count, int cornerDivisor) {
        // Replaces rather than clears the list, and resets pressedId so a press from the old
        // layout cannot fire.
        buttons = new ArrayList<Button>(count);
        this.cornerDivisor = cornerDivisor > 0 ? cornerDivisor : 4;
        pressedId = -1;
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        iconPaint.setFilterBitmap(true);
    }

    public void setTextStyle(Typeface typeface, float size) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(size);
    }

    public void addIconButton(int id, RectF bounds, Bitmap icon) {
        Button b = new Button();
        b.id = id;
        b.bounds = bounds;
        b.icon = icon;
        buttons.add(b);
    }

    public void addTextButton(int id, RectF bounds, String text) {
        Button b = new Button();
        b.id = id;
        b.bounds = bounds;
        b.text = text;
        buttons.add(b);
    }

    /**
     * State 0 is enabled; any other state greys the button out and ignores touches on it. Unknown
     * ids are ignored.
     */
    public void setButtonState(int id, int state) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).id == id) buttons.get(i).state = state;
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            // Disabled buttons are drawn at alpha 96 out of 255.
            int alpha = b.state == 0 ? 255 : 96;
            if (b.icon != null) {
                iconPaint.setAlpha(alpha);
                canvas.drawBitmap(b.icon, null, b.bounds, iconPaint);
            } else if (b.text != null) {
                // A pressed button is drawn darker.
                fillPaint.setColor(b.id == pressedId ? darker(buttonColor) : buttonColor);
                fillPaint.setAlpha(alpha);
                // With a 40-pixel-high button and divisor 4, the corner radius is 10.
                float radius = b.bounds.height() / cornerDivisor;
                canvas.drawRoundRect(b.bounds, radius, radius, fillPaint);
                textPaint.setAlpha(alpha);
                // Ascent is negative and descent positive, so this centres the glyph box
                // vertically. With ascent -30 and descent 8 the baseline is centerY + 11.
                float y = b.bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(b.text, b.bounds.centerX(), y, textPaint);
            }
        }
    }

    /**
     * A touch down on an enabled button presses it. Releasing it on the same button sends message
     * what with arg1 = the button id. Returns true while the touch belongs to a button.
     */
    public boolean onTouch(MotionEvent event, Handler handler, int what) {
        int action = event.getAction();
        // find skips disabled buttons, so they can neither start nor complete a press.
        Button b = find(event.getX(), event.getY());
        if (action == MotionEvent.ACTION_DOWN) {
            // A down on empty space clears any press and returns false, leaving the event to other
            // handlers.
            pressedId = b == null ? -1 : b.id;
            return b != null;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // While a press is active, moves are claimed even off the button, and the pressed
            // shading stays on it.
            return pressedId != -1;
        } else if (action == MotionEvent.ACTION_UP) {
            int id = pressedId;
            pressedId = -1;
            if (id == -1) return false;
            // A release over a different button or empty space ends the press without a message,
            // but the event is still claimed.
            if (b != null && b.id == id) handler.sendMessage(handler.obtainMessage(what, id, 0));
            return true;
        }
        // Any other action value, such as ACTION_CANCEL or a second pointer's action with its
        // index bits, drops the press.
        pressedId = -1;
        return false;
    }

    private Button find(float x, float y) {
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            // Overlapping buttons resolve to the first added.
            if (b.state == 0 && b.bounds.contains(x, y)) return b;
        }
        return null;
    }

    private static int darker(int color) {
        // Each channel is scaled to three quarters with integer division and alpha is kept. The
        // default 0xff3899b5 becomes red 56→42, green 153→114, blue 181→135.
        return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
                Color.blue(color) * 3 / 4);
    }
}
