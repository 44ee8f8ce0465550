package com.dorreza.wordsearchonline;

import com.dorreza.wordsearchonline.wordsearch.WordGridParameters;

import app.dialogs.WordSlotList;
import app.grid.GridLoader;

/**
 * Holds a saved game: its grid size, parameters, grid data, slot state and entry list.
 */
public class GameSave
{
	public int width = 0;
	public String gameName = "";
	
	public int gameType = 0;
	public long gameTime = 0;
	
	public int rows = 0, cols = 0;
	public boolean finished = false;
	public WordGridParameters parameters = new WordGridParameters();
	public GridLoader gridData = null;
	public WordSlotList state = null;
	public EntryList entries = null;
	
	public int area()
	{
		// With 10 rows and 12 cols this gives 120.
		return rows * cols;		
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
		width = source.width;
		gameName = source.gameName;
		
		gameType = source.gameType;
		gameTime = source.gameTime;
		
		rows = source.rows;
		cols = source.cols;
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
	 * Clears in place, leaving the grid size, name and gridData as they were. parameters must not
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
