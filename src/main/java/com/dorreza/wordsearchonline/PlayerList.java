/*
 * Wraps a list of player records (name, wins, losses, rank, score, streak) that copyFrom and clear
 * manage.
 */
package com.dorreza.wordsearchonline;

import java.util.ArrayList;

public class PlayerList {
    public ArrayList<PlayerEntry> entries = new ArrayList<PlayerEntry>();

    public static class PlayerEntry {
        public String name = "";
        public int wins = 0;
        public int losses = 0;
        public int rank = 0;
        public int score = 0;
        public int streak = 0;

        public PlayerEntry()
        {
            reset();
        }

        public void reset()
        {
            name = "";
            wins = 0;
            losses = 0;
            rank = 0;
            score = 0;
            streak = 0;
        }
    }

    public void copyFrom(PlayerList source) {
        clear();
        // Shares the source's PlayerEntry objects; the source must not be null.
        entries.addAll(source.entries);
    }

    public void clear() {
        entries.clear();
    }

}
