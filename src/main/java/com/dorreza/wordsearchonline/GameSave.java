package com.dorreza.wordsearchonline;

import com.dorreza.wordsearchonline.wordsearch.WordGridParameters;

import app.dialogs.WordSlotList;
import app.grid.GridLoader;

/**
 * Holds a saved game: its id, code, countdown, players, points, parameters, grid data, slot state and entry list.
 */
public class GameSave
{
	public int gameId = 0;
	public String gameCode = "";
	
	public int secondsToStart = 0;
	public long fetchTime = 0;
	
	public int playerCount = 0, pointsMultiplier = 0;
	public boolean finished = false;
	public WordGridParameters parameters = new WordGridParameters();
	public GridLoader gridData = null;
	public WordSlotList state = null;
	public EntryList entries = null;
	
	public int pointsForWin()
	{
		// With 10 players and multiplier 12 this gives 120.
		return playerCount * pointsMultiplier;		
	}
	
	public GameSave()
	{
		super();
	}
	
	/**
	 * The no-argument constructor leaves state and entries null.
	 */
	public GameSave(boolean createLists)
	{
		super();
		if (createLists)
		{
			state = new WordSlotList();
			entries = new EntryList();
		}
	}

	/**
	 * A null list in the source leaves this object's list as it was instead of clearing it.
	 * gridData is not copied.
	 */
	public void copyFrom(GameSave source)
	{
		gameId = source.gameId;
		gameCode = source.gameCode;
		
		secondsToStart = source.secondsToStart;
		fetchTime = source.fetchTime;
		
		playerCount = source.playerCount;
		pointsMultiplier = source.pointsMultiplier;
		finished = source.finished;
		if (source.parameters != null)
		{
			if (parameters == null)
			{
				parameters = new WordGridParameters();
			}
			parameters.copyFrom(source.parameters);
		}
		
		if (source.state != null)
		{
			if (state == null)
			{
				state = new WordSlotList();
			}
			state.copyFrom(source.state);
		}
		if (source.entries != null)
		{
			if (entries == null)
			{
				entries = new EntryList();
			}
			entries.copyFrom(source.entries);
		}
	}

	/**
	 * Clears in place, leaving the id, code and gridData as they were. parameters must not
	 * be null.
	 */
	public void reset()
	{
		parameters.reset();
		if (state != null)
		{
			state.clear();
		}
		if (entries != null)
		{
			entries.clear();
		}
	}
}
