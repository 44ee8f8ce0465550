/*
 * Draws a word-search grid and turns drag gestures into word selections. setPuzzle paints grid
 * lines, letters and already found words into an off-screen bitmap, and draw copies that bitmap to
 * the screen, then adds the overlay, the hint star and the live selection on top. On touch-down
 * handleTouch records the start cell and precomputes every straight run of letters leading out of
 * it; each move snaps the selection to the nearest run end, and tryFindWord compares that run's
 * text with the unfound words, painting a match permanently into the bitmap. initPaints must run
 * before setPuzzle or reload, because both use the paints it creates; bitmapLock guards drawing
 * into the bitmap and candidateLock guards the candidate table.
 */
package app.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.view.MotionEvent;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.R;
import com.dorreza.wordsearchonline.wordsearch.GameResultSaver;
import com.dorreza.wordsearchonline.wordsearch.GameTimer;
import com.dorreza.wordsearchonline.wordsearch.WordGridParameters;
import com.dorreza.wordsearchonline.wordsearch.WordSearchGameController;

import java.util.ArrayList;

public class GridRenderer {

	// highlighting colours
	private static int[] highlightColors = {
			-12153146, -11111492, -8356164, -6061379,
			-4357705, -1404483, -615269, -481390,
			-344951, -78466, -73339, -2417,
			-2760058, -7352930, -8205131, -8992054,
			-9778210, -9782296
	};

	public GridLoader puzzle;
	public WordSearchGameController controller;
	public Paint bitmapPaint;
	public Paint gridLinePaint;
	public Paint fillPaint;
	public Paint letterPaint;
	public Paint selectionFillPaint;
	public Paint selectionStrokePaint;
	public Paint hintPaint;
public float originX;
public float originY;
private float canvasWidth;
public float cellWidth;
public float cellHeight;
	private Bitmap gridBitmap = null;
	/**
	 * Volatile, so a false written while the bitmap is being rebuilt is seen by a draw call on
	 * another thread, which then skips the frame.
	 */
	private volatile boolean ready = false;


	private Bitmap hintBitmap = null;


	/**
	 * A value of -1 in startColumn means no selection is in progress, and -1 in endColumn means
	 * the drag has not yet reached a candidate end.
	 */
	private int startColumn = -1;
	public float cellPadding;
	public float highlightInset;
	private int startRow;
	private int endColumn = -1;
	private int endRow;
	/**
	 * Both stay at -1 until showRandomHint sets them; draw shows the hint star only when both are
	 * non-negative.
	 */
	private int hintColumn = -1;
	private int hintRow = -1;
	private Object bitmapLock = new Object();
	private CellHighlighter overlay = new CellHighlighter(this);
public volatile boolean paused = false;




	// class for tracking possible selections
	private class Candidate {
		String text;
		int column, row;
		int direction;
		int length;
		float centerX, centerY;
	}

	/**
	 * Preallocated and overwritten in place, so collectCandidates creates no objects per touch; it
	 * writes at most 8 × (max(columns, rows) − 1) entries, which fits 200 while the longer side is
	 * 26 cells or fewer.
	 */
	private Candidate[] candidates = new Candidate[200];
	private int candidateCount = 0;
	private Object candidateLock = new Object();

	private int columns;
	private int rows;
	private float screenHeight;
	private float letterScale = 0.55f;
	private float gridLineWidth = 2;
	/**
	 * Length of a unit cell's diagonal, used to stretch and thin the rotated highlight rectangles.
	 */
	private float diagonalRatio = (float) Math.sqrt(2);

	private RectF scratchRect = new RectF();
	private long hintTime = 0;


	public GridRenderer(WordSearchGameController c) {
		super();
		controller = c;

		for (int i = 0; i < candidates.length; i++) {
			candidates[i] = new Candidate();
		}
	}

