/*
 * Renders a modal panel over the game and turns taps on it into game actions. initPaints must run
 * first, then updateLayout sizes the panel from the screen and a title-text sample, builds both
 * button groups and sets ready, and draw paints nothing until then. draw shows the finish panel
 * when the host timer reports STATUS_QUIT and the pause panel otherwise, while onTouchEvent acts
 * only in STATUS_QUIT or STATUS_PAUSED. Button presses come back as messages to messageHandler,
 * which resumes the timer, marks the game won or closes the activity through the host. showResult
 * fills the score and rank lines, and the public methods other than initPaints share state under
 * this object's lock.
 */
package app.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.R;
import com.dorreza.wordsearchonline.wordsearch.GameTimer;
import com.dorreza.wordsearchonline.wordsearch.WordSearchGameController;
import ui.ButtonGroup;
import ui.LayoutUtils;

/**
 * Draws the pause and finish dialogs over the game and handles their buttons.
 */
public class GameOverlayRenderer {

    /**
     * Game controller that every method reads through: timer status, context strings, activity,
     * word list and grid metrics. It is set once in the constructor.
     */
    private WordSearchGameController host;
    /**
     * Gate for draw. initPaints and the start of updateLayout clear it, and only the last line of
     * updateLayout sets it, so if updateLayout throws part way the panel stays hidden instead of
     * being drawn with half-built bounds.
     */
    private volatile boolean ready = false;
    /**
     * Buttons of the finish panel, used while the timer status is STATUS_QUIT; pauseButtons serve
     * the other states. Both are filled in updateLayout and hit-tested in onTouchEvent.
     */
    private ButtonGroup finishButtons = new ButtonGroup();
    private ButtonGroup pauseButtons = new ButtonGroup();
    private Paint backgroundPaint;
    private Paint grayscalePaint;
    private Paint dialogFillPaint;
    private Paint whitePaint;
    private Paint strokePaint;
    private Paint shadowPaint;
    private Paint dialogAccentPaint;
    private Paint dialogStrokePaint;
    private Paint spareDialogPaint;
    private Paint labelPaint;
    private Paint scorePaint;
    /**
     * Each text style is a pair that is drawn stroke first and fill second, giving filled letters
     * with an outer outline.
     */
    private Paint titleFillPaint, titleStrokePaint;
    private Paint timeFillPaint, timeStrokePaint;
    // dimensions
    private float cornerRadius = 0.0f;
    /**
     * Inner panel rectangle, which is also the hit area in onTouchEvent. outerBounds is this
     * rectangle grown by margin on every side, and shadowBounds grows outerBounds a little more.
     */
    private RectF dialogBounds = new RectF();
    private RectF outerBounds = new RectF();
    private RectF shadowBounds = new RectF();
    // state
    private float lineHeight = 0, margin = 0, verticalMargin = 0;
    /**
     * Texts of the finish panel's three lower lines. pointsText and rankText stay empty until
     * showResult runs, and showResult uses that emptiness to detect its first call.
     */
    private String elapsedTimeText = "";
    private String pointsText = "";
    private String rankText = "";

    /**
     * Receives the messages that ButtonGroup.onTouch posts for button presses. Because it is built
     * with only a callback, it runs on the looper of the thread that constructs this renderer,
     * after the touch call has returned and outside the renderer's lock.
     */
    final Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only what 1 is handled, and every branch below accepts a button id and also that id
            // plus 10.
            if (msg.what == 1) {
                // the timer state when the message is handled
                final int state = host.timer.getStatus();

                // arg1 holds the id of the pressed button
                if (msg.arg1 == 1 || msg.arg1 == 11) {
                    // Id 1 is the close icon of either panel. Unlike a tap outside the panel, this
                    // path redraws the word list before resuming a paused game or, in any other
                    // status such as STATUS_QUIT, marking it won.
                    host.wordList.redraw();
                    if (state == GameTimer.STATUS_PAUSED)
                        host.timer.start();
                    else
                        host.timer.markWon();
                    return true;
                } else if (msg.arg1 == 3 || msg.arg1 == 13) {
                    // Id 3 is the quit text button, present in both panels, so quitting from pause
                    // or from the finish panel ends the activity the same way.
                    host.finishActivity();
                    return true;
                } else if (msg.arg1 == 2 || msg.arg1 == 12) {
                    host.finishWithParams();
                    return true;
                } else if (msg.arg1 == 4 || msg.arg1 == 14) {
                    host.finishWithReplay();
                    return true;
                } else if (msg.arg1 == 5 || msg.arg1 == 15) {
                    // Id 5 is the pause panel's resume button; it starts the timer without
                    // checking the status.
                    host.wordList.redraw();
                    host.timer.start();
                    return true;
                }
            }

