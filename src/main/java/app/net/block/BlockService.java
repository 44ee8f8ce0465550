/*
 * Sends each game-server request as one HTTP GET through call, which turns every transport or
 * format failure into a negative code and otherwise returns the number on the reply's first line.
 * The other methods first check their arguments, returning 11 when a required one is missing. They
 * then build a ";KEY=value" data string and call with a request code such as u01 or b02. On status
 * 0 they parse the payload into BlockInfo objects with DeviceInfo.getString and getInt. Every
 * method reads the address from its server parameter; the static field is a default for callers.
 */
package app.net.block;

import android.text.TextUtils;

import app.net.task.DeviceInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The client of the game server. A call is an HTTP GET of "server?c=code&d=data"; the reply body
 * is the status, a new line, then the payload: records separated by '|', each a run of
 * ";KEY=value" fields. Calls return 0, the server's status, or a negative code when the server
 * could not be reached (see ErrorMessages).
 */
public class BlockService {

    /**
     * The server address, from the "wso.server" setting.
     */
    public static String server = System.getProperty("wso.server", "http://127.0.0.1:8080/wso");

    /**
     * The whole data string is URL-encoded as the d parameter, so ';', '=' and '|' reach the
     * server intact. The codes are: -7 when the URL cannot be built, -1 when connecting fails, -3
     * for any HTTP status but 200, -5 when reading fails, -4 for an empty body and -2 when the
     * first line is not a number. Only on status 0 is the text after the first newline appended to
     * reply. It is appended, not assigned, so callers pass an empty buffer.
     */
    public static int call(String server, String code, String data, StringBuffer reply) {
        URL url;
        try {
            url = new URL(server + "?c=" + code + "&d=" + URLEncoder.encode(data, "UTF-8"));
        } catch (MalformedURLException e) {
            return -7;
        } catch (IOException e) {
            return -7;
        }
        HttpURLConnection conn = null;
        try {
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                conn.connect();
            } catch (IOException e) {
                return -1;
            }
            String body;
            try {
                // getResponseCode can itself throw IOException, which the catch below turns into
                // -5.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return -3;
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                char[] buf = new char[4096];
                int n;
                while ((n = in.read(buf)) > 0) sb.append(buf, 0, n);
                in.close();
                body = sb.toString();
            } catch (IOException e) {
                return -5;
            }
            if (TextUtils.isEmpty(body)) return -4;
            int nl = body.indexOf('\n');
            int status;
            try {
                // Example: the body "0\n;I=5;N=ann" gives status 0 and the payload ";I=5;N=ann".
                // The body "0" with no newline gives status 0 and appends nothing. trim removes
                // blanks such as a trailing '\r' from the status line.
                status = Integer.parseInt((nl < 0 ? body : body.substring(0, nl)).trim());
            } catch (NumberFormatException e) {
                return -2;
            }
            // A nonzero status returns before the payload is copied, so reply is left untouched on
            // failure.
            if (status != 0) return status;
            if (nl >= 0) reply.append(body.substring(nl + 1));
            return 0;
        } finally {
            // Runs on every return once the connection object exists, error codes included.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Logs in with a nick and the hash of its password; on success result holds the account.
     */
    public static int login(String server, String nick, String password, String app, int version,
            BlocksResponse.BlockInfo result) {
        if (TextUtils.isEmpty(nick) || TextUtils.isEmpty(password) || result == null)
            return 11;
        // The device id is the value cached by DeviceInfo.initDevice, which is "" before that
        // call.
        String data = ";PRG=" + app
                + ";VER=" + version
                + ";LANG=" + DeviceInfo.getDeviceLanguage()
                + ";DEVID=" + DeviceInfo.getDeviceId()
                + ";NIK=" + nick
                + ";PAS=" + password;
        StringBuffer buffer = new StringBuffer("");
        int status = call(server, "u01", data, buffer);
        if (status != 0) return status;
        String reply = buffer.toString();
        // Every field of result is overwritten, and a key missing from the reply becomes 0 or "".
        // Unlike copyFrom, this can clear values.
        result.sessionId = DeviceInfo.getInt(reply, ";SESSIONID=");
        result.userId = DeviceInfo.getInt(reply, ";USERID=");
        result.nick = DeviceInfo.getString(reply, ";NICK=");
        result.password = DeviceInfo.getString(reply, ";PASS=");
        result.email = DeviceInfo.getString(reply, ";EMAIL=");
        result.avatar = DeviceInfo.getString(reply, ";AVATAR=");
        result.motd = DeviceInfo.getString(reply, ";MOTD=");
        return 0;
    }

    /**
     * Asks the server to send the password of a nick or e-mail to its e-mail address.
     */
    public static int sendPasswordReminder(String server, String userOrEmail, String app, String deviceId) {
        if (TextUtils.isEmpty(userOrEmail))
            return 11;
        String data = ";NIK=" + userOrEmail
                + ";PRG=" + app
                + ";DEVID=" + deviceId;
        return call(server, "u02", data, new StringBuffer(""));
    }

    /**
     * Blocks (and with flags reports) another player of a game, with the chat text if any.
     */
    public static int blockUser(String server, int playerId, int otherPlayerId, int gameId, int flags, String text) {
        if (playerId == 0 || otherPlayerId == 0)
            return 11;
        // The data starts with the player id and '/', the prefix form listBlocks and unblockUser
        // use with a session id. The chat text is URL-encoded here and then, as part of the whole
        // string, again in call. So a ';' in the text cannot end the TXT field early, and null
        // text sends "".
        String data = playerId + "/;SI=" + otherPlayerId
                + ";GAMEID=" + gameId
                + ";FLAGS=" + flags
                + ";TXT=" + DeviceInfo.encode(text);
        return call(server, "b01", data, new StringBuffer(""));
    }

    /**
     * Fills result with the users this account has blocked (userId, nick and avatar).
     */
    public static int listBlocks(String server, int sessionId, ArrayList<BlocksResponse.BlockInfo> result) {
        if (sessionId == 0 || result == null)
            return 11;
        // The list is cleared first, so on any failure the caller sees an empty list rather than
        // stale entries.
        result.clear();
        StringBuffer buffer = new StringBuffer("");
        int status = call(server, "b02", sessionId + "/", buffer);
        if (status != 0) return status;
        String reply = buffer.toString();
        if (!TextUtils.isEmpty(reply)) {
            // Example: ";I=5;N=ann;A=a1|;I=6;N=bob" gives two entries, the second with avatar "".
            // An empty payload adds none.
            for (String record : reply.split("\\|")) {
                BlocksResponse.BlockInfo entry = new BlocksResponse.BlockInfo();
                entry.userId = DeviceInfo.getInt(record, ";I=");
                entry.nick = DeviceInfo.getString(record, ";N=");
                entry.avatar = DeviceInfo.getString(record, ";A=");
                result.add(entry);
            }
        }
        return 0;
    }

    /**
     * Removes the block of a user.
     */
    public static int unblockUser(String server, int sessionId, int userId) {
        if (sessionId == 0 || userId == 0)
            return 11;
        return call(server, "b03", sessionId + "/;I=" + userId, new StringBuffer(""));
    }
}
