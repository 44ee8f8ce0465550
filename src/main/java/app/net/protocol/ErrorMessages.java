/*
 * Turns an integer status code into a message for the user, using one switch that picks an Android
 * string resource id. The switch holds both the codes that ServerApi returns for rejected
 * arguments and the codes that come back from server replies. getErrorMessage needs a Context only
 * to resolve the chosen resource. Known codes return the localized text with the code appended,
 * and any other code falls back to a plain English string, so every code yields some text.
 */
package app.net.protocol;

import android.content.Context;

import com.dorreza.wordsearchonline.R;

/**
 * Maps error codes to messages that can be shown to the user.
 *
 */
public class ErrorMessages {
	/**
	 * Takes the status ints produced by ServerApi, where 0 means success and 11 marks a rejected
	 * argument. Several codes may share one message, as -10, -11 and -12 do.
	 */
	public static String getErrorMessage(Context context, int error) {
		// Zero stands for no mapping: generated resource ids are positive, so the final test can
		// tell a matched case from an unmatched one.
		int id = 0;
		switch(error) {
			case -4:
				id = R.string.ERROR_GETNULL;
				break;
			case -1:
				id = R.string.ERROR_CONNECT;
				break;
			case -10:
			case -11:
			case -12:
				id = R.string.ERROR_STREAMERR; 
				break;
			case -5:
				id = R.string.ERROR_GETERR;
				break;
			case -6:
				id = R.string.ERROR_CANCELLED;
				break;
			case -7:
				id = R.string.ERROR_BADURL;
				break;
			case -3:
				id = R.string.ERROR_GET;
				break;

// Server
			case -2:
				id = R.string.ERROR_SERVER;
				break;
			case 1:
				id = R.string.ERR_BAD_REQUEST_400; 
				break;
			case 11:
				id = R.string.ERR_BAD_PARAM; 
				break;
			case 14:
				id = R.string.ERR_BAD_CHK; 
				break;
			case 15:
				id = R.string.ERR_BAD_UNKPARAM; 
				break;
			case 16:
				id = R.string.ERR_BAD_INBUFFER; 
				break;
			case 101:
				id = R.string.ERR_GAME_NOT_EXISTS; 
				break;
			case 102:
				id = R.string.ERR_NO_PLAYER_ID; 
				break;
			case 103:
				id = R.string.ERR_EXISTS_CURRENT_GAME; 
				break;
			case 104:
				id = R.string.ERR_CREATING_NEW_GAME; 
				break;
			case 105:
				id = R.string.ERR_JOINING_GAME; 
				break;
			case 106:
				id = R.string.ERR_GAME_FINISHED_I_WIN; 
				break;
			case 107:
				id = R.string.ERR_GAME_FINISHED_I_LOSE; 
				break;
			case 108:
				id = R.string.ERR_FRIEND_NOT_FOUND; 
				break;
			case 109:
				id = R.string.ERR_FRIEND_SAME_AS_USER; 
				break;
			case 110:
				id = R.string.ERR_FRIENDS_MAX_LIMIT100; 
				break;
			case 111:
				id = R.string.ERR_FRIEND_ALREADY_EXISTS; 
				break;
			case 20:
				id = R.string.ERR_SERVER_STOPPING; 
				break;
			case 21:
				id = R.string.ERR_PLAYER_DISCONNECTED; 
				break;
			case 120:
				id = R.string.ERR_BLOCKS_MAX_LIMIT200; 
				break;
			case 121:
				id = R.string.ERR_BLOCK_ALREADY_EXISTS; 
				break;
			case 310:
				id = R.string.ERR_NEW_CLIENT_NEED; 
				break;
			
			case 130:
				id = R.string.ERR_GAME_INCORRECT_PASSWORD;
				break;
			case 131:
				id = R.string.ERR_GAME_IS_STARTING;
				break;
			case 132:
				id = R.string.ERR_GAME_HAS_STARTED;
				break;
			case 133:
				id = R.string.ERR_GAME_IS_FULL;
				break;
			case 134:
				id = R.string.ERR_GAME_NOT_AVAILABLE;
				break;

			// database
			case 201:
				id = R.string.ERR_DB_OPEN;
				break;
			case 202:
				id = R.string.ERR_DB_CREATE;
				break;
			case 203:
				id = R.string.ERR_DB_SQL;
				break;
				
				// Users
			case 301:
				id = R.string.ERR_USER_EMAIL_NOTFOUND;
				break;
			case 302:
				id = R.string.ERR_USER_NICK_NOTFOUND;
				break;
			case 303:
				id = R.string.ERR_USER_LOGIN_ERROR;
				break;
			case 304:
				id = R.string.ERR_USER_NICK_OR_LOGIN_EXISTS;
				break;
			case 305:
				id = R.string.ERR_USER_PASS_FAIL;
				break;
			case 306:
				id = R.string.ERR_USER_NICK_OBSCENE;
				break;
			case 307:
				id = R.string.ERR_USER_CACHE_EXISTS;
				break;
			case 308:
				id = R.string.ERR_USER_CACHE_NOTFOUND;
				break;

			case 401:
				id = R.string.ERR_10W_NOIMAGE;
				break;
			case 402:
				id = R.string.ERR_10W_WORDS_MAXLIMIT;
				break;
			case 403:
				id = R.string.ERR_10W_GAME_EXPIRED;
				break;
			case 404:
				id = R.string.ERR_10W_WORDS_BAD;
				break;
			case 405:
				id = R.string.ERR_10W_WORDS_BAD_REPEATED;
				break;
			case 406:
				id = R.string.ERR_10W_WORDS_BAD_SAME_DEVICE;
				break;
			
			// Unlisted codes, 0 among them, keep id at 0 and get the generic text.
			default:
				break;
		}
		// Example: 101 yields the ERR_GAME_NOT_EXISTS text followed by two spaces and "(101)",
		// while 999 yields "ERROR 999". Appending the code keeps codes that share one message,
		// such as -10 and -12, distinguishable.
		return (id>0?context.getResources().getString(id) + "  (" + error + ")":"ERROR " + error);
	}

}
