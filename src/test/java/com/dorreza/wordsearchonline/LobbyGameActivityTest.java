/*
 * Drives the lobby screen reached from the main screen's Play buttons against the local test
 * server. play picks a game slot by its remaining countdown, clicks Play and builds the lobby from
 * the captured intent. It keeps that intent in played, so a later test can hand it back to main as
 * the lobby's result. slotOf and chatLine search the lobby's GameSave for a player's slot or chat
 * row by session id, and say sends a chat line through the dialog that the last list row opens.
 * The tests cover chat delivery and retry, the leave notice on return, and the block dialog with
 * its error path.
 */
package com.dorreza.wordsearchonline;

import static com.dorreza.wordsearchonline.MainActivityTest.startMain;
import static com.dorreza.wordsearchonline.MainActivityTest.text;
import static com.dorreza.wordsearchonline.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import app.dialogs.Tally;
import app.dialogs.WordInfo;
import app.dialogs.WordSlotList;
import app.net.block.BlockService;
import app.net.block.BlocksResponse;
import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lobby: grid, players, chat, start of the game, leaving and blocking. */
@RunWith(RobolectricTestRunner.class)
public class LobbyGameActivityTest {
    /**
     * Game slot views of the main screen; play uses the index into the tracker's games list as the
     * index here, so game i is taken to sit in SLOTS[i].
     */
    static final int[] SLOTS = {R.id.gameId1, R.id.gameId2, R.id.gameId3, R.id.gameId4, R.id.gameId5};
    /**
     * Intent of the lobby that play last started; the leaving test passes it back to main with a
     * cancelled result.
     */
    Intent played;

    /** Presses Play on the game starting last (or first, with 2 s left at least) and opens its lobby. */
    ActivityController<LobbyGameActivity> play(MainActivity main, boolean last) {
        ArrayList<GameSave> games = ((AppGlobal) main.getApplication()).sessionTracker.getGames();
        int pick = -1;
        for (int i = 0; i < games.size(); i++) {
            // Milliseconds left until start: the announced seconds minus the time since the list
            // was fetched. For example, 30 s announced and 12000 ms elapsed leaves 18000 ms.
            long left = games.get(i).secondsToStart * 1000L - (System.currentTimeMillis() - games.get(i).fetchTime);
            // Only games with at least 2000 ms left qualify, so the lobby opens before the start.
            // With last true a game replaces pick only when it starts strictly later, so the
            // latest start wins and ties keep the earlier index. With last false it replaces on an
            // earlier or equal start, so the earliest wins and ties go to the later index.
            if (left >= 2000 && (pick < 0 || (games.get(i).secondsToStart > games.get(pick).secondsToStart) == last)) pick = i;
        }
        // pick stays -1 when no game has 2 s left, and indexing SLOTS with it then throws and
        // fails the test.
        main.findViewById(SLOTS[pick]).findViewById(R.id.butPlayGameId).performClick();
        played = shadowOf(main).getNextStartedActivity();
        assertEquals(LobbyGameActivity.class.getName(), played.getComponent().getClassName());
        // setup() takes the lobby through create, start and resume with the same intent main
        // started, so the returned controller can later pause, stop and destroy it.
        return Robolectric.buildActivity(LobbyGameActivity.class, played).setup();
    }

    /**
     * Finds a player's slot by comparing each slot's column with the session id. It returns -1
     * until the polled state includes that player.
     */
    static int slotOf(LobbyGameActivity lobby, int sessionId) {
        for (int i = 0; i < lobby.gameSave.state.slots.size(); i++)
            if (lobby.gameSave.state.slots.get(i).column == sessionId) return i;
        return -1;
    }

    /**
     * Returns the first row from sessionId whose text matches and whose found flag is false, or
     * -1. Rows with found set never match.
     */
    static int chatLine(LobbyGameActivity lobby, int sessionId, String text) {
        ArrayList<WordInfo> lines = lobby.gameSave.entries.entries;
        for (int i = 0; i < lines.size(); i++)
            if (lines.get(i).index == sessionId && !lines.get(i).found && lines.get(i).text.equals(text)) return i;
        return -1;
    }

