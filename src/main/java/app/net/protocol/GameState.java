package app.net.protocol;

import com.dorreza.wordsearchonline.GameSave;

import app.net.block.BlocksResponse.BlockInfo;

import java.util.ArrayList;

/**
 * A holder of the current state of the game.
 */
public class GameState {
	private BlockInfo grid = new BlockInfo();
	private ArrayList<GameSave> foundWords = new ArrayList<GameSave>();
	private GameSave currentWord = new GameSave(true);
	private int score = 0;
	private boolean finished = false;
	private String message = "";
	
	public synchronized int getScore() {
		return score;
	}
	public synchronized GameSave getSession() {
		return currentWord;
	}	
	public synchronized int getGameId() {
		// Returns the current game's id (its width field), or 0 when there is no current game.
		return currentWord==null?0:currentWord.width;
	}	
	public synchronized ArrayList<GameSave> getGames() {
		// Returns the stored list itself, so callers see and make changes outside this object's
		// lock.
		return foundWords;
	}
	public synchronized String getMotd() {
		return message;
	}
	public synchronized boolean needsRefresh() {
		return finished;
	}
	
	public synchronized int getServerId() {
		return grid==null?0:grid.sessionId;
	}
	public synchronized int getUserId() {
		return grid==null?0:grid.userId;
	}
	public synchronized BlockInfo getUserInfo() {
		return grid;
	}
	public synchronized void setServerInfo(BlockInfo b) {
		// Copies into the existing record, so references from getUserInfo stay the same object
		// after a reload.
		grid.copyFrom(b);
		message = grid.motd;
		// A login ends the need for a refresh; a record without a motd keeps the last one.
		finished = false;
	}
	
	public synchronized void setScore(int score) {
		this.score = score;
	}
	public synchronized void setGames(ArrayList<GameSave> foundWords) {
		this.foundWords = foundWords;
	}

	public synchronized void clearSession() {
		finished = true;
		// Finishing always clears the score.
		score = 0;
		
	}
}
