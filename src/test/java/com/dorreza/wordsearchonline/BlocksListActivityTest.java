/*
 * Runs the block list screen end to end against TestServer. The test makes two device accounts,
 * has one block the other, and opens BlocksListActivity to check the blocked nick is shown. It
 * then taps that row, confirms the dialog, waits until the list is empty, and asks the server
 * directly that no blocks are left. Loading and unblocking finish asynchronously, so
 * `waitForCount` drives the main looper until the adapter reaches the expected size.
 */
package com.dorreza.wordsearchonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.net.block.BlockService;
import app.net.block.BlocksResponse;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlocksListActivityTest {

    @Test
    public void blockedPlayerIsListedAndGoneAfterUnblocking() throws Exception {
        TestServer.start();
        // The blocked player registers an e-mail, so the next device login makes a new account.
        BlocksResponse.BlockInfo other = new BlocksResponse.BlockInfo();
        ServerApi.login("WSO", 1, other);
        // The time-based suffix keeps the nickname from repeating across runs.
        String nick = "Eve" + System.nanoTime() % 1000000;
        assertEquals(0, ServerApi.registerUser(other.userId, nick, other.password,
                DeviceInfo.hashPassword("secret1"), nick + "@mail.org", "", other));
        BlocksResponse.BlockInfo me = new BlocksResponse.BlockInfo();
        ServerApi.login("WSO", 1, me);
        assertEquals(0, BlockService.blockUser(BlockService.server, me.sessionId, other.sessionId, 0, 1, ""));
        ((AppGlobal) RuntimeEnvironment.getApplication()).sessionTracker.setServerInfo(me);

        // setup() takes the activity through create, start and resume.
        BlocksListActivity activity = Robolectric.buildActivity(BlocksListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.ListViewId);
        // The list is filled only after the block list arrives from the server.
        waitForCount(list, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(nick, ((TextView) row.findViewById(R.id.textId1)).getText().toString());

        // The click opens a confirmation dialog instead of unblocking at once.
        list.performItemClick(row, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(list, 0);
        ArrayList<BlocksResponse.BlockInfo> left = new ArrayList<BlocksResponse.BlockInfo>();
        // Checks that the unblock reached the server, not just the adapter.
        assertEquals(0, BlockService.listBlocks(BlockService.server, me.sessionId, left));
        assertTrue(left.isEmpty());
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s in all. Each round drains the main looper so
     * posted results reach the adapter. The final assert reports the actual count if the wait runs
     * out.
     */
    static void waitForCount(ListView list, int count) throws Exception {
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(count, list.getAdapter().getCount());
    }
}
