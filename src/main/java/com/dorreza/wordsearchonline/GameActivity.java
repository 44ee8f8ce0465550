/*
 * Hosts the game on a single custom view and hands WordSearchGameController everything that drives
 * play: view size, drawing, touches, pause and resume, back key, menu choices and changes in the
 * "gamesets" preferences. onCreate installs the view, then initialises the game and registers for
 * preference changes. onDestroy unregisters before shutting the controller down.
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorreza.wordsearchonline.wordsearch.WordSearchGameController;

import app.net.task.DeviceInfo;

/**
 * The game screen: plays the grid that LobbyGameActivity loaded into the session's current game.
 * One full-screen view on which the controller draws every layer and which hands it every touch.
 */
public class GameActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Created on the UI thread, because the controller and its layers build Handlers.
    WordSearchGameController controller = new WordSearchGameController();

    /**
     * Holds no state of its own; it paints the background and forwards size, drawing and touches
     * to the controller.
     */
    class GameView extends View {

        GameView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Android calls this when the view is first laid out and on every resize, so the
            // controller knows the canvas size before the first onDraw.
            controller.onSizeChanged(w, h);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The controller tints the screen with the theme colour over a dark base for the
            // dark theme (white letters) and a white one otherwise.
            canvas.drawColor(controller.settings.theme == 2 ? Color.BLACK : Color.WHITE);
            // Drawn after the background fill, so every layer from the controller paints on top of
            // it.
            controller.draw(canvas);
            // The clock, sparkles, magnified cells and the checker's updates keep changing.
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            controller.handleTouch(event);
            // Always consumed, so the moves and the release of a drag keep arriving.
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo.initDevice(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Volume keys on this screen adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setTheme(R.style.MyThemeNormal);
        setContentView(new GameView(this));

        // No parameters: the grid of the session's current game.
        controller.initGame(this, null);
        if (controller.settings.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getSharedPreferences("gamesets", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        // The checker is suspended before super.onPause and resumed only after super.onResume, so
        // it never runs while the activity is not in the foreground.
        controller.suspendChecker();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resumeChecker();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no preference change can reach a controller that has already
        // shut down.
        getSharedPreferences("gamesets", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        controller.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A finished grid closes at once; otherwise confirmQuit asks and its dialog quits.
        if (controller.confirmQuit()) {
            controller.finishActivity();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // clear() reports a null key.
        if (key != null) {
            controller.onPreferenceChanged(prefs, key);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 3 are the ones onOptionsItemSelected checks.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.msg_pause_tit);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.about_title);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.finish_quit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            controller.toggleGamePause(0);
        } else if (item.getItemId() == 2) {
            AppGlobal.showHelpDialog(this);
        } else if (item.getItemId() == 3) {
            // Quit reuses the back-key path, so an unfinished grid still asks for confirmation.
            onBackPressed();
        }
        // Every item counts as handled, including ids other than 1 to 3.
        return true;
    }
}
