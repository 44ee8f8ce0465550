/*
 * Drives GameActivity under Robolectric with native graphics. `play` logs in, joins a lobby game
 * through ServerApi exactly as the lobby does, and waits for the server to report it started;
 * `openDemo` loads a fixed 4 x 3 grid locally instead. Helpers draw one frame to capture the drawn
 * texts, send touches given in grid cells, and read private fields and the static SoundPool by
 * reflection. The fields sid, game and controller are set by `play` and `open` and are read later
 * by `onServer` and by the tests themselves.
 */
package com.dorreza.wordsearchonline;

import static com.dorreza.wordsearchonline.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dorreza.wordsearchonline.wordsearch.GameTimer;

import app.dialogs.Tally;
import app.dialogs.WordSlot;
import app.dialogs.WordSlotList;
import app.grid.GridLoader;
import app.grid.GridRenderer;
import app.grid.SoundManager;
import app.net.block.BlocksResponse.BlockInfo;
import app.net.protocol.ServerApi;
import app.net.task.Stopwatch;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** The game screen: playing a grid the stand-in server serves, hint, pause, quitting, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * These are the same preferences the activity reads, so the tests change "foundcolor" through
     * them.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("gamesets", 0);
    /**
     * Holds the session id from login. It also appears as the column of this player's row in w10
     * replies.
     */
    int sid;
    /**
     * The application's own session object, so changes made here are seen by the activity.
     */
    GameSave game;
    ActivityController<GameActivity> controller;

    /** Joins an open word game of the level as the lobby does, and opens the game screen once it starts. */
    GameActivity play(int level) throws Exception {
        TestServer.start();
        AppGlobal app = (AppGlobal) RuntimeEnvironment.getApplication();
        BlockInfo me = new BlockInfo();
        assertEquals(0, ServerApi.login("WSO", 1, me));
        app.sessionTracker.setServerInfo(me);
        sid = me.sessionId;
        ArrayList<GameSave> games = new ArrayList<GameSave>();
        assertEquals(0, ServerApi.listGames(sid, "en", games, new Tally()));
        game = app.sessionTracker.getSession();
        // Keeps the last game with rows == 1 and the requested maxWordLength. reset() runs before
        // copyFrom so that no field from an earlier match survives.
        for (GameSave g : games)
            if (g.parameters.rows == 1 && g.parameters.maxWordLength == level) {
                game.reset();
                game.copyFrom(g);
            }
        // The first poll fills the lobby rows and chat before the grid details are fetched.
        assertEquals(0, ServerApi.pollGame(sid, game.gameId, "", game.state, game.entries));
        game.gridData = new GridLoader();
        assertEquals(0, ServerApi.getGameDetails(sid, game.gameId, game.gridData));
        // `changed` is the game-ready flag from the lobby, so this waits until the game has
        // started.
        waitFor(() -> {
            WordSlotList s = new WordSlotList();
            return ServerApi.pollGame(sid, game.gameId, "", s, new EntryList()) == 0 && s.changed;
        });
        return open();
    }

    /** Opens the game screen and lets the intro reveal of the grid play. */
    GameActivity open() throws Exception {
        // The controller is kept so the quitting test can drive the rest of the lifecycle.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity a = controller.get();
        // A non-null frame together with an unpaused grid means the intro reveal has finished.
        waitFor(() -> screen(a) != null && !a.controller.gridState.paused);
        // Sounds from the intro are cleared so that later checks see only sounds caused by the
        // test.
        sounds().clearPlayed();
        return a;
    }

    /** A 4 x 3 grid with CAT written right to left on the top row and DOG left to right below it. */
    GameActivity openDemo() throws Exception {
        GameSave g = ((AppGlobal) RuntimeEnvironment.getApplication()).sessionTracker.getSession();
        g.gridData = new GridLoader();
        // A header record comes first, then the three letter rows as T=3 records, then the two
        // words as T=2 records whose fields are escaped with %7C.
        assertEquals(0, g.gridData.loadLegacy(";T=1;VER=1;PM=1;PC=91;PX=4;PY=3;PN=2;PL=1;PT=Demo|;T=3;D=84.65.67.88"
                + "|;T=3;D=68.79.71.90|;T=3;D=81.82.83.87|;T=2;D=CAT%7C2%7C0%7C7|;T=2;D=DOG%7C0%7C1%7C3"));
        return open();
    }

    static View view(GameActivity a) {
        // The first child of the content frame is the game's own drawing view.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Draws one frame of the screen; returns the texts drawn straight on it, with where they went. */
    static Map<String, PointF> screen(GameActivity a) {
        View v = view(a);
        Map<String, PointF> texts = new HashMap<String, PointF>();
        // The Canvas subclass records every drawText while still drawing. A text drawn twice keeps
        // its last position, and text drawn by any other call is not captured.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text, new PointF(x, y));
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    static String shown(GameActivity a) {
        // HashMap keys come in no fixed order, so callers only test for containment or a regex
        // match.
        return String.join("\n", screen(a).keySet());
    }

    static void touch(GameActivity a, int action, float x, float y) {
        // The arguments are down time, event time, action, x, y and meta state. The looper is
        // drained after each event so the work it posts runs.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(GameActivity a, float x, float y) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags a finger between two points given in grid cells (0.5 is the middle of the first cell). */
    static void drag(GameActivity a, float x0, float y0, float x1, float y1) {
        GridRenderer g = a.controller.gridState;
        // Cell units become pixels through the origin and cell size. For example, with originX 10
        // and cellWidth 40, x 0.5 lands at 30 px.
        touch(a, MotionEvent.ACTION_DOWN, g.originX + x0 * g.cellWidth, g.originY + y0 * g.cellHeight);
        // One MOVE straight to the end point, so the drag carries no intermediate points.
        touch(a, MotionEvent.ACTION_MOVE, g.originX + x1 * g.cellWidth, g.originY + y1 * g.cellHeight);
        touch(a, MotionEvent.ACTION_UP, g.originX + x1 * g.cellWidth, g.originY + y1 * g.cellHeight);
    }

    static void find(GameActivity a, GridLoader.WordInfo w) {
        // Adding 0.5 puts the finger at the centre of the word's first and last cells.
        drag(a, w.startX + .5f, w.startY + .5f, w.endX + .5f, w.endY + .5f);
    }

    /**
     * getDeclaredField looks only at the object's own class, not at its superclasses.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static ShadowSoundPool sounds() throws Exception {
        // The SoundPool is a static field, so it is read with a null instance.
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(null));
    }

    /** This player's row as the server lists it (w10). */
    WordSlot onServer() {
        WordSlotList s = new WordSlotList();
        ServerApi.pollGame(sid, game.gameId, "", s, new EntryList());
        // The column holds the session id that the server sent as SI.
        for (WordSlot x : s.slots) if (x.column == sid) return x;
        return null;
    }

    @Test
    public void aWordDraggedOverIsMarkedFoundAndItsCountReachesServerAndPanel() throws Exception {
        // Found-colour setting "3" is expected to paint the word 0xff2ec95c.
        prefs.edit().putString("foundcolor", "3").commit();
        GameActivity a = play(0);
        // The clock runs above the grid; the panel lists the lobby's players.
        assertTrue(shown(a).matches("(?s).*\\d\\d:\\d\\d.*"));
        // The panel holds one row per lobby player.
        assertEquals(game.state.slots.size(), a.controller.hintLayer.getWordCount());
        GridLoader.WordInfo w = a.controller.gridState.puzzle.words.get(0);

        find(a, w);
        assertTrue(w.found);
        assertEquals(0xff2ec95c, w.level);
        assertTrue(sounds().wasResourcePlayed(R.raw.coins));
        // The server's score counts the words found, so it is 1 after the first word.
        waitFor(() -> onServer().score == 1);
        int row = -1;
        // The private word list is read to show that the new count also reached the panel.
        for (WordSlot x : ((WordSlotList) field(a.controller.hintLayer, "wordList")).slots)
            if (x.column == sid) row = x.score;
        assertEquals(1, row);
    }

    @Test
    public void findingEveryWordOpensTheFinishDialogWithTheTimeThenPointsAndRank() throws Exception {
        GameActivity a = play(3);
        for (GridLoader.WordInfo w : a.controller.gridState.puzzle.words) find(a, w);
        assertTrue(a.controller.gridState.isComplete());
        // Completing the grid leaves the timer in QUIT status.
        assertEquals(GameTimer.STATUS_QUIT, a.controller.timer.getStatus());
        assertTrue(sounds().wasResourcePlayed(R.raw.applause));
        String time = a.controller.getElapsedTime();
        waitFor(() -> shown(a).contains(a.getString(R.string.finish_msg1)) && shown(a).contains(time));

        // The lobby announced players x multiplier for the winner.
        int announced = game.state.slots.size() * game.pointsMultiplier;
        // For example, 3 players at multiplier 2 give 6 points, and row 1 is first place.
        waitFor(() -> onServer().row == 1 && onServer().score == announced);
        // These are the point gain and rank lines drawn inside the finish dialog.
        waitFor(() -> shown(a).contains(" +" + announced + " ") && shown(a).contains(": #1"));
        // A finished grid closes at once.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // No quit question is raised.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aHintAppearsOnlyAfterItsWait() throws Exception {
        GameActivity a = play(0);
        // The top band is 5% of the view height. The hint icon's centre is 1.5 band heights in
        // from the right edge. For example, a 600 x 1000 view gives top 50, so the tap goes to x
        // 525, y 25.
        float top = 0.05f * view(a).getHeight();
        float tipX = view(a).getWidth() - 1.5f * top;
        tap(a, tipX, top / 2);
        // The first tap comes before the wait is over, so no hint is given.
        assertFalse(sounds().wasResourcePlayed(R.raw.tip));

        // 60 s have passed.
        Field wait = a.controller.wordList.getClass().getDeclaredField("hintTimer");
        wait.setAccessible(true);
        wait.set(a.controller.wordList, new Stopwatch(true));
        tap(a, tipX, top / 2);
        assertTrue(sounds().wasResourcePlayed(R.raw.tip));
        // The hint cell is read from private fields and must be the first cell of a word not yet
        // found.
        int col = (Integer) field(a.controller.gridState, "hintColumn");
        int row = (Integer) field(a.controller.gridState, "hintRow");
        boolean starOnAWord = false;
        for (GridLoader.WordInfo w : a.controller.gridState.puzzle.words)
            starOnAWord |= !w.found && w.startX == col && w.startY == row;
        assertTrue(starOnAWord);
        // The wait starts again.
        tap(a, tipX, top / 2);
        // A tap right after a hint plays no second tip sound.
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.tip).size());
    }

    @Test
    public void theMenuPausesAndTheDialogResumes() throws Exception {
        GameActivity a = play(0);
        float top = 0.05f * view(a).getHeight();
        // The menu icon at the top right opens the options menu.
        tap(a, view(a).getWidth() - top / 2, top / 2);
        assertEquals(3, shadowOf(a).getOptionsMenu().size());
        // The second menu item pauses the game.
        shadowOf(a).clickMenuItem(1);
        assertEquals(GameTimer.STATUS_PAUSED, a.controller.timer.getStatus());
        String resume = a.getString(R.string.msg_pause_but);
        waitFor(() -> shown(a).contains(a.getString(R.string.msg_pause_tit)) && shown(a).contains(resume));

        PointF button = screen(a).get(resume);
        // The captured point is the text's baseline, so a tap 5 px above it lands on the button
        // drawn around the text.
        tap(a, button.x, button.y - 5);
        assertEquals(GameTimer.STATUS_ACTIVE, a.controller.timer.getStatus());
    }

    @Test
    public void backAsksBeforeQuittingAndQuittingLeavesTheGame() throws Exception {
        GameActivity a = play(0);
        // While the game is running, back asks for confirmation instead of finishing.
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.quitquestion), shadowOf(ask).getMessage().toString());
        assertFalse(a.isFinishing());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained so the work posted by the button click runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // The rest of the lifecycle runs here, after which the server marks this player's row (DIS
        // → solved).
        controller.pause().stop().destroy();
        waitFor(() -> onServer().solved);
    }

    @Test
    public void aFoundColourChangedDuringPlayRepaintsTheFoundWords() throws Exception {
        // Setting "2" is expected to give 0xfff4898c.
        prefs.edit().putString("foundcolor", "2").commit();
        GameActivity a = openDemo();
        GridLoader.WordInfo dog = a.controller.gridState.puzzle.words.get(1);
        find(a, dog);
        assertEquals(0xfff4898c, dog.level);

        prefs.edit().putString("foundcolor", "4").commit();
        // Checked straight after the commit with no wait, so already-found words are recoloured as
        // soon as the preference changes.
        assertEquals(0xff5271bd, dog.level);
        // clear() reports a null key, which is ignored.
        prefs.edit().clear().commit();
    }

    @Test
    public void wordsAreReadFromTheirFirstLetterAndADragSnapsToAStraightLine() throws Exception {
        GameActivity a = openDemo();
        GridLoader.WordInfo cat = a.controller.gridState.puzzle.words.get(0);
        GridLoader.WordInfo dog = a.controller.gridState.puzzle.words.get(1);
        // This runs along row 1 from G back to D, against DOG's reading direction, so the word is
        // not found.
        drag(a, 2.5f, 1.5f, 0.5f, 1.5f);
        assertFalse(dog.found);
        // Row 0 from column 2 to column 0 follows CAT's right-to-left direction.
        drag(a, 2.5f, 0.5f, 0.5f, 0.5f);
        assertTrue(cat.found);
        // The finger ends in the cell under G, off every straight line from D: the nearest line wins.
        drag(a, 0.5f, 1.5f, 2.5f, 2.2f);
        assertTrue(dog.found);
    }
}