	/**
	 * Paints one found word's highlight and redraws its letters on top, in bitmap coordinates with
	 * origin 0,0. info.level doubles as the stored highlight colour: 0 means none has been chosen
	 * yet, so one is picked once and then kept, which lets setPuzzle repaint the same colour after
	 * a rebuild.
	 */
	private void drawFoundWord(Canvas canvas, GridLoader.WordInfo info)
	{
		int highlightColor;
		if (info.level == 0)
		{
			int foundColor = controller.settings.foundColor;
			if (foundColor == 2) {
				highlightColor = 0xfff4898c;
			} else if (foundColor == 3) {
				highlightColor = 0xff2ec95c;
			} else if (foundColor == 4) {
				highlightColor = 0xff5271bd;
			} else if (foundColor == 5) {
				highlightColor = 0xffc0c097;
			} else {
				highlightColor = highlightColors[controller.random.nextInt(highlightColors.length)];
			}
			info.level = highlightColor;
		}

		selectionFillPaint.setColor(info.level);
		// The fill is drawn at alpha 120 and the outline at alpha 200 over the same segment,
		// giving a translucent band with a stronger edge.
		selectionFillPaint.setAlpha(120);
		selectionStrokePaint.setColor(info.level);
		selectionStrokePaint.setAlpha(200);
		drawSegment(canvas, selectionFillPaint, info.startX, info.startY, info.endX, info.endY, 0, 0);	// fill
		drawSegment(canvas, selectionStrokePaint, info.startX, info.startY, info.endX, info.endY, 0, 0);	// outline

		// Half of ascent plus descent is negative for normal glyphs, so subtracting it below moves
		// the baseline down until the letter is centred vertically in the cell.
		float baseline = (letterPaint.descent()+letterPaint.ascent()) / 2 * 1f;
		int x = info.startX;
		int y = info.startY;
		Point delta = GridLoader.DIRECTIONS[info.direction];
		int xD = delta.x;
		int yD = delta.y;
		// Letters are drawn again over the fill so the highlight does not tint them; the tile path
		// places each tile at the cell's top-left corner, the text path centres glyphs the same
		// way setPuzzle does.
		if (usesBitmapLetters()) {
			AppGlobal appGlobal = (AppGlobal) controller.activity.getApplicationContext();
			int iconSize = (int) Math.max(cellWidth, cellHeight);
			for (int i = 0; i < info.length; i++) {
				char letter = info.text.charAt(i);
				float cx = x * cellWidth;
				float cy = y * cellHeight;
				if (letter != 0) {
					Bitmap tile = appGlobal.getDiamond(controller.context, String.valueOf(letter), iconSize);
					if (tile != null) {
						canvas.drawBitmap(tile, cx, cy, bitmapPaint);
					}
				}
				x += xD;
				y += yD;
			}
		} else {
			for (int i = 0; i < info.length; i++) {
				char letter = info.text.charAt(i);
				float cx = gridLineWidth/2 + x * cellWidth + cellWidth / 2;
				float cy = gridLineWidth/2 + y * cellHeight + cellHeight / 2 - baseline;
				if (letter != 0)
					canvas.drawText(String.valueOf(letter), cx, cy, letterPaint);
				x += xD;
				y += yD;
			}
		}
	}

