/*
 * Wraps each server command in a static method that checks its arguments, flattens them into a
 * request string and sends it through BlockService.call with a short command name and the
 * inherited server value. Most requests start with an id and a slash, followed by ;KEY=value
 * pairs. Replies arrive in a StringBuffer as records separated by '|', and each field is read with
 * DeviceInfo.getInt or getString by its tag. Methods return 0 on success, 11 when an argument is
 * rejected before any call, or the call's own nonzero status unchanged, so the results pair with
 * ErrorMessages. Output objects are filled in place; some are reset first, and others are only
 * appended to.
 */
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
	 * code; result is changed only after a successful call.
	 */
	public static int registerUser(int userId, String nick, String accountHash, String newPassword,
			String email, String avatar, BlockInfo result) {
		if (userId==0)
			return 11;
		else if (TextUtils.isEmpty(nick) )
			return 11;
		else if (TextUtils.isEmpty(email) )
			return 11;
		else {
			// Example: userId 7 and nick "ann" give a request beginning "7/;NIK=ann;PASC=". Values
			// are concatenated as given, with no encoding, unlike the chat message in pollGame.
			String data = userId + "/;NIK=" + nick
					+ ";PASC=" + accountHash
					+ ";PAS=" + newPassword
					+ ";EMA=" + email
					+ ";AVA=" + avatar;
			StringBuffer buffer = new StringBuffer("");
			int status = BlockService.call(server, "u05", data, buffer); 
			if (status!=0) return status;
			// Only the edited profile fields are copied back; the session and user ids in result
			// stay as they were.
			result.nick = nick;
			result.email = email;
			result.avatar = avatar;
			// An empty newPassword leaves the stored password unchanged.
			if (!TextUtils.isEmpty(newPassword))
				result.password = newPassword;
		}
		return 0;
	}
	
	/**
	 * Sends the program name, version, device language and device id as command u03. On success it
	 * copies the session, user and profile fields from the reply into blockInfo; on any failure
	 * blockInfo keeps its old values.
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
		int status = BlockService.call(server, "u03", data, buffer); 
		if (status!=0) return status;
		// The reply is read as one record here, so every field is looked up in the full buffer
		// rather than in split records.
		blockInfo.sessionId = DeviceInfo.getInt(buffer.toString(), ";SESSIONID=");
		blockInfo.userId = DeviceInfo.getInt(buffer.toString(), ";USERID=");
		blockInfo.nick = DeviceInfo.getString(buffer.toString(), ";NICK=");
		blockInfo.password = DeviceInfo.getString(buffer.toString(), ";PASS=");
		blockInfo.email = DeviceInfo.getString(buffer.toString(), ";EMAIL=");
		blockInfo.avatar = DeviceInfo.getString(buffer.toString(), ";AVATAR=");
		blockInfo.motd = DeviceInfo.getString(buffer.toString(), ";MOTD=");
		return 0;
	}

	/**
	 * Both passwords must be non-empty; the reply body is ignored, and only the status of command
	 * u06 decides the result.
	 */
	public static int changePassword(int userId, String passwordOld, String passwordNew) {
		if (userId==0)
			return 11;
		else if (TextUtils.isEmpty(passwordOld) 
				|| TextUtils.isEmpty(passwordNew) )
			return 11;
		else {
			String data = userId + "/;PO=" + passwordOld
					+ ";PN=" + passwordNew;
			StringBuffer buffer = new StringBuffer("");
			int status = BlockService.call(server, "u06", data, buffer); 
			if (status!=0) return status;
			return 0;
		}
	}
	
	
	/**
	 * Fills the list with the entries returned for a language.
	 */
	public static int listPastGames(int playerId, String lang, PlayerList playerList) {
		if (playerId==0)
			return 11;
		if (TextUtils.isEmpty(lang) )
			return 11;
		if (playerList==null)
			return 11;
		// Cleared before the call, so a failed call leaves the list empty rather than holding
		// entries from an earlier listing.
		playerList.clear();
		
		String data = playerId + "/;LANG=" + lang;
		StringBuffer buffer = new StringBuffer("");
		int status = BlockService.call(server, "w06", data, buffer); 
		if (status!=0)
			return status;
		
		String reply = buffer.toString();
		if (!TextUtils.isEmpty(reply)) {
			// The escape is needed because a bare '|' means alternation in a regex. split also
			// drops trailing empty strings, so a reply ending in '|' adds no blank record.
			String records[] = reply.split("\\|");
			if (records!=null && records.length>0) {
				for (int i=0; i<records.length; i++) {
					String record = records[i];
					int type = DeviceInfo.getInt(record, ";T=");
					// Records of any other type are skipped.
					if (type==1) {
						// the count is read but not used
						DeviceInfo.getInt(record, ";NUM=");
					}
					else if (type==2) {
						PlayerList.PlayerEntry entry = new PlayerList.PlayerEntry();
						entry.name = DeviceInfo.getString(record, ";C=");
						entry.wins = DeviceInfo.getInt(record, ";S=");
						entry.losses = DeviceInfo.getInt(record, ";P=");		
						entry.rank = DeviceInfo.getInt(record, ";UR=");		
						entry.score = DeviceInfo.getInt(record, ";UP=");		
						try {
							// streak comes from the first eight characters of the name:
							// "12345678ab" gives 12345678, and a name shorter than eight
							// characters gives 0.
							entry.streak = entry.name.length()>=8?Integer.parseInt(entry.name.substring(0, 8)):0;
						} catch (NumberFormatException ex) {
							// If a name has eight or more characters and its first eight are not
							// an integer, the whole listing ends with 11, and the entries added
							// before it stay in the list.
							return 11;
						}
						playerList.entries.add(entry);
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
		int status = BlockService.call(server, "w09", data, buffer); 
		if (status!=0)
			return status;
		
		String revision = buffer.toString();
		// An empty reply after a successful call is reported as 14 instead of being handed to the
		// loader.
		if (TextUtils.isEmpty(revision)) {
			return 14;
		}

		// The loader's return value becomes this method's result.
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
		int status = BlockService.call(server, "w11", data, buffer); 
		if (status!=0)
			return status;
		
		String words = buffer.toString();
		if (!TextUtils.isEmpty(words)) {
			String records[] = words.split("\\|");
			if (records!=null && records.length>0) {
				for (int i=0; i<records.length; i++) {
					String record = records[i];

					// With a null slots list the reply is still fetched, nothing is kept and 0 is
					// returned. A non-null list is not cleared, so new slots are appended to the
					// ones it already holds.
					if (slots!=null) {
						WordSlot slot = new WordSlot();
						slot.column = DeviceInfo.getInt(record, ";I=");
						slot.row = DeviceInfo.getInt(record, ";R=");
						slot.score = DeviceInfo.getInt(record, ";W=");
						int duplicate = DeviceInfo.getInt(record, ";D=");
						// Only D=1 marks the slot solved; any other value leaves the slot's
						// default.
						if (duplicate==1)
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
	public static int listGames(long since, String lang, ArrayList<GameSave> savedGames, Tally numOfCurrentPlayers) {
		if (TextUtils.isEmpty(lang) )
			return 11;
		
		// The since value takes the place before the slash where other commands put the player id.
		String data = since + "/;LANG=" + lang;
		StringBuffer buffer = new StringBuffer("");
		int status = BlockService.call(server, "w08", data, buffer); 
		if (status!=0)
			return status;
		
		String games =  buffer.toString();
		if (!TextUtils.isEmpty(games)) {
			String records[] = games.split("\\|");
			if (records!=null && records.length>0) {
				for (int i=0; i<records.length; i++) {
					String record = records[i];
					GameSave game = new GameSave();
					game.gameId = DeviceInfo.getInt(record, ";GID=");
					game.gameCode = DeviceInfo.getString(record, ";GCO=");
					game.secondsToStart = DeviceInfo.getInt(record, ";GSEC=");
					game.pointsMultiplier = DeviceInfo.getInt(record, ";GPOI=");
					game.playerCount = DeviceInfo.getInt(record, ";GPLA=");
					
					// fetchTime is the local clock at parse time, so all games from one reply
					// carry nearly the same stamp.
					game.fetchTime = System.currentTimeMillis();
					game.finished = true;
					
					game.parameters.rows = DeviceInfo.getInt(record, ";PM=");
					game.parameters.minWordLength = DeviceInfo.getInt(record, ";PC=");
					game.parameters.difficulty = DeviceInfo.getInt(record, ";PX=");		
					game.parameters.themeIndex = DeviceInfo.getInt(record, ";PY=");		
					game.parameters.directions = DeviceInfo.getInt(record, ";PN=");		
					game.parameters.maxWordLength = DeviceInfo.getInt(record, ";PL=");
					game.parameters.gridName = DeviceInfo.getString(record, ";PT=");
					
					// savedGames is appended to and never cleared here, so a reused list keeps its
					// earlier games.
					savedGames.add(game);
					// The online count comes with every record and is overwritten each time, so
					// the last record's value wins; an empty reply leaves numOfCurrentPlayers
					// unchanged.
					numOfCurrentPlayers.value = DeviceInfo.getInt(record, ";ONLPLA=");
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
		int status = BlockService.call(server, "w12", data, buffer); 
		if (status!=0)
			return status;
		// Only the status of command w12 matters; the reply body is not read.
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
		if (slots==null)
			return 11;
		
		String data = playerId + "/;GAMEID=" + gameId;
		if (!TextUtils.isEmpty(message)) {
			// Only the outgoing message goes through DeviceInfo.encode; chat text in the reply is
			// passed back through decode.
			data = data + ";MSG=" + DeviceInfo.encode(message);
		}
		StringBuffer buffer = new StringBuffer("");
		int status = BlockService.call(server, "w10", data, buffer); 
		if (status!=0)
			return status;

		String reply = buffer.toString();
		if (!TextUtils.isEmpty(reply)) {
			String records[] = reply.split("\\|");
			if (records!=null && records.length>0) {
				for (int i=0; i<records.length; i++) {
					String record = records[i];
					
					// One reply can mix record types: type 1 updates the ready flag, type 2 adds a
					// word slot and type 3 adds a chat line, while other types are skipped.
					int type = DeviceInfo.getInt(record, ";T=");
					if (type==1) {
						// changed is assigned only when a type 1 record arrives, so a reply
						// without one keeps the earlier flag.
						slots.changed = DeviceInfo.getInt(record, ";GREADY=")==1;
					}
					else if (type==2) {
						WordSlot slot = new WordSlot();
						slot.column = DeviceInfo.getInt(record, ";SI=");
						slot.direction = DeviceInfo.getInt(record, ";UI=");		
						slot.word = DeviceInfo.getString(record, ";UN=");		
						slot.hint = DeviceInfo.getString(record, ";UA=");
						slot.row = DeviceInfo.getInt(record, ";RA=");
						slot.score = DeviceInfo.getInt(record, ";WF=");
						slot.length = DeviceInfo.getInt(record, ";FT=");
						int disq = DeviceInfo.getInt(record, ";DIS=");
						// Only DIS=1 marks the slot solved; the lists are appended to, never
						// cleared, by this method.
						if (disq==1)
							slot.solved = true;
						slots.slots.add(slot);
					}				
					else if (type==3) {
						WordInfo chatLine = new WordInfo();
						chatLine.index = DeviceInfo.getInt(record, ";SI=");
						chatLine.text = DeviceInfo.decode(DeviceInfo.getString(record, ";M="));
						// Chat lines are parsed even when entries is null and then dropped, so a
						// poll without a chat list still gathers slots.
						if (entries!=null)
							entries.entries.add(chatLine);
					}				
				}
			}						
		}
		
		return 0;
	}

	/**
	 * Gets a ranking for a language, filling the result board.
	 */
	public static int getRanking(int playerId, String lang, int what, int period, Board result) {
		if (playerId==0)
			return 11; 
		if (TextUtils.isEmpty(lang) )
			return 11;
		if (what==0)
			return 11;
		if (period==0)
			return 11;
		if (result==null)
			return 11;
		// Reset before the call, so a failed call leaves an empty board.
		result.reset();
		
		String data = playerId + "/;LANG=" + lang
				+ ";WHAT=" + what
				+ ";PERIOD=" + period;
		StringBuffer buffer = new StringBuffer("");
		int status = BlockService.call(server, "w07", data, buffer); 
		if (status!=0)
			return status;
		
		String reply =  buffer.toString();
		if (!TextUtils.isEmpty(reply)) {
			String records[] = reply.split("\\|");
			if (records!=null && records.length>0) {
				for (int i=0; i<records.length; i++) {
					String record = records[i];
					
					int type = DeviceInfo.getInt(record, ";T=");
					if (type==1) {
						result.score = DeviceInfo.getInt(record, ";TOT=");
						int closed = DeviceInfo.getInt(record, ";CLOSED=");
						result.id = what;
						// name joins period and language: period 3 with lang "en" gives "3en". id
						// takes the requested what, not a value from the reply.
						result.name = period + lang;
						// Only CLOSED=1 marks the board complete.
						result.complete = closed==1;
					}
					else if (type==2) {
						WordSlot slot = new WordSlot();
						slot.direction = DeviceInfo.getInt(record, ";I=");
						slot.word = DeviceInfo.getString(record, ";N=");		
						slot.hint = DeviceInfo.getString(record, ";A=");		
						slot.position = DeviceInfo.getInt(record, ";G=");
						slot.score = DeviceInfo.getInt(record, ";P=");
						slot.row = DeviceInfo.getInt(record, ";R=");
						result.slots.add(slot);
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
	public static int getPastGame(int playerId, String lang, String code, int userId, GameState state) {
		if (playerId==0)
			return 11;
		if (TextUtils.isEmpty(lang) )
			return 11;
		if (TextUtils.isEmpty(code) )
			return 11;
		if (state==null)
			return 11;
		// Cleared before the call, so a failed call leaves no game.
		state.clear();

		String data = playerId + "/;LANG=" + lang
				+ ";C=" + code
				+ ";I=" + userId;
		StringBuffer buffer = new StringBuffer("");
		int status = BlockService.call(server, "w13", data, buffer);
		if (status!=0)
			return status;

		String reply = buffer.toString();
		if (!TextUtils.isEmpty(reply)) {
			String records[] = reply.split("\\|");
			for (int i=0; i<records.length; i++) {
				String record = records[i];

				int type = DeviceInfo.getInt(record, ";T=");
				if (type==1) {
					state.gameId = DeviceInfo.getInt(record, ";GID=");
					state.code = DeviceInfo.getString(record, ";C=");
					state.status = DeviceInfo.getInt(record, ";PC=");
					state.playerCount = DeviceInfo.getInt(record, ";NP=");
					state.myPoints = DeviceInfo.getInt(record, ";MP=");
					state.myRank = DeviceInfo.getInt(record, ";MR=");
					state.bestName = DeviceInfo.getString(record, ";BN=");
					// active becomes true only when a type 1 header arrives, so a reply without a
					// header leaves the state as clear left it.
					state.active = true;
				}
				else if (type==2) {
					// score is the number of players who found the word
					state.words.add(new GameState.WordEntry(DeviceInfo.getString(record, ";W="),
							DeviceInfo.getInt(record, ";N="), DeviceInfo.getInt(record, ";B="),
							DeviceInfo.getInt(record, ";F=")==1));
				}
				else if (type==3) {
					WordSlot slot = new WordSlot();
					slot.direction = DeviceInfo.getInt(record, ";I=");
					slot.word = DeviceInfo.getString(record, ";N=");
					slot.hint = DeviceInfo.getString(record, ";A=");
					slot.score = DeviceInfo.getInt(record, ";P=");
					slot.row = DeviceInfo.getInt(record, ";R=");
					// Type 3 rows list players, read with the same tags as ranking rows except
					// position.
					state.players.add(slot);
				}
			}
		}
		return 0;
	}

}