            // Returning false lets the Handler pass unmatched messages on to its own
            // handleMessage.
            return false;
        }

    });

    public GameOverlayRenderer(final WordSearchGameController gameController) {
        this.host = gameController;
    }

    /**
     * Single-pass text in labelPaint, used for the points and rank lines.
     */
    private void drawPlainText(final Canvas canvas, final float x, float y, final String text) {
        canvas.drawText(text, x, y, this.labelPaint);
    }

    /**
     * The stroke is drawn before the fill so the fill covers the inner half of the centred
     * outline; reversing the order would paint the outline across the letters.
     */
    private void drawStrokedText(final Canvas canvas, final float x, final float y, final String text) {
        canvas.drawText(text, x, y, this.titleStrokePaint);
        canvas.drawText(text, x, y, this.titleFillPaint);
    }

    /**
     * Same stroke-then-fill order as drawStrokedText, using the larger time paints.
     */
    private void drawTimeText(final Canvas canvas, final float x, final float y, final String text) {
        canvas.drawText(text, x, y, this.timeStrokePaint);
        canvas.drawText(text, x, y, this.timeFillPaint);
    }

    /**
     * Reads the timer status once so the whole frame matches one state; every position comes from
     * fields set by updateLayout.
     */
    public synchronized void draw(final Canvas canvas) {
        if (!this.ready) return;

        final int state = this.host.timer.getStatus();
        float x = 0;
        float y = 0;

        // Back to front: the offset shadow, the white outer frame, its dark 2 px outline, then the
        // tinted inner panel.
        canvas.drawRoundRect(this.shadowBounds, this.cornerRadius, this.cornerRadius, this.shadowPaint);
        canvas.drawRoundRect(this.outerBounds, this.cornerRadius, this.cornerRadius, this.whitePaint);
        canvas.drawRoundRect(this.outerBounds, this.cornerRadius, this.cornerRadius, this.strokePaint);
        canvas.drawRoundRect(this.dialogBounds, this.cornerRadius, this.cornerRadius, this.dialogFillPaint);

        // Text paints use Align.CENTER, so x is the panel centre and each y is a text baseline
        // advanced by lineHeight.
        x = this.dialogBounds.centerX();
        y = this.dialogBounds.top + this.lineHeight;

        // STATUS_QUIT: game finished, otherwise paused
        if (state == GameTimer.STATUS_QUIT) {

            this.drawStrokedText(canvas, x, y, this.host.context.getString(R.string.finish_msg1));
            y += this.lineHeight;
            this.drawStrokedText(canvas, x, y, this.host.context.getString(R.string.finish_msg2));
            y += this.lineHeight;
            // The third line's string depends on whether the grid draws its letters from bitmaps.
            this.drawStrokedText(canvas, x, y, this.host.context.getString(this.host.gridState.usesBitmapLetters() ? R.string.finish_msg3g : R.string.finish_msg3));
            // A gap of one and a half lines before the time. Baselines land at the top plus 1, 2,
            // 3, 4.5, 5.5 and 6.5 times lineHeight; with a lineHeight of 48 the rank line sits 312
            // px below the panel top.
            y += this.lineHeight + (this.lineHeight / 2);
            this.drawTimeText(canvas, x, y, this.elapsedTimeText);
            y += this.lineHeight;
            this.drawPlainText(canvas, x, y, this.pointsText);
            y += this.lineHeight;
            this.drawPlainText(canvas, x, y, this.rankText);

            // finish buttons
            this.finishButtons.draw(canvas);
        } else {
            // The single pause title sits on the second baseline, at the top plus twice
            // lineHeight.
            this.drawStrokedText(canvas, x, y + this.lineHeight, this.host.context.getString(R.string.msg_pause_tit));

            // pause buttons
            this.pauseButtons.draw(canvas);
        }
    }

    /**
     * Must run before updateLayout, which measures text with titleFillPaint. It leaves ready
     * false, so nothing is drawn until updateLayout completes. Text and stroke sizes scale with
     * R.dimen.font_size; with 20 px, title text is 32 px with a 10 px outline, and time text is
     * 42 px.
     */
    public void initPaints() {
        // The application context must be an AppGlobal, otherwise this cast throws
        // ClassCastException.
        final AppGlobal global = (AppGlobal) this.host.activity.getApplicationContext();
        final Typeface textFont = global.getFont(this.host.context, 7);
        final Typeface titleFont = global.getFont(this.host.context, 6);

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setDither(true);

        this.grayscalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.grayscalePaint.setDither(true);
        // Saturation 0 makes this filter turn every color into a gray.
        final ColorMatrix cmx = new ColorMatrix();
        cmx.setSaturation(0);
        final ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cmx);
        this.grayscalePaint.setColorFilter(cf);

        this.dialogFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dialogFillPaint.setDither(true);
        this.dialogFillPaint.setColor(0xffe9dfad);
        this.dialogFillPaint.setStyle(Paint.Style.FILL);

        this.whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.whitePaint.setDither(true);
        this.whitePaint.setStyle(Paint.Style.FILL);
        this.whitePaint.setColor(Color.WHITE);

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(2f);
        this.strokePaint.setColor(0xf0202020);

        this.shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadowPaint.setDither(true);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.shadowPaint.setColor(0x80202020);

        this.dialogAccentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dialogAccentPaint.setDither(true);
        this.dialogAccentPaint.setColor(0xff265900);
        this.dialogAccentPaint.setStyle(Paint.Style.FILL);

        this.dialogStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dialogStrokePaint.setDither(true);
        this.dialogStrokePaint.setColor(0xa0202020);
        this.dialogStrokePaint.setStyle(Paint.Style.STROKE);
        // The outline width is a tenth of font_size, which is 2 px for a 20 px font_size.
        this.dialogStrokePaint.setStrokeWidth(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.10f);

        this.titleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.titleFillPaint.setDither(true);
        this.titleFillPaint.setColor(0xfffedf00);
        this.titleFillPaint.setStyle(Paint.Style.FILL);
        this.titleFillPaint.setTypeface(titleFont);
        this.titleFillPaint.setTextAlign(Paint.Align.CENTER);
        this.titleFillPaint.setTextSize(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.60f);

        this.titleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.titleStrokePaint.setDither(true);
        this.titleStrokePaint.setColor(0xff936400);
        this.titleStrokePaint.setStyle(Paint.Style.STROKE);
        this.titleStrokePaint.setTypeface(titleFont);
        this.titleStrokePaint.setTextAlign(Paint.Align.CENTER);
        this.titleStrokePaint.setStrokeWidth(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.50f);
        this.titleStrokePaint.setTextSize(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1.60f);

        this.timeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.timeFillPaint.setDither(true);
        this.timeFillPaint.setColor(0xfffceb7b);
        this.timeFillPaint.setStyle(Paint.Style.FILL);
        this.timeFillPaint.setTypeface(textFont);
        this.timeFillPaint.setTextAlign(Paint.Align.CENTER);
        this.timeFillPaint.setTextSize(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 2.1f);

        this.timeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.timeStrokePaint.setDither(true);
        this.timeStrokePaint.setColor(0xff936400);
        this.timeStrokePaint.setStyle(Paint.Style.STROKE);
        this.timeStrokePaint.setTypeface(textFont);
        this.timeStrokePaint.setTextAlign(Paint.Align.CENTER);
        this.timeStrokePaint.setStrokeWidth(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 0.50f);
        this.timeStrokePaint.setTextSize(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 2.1f);

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.labelPaint.setDither(true);
        this.labelPaint.setColor(0xff936400);
        this.labelPaint.setStyle(Paint.Style.FILL);
        this.labelPaint.setTypeface(textFont);
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        this.labelPaint.setTextSize(this.host.context.getResources().getDimensionPixelSize(R.dimen.font_size) * 1f);

        this.scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.scorePaint.setDither(true);
        this.scorePaint.setColor(0xff404040);
        // A fixed 30 px size, unlike the other text paints, which scale with font_size.
        this.scorePaint.setTextSize(30);

        this.spareDialogPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.spareDialogPaint.setDither(true);

        this.ready = false;
    }

    /**
     * Touches are handled only in STATUS_PAUSED and STATUS_QUIT; other states return false. A down
     * touch outside dialogBounds ends or resumes without refreshing the word list. Such a touch on
     * the part of the close icon outside dialogBounds takes this branch instead of reaching the
     * button.
     */
    public boolean onTouchEvent(final MotionEvent e) {
        synchronized (this) {

            // Status and action are read once so that the dismiss branch and the button dispatch
            // agree.
            final int state = this.host.timer.getStatus();
            final int action = e.getAction();

            if (state == GameTimer.STATUS_QUIT || state == GameTimer.STATUS_PAUSED) {
                if (action == MotionEvent.ACTION_DOWN) {
                    final float x = e.getX();
                    final float y = e.getY();

                    // Only ACTION_DOWN can dismiss. Later moves and ups of the same gesture fall
                    // through to the button group even when they are outside the panel.
                    if (!this.dialogBounds.contains(x, y)) {
                        // end game or resume
                        if (state == GameTimer.STATUS_QUIT)
                            this.host.timer.markWon();
                        else if (state == GameTimer.STATUS_PAUSED)
                            this.host.timer.start();

                        return true;
                    }
                }

                // Inside the panel, and for any action other than a down, the event goes to the
                // current panel's buttons, which post presses to messageHandler; their return
                // value becomes this method's result.
                if (state == GameTimer.STATUS_QUIT)
                    return this.finishButtons.onTouch(e, this.messageHandler, 1);
                else
                    return this.pauseButtons.onTouch(e, this.messageHandler, 1);
            }
        }

        return false;
    }

    /**
     * Requires initPaints to have run first. For a 1080 x 1920 screen and a 40 px tall text
     * sample: margin is 21.6, verticalMargin 28.8, buttonHeight 134.4 and lineHeight 48, so the
     * panel is 950.4 wide and 681.6 tall.
     */
    public synchronized void updateLayout() {
        this.ready = false;
        final AppGlobal global = (AppGlobal) this.host.activity.getApplicationContext();
        // The elapsed time is captured here. The finish dialog shows it and does not change it
        // until updateLayout runs again.
        this.elapsedTimeText = this.host.getElapsedTime();

        global.initScreenSize(this.host.activity);
        final float screenWidth = global.screenWidth;
        final float screenHeight = global.screenHeight;

        // sizing
        this.margin = 0.020f * screenWidth;
        this.verticalMargin = 0.015f * screenHeight;

        final float buttonHeight = 0.07f * screenHeight;
        final Rect textBounds = new Rect();
        // The sample mixes an accented capital with a descender, so its bounds span from the
        // highest accent to the lowest tail; lineHeight adds 20 percent to that height.
        this.titleFillPaint.getTextBounds("ÁQj", 0, 3, textBounds);

        this.lineHeight = 1.2f * textBounds.height();

        this.dialogBounds.left = 0;
        this.dialogBounds.right = screenWidth - (this.margin * 6);
        this.dialogBounds.top = 0;
        // The height holds two button rows, five text lines and eight margins, and the width
        // leaves three margins on each side of the screen.
        this.dialogBounds.bottom = (buttonHeight * 2) + (5 * this.lineHeight) + (8 * this.margin);

        this.cornerRadius = this.margin;

        // outerBounds and shadowBounds are derived after centring, so they follow the panel's
        // final position.
        LayoutUtils.centerInScreen(this.dialogBounds, screenWidth, screenHeight);
        this.outerBounds.set(this.dialogBounds);
        this.outerBounds.left -= this.margin;
        this.outerBounds.right += this.margin;
        this.outerBounds.top -= this.margin;
        this.outerBounds.bottom += this.margin;

        // The shadow grows by a quarter margin on the left and top and by half a margin on the
        // right and bottom, 5.4 and 10.8 px for a 21.6 px margin, so it shows mostly below and to
        // the right.
        this.shadowBounds.set(this.outerBounds);
        this.shadowBounds.left -= this.margin / 4;
        this.shadowBounds.right += this.margin / 2;
        this.shadowBounds.top -= this.margin / 4;
        this.shadowBounds.bottom += this.margin / 2;

        final Typeface buttonFont = global.getFont(this.host.context, 3);

        // buttons
        this.finishButtons.setup(this.host.context, 2, 4);
        this.finishButtons.buttonColor = 0xff3899b5;
        // The close icon is a square one button high, pinned to the outer frame's top right
        // corner.
        final int closeSize = (int) (1.0f * buttonHeight);
        final Bitmap finishCloseIcon = global.getTile(this.host.context, R.drawable.icoclose, closeSize, closeSize);
        this.finishButtons.addIconButton(1,
                new RectF(this.outerBounds.right - closeSize,
                        this.outerBounds.top,
                        this.outerBounds.right,
                        this.outerBounds.top + closeSize),
                finishCloseIcon);
        this.finishButtons.setTextStyle(buttonFont, this.host.gridMetrics.fontSize * 1.20f);

        // Bottom row: the button ends one verticalMargin above the panel bottom. With the example
        // sizes it spans from 163.2 to 28.8 px above the bottom.
        float y = this.dialogBounds.bottom - ((this.verticalMargin + buttonHeight) * 1.0f);
        this.finishButtons.addTextButton(
                3,
                new RectF(this.dialogBounds.left + this.margin, y, this.dialogBounds.right - this.margin, y + buttonHeight),
                this.host.context.getString(R.string.finish_quit));
        // Button id 2's state is set to 1 only once the timer counts at least one move.
        if (this.host.timer.moves > 0)
            this.finishButtons.setButtonState(2, 1);

        // pause buttons
        this.pauseButtons.setup(this.host.context, 3, 4);
        this.pauseButtons.buttonColor = 0xff3899b5;
        // Each group loads its own close tile.
        final Bitmap pauseCloseIcon = global.getTile(this.host.context, R.drawable.icoclose, closeSize, closeSize);
        this.pauseButtons.addIconButton(1,
                new RectF(this.outerBounds.right - closeSize,
                        this.outerBounds.top,
                        this.outerBounds.right,
                        this.outerBounds.top + closeSize),
                pauseCloseIcon);
        this.pauseButtons.setTextStyle(buttonFont, this.host.gridMetrics.fontSize * 1.20f);

        // The pause panel has two rows, with resume one row height plus one gap above quit. With
        // the example sizes resume spans from 326.4 to 192 px above the bottom.
        y = this.dialogBounds.bottom - ((this.verticalMargin + buttonHeight) * 2.0f);
        this.pauseButtons.addTextButton(
                5,
                new RectF(this.dialogBounds.left + this.margin, y, this.dialogBounds.right - this.margin, y + buttonHeight),
                this.host.context.getString(R.string.msg_pause_but));

        y = this.dialogBounds.bottom - ((this.verticalMargin + buttonHeight) * 1.0f);
        this.pauseButtons.addTextButton(
                3,
                new RectF(this.dialogBounds.left + this.margin, y, this.dialogBounds.right - this.margin, y + buttonHeight),
                this.host.context.getString(R.string.finish_quit));

        this.ready = true;
    }

    /**
     * Sets the points and rank lines of the finish panel, which draw shows on its next call. The
     * feedback to settings fires only on the first call, while the texts are replaced on every
     * call.
     */
    public synchronized void showResult(final int score, final int rank, final int users) {
        // Checked before the texts are assigned below, so only a call made while both are still
        // empty reaches settings.
        if (TextUtils.isEmpty(this.pointsText) && TextUtils.isEmpty(this.rankText)) {
            final AppGlobal global = (AppGlobal) this.host.activity.getApplicationContext();

            // The first match wins: rank 1 or a score of at least 4 counts as good, and last place
            // counts as bad only when neither holds. Rank 3 of 3 with score 5 is good, with score
            // 2 it is bad, and rank 2 of 3 with score 2 reports nothing.
            if (rank == 1) global.settings.onGoodResult();
            else if (score >= 4) global.settings.onGoodResult();
            else if (rank == users) global.settings.onBadResult();
        }

        // A score of 7 and rank 2 give the points label, " +7 " and the points unit, then the rank
        // label followed by ": #2".
        this.pointsText = this.host.activity.getString(R.string.label_pointswon) + " +" + score + " " + this.host.activity.getString(R.string.label_points);
        this.rankText = this.host.activity.getString(R.string.label_rank) + ": #" + rank;
    }

}
