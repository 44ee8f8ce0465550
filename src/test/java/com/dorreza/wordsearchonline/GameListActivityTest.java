/*
 * Checks the past-games screen against the local test server. A fresh account plays one game, then
 * the screen opened from the main menu must list today first with that game's points. Clicking
 * that row must start ShowGameActivity with a game code made from the day number and "en". The
 * captured intent is then built into the game view, whose points, title, rank and word list are
 * compared with the clicked row.
 */
package com.dorreza.wordsearchonline;

import static com.dorreza.wordsearchonline.MainActivityTest.text;
import static com.dorreza.wordsearchonline.MainActivityTest.waitFor;
import static com.dorreza.wordsearchonline.RanksActivityTest.newPlayer;
import static com.dorreza.wordsearchonline.RanksActivityTest.openFromMain;
import static com.dorreza.wordsearchonline.RanksActivityTest.playGame;
import static com.dorreza.wordsearchonline.RanksActivityTest.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.net.block.BlocksResponse;
import app.net.task.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Past games: the list of played days and the view of the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    @Test
    public void pastGamesListOpensTheViewOfTheChosenGame() throws Exception {
        TestServer.start();
        BlocksResponse.BlockInfo me = newPlayer("Gil");
        int points = points(playGame(1, me));
        GameListActivity games = openFromMain(me, R.id.butGameList, GameListActivity.class);
        ListView list = (ListView) games.findViewById(R.id.ListViewId);
        // The list fills from a server reply after setup, so the test polls until the adapter
        // holds at least one row before it reads position 0.
        waitFor(() -> list.getAdapter().getCount() > 0);

        // the newest day comes first: today, where the game was played
        int today = DeviceInfo.getToday();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(DeviceInfo.formatDate(today), text(row, R.id.textId1));
        assertEquals(points + " points", text(row, R.id.textId3));
        list.performItemClick(row, 0, 0);
        Intent shown = shadowOf(games).getNextStartedActivity();
        // The game code is the day number with the language suffix appended, so a day value d
        // gives the string d followed by "en".
        assertEquals(today + "en", shown.getStringExtra("gamecode"));

        ShowGameActivity game = Robolectric.buildActivity(ShowGameActivity.class, shown).setup().get();
        View screen = game.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.TextMyPoints1Id).equals("My points : " + points));
        assertEquals("Played on : " + DeviceInfo.formatDate(today), text(screen, R.id.TitleText1Id));
        // The rank in the game view must equal the rank text of the list row, so both screens
        // agree on the player's position for that day.
        assertEquals(text(row, R.id.textId2), text(screen, R.id.TextMyRank1Id));
        // the word list marks the words the user found
        ListView words = (ListView) game.findViewById(R.id.ListViewId);
        // ORs the found flag over every word entry, so a single found word is enough; playGame had
        // this player fetch the words as the only finisher.
        boolean found = false;
        for (int i = 0; i < words.getAdapter().getCount(); i++)
            found |= ((GameState.WordEntry) words.getAdapter().getItem(i)).found;
        assertTrue(found);
    }
}