	/**
	 * Returns an independent copy of the puzzle parameters by writing them to a Parcel and reading
	 * them back; rewinding to position 0 is needed so createFromParcel reads from the start, and
	 * recycle returns the Parcel to the pool.
	 */
	public WordGridParameters copyParameters() {
		Parcel parcel = Parcel.obtain();
		puzzle.params.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		WordGridParameters copy = WordGridParameters.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/**
	 * Lists every run of two or more cells from the start cell in each of directions 1 to 8,
	 * stopping a direction at the grid edge. Example: from column 2, row 3 on a 10×10 grid with
	 * direction (1,0) it records texts of length 2 to 8 ending at columns 3 to 9.
	 */
	private void collectCandidates(int col, int row) {
		synchronized (candidateLock) {

			candidateCount = 0;

			int maxLen = Math.max(columns, rows);
			for (int d = 1; d <= 8; d++) // directional movement
			{
				int x = col;
				int y = row;
				int xD = GridLoader.DIRECTIONS[d].x;
				int yD = GridLoader.DIRECTIONS[d].y;
				// The start cell's letter is kept as the first character, so candidate.length is i
				// + 2: the start cell plus i + 1 steps.
				String text = "" + puzzle.grid[col][row];
				for (int i = 0; i < maxLen; i++) {
					x += xD;
					y += yD;
					if (x < 0 || x >= columns || y < 0 || y >= rows) break;
					text += puzzle.grid[x][y];
					Candidate candidate = candidates[candidateCount];
					candidate.text = text;
					candidate.column = x;
					candidate.row = y;
					candidate.direction = d;
					candidate.length = i + 2;
					candidate.centerX = originX + x * cellWidth + cellWidth / 2;
					candidate.centerY = originY + y * cellHeight + cellHeight / 2;
					candidateCount++;
				}
			}
		}
	}

	/**
	 * Marks the first unfound word whose text equals the selection as found and reports whether
	 * one matched; already found words are skipped, so dragging over a solved word again does
	 * nothing.
	 */
	private boolean tryFindWord(String text) {
		for (int w = 0; w < puzzle.words.size(); w++) {
			if (puzzle.words.get(w).found) continue;
			GridLoader.WordInfo info = puzzle.words.get(w);
			if (info.text.equals(text)) {
				info.found = true;
				if (hintColumn >= 0 || hintRow >= 0) clearHint();
				if (puzzle.params.timeLimit > 0) {
					puzzle.countFound();
					puzzle.words.size();
				}
				// Painting goes into the shared bitmap, so it holds bitmapLock to keep setPuzzle
				// from replacing or erasing the bitmap meanwhile.
				synchronized (bitmapLock) {
					Canvas canvas = new Canvas(gridBitmap);
					drawFoundWord(canvas, info);
					controller.playSound(3);
					int x = info.startX;
					int y = info.startY;
					Point delta = GridLoader.DIRECTIONS[info.direction];
					int xD = delta.x;
					int yD = delta.y;
					// One sparkle burst per letter in screen coordinates, with the last argument
					// growing by 75 per cell so the bursts run along the word in order.
					for (int cell = 0; cell < info.length; cell++) {
						controller.sparkles.burst(originX + x * cellWidth + cellWidth / 2, originY + y * cellHeight + cellHeight / 2, info.level, cell * 75);
						x += xD;
						y += yD;
					}

					controller.wordList.redraw();
					controller.hintLayer.setCurrentCount(controller.wordList.getFoundCount());

					// When this was the last word, controller.startGame is called and the result
					// is saved with the elapsed time converted from milliseconds to whole seconds.
					if (puzzle.allFound()) {
						controller.startGame();
						new GameResultSaver().save(controller.context, puzzle, controller.timer.getElapsedMillis() / 1000);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Acts only when the snapped end cell changes, so repeated move events inside one cell neither
	 * replay the sound nor re-test the word.
	 */
	private void dragTo(String text, int endingColumn, int endingRow) {
		if (endingColumn != endColumn || endingRow != endRow) {
			endColumn = endingColumn;
			endRow = endingRow;
			if (controller.settings.animationsEnabled) {
				overlay.highlightCell(endingColumn, endingRow);
			}
			float deltaX = endColumn - startColumn;
			float deltaY = endRow - startRow;
			// Distance from start to end in cells, truncated and clamped to 1..8, picks sound 4 to
			// 11; for example start (0,0) and end (3,4) give sqrt(25) = 5 and sound 8.
			int distance = (int) (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			if (distance<=0) distance=1;
			if (distance>8) distance=8;
			controller.playSound(3+distance);

			boolean matched = tryFindWord(text);
			if (matched) {
				clearCandidates();
			}

		}
	}

	private void resetSelection() {
		startColumn = -1;
		startRow = -1;
		endColumn = -1;
		endRow = -1;
		if (controller.settings.animationsEnabled) overlay.clearPending();
	}

	/**
	 * Resets the selection while holding candidateLock, so a move event cannot read candidates
	 * half-cleared.
	 */
	private void clearCandidates() {
		synchronized (candidateLock) {
			resetSelection();
			candidateCount = 0;
		}
	}

	private void startSelection(int column, int row) {
		startColumn = column;
		startRow = row;
		if (controller.settings.animationsEnabled) overlay.highlightCell(column, row);
	}

	private void drawSelection(Canvas canvas) {
		if (startColumn != -1 && endColumn != -1) {
			selectionFillPaint.setColor(0x80808080);
			selectionStrokePaint.setColor(0xa0202020);
			drawSegment(canvas, selectionFillPaint, startColumn, startRow, endColumn, endRow, originX, originY);
			drawSegment(canvas, selectionStrokePaint, startColumn, startRow, endColumn, endRow, originX, originY);
		}
	}

	/**
	 * Draws a rounded band covering the cells from one end to the other; bitmap callers pass
	 * origin 0,0 and the live selection passes the screen origin. Horizontal and vertical runs
	 * swap their ends into ascending order and use an inset rectangle; diagonals draw a rectangle
	 * at 0,0 and then rotate the canvas 45 or 135 degrees about the run's corner.
	 */
	private void drawSegment(Canvas canvas, Paint paint, int column1, int row1, int column2, int row2, float originX, float originY) {
		float size = cellWidth - highlightInset;
		float radius = size * 0.35f;
		if (column1 == column2 || row1 == row2) {
			if (column1 > column2) {
				int swap = column1;
				column1 = column2;
				column2 = swap;
			}
			if (row1 > row2) {
				int swap = row1;
				row1 = row2;
				row2 = swap;
			}
			float left = originX + cellPadding + column1 * cellWidth + highlightInset;
			float top = originY + cellPadding + row1 * cellHeight + highlightInset;
			float right = originX + cellPadding + (column2 + 1) * cellWidth - highlightInset;
			float bottom = originY + cellPadding + (row2 + 1) * cellHeight - highlightInset;
			scratchRect.set(left, top, right, bottom);
			canvas.drawRoundRect(scratchRect, radius, radius, paint);
		} else {
			boolean dir45 = (column1 < column2 && row1 < row2) || (column1 > column2 && row1 > row2);
			// For a 3-cell diagonal with cellWidth 100 the length is 250, stretched to about 353.6
			// along the diagonal, and the thickness is about 70.7.
			float length = (Math.abs(column2 - column1) + 1) * cellWidth - cellWidth / 2;
			float scaledLength = length * diagonalRatio;
			float thickness = cellHeight / diagonalRatio;
			scratchRect.set(0, 0, scaledLength, thickness);
			// save and restore keep the translate and rotate from affecting whatever is drawn on
			// this canvas afterwards.
			canvas.save();
			float offsetX;
			float offsetY;
			if (dir45) {
				offsetX = originX + cellWidth * Math.min(column1, column2) + cellWidth / 2;
				offsetY = originY + cellHeight * Math.min(row1, row2);
				canvas.translate(offsetX + cellPadding, offsetY + cellPadding);
				canvas.rotate(45);
			} else {
				offsetX = originX + cellWidth * (Math.max(column1,column2)+1);
				offsetY = originY + cellHeight * Math.min(row1, row2) + cellHeight/2;
				canvas.translate(offsetX + cellPadding, offsetY + cellPadding);
				canvas.rotate(135);
			}
			canvas.drawRoundRect(scratchRect, radius, radius, paint);
			canvas.restore();
		}
	}

	/**
	 * The hint image is 1.4 cells wide and high, so shifting it 0.2 cell up and left makes it span
	 * from -0.2 to 1.2 of the cell, centred over it.
	 */
	private synchronized void drawHint(Canvas canvas) {

		if (hintColumn >= 0 && hintRow >= 0) {
			canvas.drawBitmap(
					hintBitmap,
					originX + cellPadding + hintColumn*cellWidth - cellWidth*0.2f,
					originY + cellPadding + hintRow*cellHeight - cellHeight*0.2f,
					bitmapPaint);
		}
	}

	/**
	 * Layers, bottom to top: grid bitmap, animated overlay, hint star, live selection. While
	 * paused, the overlay's drawHintImage replaces all of them.
	 */
	public void draw(Canvas canvas) {
		if (gridBitmap == null || !ready) return;
		if (paused) {
			overlay.drawHintImage(canvas, gridBitmap, originX, originY);
			return;
		}

		canvas.drawBitmap(gridBitmap, originX, originY, null);
		if (controller.settings.animationsEnabled) overlay.draw(canvas);

		if (hintColumn >= 0 && hintRow >= 0) {
			drawHint(canvas);
		}
		drawSelection(canvas);
	}


	/**
	 * Creates every paint that setPuzzle and drawing use and loads the font chosen in settings;
	 * the text size of 18 is replaced when setPuzzle fits letters to the cell width.
	 */
	public void initPaints()
	{
		Typeface typeface = Typeface.createFromAsset(controller.context.getAssets(), controller.settings.getFontFileName());

		ready = false;

		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setDither(true);

		gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridLinePaint.setDither(true);
		gridLinePaint.setColor(0xa084cfb5);
		gridLinePaint.setStyle(Paint.Style.STROKE);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setDither(true);
		fillPaint.setStyle(Paint.Style.FILL);

		selectionFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectionFillPaint.setDither(true);
		selectionFillPaint.setColor(0x80808080);
		selectionFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		selectionStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectionStrokePaint.setDither(true);
		selectionStrokePaint.setColor(0xa0202020);
		selectionStrokePaint.setStyle(Paint.Style.STROKE);
		// The outline width is one tenth of the font_size dimension in pixels.
		selectionStrokePaint.setStrokeWidth(0.1f * controller.context.getResources().getDimensionPixelSize(R.dimen.font_size));

		letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		letterPaint.setDither(true);
		letterPaint.setColor(Color.BLACK);
		letterPaint.setStyle(Paint.Style.FILL);
		letterPaint.setTypeface(typeface);
		letterPaint.setTextAlign(Paint.Align.CENTER);
		letterPaint.setTextSize(18);

		hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hintPaint.setDither(true);
		hintPaint.setColor(0xff404040);
		hintPaint.setTextSize(30);

		overlay.initPaints();
	}

	/**
	 * Rebuilds the grid with the current font and settings. With clearWordList true, found words
	 * have level reset to 0, so drawFoundWord picks new highlight colours during the rebuild.
	 */
	public synchronized void reload(boolean clearWordList) {

		Typeface typeface = Typeface.createFromAsset(controller.context.getAssets(), controller.settings.getFontFileName());
		letterPaint.setTypeface(typeface);

		ready = false;
		if (clearWordList) {
			for (int w = 0; w < puzzle.words.size(); w++) {
				if (puzzle.words.get(w).found) {
					puzzle.words.get(w).level = 0;
				}
			}
		}
		setPuzzle(puzzle);
	}

	/**
	 * Interprets touches according to timer status and returns true only for a touch-down that
	 * started a selection or resumed the timer, or for a lift that ended a drag.
	 */
	public boolean handleTouch(MotionEvent event)
	{
		if (paused) return false;
		int action = event.getAction();
		// STATUS_COMPLETED only accepts a touch-down inside the grid, which resumes the timer.
		// Selection works only in STATUS_ACTIVE.
		if (controller.timer.getStatus()==GameTimer.STATUS_COMPLETED) {
			if (action==MotionEvent.ACTION_DOWN) {
				float rawX = event.getX();
				float rawY = event.getY();
				// The bounds test includes the right and bottom edges, where the computed column
				// or row equals the count; the later check against params rejects that cell.
				if (rawX>=originX && rawY>=originY && rawX <= originX + columns*cellWidth && rawY <= originY + rows*cellHeight) {
					controller.resumeTimer();
					return true;
				}
			}
			return false;
		} else if (controller.timer.getStatus()==GameTimer.STATUS_ACTIVE) {
			if (action==MotionEvent.ACTION_DOWN) {
				float rawX = event.getX();
				float rawY = event.getY();
				if (rawX >= originX && rawY >= originY && rawX <= originX + columns * cellWidth && rawY <= originY + rows * cellHeight) {
					int col = (int) ((rawX - originX) / cellWidth);
					int row = (int) ((rawY - originY) / cellHeight);
					// Columns are checked against params.difficulty and rows against
					// params.themeIndex, the same fields setPuzzle reads for the grid size.
					if (col >= 0 && row >= 0 && col < puzzle.params.difficulty && row < puzzle.params.themeIndex) {
						startSelection(col, row);
						collectCandidates(col, row);
						return true;
					}
				}
				return false;
			} else if (action==MotionEvent.ACTION_MOVE) {
				float rawX = event.getX();
				float rawY = event.getY();
				if (controller.settings.animationsEnabled) {
					int col = (int) ((rawX - originX) / cellWidth);
					int row = (int) ((rawY - originY) / cellHeight);
					if (col >= 0 && row >= 0 && col < puzzle.params.difficulty && row < puzzle.params.themeIndex)
					{
						overlay.highlightCell(col,row);
					}
				}
				// The selection snaps to whichever candidate end is nearest the finger, so a drag
				// off the exact line still yields a straight run. 9999 is the starting distance,
				// so ends farther than that from the finger are never chosen.
				if (startColumn >= 0) {
					synchronized (candidateLock) {
						Candidate closest = null;
						float closestDist = 9999;
						for (int c = 0; c < candidateCount; c++) {
							Candidate candidate = candidates[c];
							float deltaX = rawX - candidate.centerX;
							float deltaY = rawY - candidate.centerY;
							float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
							if (dist < closestDist) {
								closestDist = dist;
								closest = candidate;
							}
						}
						if (closest != null) {
							dragTo(closest.text, closest.column, closest.row);
						}
					}
				}
				return false;

			} else if (action==MotionEvent.ACTION_UP) {
				if (controller.settings.animationsEnabled) {
					overlay.clearPending();
				}
				// A lift with no reached end keeps the start cell, so the next move can still
				// extend the same selection.
				if (startColumn >= 0 && endColumn >= 0) {
					clearCandidates();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the whole grid bitmap from the puzzle and sets the cell geometry that touch and
	 * drawing code rely on; ready is false throughout and set true only at the end, so draw never
	 * shows a half-built grid.
	 */
	public void setPuzzle(GridLoader puzzle)
	{
		ready = false;
		this.puzzle = puzzle;
		columns = puzzle.params.difficulty;
		rows = puzzle.params.themeIndex;
		// A zero size in params falls back to 10 cells, which also avoids dividing by zero in the
		// bitmap height below.
		if (columns==0)	columns=10;
		if (rows==0)	rows=10;
		int lineColor = (controller.settings.theme == 5) ? 0xff404040: 0xa084cfb5;
		gridLinePaint.setColor(lineColor);
		gridLinePaint.setStrokeWidth(gridLineWidth);


		resetSelection();

		AppGlobal appGlobal = (AppGlobal) controller.activity.getApplicationContext();
		appGlobal.initScreenSize(controller.activity);
		canvasWidth = appGlobal.screenWidth;
		screenHeight = appGlobal.screenHeight;
		int bitmapWidth = (int)canvasWidth;
		// The grid is as wide as the screen and keeps cells proportional; for example 1080 pixels
		// wide with 10 columns and 12 rows gives a height of 1296.
		int bitmapHeight = (int)(canvasWidth * ((float) rows / columns));



		// when off, only the outer border lines are drawn
		boolean allGridLines = controller.settings.gridEnabled;
		synchronized (bitmapLock) {
			// An existing bitmap of the same size is reused and erased instead of being
			// reallocated.
			if (gridBitmap == null || gridBitmap.getWidth() != bitmapWidth || gridBitmap.getHeight() != bitmapHeight) {
				if (bitmapWidth==0 && bitmapHeight==0) {
					bitmapWidth = 320;
					bitmapHeight = 320;
				}
				gridBitmap = AppGlobal.createBitmapSafe(
						bitmapWidth,
						bitmapHeight,
						Bitmap.Config.ARGB_8888);
			}
			gridBitmap.eraseColor(Color.TRANSPARENT);
			Canvas canvas = new Canvas(gridBitmap);
			float offset = gridLineWidth / 2;

			// draw columns
			float width = (bitmapWidth-gridLineWidth) / columns;
			float height = (bitmapHeight-gridLineWidth) / rows;
			for (int c = 0; c <= columns; c++) {
				float x = c * width;
				if (allGridLines || c==0 || c==columns) {
					canvas.drawLine(x + offset, 0, x + offset, bitmapHeight, gridLinePaint);
				}
			}

			// draw rows
			for (int r = 0; r <= rows; r++) {
				float y = r * height;
				if (allGridLines || r==0 || r==rows) {
					canvas.drawLine(0, y + offset, bitmapWidth, y + offset, gridLinePaint);
				}
			}

			// draw letters
			letterPaint.setTextSize(200);
			Rect textBounds = new Rect();
			letterPaint.getTextBounds("W",0,1,textBounds);
			float textSize = width * letterScale * 200 / textBounds.width() * controller.settings.getFontScale();
			letterPaint.setTextSize(textSize);
			float baseline = (letterPaint.descent()+letterPaint.ascent()) / 2 * 1f;

			int letterColor = (controller.settings.theme==2) ? Color.WHITE : Color.BLACK;
			letterPaint.setColor(letterColor);

			if (usesBitmapLetters()) {
				int iconSize = (int) Math.max(width, height);
				for (int col = 0; col < columns; col++) {
					for (int row = 0; row < rows; row++) {
						float cx = col * width;
						float cy = row * height;
						char letter = puzzle.grid[col][row];
						if (letter != 0) {
							Bitmap tile = appGlobal.getDiamond(controller.context, String.valueOf(letter), iconSize);
							if (tile != null) {
								canvas.drawBitmap(tile, cx, cy, bitmapPaint);
							}
						}
					}
				}
			} else {
				for (int col = 0; col < columns; col++) {
					for (int row = 0; row < rows; row++) {
						float cx = gridLineWidth / 2 + col * width + width / 2;
						float cy = gridLineWidth / 2 + row * height + height / 2 - baseline;
						char letter = puzzle.grid[col][row];
						if (letter != 0)
							canvas.drawText(String.valueOf(letter), cx, cy, letterPaint);
					}
				}
			}

			originX = 0;
			// The grid bottom sits 15% of the screen height above the bottom edge; for a
			// 1920-pixel screen and a 1296-pixel grid the top is at 336.
			originY = screenHeight - screenHeight*0.15f - gridBitmap.getHeight();
			cellWidth = width;
			cellHeight = height;
			cellPadding = offset;
			highlightInset = cellWidth * 0.15f;

			hintTime = 0;
			int tileId = (puzzle.params.rows==6) ? R.drawable.tipstar2 : R.drawable.tipstar;
			// The hint image is made 1.4 cells in size, matching the offsets drawHint uses to
			// centre it.
			hintBitmap = appGlobal.getTile(controller.context, tileId, (int)(cellWidth*1.4f), (int)(cellHeight*1.4f));

			// draw found words
			for (int w = 0; w < puzzle.words.size(); w++) {
				if (puzzle.words.get(w).found) {
					drawFoundWord(canvas, puzzle.words.get(w));
				}
			}
		}

		overlay.updateStyle();
		ready = true;
	}

	public synchronized void clearHint() {
		hintColumn = -1;
		hintRow = -1;
	}

	/**
	 * Picks a random unfound word, marks its first cell for the hint star and bursts sparkles
	 * there; if every word is found nothing changes.
	 */
	public synchronized void showRandomHint() {
		ArrayList<Integer> unfound = new ArrayList<>();
		for (int w=0; w<puzzle.words.size(); w++) {
			if (!puzzle.words.get(w).found) unfound.add(w);
		}
		if (unfound.size()>0) {
			int i = controller.random.nextInt(unfound.size());
			GridLoader.WordInfo word = puzzle.words.get(unfound.get(i));
			hintColumn = word.startX;
			hintRow = word.startY;
			int hintColor = 0xffeabf5b;
			controller.sparkles.burst(originX + hintColumn*cellWidth + cellWidth/2, originY + hintRow*cellHeight + cellHeight/2, hintColor, 100);
		}
	}

	/**
	 * Valid only after setPuzzle has created the bitmap.
	 */
	public int getBitmapHeight() {
		return gridBitmap.getHeight();
	}

	public boolean isComplete() {
		return puzzle.allFound();
	}

	public int getLevelNumber() {
		return puzzle.params.getLevelNumber()+1;
	}

	public int getWordCount() {
		return puzzle.words.size();
	}

	/**
	 * Letters are drawn as tiles from getDiamond instead of text when params.rows is 6, the same
	 * test that picks tipstar2 as the hint image.
	 */
	public boolean usesBitmapLetters() {
		return (puzzle.params.rows == 6);
	}


}
