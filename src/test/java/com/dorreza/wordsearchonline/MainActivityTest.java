/*
 * Tests the main screen against the local test server and holds the shared helpers that the other
 * screen tests import. waitFor alternates between running the Robolectric main looper with its
 * clock and real sleeps, so background network threads and the UI callbacks they post both make
 * progress. startMain starts the server, builds MainActivity and waits until the session tracker
 * lists five games. text, titled and raw read widget text, find a shown alert dialog by title, and
 * load a raw resource as a string. The tests cover device and stored-credential sign-in, a failed
 * login, countdown expiry, server info, help with the changelog, the rate prompt and ads.
 */
package com.dorreza.wordsearchonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.net.block.BlocksResponse;
import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;
import app.net.task.AdUtils;
import app.net.task.DeviceInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: sign-in, open games, server info, help, changelog, rate prompt and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Runs the main looper (its clock too) until the condition holds, 15 s at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 300 rounds of 50 ms looper time plus 50 ms real sleep, about 15 s of each. A
        // condition that is already true skips the loop.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            // idleFor advances the paused looper clock so delayed messages fire, while the real
            // sleep lets network threads finish their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checks once more after the loop, so the assertion fails only if the last evaluation is
        // also false.
        assertTrue("condition not reached", condition.call());
    }

    /** Starts the main screen and waits until it has signed in and shows the open games. */
    static MainActivity startMain() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppGlobal app = (AppGlobal) main.getApplication();
        // Five games in the tracker means sign-in and the game list fetch have both completed.
        waitFor(() -> app.sessionTracker.getGames().size() == 5);
        return main;
    }

    static String text(View parent, int id) {
        // Casts the view found by id to TextView; an id that is missing under parent gives a
        // NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static AlertDialog titled(String title) {
        // Searches every dialog shown so far, not only the latest, so an earlier dialog is still
        // found under later ones; returns null when no title matches.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                return (AlertDialog) d;
        return null;
    }

    static String raw(Activity activity, int id) throws Exception {
        // Reads the whole raw resource as UTF-8 so dialog messages can be compared with the
        // bundled files.
        return new String(activity.getResources().openRawResource(id).readAllBytes(), "UTF-8");
    }

    @Test
    public void startSignsInWithADeviceAccountAndShowsTheOpenGames() throws Exception {
        MainActivity main = startMain();
        AppGlobal app = (AppGlobal) main.getApplication();
        SharedPreferences prefs = main.getSharedPreferences("gamesets", 0);
        String nick = app.sessionTracker.getUserInfo().nick;
        // A device account gets a generated nick starting with Player. Its nick and password are
        // saved in the gamesets preferences for the next start.
        assertTrue(nick.startsWith("Player"));
        assertEquals(nick, prefs.getString("nick", ""));
        assertEquals(app.sessionTracker.getUserInfo().password, prefs.getString("pass", ""));
        assertEquals(nick, text(main.getWindow().getDecorView(), R.id.imgUserNickId));

        // The fifth game in the tracker's list is shown in the fifth slot view, gameId5.
        GameSave game = app.sessionTracker.getGames().get(4);
        View slot = main.findViewById(R.id.gameId5);
        assertTrue(text(slot, R.id.TitleText1Id).contains(" | " + game.parameters.gridName));
        assertTrue(text(slot, R.id.TextGameId).endsWith(game.parameters.directions + " " + main.getString(R.string.label_words)));
        assertEquals("( " + game.playerCount + " " + main.getString(R.string.label_players_ready) + " )", text(slot, R.id.TextPlayersId));
        // The countdown reads either seconds, like 45 s., or minutes and seconds, like 2:05.
        assertTrue(text(slot, R.id.TextTimeId).matches(main.getString(R.string.label_starts) + " (\\d+ s\\.|\\d+:\\d\\d)"));
        assertTrue(slot.findViewById(R.id.butPlayGameId).isEnabled());
        assertEquals(main.getString(R.string.main_players_con1) + " " + app.sessionTracker.getOnlinePlayers() + " "
                + main.getString(R.string.main_players_con2), text(main.findViewById(R.id.infoId), R.id.txtInfo1Id));
        assertTrue(app.sessionTracker.getOnlinePlayers() > 0);
    }

    @Test
    public void anExpiredCountdownReadsStartedAndDisablesPlay() throws Exception {
        MainActivity main = startMain();
        GameSave game = ((AppGlobal) main.getApplication()).sessionTracker.getGames().get(0);
        // Moves fetchTime back by secondsToStart plus one second, so the start lies one second in
        // the past. For example, 20 s to start shifts fetchTime 21000 ms earlier.
        game.fetchTime -= (game.secondsToStart + 1) * 1000L;
        // One second of looper time lets the screen's periodic refresh redraw the slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View slot = main.findViewById(R.id.gameId1);
        assertEquals(main.getString(R.string.label_started), text(slot, R.id.TextTimeId));
        assertFalse(slot.findViewById(R.id.butPlayGameId).isEnabled());
    }

    @Test
    public void storedCredentialsLogInToTheirAccount() throws Exception {
        TestServer.start();
        BlocksResponse.BlockInfo b = new BlocksResponse.BlockInfo();
        // Logs in to create an account, then registers a nick and a hashed password on it, so the
        // stored pair belongs to b's user id.
        ServerApi.login("WSO", 1, b);
        String nick = "Stored" + System.nanoTime() % 1000000;
        String pass = DeviceInfo.hashPassword("secret1");
        assertEquals(0, ServerApi.registerUser(b.userId, nick, b.password, pass, nick + "@mail.org", "", b));
        AppGlobal app = (AppGlobal) org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the credentials are stored before MainActivity reads
        // them.
        app.getSharedPreferences("gamesets", 0).edit().putString("nick", nick).putString("pass", pass).commit();

        MainActivity main = startMain();
        // Sign-in used the stored nick and password, so the tracker holds b's user id rather than
        // that of a new device account.
        assertEquals(b.userId, app.sessionTracker.getUserId());
        assertEquals(nick, text(main.getWindow().getDecorView(), R.id.imgUserNickId));
    }

    @Test
    public void aFailedLoginShowsTheErrorAndMarksTheNick() throws Exception {
        TestServer.start();
        AppGlobal app = (AppGlobal) org.robolectric.RuntimeEnvironment.getApplication();
        // The nick has a nanoTime suffix and is not registered on this server, so the stored login
        // must fail.
        app.getSharedPreferences("gamesets", 0).edit().putString("nick", "Nobody" + System.nanoTime())
                .putString("pass", "x").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "*error*".equals(text(main.getWindow().getDecorView(), R.id.imgUserNickId)));
        // The toast holds the message for server code 302, and no user id is set.
        assertEquals(ErrorMessages.getErrorMessage(main, 302), ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.sessionTracker.getUserId());
    }

    @Test
    public void serverInfoShowsTheMessageAndClearsTheHighlight() throws Exception {
        MainActivity main = startMain();
        AppGlobal app = (AppGlobal) main.getApplication();
        TextView info = (TextView) main.findViewById(R.id.txtInfo2Id);
        // The arrow prefix marks an unread server message; opening the dialog removes it.
        assertTrue(info.getText().toString().startsWith("\u27a4 "));

        info.performClick();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(app.sessionTracker.getUserInfo().nick, ((TextView) welcome.findViewById(R.id.text)).getText().toString());
        assertEquals(app.sessionTracker.getMotd(), ((TextView) welcome.findViewById(R.id.textmotd)).getText().toString());
        assertFalse(info.getText().toString().startsWith("\u27a4"));
    }

    @Test
    public void helpShowsTheTextAndTheChangelogShowsOnceAfterAnUpdate() throws Exception {
        MainActivity main = startMain();
        // The changelog opens by itself on first start, so it is found by title among the shown
        // dialogs.
        AlertDialog news = titled(main.getString(R.string.changelog_title));
        news.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second MainActivity is built after confirming, and exactly one changelog dialog must
        // be among all shown dialogs, so it did not open again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && main.getString(R.string.changelog_title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count());

        main.findViewById(R.id.buttonHelp).performClick();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.about_title), shadowOf(help).getTitle().toString());
        assertEquals(raw(main, R.raw.help), shadowOf(help).getMessage().toString());
        // The help dialog's neutral button opens the changelog.
        help.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing new since the confirmed version, the full log shows.
        AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.changelog_full_title), shadowOf(log).getTitle().toString());
        // Every changelog line without a leading # that contains a bar must appear in the message
        // as a bullet followed by the text after its first bar.
        for (String line : raw(main, R.raw.changelog).split("\n"))
            if (!line.startsWith("#") && line.contains("|"))
                assertTrue(shadowOf(log).getMessage().toString().contains("\u2022 " + line.substring(line.indexOf('|') + 1)));
    }

    @Test
    public void backShowsTheRatePromptOnlyWhenDue() throws Exception {
        MainActivity main = startMain();
        AppGlobal app = (AppGlobal) main.getApplication();
        // Three good results, each followed by an activity creation, make the prompt due. main
        // still finishes on back, so only the MainActivity built afterwards shows the prompt.
        for (int i = 0; i < 3; i++) {
            app.settings.onGoodResult();
            app.settings.onActivityCreated(main);
        }
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back shows the rate prompt instead of finishing, and a second back then
        // finishes.
        again.onBackPressed();
        assertFalse(again.isFinishing());
        assertEquals(again.getString(R.string.offerratetitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void interstitialsNeverShowAndTheAppStaysUnpaid() throws Exception {
        MainActivity main = startMain();
        // Loading and then showing an interstitial must return false, and the app must not count
        // as ad-free.
        AppGlobal.loadInterstitial(main);
        assertFalse(AppGlobal.showInterstitial(main, true));
        assertFalse(AdUtils.isAdFree(main));
        assertFalse(main.isFinishing());
    }
}
