/*
 * Holds one game's state as the server reports it: id, status, code, the viewer's points and rank,
 * the best player's name, and lists of word entries and player rows. clear resets every field, and
 * copyFrom clears and then refills from another instance while keeping the same two list objects,
 * so any adapter built over words or players sees the new contents.
 */
package com.dorreza.wordsearchonline;

import app.dialogs.WordSlot;

import java.util.ArrayList;

//simple class for storing server state
public class GameState
{
        public int gameId = 0;
        public int status = 0;
        public boolean active = false;
        public String code = "";
        public int playerCount = 0;

        public int myPoints = 0;
        public int myRank = 0;
        public String bestName = "";
        public String topPlayer = "";
        public ArrayList<WordEntry> words = new ArrayList<WordEntry>();
        public ArrayList<WordSlot> players = new ArrayList<WordSlot>();
	
	public void clear()
	{
		gameId = 0;
		status = 0;
		active = false;
		code = "";
		playerCount = 0;
		
	    myPoints = 0;
        myRank = 0;
        bestName = "";
        topPlayer = "";
        // The lists are emptied rather than replaced, so outside references to them stay valid.
        words.clear();
        players.clear();
	}

	public void copyFrom(GameState source)
	{
		clear();

		gameId = source.gameId;
		status = source.status;
		active = source.active;
		code = source.code;
		playerCount = source.playerCount;
		
		myPoints = source.myPoints;
        myRank = source.myRank;
        bestName = source.bestName;
        topPlayer = source.topPlayer;
        
        if(source.words!=null&&source.words.size()>0)
        {
            // Copies only references, so both states then share the same WordEntry and WordSlot
            // objects.
            this.words.addAll(source.words);
        }

        if(source.players!=null&&source.players.size()>0)
        {
            this.players.addAll(source.players);
        }
	}

    public static class WordEntry
    {
        public String word = "";
        public int score = 0;
        public int bonus = 0;
        public boolean found = false;

        public void reset()
        {
            word = "";
            score = 0;
            bonus = 0;
            found = false;
        }

        public WordEntry()
        {
            reset();
        }

        public WordEntry(String word, int score, int bonus, boolean found)
        {
            this.word = word;
            this.score = score;
            this.bonus = bonus;
            this.found = found;
        }

        public String formatPercent(int max)
        {
            // Example: score 3 with max 12 gives 25.00%; a zero max or zero score returns 0.00%
            // without dividing, and the format uses the default locale's separators.
            if(max!=0&&score!=0) {return String.format("%,.2f", (float)score/(float)max*100f)+"%";}
            return "0.00%";
        }
    }
}
