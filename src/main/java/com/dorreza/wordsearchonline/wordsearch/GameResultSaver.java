/*
 * Stores game progress in the "gamesave" preferences file. Three save_ keys hold an unfinished
 * game and two result_ keys hold the last finished grid. save and clear both remove the save_
 * keys. read returns stored data only when its code matches the requested game.
 */
package com.dorreza.wordsearchonline.wordsearch;

import android.content.Context;
import android.content.SharedPreferences;

import app.grid.GridLoader;

/**
 * Keeps the stored game in the "gamesave" preferences: the timer and grid strings of an
 * unfinished game, read back by initGame for its game code, and the time of the last finished
 * grid.
 */
public class GameResultSaver {

    /** Records the finished grid's time in seconds and drops any stored unfinished game. */
    public void save(Context context, GridLoader puzzle, int seconds) {
        SharedPreferences.Editor editor = context.getSharedPreferences("gamesave", Context.MODE_PRIVATE).edit();
        editor.putString("result_code", puzzle.params.gameCode);
        editor.putInt("result_seconds", seconds);
        // Finishing a grid discards whichever unfinished game was stored, not only one with the
        // same code.
        editor.remove("save_code").remove("save_timer").remove("save_grid");
        // commit writes synchronously before returning; its success flag is ignored.
        editor.commit();
    }

    /** Appends the stored timer and grid strings when they belong to gameCode; else leaves both empty. */
    public void read(Context context, String gameCode, StringBuffer timerData, StringBuffer gridData) {
        SharedPreferences prefs = context.getSharedPreferences("gamesave", Context.MODE_PRIVATE);
        // A null gameCode or no stored save_code appends nothing. Callers must pass empty buffers
        // to tell "no save" from a stored empty string.
        if (gameCode != null && gameCode.equals(prefs.getString("save_code", null))) {
            timerData.append(prefs.getString("save_timer", ""));
            gridData.append(prefs.getString("save_grid", ""));
        }
    }

    /** Removes the stored unfinished game. */
    public void clear(Context context) {
        context.getSharedPreferences("gamesave", Context.MODE_PRIVATE).edit()
                .remove("save_code").remove("save_timer").remove("save_grid").commit();
    }
}
