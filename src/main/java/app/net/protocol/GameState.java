package app.net.protocol;

import com.dorreza.wordsearchonline.GameSave;

import app.net.block.BlocksResponse.BlockInfo;

import java.util.ArrayList;

/**
 * A holder of the current state of the game.
 */
public class GameState {
	private BlockInfo userInfo = new BlockInfo();
	private ArrayList<GameSave> games = new ArrayList<GameSave>();
	private GameSave session = new GameSave(true);
	private int onlinePlayers = 0;
	private boolean refreshNeeded = false;
	private String motd = "";
	
	public synchronized int getOnlinePlayers() {
		return onlinePlayers;
	}
	public synchronized GameSave getSession() {
		return session;
	}	
	public synchronized int getGameId() {
		// Returns the current game's id, or 0 when there is no current game.
		return session==null?0:session.gameId;
	}	
	public synchronized ArrayList<GameSave> getGames() {
		// Returns the stored list itself, so callers see and make changes outside this object's
		// lock.
		return games;
	}
	public synchronized String getMotd() {
		return motd;
	}
	public synchronized boolean needsRefresh() {
		return refreshNeeded;
	}
	
	public synchronized int getServerId() {
		return userInfo==null?0:userInfo.sessionId;
	}
	public synchronized int getUserId() {
		return userInfo==null?0:userInfo.userId;
	}
	public synchronized BlockInfo getUserInfo() {
		return userInfo;
	}
	public synchronized void setServerInfo(BlockInfo info) {
		// Copies into the existing record, so references from getUserInfo stay the same object
		// after a reload.
		userInfo.copyFrom(info);
		motd = userInfo.motd;
		// A login ends the need for a refresh; a record without a motd keeps the last one.
		refreshNeeded = false;
	}
	
	public synchronized void setOnlinePlayers(int onlinePlayers) {
		this.onlinePlayers = onlinePlayers;
	}
	public synchronized void setGames(ArrayList<GameSave> games) {
		this.games = games;
	}

	public synchronized void clearSession() {
		refreshNeeded = true;
		// Finishing always clears the online-player count.
		onlinePlayers = 0;
		
	}
}
