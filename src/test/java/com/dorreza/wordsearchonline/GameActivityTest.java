package com.dorreza.wordsearchonline;

import static com.dorreza.wordsearchonline.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dialogs.Tally;
import app.dialogs.WordSlotList;
import app.grid.GridLoader;
import app.grid.GridRenderer;
import app.net.block.BlocksResponse.BlockInfo;
import app.net.protocol.ServerApi;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    AppGlobal app;
    int sid;
    GameSave game;

    ActivityController<GameActivity> play(int level) throws Exception {
        TestServer.start();
        app = (AppGlobal) RuntimeEnvironment.getApplication();
        BlockInfo me = new BlockInfo();
        assertEquals(0, ServerApi.login("WSO", 1, me));
        app.sessionTracker.setServerInfo(me);
        sid = me.sessionId;
        ArrayList<GameSave> games = new ArrayList<GameSave>();
        assertEquals(0, ServerApi.listGames(sid, "en", games, new Tally()));
        game = app.sessionTracker.getSession();
        for (GameSave g : games)
            if (g.parameters.rows == 1 && g.parameters.maxWordLength == level) {
                game.reset();
                game.copyFrom(g);
            }
        assertEquals(0, ServerApi.pollGame(sid, game.width, "", game.state, game.entries));
        game.gridData = new GridLoader();
        assertEquals(0, ServerApi.getGameDetails(sid, game.width, game.gridData));
        waitFor(() -> {
            WordSlotList s = new WordSlotList();
            return ServerApi.pollGame(sid, game.width, "", s, new EntryList()) == 0 && s.changed;
        });
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    static View view(GameActivity a) {
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String screen(GameActivity a) {
        View v = view(a);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return "" + b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    @Test
    public void experiment() throws Exception {
        GameActivity a = play(0).get();
        View v = view(a);
        System.out.println("VIEW " + v.getWidth() + "x" + v.getHeight() + " paused=" + a.controller.gridState.paused);
        Thread.sleep(800);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("paused after idle=" + a.controller.gridState.paused);
        System.out.println("SCREEN " + screen(a));
        System.out.println("paused after draw=" + a.controller.gridState.paused);
        Thread.sleep(800);
        System.out.println("SCREEN2 " + screen(a));
        System.out.println("paused after draw=" + a.controller.gridState.paused);
    }
}
