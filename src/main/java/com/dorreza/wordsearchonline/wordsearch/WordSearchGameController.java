package com.dorreza.wordsearchonline.wordsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.GameActivity;
import com.dorreza.wordsearchonline.GameSave;
import com.dorreza.wordsearchonline.R;

import app.dialogs.WordSlotList;
import app.grid.BoardPainter;
import app.grid.GameOverlayRenderer;
import app.grid.GameSettings;
import app.grid.GridLoader;
import app.grid.GridRenderer;
import app.grid.SoundManager;
import app.grid.WordListPanel;
import app.net.protocol.ServerApi;
import app.net.task.ColorUtils;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import java.util.Random;

/** Class for handling the game logic and coordinating the actions of the game elements */
public class WordSearchGameController {
   
    public float viewWidth;
    public float viewHeight;
    public Random random = new Random();
    /**
     * This is set from the session tracker in initGame. It is the session id, sent as the player id
     * in leaveGame and fetchFoundWords requests.
     */
    int playerId = 0;

    /* Main members */
    public Context context;
    public GameActivity activity;
    public GridRenderer gridState;
    public GridMetrics gridMetrics;
    public GameTimer timer;
    public BoardPainter wordList;
    public WordListPanel hintLayer;
    public GameSettings settings;
    public GameOverlayRenderer dialogOverlay;
    public SparkleEffect sparkles;

    /**
     * This is assigned only when initGame starts from the current session. leaveGameAsync and
     * sendFoundCountAsync read session.gameId.
     */
    GameSave session;



    /** Background checker thread to update the found words from the server */
    BackgroundChecker checker = new BackgroundChecker();

    /** Pauses the background checker thread */
    public void suspendChecker() {
        checker.pause();
    }
    /** Resumes the background checker thread */
    public void resumeChecker() {
        checker.resume();
    }

    public void onCleanup() {
    }

    DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button acts. The activity finishes here only when showInterstitial
            // returns false.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (!AppGlobal.showInterstitial(activity, true)) {
                    ((Activity) context).finish();
                }
            }
        }
    };

    /**
     * Checks if a game has been completed.
     * Shows a confirmation dialog to quit a game
     */
    public boolean confirmQuit() {
        // This returns true at once for a completed grid. Otherwise it shows the dialog and
        // returns false, and any quit happens later in quitListener.
        boolean bQuit = true;

        /* check if the game is complete */
        if (!gridState.isComplete()) {
               
            new AlertDialog.Builder(context)
            		.setMessage(R.string.quitquestion)
            		.setIcon(R.drawable.icodanger)
            		.setTitle(R.string.quittitle)
            		.setPositiveButton(R.string.yes, quitListener)
            		.setNegativeButton(R.string.no, quitListener)
            		.show();
            bQuit = false;
        }
        return(bQuit);
    }


    /**
     * Shuts down the background checker thread and, if the grid is unfinished, notifies the server
     */
    public void shutdown() {
    	
    	// The checker is stopped first so no further polling updates the UI. The server is
    	// notified only for a session game whose puzzle is loaded and still unfinished.
    	checker.stop();
        if (gridState != null && gridState.puzzle != null) {
            if (!gridState.isComplete() && session != null) {
                leaveGameAsync();
            }
        }
    }


    /** Background checker thread to update the found words from the server */
    public class BackgroundChecker {

        private CheckThread worker;

        public BackgroundChecker() {

            // One thread is created per checker. Thread.start can run only once, so a second
            // start() call throws IllegalThreadStateException.
            worker = new CheckThread();
        }

        /**
         * Initialize the thread and start scanning for the found words
         * @param playerId the session id, sent as the player id
         * @param gameId the id of the game on the server
         */
        public void start(int playerId, int gameId) {
            worker.setGame(playerId, gameId);
            worker.start();
        }
        public void stop() {
            // Setting paused before interrupting stops an in-flight poll from updating the UI. The
            // interrupt wakes sleep(), and the resulting exception ends the loop.
            worker.requestPause();
            worker.interrupt();
        }
        public void pause() {
            worker.requestPause();
        }
        public void resume() {
            worker.requestResume();
        }

        /** Thread used for checking the words found */
        class CheckThread extends Thread {

            /**
             * This is written from the caller's thread and read by the worker, hence volatile.
             */
            private volatile boolean paused = false;
            private int playerId = 0;
            private int gameId = 0;
            private long lastCheck = 0;
            private int status = 0;
            private final Object pauseObject = new Object();



            /**
             * Main thread loop
             */
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        // This sleep is where an interrupt is seen. Each pass costs 50 ms even
                        // while paused.
                        sleep(50);
                        // ask server for found words if at least 1500ms have passed
                        if (!paused && playerId != 0 && gameId != 0 && System.currentTimeMillis() - lastCheck >= 1500) {
                            // The number of words already found is sent along with the request. A
                            // status of 0 means success.
                            int count = wordList.getFoundCount();
                            WordSlotList slots = new WordSlotList();
                            status = ServerApi.fetchFoundWords(playerId, gameId, count, slots);
                            // update the UI only if still running and no error occurred
                            if (status == 0 && !isInterrupted() && !paused) {
                                int oldCount = hintLayer.getWordCount();
                                int newCount = slots.slots.size();
                                hintLayer.update(slots, false);
                                if (oldCount != newCount) {
                                    // slots list has changed, poll the game as well
                                    WordSlotList pollResults = new WordSlotList();
                                    status = ServerApi.pollGame(playerId, gameId, "", pollResults, null);
                                    if (status == 0 && !isInterrupted() && !paused) {
                                        hintLayer.update(pollResults, true);
                                    }
                                }
                            }
                            // The timestamp advances even after an error, so a failing server is
                            // retried every 1500 ms, not every 50 ms.
                            lastCheck = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        // Any exception, including the interrupt from stop(), ends the thread for
                        // good. It cannot be started again.
                        break;
                    }
                }
            }

            /**
             * Pauses the update
             */
            public void requestPause() {
                paused = true;
            }

            /**
             * Sets the player and game ids for the scan
             */
            public void setGame(int playerId, int gameId) {
                this.playerId = playerId;
                this.gameId = gameId;
            }

            /**
             * Resumes the update
             */
            public void requestResume() {
                this.paused = false;
            }
        }

    }

    /**
     * Only message code 1 is handled, and it triggers a selection-layer layout update. Other codes
     * return false.
     */
    final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;

            if (msg.what == 1) {
                dialogOverlay.updateLayout();
                handled = true;
            }
            return handled;
        }
    });
    public void postMessage(int what, int arg, int delay) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg;

        // The delay is in milliseconds. Zero or a negative value sends the message at once.
        if (delay > 0) {
            handler.sendMessageDelayed(message, delay);
        } else {
            handler.sendMessage(message);
        }
    }

    private class LeaveGameTask extends ServerTask {
        final int playerId;
        final int gameId;
        LeaveGameTask(int playerId, int gameId) {
            this.playerId = playerId;
            this.gameId = gameId;
        }
        @Override
        public int doRequest() {
            return ServerApi.leaveGame(playerId, gameId);
        }
        @Override
        public void onResult(int result) {
        }

    }
    /**
     * This sends leaveGame for playerId with the session's game id. Its result is ignored.
     */
    private void leaveGameAsync() {
        LeaveGameTask task = new LeaveGameTask(playerId, session.gameId);
        task.prepare();
        task.execute();
    }
    private class SendFoundCountTask extends ServerTask {
        final int playerId;
        final int gameId;
        final int foundCount;
        SendFoundCountTask(int playerId, int gameId, int foundCount) {
            this.playerId = playerId;
            this.gameId = gameId;
            this.foundCount = foundCount;
        }
        @Override
        public int doRequest() {
            return ServerApi.fetchFoundWords(playerId, gameId, foundCount, null);
        }
        @Override
        public void onResult(int result) {
        }
    }

    /**
     * The current found-word count of the session grid is passed as the third request value. The
     * result is ignored.
     */
    private void sendFoundCountAsync() {
        SendFoundCountTask task = new SendFoundCountTask(playerId, session.gameId, session.gridData.countFound());
        task.prepare();
        task.execute();
    }

    private synchronized GridLoader createGrid(WordGridParameters gameParams) {
        return null;
    }


    /**
     * Reloads the shown grid after the screen size has changed.
     */
    private synchronized void reloadGrid() {
        // This lays out the grid in gridState again. If no grid exists, the activity is closed.
        GridLoader grid = gridState.puzzle;

        if (grid == null) {
            activity.finish();
            return;
        }
        gridState.setPuzzle(grid);
        wordList.setPuzzle(grid);
        hintLayer.resizeBuffer();

    }

    public synchronized void finishActivity() {
        if (!AppGlobal.showInterstitial(activity, true)) {
            activity.finish();
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The caller receives "replay" and the current level number as "nextgame".
     */
    public synchronized void finishWithReplay() {
        Intent intent= new Intent();
        intent.putExtra("replay", true);
        intent.putExtra("nextgame", gridState.getLevelNumber());
        activity.setResult(Activity.RESULT_OK, intent);
        if (!AppGlobal.showInterstitial(activity, true)) {
            activity.finish();
        }
    }

    public synchronized void finishWithParams() {
        WordGridParameters gameParams = gridState.copyParameters();
        // Clearing the flag makes the returned parameters start a new grid instead of loading a
        // saved one.
        gameParams.hasSavedState = false;
        // daily games keep their limits; level or timed games reset the timer, others also the hints
        if (gameParams.isDailyGame()) ;
        else if ( gameParams.isLevelCode() || gameParams.isTimed) {
            gameParams.timeLimit = 0;
        } else {
            gameParams.hintsAllowed = 0;
            gameParams.timeLimit = 0;
        }
        Intent intent= new Intent();
        intent.putExtra("replay", true);
        intent.putExtra("gameparams", gameParams);
        activity.setResult(Activity.RESULT_OK, intent);
        if (!AppGlobal.showInterstitial(activity, true)) {
            activity.finish();
        }
    }

    public synchronized String getElapsedTime() {
        return timer.getFormattedTime();
    }

    /**
     * markQuit pauses an active timer and then sets STATUS_QUIT. From then on, drawFrame and
     * handleTouch use the selection layer.
     */
    public synchronized void resumeTimer() {

            timer.markQuit();
            postMessage(1, 0, 50);

    }

    public synchronized void startGame() {
        sendFoundCountAsync();
        playSound(2);
        timer.markQuit();
        postMessage(1, 0, 300);
    }

    /**
     * An active timer pauses, and a completed one moves to quit through resumeTimer. Other states
     * are left unchanged, and only the layout is refreshed, 50 ms by default.
     */
    public synchronized void toggleGamePause(int delay) {
        if (timer.getStatus() == GameTimer.STATUS_ACTIVE) {
            timer.pause();
        } else if (timer.getStatus() == GameTimer.STATUS_COMPLETED) {
            resumeTimer();
        }
        postMessage(1, 0, delay>0?delay:50);
    }

    public void playSound(int soundId) {
        if (!settings.soundsEnabled) return;

        // Sounds are initialized lazily on first use, and only when sounds are enabled.
        if (!SoundManager.isInitialized()) {
            SoundManager.getInstance();
            SoundManager.init(context);
            SoundManager.loadSounds();
        }
        // Passing 0 or less initializes the sounds without playing anything.
        if (soundId > 0) SoundManager.play(soundId, 1f);
    }

    public synchronized void updateSettings() {
        AppGlobal app = (AppGlobal)activity.getApplicationContext();
    }

    public void draw(Canvas canvas) {
        drawFrame(canvas);
    }

    private Paint paint;

    /**
     * Draws the background and all game layers
     */
    public void drawFrame(Canvas canvas) {
        // The paint comes from initPaint, which onSizeChanged calls.
        int state = timer.getStatus();

        // erase background
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);


        // The grid is hidden while paused.
        if (state != GameTimer.STATUS_PAUSED) {
            gridState.draw(canvas);
        }

        wordList.draw(canvas);
        hintLayer.draw(canvas);
        sparkles.draw(canvas);

        // The selection layer is drawn only in the quit and paused states.
        if (state == GameTimer.STATUS_QUIT || state == GameTimer.STATUS_PAUSED ) {
            dialogOverlay.draw(canvas);
        }
    }

    public void initPaint() {
        paint = new Paint();
        // The background is the theme color at alpha 30.
        paint.setColor(ColorUtils.themeColor(settings.theme, 30));
    }

    /**
     * Layers are tried in a fixed priority order: grid, word list, hint layer, then the selection
     * layer. The first one that consumes the event stops the search.
     */
    public boolean handleTouch(MotionEvent event) {
        int state = timer.getStatus();
        boolean utilized = false;


        // first, try to utilize the touch event here in the puzzle
        if (state == GameTimer.STATUS_ACTIVE || state == GameTimer.STATUS_COMPLETED) {
            utilized = gridState.handleTouch(event);
            if (utilized) return utilized;

            utilized = wordList.handleTouch(event);
            if (utilized) return utilized;

            utilized = hintLayer.onTouch(event);
            if (utilized) return utilized;
        }

        if (state == GameTimer.STATUS_QUIT || state == GameTimer.STATUS_PAUSED) {
            utilized = dialogOverlay.onTouchEvent(event);
            if (utilized) return utilized;
        }

        return(utilized);
    }

    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        settings.onPreferenceChanged(context,prefs,key);
        updateSettings();
        // Only these keys rebuild the grid. A change to foundcolor is passed on as a flag.
        if (key.equals("theme")|| key.equals("grid")
                || key.equals("fonttype") || key.equals("fontsize")
                || key.equals("foundcolor")) {
            boolean bFoundChanged = false;
            if (key.equals("foundcolor")) bFoundChanged = true;
            gridState.reload(bFoundChanged);
        }
    }



    public void onSizeChanged(int width, int height) {

        AppGlobal app = (AppGlobal)activity.getApplicationContext();
        boolean bReload = false;
        // A zero or negative size never changes the stored screen size. The grid reloads only when
        // the size actually differs.
        if (width>0 && height>0 && (app.screenWidth != width || app.screenHeight != height)) {
            bReload = true;
            app.setScreenSize(this.activity, width, height);
        }

        viewWidth = app.screenWidth;
        viewHeight = app.screenHeight;
        // Metrics and paints are recomputed before reloadGrid, so the reloaded grid is drawn with
        // the new sizes.
        gridMetrics.updateMetrics(width, height);
        sparkles.initPaint();
        initPaint();

        if (bReload) reloadGrid();
    }

    /**
     * Creates the game elements and loads the grid from the session or from the given parameters
     */
    public synchronized void initGame(GameActivity activity, WordGridParameters gameParams) {
        
        this.activity = activity;
        context = activity;
        settings = new GameSettings();
        settings.loadAll(context);

        // Every layer receives this controller. All of them are constructed before any of their
        // init calls run.
        gridMetrics = new GridMetrics(this);
        timer = new GameTimer(this);
        gridState = new GridRenderer(this);
        wordList = new BoardPainter(this);
        hintLayer = new WordListPanel(this);

        dialogOverlay = new GameOverlayRenderer(this);
        sparkles = new SparkleEffect(this);


        if (settings.soundsEnabled) {
            playSound(0);
        }

        gridState.initPaints();
        wordList.initPaints();
        hintLayer.init();
        dialogOverlay.initPaints();

        // Null parameters mean resuming the grid held by the current session.
        if ( gameParams == null) {
            // start game from the current session
            AppGlobal app = (AppGlobal) activity.getApplicationContext();
            playerId = app.sessionTracker.getServerId();
            session = app.sessionTracker.getSession();
            GridLoader grid = session.gridData;

            if (grid == null) {
                activity.finish();
                return;
            }
            gridState.setPuzzle(grid);
            wordList.setPuzzle(grid);
            hintLayer.resizeBuffer();
            timer.restart();
            // The background checker runs only for session games.
            checker.start(playerId, session.gameId);
        } else {
            // start game from the given parameters


            if (gameParams.hasSavedState) {
                // saved game
                StringBuffer savedTimerData = new StringBuffer();
                StringBuffer savedGridData = new StringBuffer();

                GameResultSaver saver = new GameResultSaver();
                // The saver fills both buffers from the stored game for gameCode.
                saver.read(context, gameParams.gameCode, savedTimerData, savedGridData);
                timer.load(savedTimerData.toString());
		        GridLoader grid = new GridLoader();
	        	int errorCode = grid.load(savedGridData.toString());
	        	// If the saved grid fails to load, a new grid is built and the timer restarts.
	        	// This replaces the timer state loaded just above.
	        	if (errorCode != 0) {
                    DeviceInfo.showMessage(activity, "Error al cargar partida " + errorCode);
                    grid = createGrid(gameParams);
                    timer.restart();
                    gridState.setPuzzle(grid);
                    wordList.setPuzzle(grid);
                    hintLayer.resizeBuffer();
                } else {
                    gridState.setPuzzle(grid);
                    wordList.setPuzzle(grid);
                    hintLayer.resizeBuffer();
                    // The timed flag from the parameters is copied onto the loaded grid's
                    // parameters.
                    if (gameParams.isTimed) {
                    	grid.params.isTimed = true;
                    }
                }
	        	
	        } else {
                // A gameId of 0 means a new game, so any stored save is removed.
                if (gameParams.gameId == 0) {
                    // start new game, clear any saved state
                    (new GameResultSaver()).clear(context);
                }

                GridLoader grid = createGrid(gameParams);
        		timer.restart();
        		timer.moves = gameParams.gameId;
                gridState.setPuzzle(grid);
                wordList.setPuzzle(grid);
                hintLayer.resizeBuffer();    		
	        }
        	
	        // This applies toggleGamePause with a 200 ms layout delay. A timer restarted just
	        // above is active, so it pauses.
	        if  (gameParams.startImmediately) {
                toggleGamePause(200);
	        }
        }

    }

}
