package app.net.protocol;

import android.text.TextUtils;

import app.dialogs.Board;
import app.dialogs.Tally;
import app.dialogs.WordInfo;
import app.dialogs.WordSlot;
import app.dialogs.WordSlotList;

import app.grid.GridLoader;

import app.net.task.DeviceInfo;

import com.dorreza.wordsearchonline.EntryList;
import com.dorreza.wordsearchonline.GameSave;
import com.dorreza.wordsearchonline.GameState;
import com.dorreza.wordsearchonline.PlayerList;

import app.net.block.BlockService;
import app.net.block.BlocksResponse.BlockInfo;

import java.util.ArrayList;

/**
 * Web Server API
 * This class has the methods for calling the server.
 * It depends on BlockService for performing calls.
 *
 */
public class ServerApi extends BlockService {

	/**
	 * Returns 0 on success, 11 for a zero userId or empty nick or email, otherwise the call's
	 * code; blocks is changed only after a successful call.
	 */
	public static int registerUser(int userId, String nick, String passwordA, String passwordB,
			String email, String avatar, BlockInfo blocks) {
		if (userId==0)
			return 11;
		else if (TextUtils.isEmpty(nick) )
			return 11;
		else if (TextUtils.isEmpty(email) )
			return 11;
		else {
			// Request is the userId, "/", then ";KEY=value" fields, e.g. "7/;NIK=ann;PASC=...";
			// values are sent as given.
			String data = userId + "/;NIK=" + nick
					+ ";PASC=" + passwordA
					+ ";PAS=" + passwordB
					+ ";EMA=" + email
					+ ";AVA=" + avatar;
			StringBuffer buffer = new StringBuffer("");
			int iCallId = BlockService.call(server, "u05", data, buffer); 
			if (iCallId!=0) return iCallId;
			blocks.nick = nick;
			blocks.email = email;
			blocks.avatar = avatar;
			// An empty passwordB leaves the stored password unchanged.
			if (!TextUtils.isEmpty(passwordB))
				blocks.password = passwordB;
		}
		return 0;
	}
	
