/*
 * Robolectric tests that start MainActivity against a local TestServer, wait for its session, then
 * drive the user dialogs by setting field text and clicking buttons. Each test checks the header,
 * the "gamesets" preferences, toasts and server-side state. Server replies arrive off the main
 * thread, so waitFor polls a condition while draining the main looper. account registers a
 * separate user directly through ServerApi and BlockService, bypassing the UI.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.net.block.BlockService;
import app.net.block.BlocksResponse;
import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.BlocksListActivity;
import com.dorreza.wordsearchonline.MainActivity;
import com.dorreza.wordsearchonline.R;
import com.dorreza.wordsearchonline.TestServer;
import com.dorreza.wordsearchonline.GameSave;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user options, profile, password, login and language dialogs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class UserDialogsTest {
    /**
     * Static, so names stay distinct across all tests in the run even when nanoTime repeats modulo
     * 100000.
     */
    static int count = 0;
    MainActivity main;
    AppGlobal app;

    @Before
    public void startServer() {
        TestServer.start();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 tries 50 ms apart, about ten seconds. Each idle runs posted main-thread work,
        // such as task results and dialog dismissals.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A final idle and check make the test fail with a message instead of passing silently
        // when the loop runs out.
        assertTrue("condition not reached", condition.call());
    }

    /** A registered account on the server (made before the main screen makes its own one). */
    static BlocksResponse.BlockInfo account(String nick, String password) {
        BlocksResponse.BlockInfo b = new BlocksResponse.BlockInfo();
        // login fills b, and its userId and password then identify the account being registered;
        // registerUser must return 0.
        ServerApi.login("WSO", 1, b);
        // The password is sent as DeviceInfo.hashPassword output, the same form the app stores in
        // prefs "pass".
        assertEquals(0, ServerApi.registerUser(b.userId, nick, b.password, DeviceInfo.hashPassword(password),
                nick + "@mail.org", "", b));
        return b;
    }

    void startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (AppGlobal) main.getApplicationContext();
        // Waits until the main screen's own session has a user id, so later dialogs talk to a live
        // session.
        waitFor(() -> app.sessionTracker.getUserInfo().userId > 0);
    }

    String unique(String base) {
        // Concatenation gives names such as "Anna" + 4217 + 3 = "Anna42173".
        return base + System.nanoTime() % 100000 + (++count);
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    static void click(Dialog d, int id) {
        // performClick runs the listener synchronously; server work it starts still needs waitFor.
        d.findViewById(id).performClick();
    }

    String header() {
        return ((TextView) main.findViewById(R.id.imgUserNickId)).getText().toString();
    }

    SharedPreferences prefs() {
        // "gamesets" is the app's settings file; mode 0 is MODE_PRIVATE.
        return main.getSharedPreferences("gamesets", 0);
    }

    /** Saves a profile through the edit dialog; the anonymous user also sets a password. */
    Dialog saveProfile(Dialog edit, String nick, String password) throws Exception {
        type(edit, R.id.username, nick);
        type(edit, R.id.email, nick + "@mail.org");
        if (password != null) type(edit, R.id.password, password);
        click(edit, R.id.But1Id);
        // The edit dialog closes only after the save completes, so returning means the profile
        // reached the server.
        waitFor(() -> !edit.isShowing());
        return edit;
    }

    @Test
    public void optionsDialogShowsTheUserOpensBlocksAndClosesOnBack() throws Exception {
        startMain();
        main.findViewById(R.id.butUserOptions).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        assertEquals(app.sessionTracker.getUserInfo().nick,
                ((TextView) options.findViewById(R.id.imgUserNickId)).getText().toString());
        click(options, R.id.dialogbut4);
        // The blocks button only has to start BlocksListActivity; Robolectric records the intent
        // without running it.
        assertEquals(BlocksListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(options, R.id.dialogbutBack);
        assertFalse(options.isShowing());
    }

    @Test
    public void savedProfileShowsEverywhereAndKeepsTheSession() throws Exception {
        startMain();
        // Ids taken before saving prove the profile update reuses the session instead of logging
        // in again.
        int sessionId = app.sessionTracker.getServerId();
        int userId = app.sessionTracker.getUserId();
        main.findViewById(R.id.butUserOptions).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        click(options, R.id.dialogbut1);
        Dialog edit = ShadowDialog.getLatestDialog();

        click(edit, R.id.ButAvatarId);
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.findViewById(R.id.GridViewId);
        assertEquals(WordLists.allCodes.length, grid.getAdapter().getCount());
        // Position 2 must become the user's avatar code, checked against WordLists.allCodes[2]
        // below.
        grid.performItemClick(null, 2, 0);
        assertFalse(picker.isShowing());

        String nick = unique("Anna");
        saveProfile(edit, nick, "secret1");
        assertEquals(nick, header());
        assertEquals(nick, ((TextView) options.findViewById(R.id.imgUserNickId)).getText().toString());
        assertEquals(WordLists.allCodes[2], app.sessionTracker.getUserInfo().avatar);
        assertEquals(nick, prefs().getString("nick", ""));
        // The stored password is the hash of the entered one.
        assertEquals(DeviceInfo.hashPassword("secret1"), prefs().getString("pass", ""));
        assertEquals(sessionId, app.sessionTracker.getServerId());
        assertEquals(userId, app.sessionTracker.getUserId());
    }

    @Test
    public void profileWithEmptyEmailShowsItsMessageAndSendsNothing() throws Exception {
        startMain();
        String nick = app.sessionTracker.getUserInfo().nick;
        main.findViewById(R.id.imgUserAvatarId).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        type(edit, R.id.username, unique("Bob"));
        type(edit, R.id.password, "secret1");
        click(edit, R.id.But1Id);
        // The email error is set synchronously on click, before anything could be sent.
        assertEquals(main.getString(R.string.dialog_err_chkemail),
                ((TextView) edit.findViewById(R.id.email)).getError().toString());
        // The short sleep and idle would let any wrongly sent request finish; the session nick
        // must still be unchanged.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(edit, ShadowDialog.getLatestDialog());
        assertTrue(edit.isShowing());
        assertEquals(nick, app.sessionTracker.getUserInfo().nick);
    }

    @Test
    public void passwordChangeIsCheckedSentHashedAndLetsTheNextLoginIn() throws Exception {
        startMain();
        String nick = unique("Carl");
        main.findViewById(R.id.imgUserNickId).performClick();
        saveProfile(ShadowDialog.getLatestDialog(), nick, "secret1");
        main.findViewById(R.id.imgUserNickId).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();

        // Cancel closes the dialog without sending anything.
        click(edit, R.id.But3Id);
        Dialog pass = ShadowDialog.getLatestDialog();
        type(pass, R.id.passold, "secret1");
        type(pass, R.id.passnew1, "newpass1");
        type(pass, R.id.passnew2, "newpass1");
        click(pass, R.id.But2Id);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pass.isShowing());
        // assertSame shows no new dialog opened after the second button was clicked.
        assertSame(pass, ShadowDialog.getLatestDialog());

        click(edit, R.id.But3Id);
        Dialog pass2 = ShadowDialog.getLatestDialog();
        type(pass2, R.id.passold, "secret1");
        type(pass2, R.id.passnew1, "newpass1");
        type(pass2, R.id.passnew2, "newpass2");
        click(pass2, R.id.But1Id);
        // Mismatched new passwords show a toast and keep the dialog open for correction.
        assertEquals(main.getString(R.string.dialog_userpassedit_notmatch), ShadowToast.getTextOfLatestToast());
        assertTrue(pass2.isShowing());
        type(pass2, R.id.passnew2, "newpass1");
        click(pass2, R.id.But1Id);
        waitFor(() -> !pass2.isShowing());

        String hash = DeviceInfo.hashPassword("newpass1");
        assertEquals(hash, prefs().getString("pass", ""));
        // A direct server login with the new hash must return 0, so the server stored the hashed
        // new password.
        assertEquals(0, BlockService.login(BlockService.server, nick, hash, "WSO", 1,
                new BlocksResponse.BlockInfo()));
    }

    @Test
    public void loginToAnotherAccountAndItsErrors() throws Exception {
        String nick = unique("Dora");
        // Created before startMain, so the main screen's user differs from this account, as the
        // next line asserts.
        BlocksResponse.BlockInfo other = account(nick, "secret1");
        startMain();
        assertNotEquals(other.userId, app.sessionTracker.getUserId());
        main.findViewById(R.id.butUserOptions).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        click(options, R.id.dialogbut2);
        Dialog login = ShadowDialog.getLatestDialog();

        type(login, R.id.username, nick);
        type(login, R.id.password, "wrong12");
        click(login, R.id.But1Id);
        // A wrong password must produce the message for code 303 and leave the dialog open.
        waitFor(() -> ErrorMessages.getErrorMessage(main, 303).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());

        type(login, R.id.username, unique("Nobody"));
        click(login, R.id.But3Id);
        // The third button with an unknown nick shows the message for code 302. With the account's
        // email it shows the "password sent" text and closes the dialog.
        waitFor(() -> ErrorMessages.getErrorMessage(main, 302).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.username, nick + "@mail.org");
        click(login, R.id.But3Id);
        waitFor(() -> main.getString(R.string.dialog_loginpassword_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isShowing());

        click(options, R.id.dialogbut2);
        Dialog login2 = ShadowDialog.getLatestDialog();
        type(login2, R.id.username, nick);
        type(login2, R.id.password, "secret1");
        click(login2, R.id.But1Id);
        waitFor(() -> !login2.isShowing());
        assertEquals(other.userId, app.sessionTracker.getUserId());
        assertEquals(nick, header());
        assertEquals(nick, ((TextView) options.findViewById(R.id.imgUserNickId)).getText().toString());
        // After logging in, the stored "pass" equals the password field that account read back
        // from the server.
        assertEquals(other.password, prefs().getString("pass", ""));
    }

    @Test
    public void choosingALanguageStoresItAndReloadsItsGames() throws Exception {
        startMain();
        CharSequence[] langs = main.getResources().getTextArray(R.array.lang_langs);
        int[] buttons = {R.id.dialogbut1, R.id.dialogbut2, R.id.dialogbut3, R.id.dialogbut4, R.id.dialogbut5, R.id.dialogbut6};
        // The index of "es" in lang_langs picks the matching dialog button from the buttons array.
        int es = java.util.Arrays.asList(langs).indexOf("es");
        main.findViewById(R.id.imgUserFlagId).performClick();
        click(ShadowDialog.getLatestDialog(), buttons[es]);

        assertEquals("es", prefs().getString("lang", ""));
        View header = main.findViewById(R.id.HeaderLayoutId);
        // The header background must switch to the Spanish title drawable.
        assertEquals(R.drawable.title4es, shadowOf(header.getBackground()).getCreatedFromResId());
        // Games reload asynchronously; every reloaded game code must contain "es", and an empty
        // list is not yet counted as reloaded.
        waitFor(() -> {
            if (app.sessionTracker.getGames().isEmpty()) return false;
            for (GameSave g : app.sessionTracker.getGames()) if (!g.gameCode.contains("es")) return false;
            return true;
        });
    }
}
