/*
 * Tests the rankings screen with accounts and games created directly through ServerApi on the
 * local test server, and exports helpers that the game list tests reuse. newPlayer makes a fresh
 * registered account. playGame joins every given player into one open English game, waits out its
 * countdown and then finishes or removes each player. openFromMain stores a player's credentials
 * so startMain signs in as that player before pressing a button. moveGame rewrites a game's day
 * inside the GameServer through reflection, and rowOf and color read rows of the rank list.
 */
package com.dorreza.wordsearchonline;

import static com.dorreza.wordsearchonline.MainActivityTest.startMain;
import static com.dorreza.wordsearchonline.MainActivityTest.text;
import static com.dorreza.wordsearchonline.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import app.dialogs.Tally;
import app.dialogs.WordSlot;
import app.dialogs.WordSlotList;
import app.net.block.BlocksResponse;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

/** Rankings: a played game ranked for its day, the remembered games mode, the periods and their arrows. */
@RunWith(RobolectricTestRunner.class)
public class RanksActivityTest {

    /** An account of its own: once the device's account has an e-mail, the next device login makes a new one. */
    static BlocksResponse.BlockInfo newPlayer(String name) {
        BlocksResponse.BlockInfo b = new BlocksResponse.BlockInfo();
        for (int i = 0; i < 2; i++) { // the first pass takes whatever account the device had
            String nick = name + System.nanoTime() % 1000000;
            assertEquals(0, ServerApi.login("WSO", 1, b));
            // Each pass registers a nick with its own suffix; b keeps the second account, and that
            // is the one returned.
            assertEquals(0, ServerApi.registerUser(b.userId, nick, b.password, "", nick + "@mail.org", "", b));
        }
        return b;
    }

    /** Plays an open English game to its end: the first finishers find all words, the others leave. */
    static GameSave playGame(int finishers, BlocksResponse.BlockInfo... players) throws Exception {
        ArrayList<GameSave> games = new ArrayList<GameSave>();
        assertEquals(0, ServerApi.listGames(players[0].sessionId, "en", games, new Tally()));
        GameSave game = null;
        // Takes the first game with at least 2 s left so all players can join before it starts; if
        // none qualifies, game stays null and the loop below throws.
        for (GameSave g : games) if (game == null && g.secondsToStart >= 2) game = g;
        WordSlotList joined = null;
        for (BlocksResponse.BlockInfo p : players)
            assertEquals(0, ServerApi.pollGame(p.sessionId, game.gameId, "", joined = new WordSlotList(), new EntryList()));
        // points() is derived from playerCount, so playerCount must equal the number of joined
        // players.
        game.playerCount = joined.slots.size(); // as the lobby counts its players
        // Sleeps the full announced countdown in real time, so the game has started before any
        // player finishes or leaves.
        Thread.sleep(game.secondsToStart * 1000L);
        for (int i = 0; i < players.length; i++)
            assertEquals(0, i < finishers ? ServerApi.fetchFoundWords(players[i].sessionId, game.gameId, 100, new WordSlotList())
                    : ServerApi.leaveGame(players[i].sessionId, game.gameId));
        return game;
    }

    /** The first finisher's points: what the lobby announces, players x multiplier. */
    static int points(GameSave game) {
        return game.pointsForWin();
    }