    static void say(ListView list, String line) {
        // Clicks the last row, at position count - 1, to open the chat input dialog, so the click
        // works however many lines are already shown.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        AlertDialog chat = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(chat).getView()).setText(line);
        // The positive button submits whatever text the dialog's EditText holds.
        chat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lobbyLoadsTheGridRelaysChatAndStartsTheGame() throws Exception {
        MainActivity main = startMain();
        LobbyGameActivity lobby = play(main, false).get();
        int me = ((AppGlobal) main.getApplication()).sessionTracker.getServerId();
        // Checked right after setup, before any wait, so the time label carries the starts prefix
        // from the start.
        assertTrue(text(lobby.getWindow().getDecorView(), R.id.TextTimeId).startsWith(lobby.getString(R.string.label_starts)));
        // requestDone, the grid parameters and the player's own slot all arrive with server
        // replies. Waiting on all three makes the chat checks start from a loaded lobby.
        waitFor(() -> lobby.requestDone && lobby.gameSave.gridData.params != null && slotOf(lobby, me) >= 0);

        // catBut2 switches the list to chat rows, which say needs for its last-row click.
        lobby.findViewById(R.id.catBut2).performClick();
        ListView list = (ListView) lobby.findViewById(R.id.ListViewId);
        for (String line : new String[]{"Ready?", "Go!"}) say(list, line); // back to back: they may go in one message
        // The lines come back from the server as two rows and replace those shown while they were sent.
        waitFor(() -> chatLine(lobby, me, "Go!") >= 0);
        // Both lines must be present with Ready? above Go!, so the send order survives the round
        // trip.
        assertTrue(chatLine(lobby, me, "Ready?") >= 0 && chatLine(lobby, me, "Ready?") < chatLine(lobby, me, "Go!"));

        // A line sent while the server can't be reached goes out with the next poll that gets through.
        String address = BlockService.server;
        // An unreachable host makes the poll that carries Again? fail.
        BlockService.server = "nowhere:";
        say(list, "Again?");
        // Idling the looper starts the send, and the real sleep gives the failing request time to
        // end before the address is restored.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        BlockService.server = address;
        // Again? can only appear through a later poll that reaches the restored server.
        waitFor(() -> chatLine(lobby, me, "Again?") >= 0);

        // play with last false chose the earliest start, so its countdown ends within the wait and
        // the lobby must start GameActivity. peek leaves the intent unconsumed.
        waitFor(() -> {
            Intent next = shadowOf(lobby).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(GameActivity.class.getName());
        });
    }

    @Test
    public void returningFromTheLobbyTellsTheServerThePlayerLeft() throws Exception {
        MainActivity main = startMain();
        AppGlobal app = (AppGlobal) main.getApplication();
        ActivityController<LobbyGameActivity> controller = play(main, true);
        LobbyGameActivity lobby = controller.get();
        waitFor(() -> slotOf(lobby, app.sessionTracker.getServerId()) >= 0);
        // Player count while this player is still in the lobby; the server count must later be one
        // less.
        int players = lobby.gameSave.state.slots.size();

        // Destroys the lobby, then delivers RESULT_CANCELED to main for the played intent, as a
        // return from the lobby would. The wait below expects the server's count for that game to
        // drop by one.
        controller.pause().stop().destroy();
        shadowOf(main).receiveResult(played, Activity.RESULT_CANCELED, null);
        waitFor(() -> {
            ArrayList<GameSave> games = new ArrayList<GameSave>();
            // Asks the server directly on every round instead of reading main's cached list, so
            // the count reflects the server's current state.
            ServerApi.listGames(app.sessionTracker.getServerId(), app.getLanguage(main), games, new Tally());
            // Matches the lobby's game by id; if the game is missing from the list, the wait
            // continues.
            for (GameSave g : games) if (g.gameId == lobby.gameSave.gameId) return g.playerCount == players - 1;
            return false;
        });
    }

    @Test
    public void longPressBlocksAPlayerAndTheDialogStaysOpenOnAnError() throws Exception {
        TestServer.start();
        // Registered first, so the main screen's device login makes an account of its own.
        BlocksResponse.BlockInfo other = new BlocksResponse.BlockInfo();
        ServerApi.login("WSO", 1, other);
        // The nick gets a nanoTime suffix so repeated runs register names the server has not seen;
        // registerUser returning 0 is treated as success.
        String nick = "Rude" + System.nanoTime() % 1000000;
        assertEquals(0, ServerApi.registerUser(other.userId, nick, other.password, DeviceInfo.hashPassword("secret1"),
                nick + "@mail.org", "", other));
        MainActivity main = startMain();
        int me = ((AppGlobal) main.getApplication()).sessionTracker.getServerId();
        LobbyGameActivity lobby = play(main, true).get();
        ListView list = (ListView) lobby.findViewById(R.id.ListViewId);
        // catBut1 shows the player rows; the other player's slot index is later used as the list
        // position for the long press.
        lobby.findViewById(R.id.catBut1).performClick();
        // The other session joins the game by polling with the chat text spam, so the lobby's next
        // poll brings both a slot and a chat row for it.
        assertEquals(0, ServerApi.pollGame(other.sessionId, lobby.gameSave.gameId, "spam", new WordSlotList(), new EntryList()));
        // The poll that brings the new player changes the shown list only on the UI thread, so it
        // lays out safely in between.
        Thread.sleep(1500);
        // Laying out at a changed size makes the ListView lay out its rows again after the adapter
        // data changed.
        list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
        waitFor(() -> slotOf(lobby, other.sessionId) >= 0 && chatLine(lobby, other.sessionId, "spam") >= 0);

        // The long-press position is the slot index, which relies on player rows and slots sharing
        // the same order.
        list.getOnItemLongClickListener().onItemLongClick(list, null, slotOf(lobby, other.sessionId), 0);
        Dialog block = ShadowDialog.getLatestDialog();
        // The block dialog shows the chosen player's nick inside LinearLayoutId.
        assertEquals(nick, text(block.findViewById(R.id.LinearLayoutId), R.id.name2));
        ((CheckBox) block.findViewById(R.id.check1)).setChecked(true);
        // With check1 ticked, But1Id sends the block; the wait expects the dialog to close once
        // the block succeeds.
        block.findViewById(R.id.But1Id).performClick();
        waitFor(() -> !block.isShowing());
        ArrayList<BlocksResponse.BlockInfo> blocks = new ArrayList<BlocksResponse.BlockInfo>();
        // Reads the block list from the server, so the block must have reached it: the other
        // account's user id is the first entry in this player's list.
        assertEquals(0, BlockService.listBlocks(BlockService.server, me, blocks));
        assertEquals(other.userId, blocks.get(0).userId);

        lobby.findViewById(R.id.catBut2).performClick();
        // Long-pressing the same player's chat row opens the block dialog again. This time the
        // server answers with error 121, whose message must appear as a toast while the dialog
        // stays open.
        list.getOnItemLongClickListener().onItemLongClick(list, null, chatLine(lobby, other.sessionId, "spam"), 0);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.But1Id).performClick();
        String error = ErrorMessages.getErrorMessage(lobby, 121);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
    }
}
