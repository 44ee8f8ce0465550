package app.net.protocol;

import com.dorreza.wordsearchonline.GameSave;

import service.BlocksResponse.BlockInfo;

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
	public synchronized GameSave getCurrentWord() {
		return currentWord;
	}	
	public synchronized int getCurrentWordId() {
		// Returns the current word's width field, or 0 when there is no current word.
		return currentWord==null?0:currentWord.width;
	}	
	public synchronized ArrayList<GameSave> getFoundWords() {
		// Returns the stored list itself, so callers see and make changes outside this object's
		// lock.
		return foundWords;
	}
	public synchronized String getMessage() {
		return message;
	}
	public synchronized boolean isFinished() {
		return finished;
	}
	
	public synchronized int getGridWidth() {
		return grid==null?0:grid.sessionId;
	}
	public synchronized int getGridHeight() {
		return grid==null?0:grid.userId;
	}
	public synchronized BlockInfo getGrid() {
		return grid;
	}
	public synchronized void loadGrid(BlockInfo b) {
		// Copies into the existing grid object, so references from getGrid stay the same object
		// after a reload.
		grid.copyFrom(b);
		message = b.motd;
		// Loading a grid reopens the game and replaces the message with the grid's motd.
		finished = false;
	}
	
	public synchronized void setScore(int score) {
		this.score = score;
	}
	public synchronized void setFoundWords(ArrayList<GameSave> foundWords) {
		this.foundWords = foundWords;
	}

	public synchronized void markFinished() {
		finished = true;
		// Finishing always clears the score.
		score = 0;
		
	}
}
