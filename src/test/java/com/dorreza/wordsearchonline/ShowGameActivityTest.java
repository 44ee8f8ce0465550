/*
 * Both tests start the shared server, make players and games with the RanksActivityTest helpers,
 * hand one player to sessionTracker.setServerInfo and build ShowGameActivity in Robolectric.
 * Server replies come back asynchronously, so every check first polls with waitFor until the
 * awaited state or text appears. The first test checks each word row's colour for each compared
 * player, and the second steps back day by day through the date arrow.
 */
package com.dorreza.wordsearchonline;

import static com.dorreza.wordsearchonline.MainActivityTest.text;
import static com.dorreza.wordsearchonline.MainActivityTest.waitFor;
import static com.dorreza.wordsearchonline.RanksActivityTest.color;
import static com.dorreza.wordsearchonline.RanksActivityTest.moveGame;
import static com.dorreza.wordsearchonline.RanksActivityTest.newPlayer;
import static com.dorreza.wordsearchonline.RanksActivityTest.playGame;
import static com.dorreza.wordsearchonline.RanksActivityTest.points;
import static com.dorreza.wordsearchonline.RanksActivityTest.rowOf;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.net.block.BlocksResponse;
import app.net.protocol.ErrorMessages;
import app.net.task.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.GameServer;

/** The past game view: comparing with another player and moving between days. */
@RunWith(RobolectricTestRunner.class)
public class ShowGameActivityTest {

    @Test
    public void comparingWithAnotherPlayerMarksTheWordsBothFound() throws Exception {
        TestServer.start();
        BlocksResponse.BlockInfo bob = newPlayer("Bob");
        BlocksResponse.BlockInfo cy = newPlayer("Cy");
        BlocksResponse.BlockInfo me = newPlayer("Cid");
        playGame(2, me, bob, cy); // cy leaves without a word
        ((AppGlobal) RuntimeEnvironment.getApplication()).sessionTracker.setServerInfo(me);
        // with no game code the view opens the latest day
        ShowGameActivity game = Robolectric.buildActivity(ShowGameActivity.class).setup().get();
        // Waiting for a found word as well as the active flag keeps the loop below from checking a
        // list that is not yet filled.
        waitFor(() -> game.gameState.active && game.gameState.words.stream().anyMatch(w -> w.found));

        ListView list = (ListView) game.findViewById(R.id.ListViewId);
        for (BlocksResponse.BlockInfo other : new BlocksResponse.BlockInfo[] {bob, cy}) {
            // Reopened on each pass, as choosing a player takes the list back to the words.
            game.findViewById(R.id.catBut2).performClick();
            list.performItemClick(null, rowOf(list, other.nick), 0);
            // The selection completes asynchronously, so the colours are checked only once
            // selectedId matches.
            waitFor(() -> game.selectedId == other.userId);
            // back on the word list, the words both found have their own colour
            int both = other == bob ? -255542584 : -795482766;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                boolean found = ((GameState.WordEntry) list.getAdapter().getItem(i)).found;
                // getView with no recycled view builds each row afresh; rows not found must have
                // colour 0, and found ones the colour for this pair.
                assertEquals(found ? both : 0, color(list.getAdapter().getView(i, null, list)));
            }
        }
    }

    @Test
    public void arrowsMoveToThePreviousDaysGame() throws Exception {
        GameServer server = TestServer.start();
        BlocksResponse.BlockInfo me = newPlayer("Dan");
        GameSave played = playGame(1, me);
        ((AppGlobal) RuntimeEnvironment.getApplication()).sessionTracker.setServerInfo(me);
        int today = DeviceInfo.getToday();
        // The code is the day number followed by the language, which is the form
        // GameServer.pastGame reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowGameActivity.class).putExtra("gamecode", today + "en");
        ShowGameActivity game = Robolectric.buildActivity(ShowGameActivity.class, intent).setup().get();
        View screen = game.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.TextMyPoints1Id).equals("My points : " + points(played)));

        int yesterday = DeviceInfo.addToDate(today, -1, 0, 0);
        // The game is moved to yesterday before the arrow is pressed, so that day has a game to
        // show with the same points.
        moveGame(server, played.gameId, yesterday);
        game.findViewById(R.id.dateButonId1).performClick();
        String title = "Played on : " + DeviceInfo.formatDate(yesterday);
        waitFor(() -> text(screen, R.id.TitleText1Id).equals(title));
        assertEquals("My points : " + points(played), text(screen, R.id.TextMyPoints1Id));

        // a day with no game shows the error and keeps the game on screen
        game.findViewById(R.id.dateButonId1).performClick();
        // GameServer.pastGame answers 101 when no finished game falls on the day, and the app
        // shows that as a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(ErrorMessages.getErrorMessage(game, 101), ShadowToast.getTextOfLatestToast());
        assertEquals(title, text(screen, R.id.TitleText1Id));
    }
}