	/**
	 * Returns 11 for an empty app, version 0 or null blockInfo; on success every listed field is
	 * overwritten from the reply.
	 */
	public static int login(String app, int version, BlockInfo blockInfo) {
		if (TextUtils.isEmpty(app) )
			return 11;
		if (version==0)
			return 11;
		if (blockInfo ==null )
			return 11;

		String data = ";PRG=" + app
				+ ";VER=" + version
				+ ";LANG=" + DeviceInfo.getDeviceLanguage()
				+ ";DEVID=" + DeviceInfo.getDeviceId();
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "u03", data, buffer); 
		if (iCallId!=0) return iCallId;
		blockInfo.sessionId = DeviceInfo.getInt(buffer.toString(), ";SESSIONID=");
		blockInfo.userId = DeviceInfo.getInt(buffer.toString(), ";USERID=");
		blockInfo.nick = DeviceInfo.getString(buffer.toString(), ";NICK=");
		blockInfo.password = DeviceInfo.getString(buffer.toString(), ";PASS=");
		blockInfo.email = DeviceInfo.getString(buffer.toString(), ";EMAIL=");
		blockInfo.avatar = DeviceInfo.getString(buffer.toString(), ";AVATAR=");
		blockInfo.motd = DeviceInfo.getString(buffer.toString(), ";MOTD=");
		return 0;
	}

	public static int changePassword(int userId, String passwordOld, String passwordNew) {
		if (userId==0)
			return 11;
		else if (TextUtils.isEmpty(passwordOld) 
				|| TextUtils.isEmpty(passwordNew) )
			return 11;
		else {
			// Both passwords must be non-empty or 11 is returned before any call.
			String data = userId + "/;PO=" + passwordOld
					+ ";PN=" + passwordNew;
			StringBuffer buffer = new StringBuffer("");
			int iCallId = BlockService.call(server, "u06", data, buffer); 
			if (iCallId!=0) return iCallId;
			return 0;
		}
	}
	
	
	/**
	 * Fills the list with the entries returned for a language.
	 */
	public static int listDictionaries(int playerId, String slang, PlayerList playerList) {
		if (playerId==0)
			return 11;
		if (TextUtils.isEmpty(slang) )
			return 11;
		if (playerList==null)
			return 11;
		// Cleared before the call, so a failed call leaves the list empty.
		playerList.clear();
		
		String data = playerId + "/;LANG=" + slang;
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w06", data, buffer); 
		if (iCallId!=0)
			return iCallId;
		
		String b = buffer.toString();
		if (!TextUtils.isEmpty(b)) {
			// Reply records are separated by '|' and carry a ";T=" type: 1 is a header, 2 an
			// entry, any other type is skipped.
			String series[] = b.split("\\|");
			if (series!=null && series.length>0) {
				for (int i=0; i<series.length; i++) {
					String s = series[i];
					int type = DeviceInfo.getInt(s, ";T=");
					if (type==1) {
						// the count is read but not used
						DeviceInfo.getInt(s, ";NUM=");
					}
					else if (type==2) {
						PlayerList.PlayerEntry e = new PlayerList.PlayerEntry();
						e.name = DeviceInfo.getString(s, ";C=");
						e.wins = DeviceInfo.getInt(s, ";S=");
						e.losses = DeviceInfo.getInt(s, ";P=");		
						e.rank = DeviceInfo.getInt(s, ";UR=");		
						e.score = DeviceInfo.getInt(s, ";UP=");		
						try {
							// codeNumber is the first eight characters as a number, e.g.
							// "12345678xy" gives 12345678; shorter codes give 0.
							e.streak = e.name.length()>=8?Integer.parseInt(e.name.substring(0, 8)):0;
						} catch (NumberFormatException ex) {
							// Returns 11 with the entries parsed so far still in the list.
							return 11;
						}
						playerList.entries.add(e);
					}
				}
			}						
		}
		return 0;
	}
	
	/**
	 * Gets the details of a game and passes them to the grid loader.
	 */
	public static int getGameDetails(int playerId, int gameId, GridLoader gridLoader) {
		if (playerId==0)
			return 11;
		if (gameId==0)
			return 11;
		if (gridLoader==null)
			return 11;
	
		String data = playerId + "/;GAMEID=" + gameId;
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w09", data, buffer); 
		if (iCallId!=0)
			return iCallId;
		
		String revision = buffer.toString();
		if (TextUtils.isEmpty(revision)) {
			// An empty reply is reported as 14; otherwise the loader's result is returned.
			return 14;
		}

		return gridLoader.loadLegacy(revision);
	}

	/**
	 * Asks for the list of words found in a game.
	 */
	public static int fetchFoundWords(int playerId, int gameId, int wordsFoundRev, WordSlotList slots) {
		if (playerId==0)
			return 11; 
		if (gameId==0)
			return 11;
	
		String data = playerId + "/;GAMEID=" + gameId
				+ ";WORDSFOUND=" + wordsFoundRev;
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w11", data, buffer); 
		if (iCallId!=0)
			return iCallId;
		
		String words = buffer.toString();
		if (!TextUtils.isEmpty(words)) {
			String series[] = words.split("\\|");
			if (series!=null && series.length>0) {
				for (int i=0; i<series.length; i++) {
					String s = series[i];

					// With null slots the reply is fetched and dropped, and the call still returns
					// 0; a non-null list is appended to, not cleared.
					if (slots!=null) {
						WordSlot slot = new WordSlot();
						slot.column = DeviceInfo.getInt(s, ";I=");
						slot.row = DeviceInfo.getInt(s, ";R=");
						slot.score = DeviceInfo.getInt(s, ";W=");
						int iDupli = DeviceInfo.getInt(s, ";D=");
						// Only D=1 marks a slot disqualified.
						if (iDupli==1)
							slot.solved = true;
						slots.slots.add(slot);
					}

				}
			}						
		}
		
		return 0;
	}

	/**
	 * Lists the games for a language.
	 */
	public static int listGames(long since, String slang, ArrayList<GameSave> savedGames, Tally numOfCurrentPlayers) {
		if (TextUtils.isEmpty(slang) )
			return 11;
		
		// The request starts with the since value instead of a player id.
		String data = since + "/;LANG=" + slang;
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w08", data, buffer); 
		if (iCallId!=0)
			return iCallId;
		
		String games =  buffer.toString();
		if (!TextUtils.isEmpty(games)) {
			String series[] = games.split("\\|");
			if (series!=null && series.length>0) {
				for (int i=0; i<series.length; i++) {
					String g = series[i];
					GameSave e = new GameSave();
					e.width = DeviceInfo.getInt(g, ";GID=");
					e.gameName = DeviceInfo.getString(g, ";GCO=");
					e.gameType = DeviceInfo.getInt(g, ";GSEC=");
					e.cols = DeviceInfo.getInt(g, ";GPOI=");
					e.rows = DeviceInfo.getInt(g, ";GPLA=");
					
					// Timestamp is the local time of this fetch.
					e.gameTime = System.currentTimeMillis();
					e.finished = true;
					
					e.parameters.rows = DeviceInfo.getInt(g, ";PM=");
					e.parameters.minWordLength = DeviceInfo.getInt(g, ";PC=");
					e.parameters.difficulty = DeviceInfo.getInt(g, ";PX=");		
					e.parameters.themeIndex = DeviceInfo.getInt(g, ";PY=");		
					e.parameters.directions = DeviceInfo.getInt(g, ";PN=");		
					e.parameters.maxWordLength = DeviceInfo.getInt(g, ";PL=");
					e.parameters.gridName = DeviceInfo.getString(g, ";PT=");
					
					// savedGames and numOfCurrentPlayers must be non-null whenever the reply has
					// records.
					savedGames.add(e);
					// Overwritten for each record, so the last record's count wins; an empty reply
					// leaves it unchanged.
					numOfCurrentPlayers.value = DeviceInfo.getInt(g, ";ONLPLA=");
				}
			}						
		}
		return 0;
	}

	public static int leaveGame(int playerId, int gameId) {
		if (playerId==0)
			return 11;
		if (gameId==0)
			return 11;

		String data = playerId + "/;GAMEID=" + gameId;
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w12", data, buffer); 
		if (iCallId!=0)
			return iCallId;
		return 0;
	}

	/**
	 * Polls a game, optionally sending a message.
	 */
	public static int pollGame(int playerId, int gameId, String message, WordSlotList slots, EntryList entries) {
		if (playerId==0)
			return 11;
		if (gameId==0)
			return 11;
		// Slots are appended to without clearing.
		if (slots==null)
			return 11;
		
		String data = playerId + "/;GAMEID=" + gameId;
		if (!TextUtils.isEmpty(message)) {
			// Sent encoded; type-3 replies are decoded with the matching DeviceInfo.decode.
			data = data + ";MSG=" + DeviceInfo.encode(message);
		}
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w10", data, buffer); 
		if (iCallId!=0)
			return iCallId;

		String b = buffer.toString();
		if (!TextUtils.isEmpty(b)) {
			String series[] = b.split("\\|");
			if (series!=null && series.length>0) {
				for (int i=0; i<series.length; i++) {
					String s = series[i];
					
					int type = DeviceInfo.getInt(s, ";T=");
					if (type==1) {
						// Type 1 sets changed to true only when GREADY is 1.
						slots.changed = DeviceInfo.getInt(s, ";GREADY=")==1;
					}
					else if (type==2) {
						WordSlot slot = new WordSlot();
						slot.column = DeviceInfo.getInt(s, ";SI=");
						slot.direction = DeviceInfo.getInt(s, ";UI=");		
						slot.word = DeviceInfo.getString(s, ";UN=");		
						slot.hint = DeviceInfo.getString(s, ";UA=");
						slot.row = DeviceInfo.getInt(s, ";RA=");
						slot.score = DeviceInfo.getInt(s, ";WF=");
						slot.length = DeviceInfo.getInt(s, ";FT=");
						int disq = DeviceInfo.getInt(s, ";DIS=");
						if (disq==1)
							slot.solved = true;
						slots.slots.add(slot);
					}				
					else if (type==3) {
						WordInfo ew = new WordInfo();
						ew.index = DeviceInfo.getInt(s, ";SI=");
						ew.text = DeviceInfo.decode(DeviceInfo.getString(s, ";M="));
						// With null entries, type-3 messages are dropped.
						if (entries!=null)
							entries.entries.add(ew);
					}				
				}
			}						
		}
		
		return 0;
	}

	/**
	 * Gets a ranking for a language, filling the result board.
	 */
	public static int getRanking(int playerId, String slang, int what, int period, Board result) {
		if (playerId==0)
			return 11; 
		if (TextUtils.isEmpty(slang) )
			return 11;
		if (what==0)
			return 11;
		if (period==0)
			return 11;
		if (result==null)
			return 11;
		// Reset before the call, so a failed call leaves an empty board.
		result.reset();
		
		String data = playerId + "/;LANG=" + slang
				+ ";WHAT=" + what
				+ ";PERIOD=" + period;
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w07", data, buffer); 
		if (iCallId!=0)
			return iCallId;
		
		String b =  buffer.toString();
		if (!TextUtils.isEmpty(b)) {
			String series[] = b.split("\\|");
			if (series!=null && series.length>0) {
				for (int i=0; i<series.length; i++) {
					String s = series[i];
					
					int type = DeviceInfo.getInt(s, ";T=");
					if (type==1) {
						result.score = DeviceInfo.getInt(s, ";TOT=");
						int closed = DeviceInfo.getInt(s, ";CLOSED=");
						// id and name are set only when a type-1 record arrives.
						result.id = what;
						// name joins period and language, e.g. period 2 and "en" give "2en".
						result.name = period + slang;
						result.complete = closed==1;
					}
					else if (type==2) {
						WordSlot e = new WordSlot();
						e.direction = DeviceInfo.getInt(s, ";I=");
						e.word = DeviceInfo.getString(s, ";N=");		
						e.hint = DeviceInfo.getString(s, ";A=");		
						e.position = DeviceInfo.getInt(s, ";G=");
						e.score = DeviceInfo.getInt(s, ";P=");
						e.row = DeviceInfo.getInt(s, ";R=");
						result.slots.add(e);
					}
					
				}
			}						
		}
		return 0;
	}

	/**
	 * Gets a past game (code is its day yyyymmdd and language, "0" for the latest day) with the
	 * words and points of the player userId, filling state.
	 */
	public static int getPastGame(int playerId, String slang, String code, int userId, GameState state) {
		if (playerId==0)
			return 11;
		if (TextUtils.isEmpty(slang) )
			return 11;
		if (TextUtils.isEmpty(code) )
			return 11;
		if (state==null)
			return 11;
		// Cleared before the call, so a failed call leaves no game.
		state.clear();

		String data = playerId + "/;LANG=" + slang
				+ ";C=" + code
				+ ";I=" + userId;
		StringBuffer buffer = new StringBuffer("");
		int iCallId = BlockService.call(server, "w13", data, buffer);
		if (iCallId!=0)
			return iCallId;

		String b = buffer.toString();
		if (!TextUtils.isEmpty(b)) {
			String series[] = b.split("\\|");
			for (int i=0; i<series.length; i++) {
				String s = series[i];

				int type = DeviceInfo.getInt(s, ";T=");
				if (type==1) {
					state.gameId = DeviceInfo.getInt(s, ";GID=");
					state.code = DeviceInfo.getString(s, ";C=");
					state.status = DeviceInfo.getInt(s, ";PC=");
					state.playerCount = DeviceInfo.getInt(s, ";NP=");
					state.myPoints = DeviceInfo.getInt(s, ";MP=");
					state.myRank = DeviceInfo.getInt(s, ";MR=");
					state.bestName = DeviceInfo.getString(s, ";BN=");
					state.active = true;
				}
				else if (type==2) {
					// score is the number of players who found the word
					state.words.add(new GameState.WordEntry(DeviceInfo.getString(s, ";W="),
							DeviceInfo.getInt(s, ";N="), DeviceInfo.getInt(s, ";B="),
							DeviceInfo.getInt(s, ";F=")==1));
				}
				else if (type==3) {
					WordSlot e = new WordSlot();
					e.direction = DeviceInfo.getInt(s, ";I=");
					e.word = DeviceInfo.getString(s, ";N=");
					e.hint = DeviceInfo.getString(s, ";A=");
					e.score = DeviceInfo.getInt(s, ";P=");
					e.row = DeviceInfo.getInt(s, ";R=");
					state.players.add(e);
				}
			}
		}
		return 0;
	}

}