    /** Signs in on the main screen as the player, presses the button and opens the screen it starts. */
    static <T extends Activity> T openFromMain(BlocksResponse.BlockInfo me, int button, Class<T> screen) throws Exception {
        // The credentials go into gamesets before startMain, so the main screen signs in with them
        // instead of a device account.
        RuntimeEnvironment.getApplication().getSharedPreferences("gamesets", 0).edit()
                .putString("nick", me.nick).putString("pass", me.password).commit();
        MainActivity main = startMain();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Dates a game of the stand-in server to another day, as if played then. */
    static void moveGame(GameServer server, int gameId, int day) throws Exception {
        // Reaches the server's private games map and the day field of an entry through reflection.
        // gameId must already be a key in the map; otherwise get returns null and getClass throws.
        Field games = GameServer.class.getDeclaredField("games");
        games.setAccessible(true);
        Object game = ((Map<?, ?>) games.get(server)).get(gameId);
        Field field = game.getClass().getDeclaredField("day");
        field.setAccessible(true);
        field.setInt(game, day);
    }

    /** The row of the nick, or -1 while the list has not arrived or lacks it. */
    static int rowOf(ListView list, String nick) {
        if (list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((WordSlot) list.getAdapter().getItem(i)).word.equals(nick)) return i;
        return -1;
    }

    static int color(View row) {
        // The row background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void finishedGamePlayerIsInTheDaysRankingWithTheirPoints() throws Exception {
        TestServer.start();
        BlocksResponse.BlockInfo me = newPlayer("Ann");
        GameSave game = playGame(1, me);
        int points = points(game);
        RanksActivity ranks = openFromMain(me, R.id.butGameRank, RanksActivity.class);
        View screen = ranks.getWindow().getDecorView();
        ListView list = (ListView) ranks.findViewById(R.id.ListViewId);
        waitFor(() -> rowOf(list, me.nick) >= 0);

        int pos = rowOf(list, me.nick);
        View row = list.getAdapter().getView(pos, null, list);
        // In points mode textId3 holds the points and textId4 the game count, and the player's own
        // row has its own background color.
        assertEquals(points + " points", text(row, R.id.textId3));
        assertEquals("1 games", text(row, R.id.textId4));
        assertEquals(0xd095e572, color(row));
        // The item's row field is the player's position in the ranking, which the title repeats.
        int rank = ((WordSlot) list.getAdapter().getItem(pos)).row;
        assertEquals("Ranking : " + DeviceInfo.formatDate(DeviceInfo.getToday()) + "\n Your position: " + rank
                + " - score: " + points, text(screen, R.id.TitleText1Id));

        // played yesterday, the game is in a closed day, where the first three get trophies
        moveGame(TestServer.start(), game.gameId, DeviceInfo.addToDate(DeviceInfo.getToday(), -1, 0, 0));
        // dateButonId1 steps the shown date back one period, which in day view is one day.
        ranks.findViewById(R.id.dateButonId1).performClick();
        waitFor(() -> text(screen, R.id.TitleText1Id).contains("\n( closed )") && rowOf(list, me.nick) >= 0);
        View first = list.getAdapter().getView(0, null, list);
        // The top row of a closed day shows its trophy image.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgTrophyId).getVisibility());
    }

    @Test
    public void gamesModeIsRemembered() throws Exception {
        TestServer.start();
        BlocksResponse.BlockInfo me = newPlayer("Bea");
        int points = points(playGame(1, me));
        ((AppGlobal) RuntimeEnvironment.getApplication()).sessionTracker.setServerInfo(me);
        RanksActivity ranks = Robolectric.buildActivity(RanksActivity.class).setup().get();
        ranks.findViewById(R.id.butRankId2).performClick();
        // butRankId2 switches to games mode and stores ranks_rank as true.
        assertTrue(ranks.getSharedPreferences("gamesets", 0).getBoolean("ranks_rank", false));

        RanksActivity again = Robolectric.buildActivity(RanksActivity.class).setup().get();
        // A new activity reads the stored flag back and labels the button By games.
        assertEquals("By games", text(again.getWindow().getDecorView(), R.id.butRankId2));
        ListView list = (ListView) again.findViewById(R.id.ListViewId);
        waitFor(() -> rowOf(list, me.nick) >= 0);
        View row = list.getAdapter().getView(rowOf(list, me.nick), null, list);
        // In games mode the columns swap: the game count moves to textId3 and the points to
        // textId4.
        assertEquals("1 games", text(row, R.id.textId3));
        assertEquals(points + " points", text(row, R.id.textId4));
    }

    @Test
    public void periodsShowTheirTitleAndTheArrowsStepThem() throws Exception {
        TestServer.start();
        BlocksResponse.BlockInfo me = new BlocksResponse.BlockInfo();
        assertEquals(0, ServerApi.login("WSO", 1, me));
        ((AppGlobal) RuntimeEnvironment.getApplication()).sessionTracker.setServerInfo(me);
        RanksActivity ranks = Robolectric.buildActivity(RanksActivity.class).setup().get();
        View screen = ranks.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.TitleText1Id).startsWith("Ranking : " + DeviceInfo.formatDate(DeviceInfo.getToday())));

        // A fixed date makes the expected titles independent of the day the test runs.
        ranks.date = 20240315;
        // week, a week back, month, a month back, year, a year back
        int[] buttons = {R.id.catBut2, R.id.dateButonId1, R.id.catBut3, R.id.dateButonId1, R.id.catBut4, R.id.dateButonId1};
        String[] titles = {"11/03-17/03", "04/03-10/03", "March 2024", "February 2024", "2024", "2023"};
        // Each click must produce its exact title before the next click. Week titles show the
        // first and last day as dd/MM, month titles the month name and year, and year titles the
        // year alone; every period shown here is in the past, so each reads closed.
        for (int i = 0; i < buttons.length; i++) {
            ranks.findViewById(buttons[i]).performClick();
            String title = "Ranking : " + titles[i] + "\n( closed )";
            waitFor(() -> text(screen, R.id.TitleText1Id).equals(title));
        }
        // every period key was one the server takes
        assertNull(ShadowToast.getLatestToast());
    }
}
