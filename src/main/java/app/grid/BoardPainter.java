/*
 * Renders the word-list panel of a word-search screen into an offscreen bitmap, copies it to the
 * screen canvas and handles taps on that panel. initPaints must run before setPuzzle, because the
 * layout is measured with its paints. setPuzzle sizes the text, measures the layout for the
 * puzzle's display mode (puzzle.params.rows), allocates the buffer and paints it through
 * drawBuffer, which hands the word area to one of five renderers. draw then copies either the
 * visible clipped area or, while scrolling, the whole buffer, and adds the hint, menu and timer
 * overlays. A private lock orders buffer rebuilds in setPuzzle and redraw against draw, and the
 * volatile ready flag makes draw skip frames during a rebuild.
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
import android.view.MotionEvent;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.R;
import com.dorreza.wordsearchonline.wordsearch.GameTimer;
import com.dorreza.wordsearchonline.wordsearch.WordSearchGameController;

import app.net.task.DeviceInfo;
import app.net.task.Stopwatch;

public class BoardPainter {

    /**
     * Source of the timer, activity, context, settings and grid state that painting and touch
     * handling read.
     */
    private WordSearchGameController host;

    /**
     * Offscreen image of the whole panel; it can be taller than the visible area, and it is
     * replaced or repainted only while lock is held.
     */
    private Bitmap buffer = null;
    private volatile boolean ready = false;
    /**
     * Counts time since the last hint or reset; isHintReady needs 60 s on it.
     */
    private Stopwatch hintTimer = new Stopwatch();
    private GridLoader puzzle;

    
    /**
     * Visible part of the panel, from the top down to contentBottom; draw copies only this region
     * unless scrolling, and taps outside it are not handled except on the tip icon.
     */
    private Rect clipRect = new Rect();
    /**
     * Y where the visible panel ends, above the height reserved for the grid-state bitmap.
     */
    private float contentBottom = 0;
    private float shadowHeight = 0;
    /**
     * Set on touch down and cleared on touch up; draw reads it to decide which area to show.
     */
    private volatile boolean scrolling = false;
    private boolean hasScrollButton = false;
    private boolean largeText = false;
    private boolean showMenuIcon = false;
    private RectF menuRect = new RectF();

    /**
     * Guards buffer and the layout fields between setPuzzle, redraw and draw.
     */
    private Object lock = new Object();

	private Paint bitmapPaint;
	/**
	 * Draws bitmaps with zero saturation, so found words and icons appear in gray.
	 */
	private Paint grayPaint;
	private Paint titlePaint;
	private Paint linePaint;
	private Paint wordPaint;
	private Paint listPaint;
	private Paint counterPaint;
	private Paint highlightPaint;
	private Paint shadePaint;
	private Paint borderPaint;
	private Paint measurePaint;
	
	/**
	 * Layout metrics set in setPuzzle; gap and cellSize apply to the picture mode, gap and
	 * letterSize to the tile mode, and bulletWidth to the two list modes.
	 */
	private float margin = 0;
	private float padding = 0;
	private float topMargin = 0;
	private float gap = 0;
	private float cellSize = 0;
	private float bulletWidth = 0;
	private float letterSize = 0;
	private float width;
	private float height;
	
	private Bitmap menuIcon = null;

	/**
	 * tipIcon1 is shown while no hint is available and tipIcon2 once one is.
	 */
	private Bitmap tipIcon1 = null;
	private Bitmap tipIcon2 = null;
	private RectF tipRect = new RectF();

	private Bitmap scrollIcon = null;



	public BoardPainter(WordSearchGameController controller) {
		host = controller;
	}
	
	
	
	

	
	
	//-- draw methods

	
	private void drawBuffer() {

		// Filling with the background first lets a redraw fully replace the previous content.
		buffer.eraseColor(getBackgroundColor());
		Canvas canvas = new Canvas(buffer);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setColor(getGridColor());
		paint.setStyle(Paint.Style.STROKE);	
		paint.setStrokeWidth(1);
		
		// draw scraggly grid

		int gridStep = (int)(width / 23);
		// Lines are gridStep = width/23 apart and alternate between widths 2 and 0.7.
		int i, x = -10, y = -17;
		
		// The 1000 cap ends the loop even if gridStep is 0 (width under 23 px), where x would never
		// pass the edge.
		for (i = 0; i < 1000; i++){
			// Example: width 1080 gives gridStep 46, so vertical lines fall at x = -10, 36, 82 and
			// onward until x passes the bitmap width.
			paint.setStrokeWidth(i % 2 == 0 ? 2 : 0.7f);
			// A rectangle of zero width drawn with a stroke shows as a single line.
			canvas.drawRect(x, 0, x, buffer.getHeight(), paint);
			x += gridStep;
			if(x > buffer.getWidth()) break;
		}

		// Horizontal lines use the same step and alternating widths, starting at y = -17.
		for (i = 0; i < 1000; i++){
			paint.setStrokeWidth(i % 2 == 0 ? 2 : 0.7f);
			canvas.drawRect(0f, y, buffer.getWidth(), y, paint);
			y += gridStep;
			if(y > buffer.getHeight()) break;
		}		
		
		// Ascent is negative, so this offset is usually negative; subtracting it from a centre y
		// lowers the baseline so the text is vertically centred on that y.
		float textOffset =  1 * ((titlePaint.descent() + titlePaint.ascent()) / 2);
		float x0 = margin;
		// Puts the title's centre in the middle of the top band of height topMargin.
		float y0 = padding + (topMargin / 2);
		
		int countFound = puzzle.countFound();
		int countTotal = puzzle.words.size();
		int percentFound = 0;
		if (countFound != countTotal) {		
			if (countTotal > 0 && countFound > 0)
				percentFound = (countFound * 100) / countTotal;
		}
		
		// When moves is positive and versusText is still the initial empty literal, a default
		// suffix is filled in; with 12 words it reads "  VS 0 / 12".
		if (host.timer.moves > 0 && versusText == "") versusText = "  VS 0 / " + countTotal;
		// Example: a grid named Animals with 3 of 12 found gives "Animals: 3 / 12".
		String title = puzzle.params.gridName + ": " + countFound + " / " + countTotal;
		if (host.timer.moves > 0) title += versusText;
		canvas.drawText(title, x0, y0 - textOffset, titlePaint);
		// Divider under the title band, at y = topMargin.
		canvas.drawLine(margin, topMargin, width - margin, topMargin, linePaint);

		// draw words
		switch (puzzle.params.rows) {
		// puzzle.params.rows selects a layout mode here, not a row count; modes 1 and 5 share the
		// three-column renderer, and any value outside 1 to 6 leaves only the grid and the title.
		case 1: // three columns of words
			drawThreeColumnWords(canvas);
			break;
		case 2: // pictures
			AppGlobal cc2 = (AppGlobal) host.activity.getApplicationContext();
			drawPictureWords(canvas, cc2);
			break;
		case 3: // bullet
			drawBulletList(canvas);
			break;
		case 4: // numbered
			drawNumberedList(canvas);
			break;
		case 5: // three columns of words
			drawThreeColumnWords(canvas);
			break;
		case 6: // letter tiles
			AppGlobal cc3 = (AppGlobal) host.activity.getApplicationContext();
			drawWordTiles(canvas, cc3);
			break;
		}
	}

	
	/**
	 * Draws each word as a row of letter tiles, two words to a row; found words are drawn in gray
	 * with a strike overlay, after all the unfound ones.
	 */
	private void drawWordTiles(Canvas canvas, AppGlobal cc) {
		float l = 0;
		float t = topMargin + padding + gap;
		Bitmap bmpLetter = null;
		int dx = 0;
		
		// 2 iterations, to draw em, then strike through the ones found
		for (int phase = 1; phase <= 2; phase++){
    		for (int k = 0; k < puzzle.words.size(); k++) {
                GridLoader.WordInfo item = puzzle.words.get(k);
                boolean draw = item.found;
                // Phase 1 takes only unfound words and phase 2 only found ones, so found words
                // follow all unfound ones in the layout.
                if (phase == 1) draw = !(item.found);
        		if (!draw) continue;

        		// dx 0 places the word at the left gap and dx 1 at the gap plus half the width.
        		l = dx == 0 ? gap : gap + (width / 2);
				for (int c = 0; c < item.text.length(); c++) {
					// Each letter becomes a square tile letterSize wide, placed side by side; a
					// null tile leaves an empty slot.
					bmpLetter = cc.getDiamond(host.context, item.text.subSequence(c, c+1) + "", (int)letterSize);
					if (bmpLetter != null) 
						canvas.drawBitmap(bmpLetter, l + (c * letterSize), t, phase == 1 ? bitmapPaint : grayPaint);
				}
				if (phase == 2) {
					// The strike overlay spans the whole word: letterSize times its length.
					canvas.drawBitmap(cc.getTile(host.context, R.drawable.cruzline, (int)letterSize * item.text.length(), (int)(letterSize)), l, t, bitmapPaint);
				}
				// dx is not reset between phases, so found words continue the same two-column
				// grid.
				dx++;
				if (dx == 2){
					dx = 0;
					l = 0;
					t += letterSize + gap;
				}
			}
    	}
	}


	/**
	 * Draws one picture icon per word, seven to a row; found words are drawn in gray with a cross
	 * over their cell, after all the unfound ones.
	 */
	private void drawPictureWords(Canvas canvas, AppGlobal cc) {
		
		Bitmap bmpIcon = null;
		float l = 0, t = topMargin + padding + gap;
		int dx = 0;
				
		// 2 iterations, to draw em, then strike through the ones found
		for (int phase = 1; phase <= 2; phase++){
    		for (int k = 0; k < puzzle.words.size(); k++) {
                GridLoader.WordInfo item = puzzle.words.get(k);
                boolean draw = item.found;
                if (phase == 1) draw = !(item.found);
        		if (!draw) continue;
        		
        		// The icon is looked up by the word's clue at cellSize; a null icon draws nothing
        		// but its slot is still used.
        		bmpIcon = cc.getImageIcon(host.context, item.clue, (int)(cellSize));
    			if (bmpIcon != null) {
	    			// Example: gap 16.2 and cellSize 135.8 put dx 2 at 16.2 + 152 * 2 = 320.2.
	    			l = gap + ((gap + cellSize) * dx);
					// Icons smaller than the cell are centred in it.
					float ox = (cellSize - bmpIcon.getWidth()) / 2;
					float oy = (cellSize - bmpIcon.getHeight()) / 2;
	    			if (phase == 1)
	    				canvas.drawBitmap(bmpIcon, l + ox, t + oy, bitmapPaint);
	    			else {
	    				canvas.drawBitmap(bmpIcon, l + ox, t + oy, grayPaint);
	    				canvas.drawBitmap(cc.getTile(host.context, R.drawable.cruz, (int)(cellSize), (int)(cellSize)), l, t, bitmapPaint);
	    			}
    			}
				dx++;
				// Seven cells per row, matching the cellSize computed in setPuzzle.
				if (dx == 7){
					dx = 0;
					t += cellSize + gap;
				}
    		}
    	}
	}
	
	
	/**
	 * Draws each clue as a bulleted paragraph; words starting with '@' are answers, struck through
	 * once found and otherwise drawn underlined on a highlight box.
	 */
	private void drawBulletList(Canvas canvas) {
		
		// Set on every call because drawNumberedList gives the same paint another colour.
		highlightPaint.setColor(0xff265900);
		
		float textOffset =  1 * ((listPaint.descent() + listPaint.ascent()) / 2);
		Rect bounds = new Rect(); 
		// The sample text gives a line height of 1.1 times its bounds and an average character
		// width (a third of its width), which is used as the space between words.
		listPaint.getTextBounds("ÁQj", 0, 3, bounds);
		float lineHeight = bounds.height() * 1.1f;
		float letterHeight = bounds.height();
		float letterWidth = bounds.width() / 3;
		float x0 = margin;
		float y0 = topMargin + (lineHeight / 2);
		
		for ( int i = 0; i < puzzle.wordNames.size(); i++){
			
			String clue = puzzle.wordNames.get(i);
			// Splitting on whitespace loses the original spacing; each word is placed by measured
			// width.
			String[] words = clue.split("\\s");

			// bullet
			canvas.drawText("·", x0, y0 - textOffset, listPaint);
			x0 += bulletWidth;
			
			for (int k = 0; k < words.length; k++){
				
				String word = words[k];
				String wordClean = word;
				int crossOut = 0;
				if (word.length() > 0 && word.charAt(0) == '@') {
					crossOut = 1;
					wordClean = word.substring(1);
				}
		    	listPaint.getTextBounds(wordClean, 0, wordClean.length(), bounds);
		    	// A word that would pass the right edge moves to a new line indented past the
		    	// bullet; a word wider than a whole line is still drawn there.
		    	if (x0 + bounds.width() > width) {
		    		x0 = margin + bulletWidth;
		    		y0 += lineHeight;
		    	}
				if (crossOut == 1){
					
					// Answers are matched after punctuation is removed and the text uppercased, so
					// "@cat," checks "CAT".
					String answer = DeviceInfo.removePunctuation(wordClean, ",.;:¿?¡!()'").toUpperCase();
					boolean bFound = puzzle.isFound(answer);
					if (bFound){
						listPaint.setStrikeThruText(true);
						canvas.drawText(wordClean, x0, y0 - textOffset, listPaint);
						listPaint.setStrikeThruText(false);
					}
					else {
						float pad = letterWidth / 3;
						// The box spans one text height from the centred top and reaches pad (a
						// ninth of the sample width) beyond each side of the word.
						canvas.drawRect(x0-pad, y0 + textOffset, x0 + bounds.width() + pad, y0 + letterHeight + textOffset, highlightPaint);
						listPaint.setUnderlineText(true);
						canvas.drawText(wordClean, x0, y0 - textOffset, listPaint);
						listPaint.setUnderlineText(false);
					}
				}
				else
					canvas.drawText(wordClean, x0, y0 - textOffset, listPaint);

				// Advances past the word plus one average character width.
				x0 += bounds.width() + letterWidth;
			}
			// Each clue starts on a new line at the left margin.
			x0 = margin;
			y0 += lineHeight;
		}
	}

	/**
	 * Draws each clue after its number, starting at 1; answers marked with '@' are hidden until
	 * found, then drawn underlined on a highlight box.
	 */
	private void drawNumberedList(Canvas canvas) {
		
		highlightPaint.setColor(0x80006ebc);
			
		float textOffset =  1 * ((listPaint.descent() + listPaint.ascent()) / 2);
		Rect bounds = new Rect(); 
		listPaint.getTextBounds("ÁQj", 0, 3, bounds);
		float lineHeight = bounds.height() * 1.1f;
		float letterHeight = bounds.height();
		float letterWidth = bounds.width() / 3;
		float x0 = margin;
		float y0 = topMargin + (lineHeight / 2);
		
		for ( int i = 0; i < puzzle.wordNames.size(); i++){
			
			String clue = puzzle.wordNames.get(i);
			String[] words = clue.split("\\s");

			// number
			canvas.drawText("" + (i + 1), x0, y0 - textOffset, listPaint);
			x0 += bulletWidth;
			
			for (int k = 0; k < words.length; k++){
				
				String word = words[k];
				String wordClean = word;
				boolean crossOut = false;
				if (word.length() > 0 && word.charAt(0) == '@') {
					crossOut = true;
					wordClean = word.substring(1);
				}
				
				// Plain words are always drawn; an '@' answer only once isFound reports it.
				boolean bFound = false, bDraw = !crossOut;
		    	
				if (crossOut){
					String answer = DeviceInfo.removePunctuation(wordClean, ",.;:¿?¡!()'").toUpperCase();
					bFound = puzzle.isFound(answer);
					if (bFound) bDraw = true;
				}
				if (bDraw){
			    	listPaint.getTextBounds(wordClean, 0, wordClean.length(), bounds);
			    	if (x0 + bounds.width() > width) {
			    		x0 = margin + bulletWidth;
			    		y0 += lineHeight;
			    	}
					if (crossOut){
						if (bFound){
							float pad = letterWidth / 3;
							canvas.drawRect(x0-pad, y0 + textOffset, x0 + bounds.width() + pad, y0 + letterHeight + textOffset, highlightPaint);
							listPaint.setUnderlineText(true);
							canvas.drawText(wordClean, x0, y0 - textOffset, listPaint);
							listPaint.setUnderlineText(false);
						}
					}
					else
						canvas.drawText(wordClean, x0, y0 - textOffset, listPaint);
					// Hidden answers take no space, so the words after them close up.
					x0 += bounds.width() + letterWidth;
				}
			}
			x0 = margin;
			y0 += lineHeight;
		}
	}

	
	/**
	 * Lays words out in three columns, unfound ones first in white, then found ones struck through
	 * in a second colour.
	 */
	private void drawThreeColumnWords(Canvas canvas) {
		
		float textOffset = 1 * ((wordPaint.descent() + wordPaint.ascent()) / 2);
		Rect bounds = new Rect(); 
		wordPaint.getTextBounds("ÁQj", 0, 3, bounds);
		float lineHeight = bounds.height() * 1.1f;
		float x0 = margin;
		float y0 = topMargin + (lineHeight / 2);

		int dx = 0;
		
		// 2 iterations, to draw em, then strike through the ones found
		for (int phase = 1; phase <= 2; phase++){
			// wordPaint keeps the phase-2 colour and strike-through after this returns; phase 1
			// resets both on the next call.
			if (phase == 1){
				wordPaint.setColor(Color.WHITE);
				wordPaint.setStrikeThruText(false);
			}
			else {
				wordPaint.setColor(0xffc499a3);
				wordPaint.setStrikeThruText(true);				
			}
			for (int i = 0; i < puzzle.words.size(); i++) {
		
	    		GridLoader.WordInfo word = puzzle.words.get(i);
    			boolean draw = word.found;
    			if (phase == 1) draw = !(word.found);
    			if (!draw) continue;
    			
    			// Example: width 1080 and dx 2 give x = margin + 720.
    			x0 = margin + (width / 3) * dx;
    			canvas.drawText(word.text.toString(), x0, y0 - textOffset, wordPaint);
    			dx++;
				if (dx == 3){
					dx = 0;
					y0 += lineHeight;
				}    			
			}
		}
	}
	
	/**
	 * The timer text is right-aligned so it ends just left of the tip icon and, when shown, the
	 * menu icon, and is centred in the title band.
	 */
	private void drawScore(Canvas canvas){
		float x0 = width - 10;
		float y0 = topMargin / 2;
		float textOffset =  1 * ((counterPaint.descent() + counterPaint.ascent()) / 2);
		canvas.drawText(host.timer.getFormattedTime(), x0 - tipRect.width() - (showMenuIcon ? menuIcon.getWidth() : 0), y0 - textOffset, counterPaint);
	}
	
	
	/**
	 * Estimates the text lines the list modes need, for sizing the buffer in setPuzzle.
	 */
	private int countLines(){

    	Rect bounds = new Rect();
    	listPaint.getTextBounds("@", 0, 1, bounds);
		int sizeAt = bounds.width();
		int lines = 0;
		for (int i = 0; i < puzzle.wordNames.size(); i++){
			
			String clue = puzzle.wordNames.get(i);
	    	// Counts '@' markers; e.g. "a @cat and @dog" has 2, and their glyph width is removed
	    	// from the measured text because they are not drawn.
	    	int atSigns = clue.length() - clue.replace("@", "").length(); 
			listPaint.getTextBounds(clue, 0, clue.length(), bounds);
	    	// A clue wider than the line (screen width less margin and bullet) counts as two
	    	// lines, however wide it is; otherwise one.
	    	if (bounds.width() - (atSigns * sizeAt) > width - margin - bulletWidth) lines += 2;
	    	else lines++;
		}
		return lines;
	}

	/**
	 * Plays sound 12, restarts hintTimer so the next hint again waits 60 s, then asks the grid
	 * state for a random hint.
	 */
	private synchronized void showTip(){
		host.playSound(12);
		hintTimer.reset();
		host.gridState.showRandomHint();
	}
	
	/**
	 * Copies the prebuilt buffer to the screen and overlays the menu icon, the tip icon and the
	 * timer text.
	 */
	public void draw(Canvas canvas) {

		// Checked outside the lock. ready is volatile and is only set true after setPuzzle has
		// finished building the buffer, which setPuzzle replaces only while it holds the lock.
		if (buffer == null || ready == false) return;
        
        synchronized (lock){
    		if (scrolling){
    			// While scrolling the whole buffer is shown, with a shadow strip just below its
    			// bottom edge.
    			canvas.drawRect(0, buffer.getHeight(), width, buffer.getHeight() + shadowHeight, shadePaint);
    			canvas.drawBitmap(buffer, 0,  0, null);
    		}
    		else {
    			// Otherwise only clipRect is copied, with a shadow strip just above contentBottom
    			// and, when the buffer is taller than that area, the scroll icon at its bottom
    			// right.
    			canvas.drawBitmap(buffer, clipRect, clipRect, null);
    			canvas.drawRect(0, contentBottom - shadowHeight, width, contentBottom, shadePaint);
    			if (hasScrollButton)
            		canvas.drawBitmap(scrollIcon, buffer.getWidth() - scrollIcon.getWidth(), contentBottom - scrollIcon.getHeight() - shadowHeight, bitmapPaint);
    		}
    		if (showMenuIcon)
				canvas.drawBitmap(menuIcon, width - menuIcon.getWidth(), 0, null);
    		
    		Bitmap iconToUse = tipIcon1;
			// Switches to the second tip icon once a hint is available.
			if (isHintReady()) iconToUse = tipIcon2;
			canvas.drawBitmap(iconToUse, tipRect.left, tipRect.top, bitmapPaint);
			drawScore(canvas);
        }
	}
	
	

	
	//-- load and init methods

	
	public void initPaints(){
		
		// Must run before setPuzzle, which measures text with these paints; largeText later scales
		// the word and list fonts.
		largeText = DeviceInfo.isTablet(host.activity);
		
		AppGlobal cc = (AppGlobal) host.activity.getApplicationContext();

		// Fonts are taken from the application object by index.
		Typeface fontFound = cc.getFont(host.context, 5);
		Typeface fontTitle = cc.getFont(host.context, 7);
		Typeface fontMain = cc.getFont(host.context, 4);
		Typeface fontList = cc.getFont(host.context, 3);

		    	
        // Paint objects
        
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    bitmapPaint.setDither(true);
	    
        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setDither(true);
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns every colour into its gray level.
        cm.setSaturation(0f);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        grayPaint.setColorFilter(filter);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setDither(true);
		linePaint.setColor(0xffaaaaaa);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2);
		
		shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadePaint.setDither(true);
		shadePaint.setStyle(Paint.Style.FILL);
		shadePaint.setColor(0x80202020);
		
		highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		highlightPaint.setDither(true);
		highlightPaint.setColor(0xff265900);
		highlightPaint.setStyle(Paint.Style.FILL);
		
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setDither(true);
		borderPaint.setColor(0xa0202020);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Text sizes below derive from the font_size dimension: the border is a tenth of it and
		// the title 0.9 times it.
		borderPaint.setStrokeWidth(0.1f * host.context.getResources().getDimensionPixelSize(R.dimen.font_size));
	    
		titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		titlePaint.setDither(true);
		titlePaint.setColor(getTextColor());
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTypeface(fontMain);
		titlePaint.setTextAlign(Paint.Align.LEFT);
		titlePaint.setTextSize(0.9f * host.context.getResources().getDimensionPixelSize(R.dimen.font_size));
		
		
		wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wordPaint.setDither(true);
		wordPaint.setColor(Color.WHITE);
		wordPaint.setStyle(Paint.Style.FILL);
		wordPaint.setTypeface(fontFound);
		wordPaint.setTextAlign(Paint.Align.LEFT);
		wordPaint.setTextSize(1 * host.context.getResources().getDimensionPixelSize(R.dimen.font_size));
		
		listPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		listPaint.setDither(true);
		listPaint.setColor(Color.WHITE);
		listPaint.setStyle(Paint.Style.FILL);
		listPaint.setTypeface(fontList);
		listPaint.setTextAlign(Paint.Align.LEFT);
		listPaint.setTextSize(1 * host.context.getResources().getDimensionPixelSize(R.dimen.font_size));

		counterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		counterPaint.setDither(true);
		counterPaint.setColor(0xffffffa3);
		counterPaint.setTextSize(1 * host.context.getResources().getDimensionPixelSize(R.dimen.font_size));
		counterPaint.setTypeface(fontTitle);
		// Right alignment makes the x passed by drawScore the right end of the text.
		counterPaint.setTextAlign(Paint.Align.RIGHT);
		
		measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		measurePaint.setDither(true);
		measurePaint.setColor(0xff404040);
		measurePaint.setTextSize(30);		
		
		// Starts the 60 s hint wait from initialisation.
		hintTimer.reset();
	}	
	

	/**
	 * Handles touches only while the game is active or completed, and returns true when it
	 * consumed the event.
	 */
	public boolean handleTouch(MotionEvent event) {
		
		int action = event.getAction();
		int gameState = host.timer.getStatus();
	    
    	if (gameState == GameTimer.STATUS_ACTIVE || gameState == GameTimer.STATUS_COMPLETED) {
	        if (action == MotionEvent.ACTION_DOWN){
	            float x = event.getX();
	            float y = event.getY();

	            //-- check for taps on the top captions --
	            if (gameState == GameTimer.STATUS_ACTIVE){
	            	// Checked before clipRect because the tip icon lies inside the content area.
	            	// Hints are only available in STATUS_ACTIVE.
	            	if (isHintReady() && tipRect.contains(x, y)){
	            		showTip();
	            		return true;
	            	}
	            }
	            // Taps are tested in whole pixels against the visible area.
	            if (clipRect.contains((int)x, (int)y)){
	            	if (showMenuIcon) {
	            		if (menuRect.contains(x, y)){
	        				host.activity.openOptionsMenu();
	        				return true;
	            		}
	            	}
	    			if (hasScrollButton){
	    				// A touch anywhere in the visible area starts scrolling when the content
	    				// overflows it.
	    				scrolling = true;
	    				return true;
	    			}
	            }
	            
	        }
	        else if (action == MotionEvent.ACTION_UP){
	    		// Lifting the finger ends scrolling, so draw shows the clipped view again.
	    		if (scrolling){
	    			scrolling = false;
	    			return true;
	    		}
	        }
    	}
		return false;
	}
	
	/**
	 * Rebuilds the layout and buffer for a new puzzle; initPaints must have run, and ready stays
	 * false until the buffer and icons are in place.
	 */
	public void setPuzzle(GridLoader puzzle) {

		// Clear ready before anything else so draw() skips frames while the layout and bitmap are
		// rebuilt. The buffer is dropped under the lock, so draw and redraw never see it null.
		ready = false;
		this.puzzle = puzzle;
		scrolling = false;
		hasScrollButton = false;

		// barMode 2 hides the menu icon; tipRect then still subtracts menuRect's width.
		showMenuIcon = host.settings.barMode != 2;
    	
		// Starting factor for word text in mode 1; long words shrink it, e.g. a longest word of 12
		// letters gives 0.87, and 1.0875 on a tablet.
		float largeFontMod = 1.20f;
		if (puzzle.params.rows == 1 && puzzle.words.size() > 0){
			int maxWordLength = 0;
			for (int i = 0; i < puzzle.words.size(); i++){
				if (maxWordLength < puzzle.words.get(i).text.length()) maxWordLength = puzzle.words.get(i).text.length();
			}
			if (maxWordLength > 7){
				if (maxWordLength >= 14) largeFontMod = 0.78f;
				else if (maxWordLength >= 13) largeFontMod = 0.83f;
				else if (maxWordLength >= 12) largeFontMod = 0.87f;
				else if (maxWordLength >= 11) largeFontMod = 0.90f;
				else largeFontMod = 1.00f;
			}
			if (largeText) largeFontMod *= 1.25f;
			wordPaint.setTextSize(largeFontMod * (1 * host.context.getResources().getDimensionPixelSize(R.dimen.font_size)));
		}
		else if (largeText) {
			// Outside mode 1 only tablets get the 1.20 factor, for both word and list text.
			wordPaint.setTextSize(largeFontMod * (1 * host.context.getResources().getDimensionPixelSize(R.dimen.font_size)));
			listPaint.setTextSize(largeFontMod * (1 * host.context.getResources().getDimensionPixelSize(R.dimen.font_size)));
		}
		else wordPaint.setTextSize(1 * host.context.getResources().getDimensionPixelSize(R.dimen.font_size));
		
	
		synchronized (lock){
			buffer = null;

			// set content dimensions
			AppGlobal cc = (AppGlobal) host.activity.getApplicationContext();
			// Screen size is read again on every call.
			cc.initScreenSize(host.activity);
        	width = cc.screenWidth;
        	height = cc.screenHeight;
        	shadowHeight = height * 0.005f;
			// Example: height 1920 and a grid bitmap 1080 high give 1920 - 288 - 1080 = 552.
			contentBottom = (int) height - (0.15f * height) - host.gridState.getBitmapHeight(); // reserve place at bottom
			clipRect.set(0, 0, (int) width, (int) contentBottom);
			
			// calc content areas
			margin = 0.005f * height;  if (margin <= 1.01f) margin = 1;
			padding = 1;
			// The title band takes 5% of the screen height.
			topMargin = height * 0.05f;
			
			int countRows = 0;
			float contentHeight = 0;
			
			switch (puzzle.params.rows) {
			
				case 1: case 5: // three columns of words
					Rect bounds = new Rect();
					wordPaint.getTextBounds("ÁQj", 0, 3, bounds);
					float lineHeight = bounds.height() * 1.1f;
					// Rows round up: 10 words give 4; an empty list gives (-1)/3 + 1 = 1, since
					// integer division truncates toward zero.
					countRows = (puzzle.words.size() - 1) / 3 + 1;
					// One extra line height is kept below the last row.
					contentHeight = topMargin + ((countRows) * lineHeight) + lineHeight;
					break;
				case 2: // pictures, 7 per row
					// Seven cells leave eight gaps, one at each edge and six between.
					gap = 0.015f * width;
					// Example: width 1080 gives gap 16.2 and cellSize (1080 - 129.6) / 7 = 135.8.
					cellSize = (width - (gap * 8)) / 7;
					// calc row count 
					countRows = (puzzle.words.size() - 1) / 7 + 1;
					contentHeight = topMargin + ((cellSize + gap) * countRows) + gap;
					break;
				case 3: // bullet
					bounds = new Rect();
					listPaint.getTextBounds("ÁQj", 0, 3, bounds);
					lineHeight = bounds.height() * 1.1f;
					
					listPaint.getTextBounds("· ", 0, 2, bounds);
					// The bullet column is as wide as a bullet plus a space.
					bulletWidth = bounds.width();
					
					countRows = countLines();
					contentHeight = topMargin + ((countRows) * lineHeight) + lineHeight;

					break;
				case 4: // numbered
					bounds = new Rect();
					listPaint.getTextBounds("ÁQj", 0, 3, bounds);
					lineHeight = bounds.height() * 1.1f;
					
					listPaint.getTextBounds("99 ", 0, 3, bounds);
					// Reserves room for a two-digit number and a space.
					bulletWidth = bounds.width();
					
					countRows = countLines();
					contentHeight = topMargin + ((countRows) * lineHeight) + lineHeight;

					break;
				case 6: // letter tiles, 2 words per row
					gap = 0.03f * width;
					float iconWidth = width * 0.44f;
					// Tile size comes from the first word's length only, or 5 with no words; e.g.
					// width 1080 and a 6-letter word give 475.2 / 6 = 79.2.
					letterSize = iconWidth / (puzzle.words.size() > 0 ? puzzle.words.get(0).text.length() : 5);
					countRows = (puzzle.words.size() - 1) / 2 + 1;
					contentHeight = topMargin + ((letterSize + gap) * countRows) + gap;
					break;
			}
			
			// The buffer covers at least the visible area and at most the screen height; e.g.
			// content 700 high with contentBottom 552 yields a 700-pixel buffer.
			float desiredHeight = Math.max(contentBottom, contentHeight);
			if (desiredHeight >= height) desiredHeight = height;
			
			buffer = AppGlobal.createBitmapSafe((int)width, (int)desiredHeight, Bitmap.Config.ARGB_8888);
				
			// draw canvas
			drawBuffer();

			// Content taller than the visible area enables the scroll button and scrolling.
			hasScrollButton = (buffer.getHeight() > contentBottom);
			
			if (showMenuIcon){
				menuIcon = cc.getTile(host.context, R.drawable.icomenu, (int)topMargin, (int)topMargin);
				// Menu icon is a topMargin-sized square in the top right corner.
				menuRect.set(width - menuIcon.getWidth(), 0, width, menuIcon.getHeight());
			}

			tipIcon1 = cc.getTile(host.context, R.drawable.icotip1, (int)topMargin, (int)topMargin);
			tipIcon2 = cc.getTile(host.context, R.drawable.icotip2, (int)topMargin, (int)topMargin);
			// The tip icon sits directly left of the menu area.
			tipRect.set(width - menuRect.width() - tipIcon1.getWidth(), 0, width - menuRect.width(), tipIcon1.getHeight());

			scrollIcon = cc.getTile(host.context, R.drawable.butscroll, (int)topMargin, (int)topMargin);
		}

		// Set after the lock is released, so draw resumes only with a complete buffer.
		ready = true;
	}

	/**
	 * Restarts the 60 s hint wait; synchronized on this, like showTip.
	 */
	public synchronized void resetTimer(){
		hintTimer.reset();
	}

	/**
	 * Repaints the existing buffer, e.g. after words are found; setPuzzle must have created it
	 * first.
	 */
	public void redraw() {
		synchronized (lock){
			drawBuffer();
		}
	}
	
	public int getFoundCount(){
		return puzzle.countFound();		
	}

	
	//-- convenience methods

	public String versusText = "";
	

	private boolean isHintReady(){
		// Ready only in STATUS_ACTIVE once 60 s have passed since the last reset.
		return ((host.timer.getStatus() == GameTimer.STATUS_ACTIVE) && (hintTimer.hasElapsed(60000L)));
	}

	
	public final int getBackgroundColor(){
		return 0xff464646;
	}
		
	public final int getGridColor(){
		return 0xff393939;
	}
	
	public final int getTextColor(){
		return Color.WHITE;
	}
	
	
}
