/*
 * Each test seeds `replies` with a canned body for a command code, calls one ServerApi or
 * BlockService method, and then checks both the parsed fields and the data string the fixture
 * recorded in `requests`. Bodies are a status line followed by records separated by "|", and each
 * record is a run of ";KEY=value" fields. The fixture starts once for the whole class, and its two
 * maps are static and never cleared, so entries from one test remain for the tests after it.
 * `pointAtFixture` sets the address again before every test because `errorCodes` points it at a
 * closed port.
 */
package app.net.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.dialogs.Board;
import app.dialogs.Tally;
import app.dialogs.WordSlot;
import app.dialogs.WordSlotList;
import app.net.block.BlockService;
import app.net.block.BlocksResponse;
import app.net.task.DeviceInfo;

import com.dorreza.wordsearchonline.EntryList;
import com.dorreza.wordsearchonline.GameSave;
import com.dorreza.wordsearchonline.GameState;
import com.dorreza.wordsearchonline.PlayerList;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ServerApi and BlockService against a loopback HTTP fixture that answers each command with a
 * canned body ("status\npayload").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerApiTest {
    /**
     * Bound to port 0, so the system picks a free port; `pointAtFixture` reads that port back.
     */
    static HttpServer http;
    /**
     * Maps a command code to the whole response body. A code with no entry is answered with status
     * 15 and an empty payload.
     */
    static final Map<String, String> replies = new HashMap<String, String>();
    /**
     * Holds the last data parameter received for each command code; a second call with the same
     * code overwrites the first.
     */
    static final Map<String, String> requests = new HashMap<String, String>();

    @BeforeClass
    public static void startFixture() throws Exception {
        // Port 0 asks for any free port, and a backlog of 0 lets the system choose its default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/wso", exchange -> {
            String code = "", data = "";
            // Every query pair except "c=" is treated as the data parameter, so if there are
            // several such pairs the last one wins.
            for (String p : exchange.getRequestURI().getRawQuery().split("&")) {
                // substring(2) drops the two-character "name=" prefix whatever the name is, and
                // the single URL decode turns "+" back into a space.
                String v = URLDecoder.decode(p.substring(2), "UTF-8");
                if (p.startsWith("c=")) code = v; else data = v;
            }
            // The request is recorded before the reply is chosen, so a test can inspect what was
            // sent even when the reply is an error status.
            requests.put(code, data);
            byte[] body = replies.getOrDefault(code, "15\n").getBytes("UTF-8");
            // An empty reply gives a length of 0, which HttpServer treats as chunked encoding, and
            // closing the stream then ends the body with no bytes. `errorCodes` depends on this to
            // get -4.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            // Closing the response stream is what completes the exchange.
            out.close();
        });
        http.start();
    }

    @AfterClass
    public static void stopFixture() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        http.stop(0);
    }

    @Before
    public void pointAtFixture() {
        // ServerApi calls also reach the fixture after this one assignment, so they read this same
        // static address. It is reset before every test because JUnit does not fix the order in
        // which tests run.
        BlockService.server = "http://127.0.0.1:" + http.getAddress().getPort() + "/wso";
    }

    @Test
    public void accountReplies() {
        // EMAIL is left empty here. The u01 reply below is the same body with an address filled
        // in.
        String account = "0\n;SESSIONID=12;USERID=7;NICK=ann;PASS=ab12;EMAIL=;AVATAR=A02;MOTD=Hi";
        replies.put("u03", account);
        replies.put("u01", account.replace("EMAIL=", "EMAIL=a@b.c"));
        BlocksResponse.BlockInfo device = new BlocksResponse.BlockInfo();
        assertEquals(0, ServerApi.login("WSO", 3, device));
        // Only the prefix is checked, because the LANG value comes from the device locale.
        assertTrue(requests.get("u03").startsWith(";PRG=WSO;VER=3;LANG="));
        assertEquals(12, device.sessionId);
        assertEquals(7, device.userId);
        assertEquals("ann", device.nick);
        assertEquals("ab12", device.password);
        assertEquals("A02", device.avatar);
        assertEquals("Hi", device.motd);
        // This holds while EMAIL is empty; the named login below gets an address instead.
        assertTrue(device.isAnonymous());

        BlocksResponse.BlockInfo named = new BlocksResponse.BlockInfo();
        assertEquals(0, BlockService.login(BlockService.server, "ann", "ab12", "WSO", 3, named));
        // A named login appends the credentials as NIK and PAS at the end of the data.
        assertTrue(requests.get("u01").endsWith(";NIK=ann;PAS=ab12"));
        assertEquals("a@b.c", named.email);
        // a partial block changes only what it holds
        BlocksResponse.BlockInfo change = new BlocksResponse.BlockInfo();
        change.password = "cd34";
        named.copyFrom(change);
        assertEquals("cd34", named.password);
        // A field that the partial block never set does not overwrite the value already present.
        assertEquals(12, named.sessionId);
        assertEquals("ann", named.nick);
    }

    @Test
    public void gamesAndRanking() {
        // The second record carries only GID, GCO and ONLPLA, so it tests that a sparse record
        // still becomes a GameSave.
        replies.put("w08", "0\n;GID=5;GCO=g5;GSEC=90;GPOI=2;GPLA=3;PM=1;PC=91;PX=10;PY=12;PN=8;PL=2;PT=Zoo;ONLPLA=4"
                + "|;GID=6;GCO=g6;ONLPLA=9");
        ArrayList<GameSave> games = new ArrayList<GameSave>();
        Tally online = new Tally();
        assertEquals(0, ServerApi.listGames(12, "en", games, online));
        assertEquals(2, games.size());
        GameSave g = games.get(0);
        assertEquals(5, g.gameId);
        assertEquals("g5", g.gameCode);
        assertEquals(90, g.secondsToStart);
        assertEquals(2, g.pointsMultiplier);
        assertEquals(3, g.playerCount);
        // The single-letter keys land in parameters as PM→rows, PC→minWordLength, PX→difficulty,
        // PY→themeIndex, PN→directions, PL→maxWordLength and PT→gridName.
        assertEquals(1, g.parameters.rows);
        assertEquals(91, g.parameters.minWordLength);
        assertEquals(10, g.parameters.difficulty);
        assertEquals(12, g.parameters.themeIndex);
        assertEquals(8, g.parameters.directions);
        assertEquals(2, g.parameters.maxWordLength);
        assertEquals("Zoo", g.parameters.gridName);
        // The first record says ONLPLA=4 and the second ONLPLA=9. Only 9 survives, so the last
        // record's count wins.
        assertEquals(9, online.value);

        // The T=1 record is the header, with TOT and CLOSED. Each T=2 record is one ranked player.
        replies.put("w07", "0\n;T=1;TOT=40;CLOSED=1|;T=2;I=7;N=ann;A=A02;G=3;P=40;R=1");
        Board board = new Board();
        assertEquals(0, ServerApi.getRanking(12, "en", 1, 2024, board));
        // TOT goes to score and CLOSED=1 to complete. Player fields reuse WordSlot as I→direction,
        // N→word, A→hint, G→position, P→score and R→row.
        assertEquals(40, board.score);
        assertTrue(board.complete);
        WordSlot s = board.slots.get(0);
        assertEquals(7, s.direction);
        assertEquals("ann", s.word);
        assertEquals("A02", s.hint);
        assertEquals(3, s.position);
        assertEquals(40, s.score);
        assertEquals(1, s.row);
    }

    @Test
    public void lobbyAndPlay() {
        // The message is run through DeviceInfo.encode, so its ";" and "|" cannot split the
        // record. GREADY sits in the T=1 record and the chat line in the T=3 record.
        replies.put("w10", "0\n;T=1;GREADY=1|;T=2;SI=12;UI=7;UN=ann;UA=A02;RA=2;WF=5;FT=30;DIS=1|;T=3;SI=12;M="
                + DeviceInfo.encode("hi; a|b"));
        WordSlotList slots = new WordSlotList();
        EntryList chat = new EntryList();
        assertEquals(0, ServerApi.pollGame(12, 5, "ok?", slots, chat));
        // The data is the session id, a "/", and then the fields. The "?" still shows as %3F after
        // the fixture's single decode, so the client escaped the message inside the field before
        // URL encoding it.
        assertEquals("12/;GAMEID=5;MSG=ok%3F", requests.get("w10"));
        // GREADY=1 is what sets `changed`.
        assertTrue(slots.changed);
        WordSlot s = slots.slots.get(0);
        // Player keys map as SI→column, UI→direction, UN→word, UA→hint, RA→row, WF→score and
        // DIS=1→solved; FT is not checked.
        assertEquals(12, s.column);
        assertEquals(7, s.direction);
        assertEquals("ann", s.word);
        assertEquals("A02", s.hint);
        assertEquals(2, s.row);
        assertEquals(5, s.score);
        assertTrue(s.solved);
        // A chat entry takes its index from SI, and its text is decoded back to the original
        // string, separators included.
        assertEquals(12, chat.entries.get(0).index);
        assertEquals("hi; a|b", chat.entries.get(0).text);

        // Each record maps as I→column, R→row, W→score and D=1→solved.
        replies.put("w11", "0\n;I=12;R=1;W=6;D=0|;I=13;R=0;W=2;D=1");
        WordSlotList found = new WordSlotList();
        assertEquals(0, ServerApi.fetchFoundWords(12, 5, 6, found));
        assertEquals(12, found.slots.get(0).column);
        assertEquals(1, found.slots.get(0).row);
        assertEquals(6, found.slots.get(0).score);
        assertTrue(found.slots.get(1).solved);
    }

    @Test
    public void pastGamesAndBlocks() {
        // T=1 carries the count NUM, and each T=2 record is one past game.
        replies.put("w06", "0\n;T=1;NUM=1|;T=2;C=20240315en;S=4;P=8;UR=2;UP=30");
        PlayerList list = new PlayerList();
        assertEquals(0, ServerApi.listPastGames(12, "en", list));
        PlayerList.PlayerEntry e = list.entries.get(0);
        assertEquals("20240315en", e.name);
        // The streak equals the number that leads the C value, so it is parsed from the code's
        // leading digits.
        assertEquals(20240315, e.streak);
        assertEquals(2, e.rank);
        assertEquals(30, e.score);

        // The T=1 record is the summary, each T=2 record is a word (W, N, B, F), and each T=3
        // record is a player.
        replies.put("w13", "0\n;T=1;GID=20240315;C=20240315en;PC=91;NP=4;MP=30;MR=2;BN=bob"
                + "|;T=2;W=CAT;N=3;B=2;F=1|;T=2;W=DOG;N=1;B=5;F=0|;T=3;I=9;R=1;N=bob;A=A05;P=44");
        GameState state = new GameState();
        assertEquals(0, ServerApi.getPastGame(12, "en", "0en", 7, state));
        assertEquals("12/;LANG=en;C=0en;I=7", requests.get("w13"));
        assertEquals(20240315, state.gameId);
        assertEquals("20240315en", state.code);
        assertTrue(state.active);
        assertEquals(4, state.playerCount);
        // Summary keys map as NP→playerCount, MP→myPoints, MR→myRank, BN→bestName and GID→gameId.
        assertEquals(30, state.myPoints);
        assertEquals(2, state.myRank);
        assertEquals("bob", state.bestName);
        assertEquals("CAT", state.words.get(0).word);
        assertEquals(3, state.words.get(0).score);
        assertEquals(2, state.words.get(0).bonus);
        assertTrue(state.words.get(0).found);
        // F=0 leaves the word not found.
        assertEquals(false, state.words.get(1).found);
        WordSlot p = state.players.get(0);
        // Player records map as I→direction, R→row, N→word, A→hint and P→score.
        assertEquals(9, p.direction);
        assertEquals(1, p.row);
        assertEquals("bob", p.word);
        assertEquals("A05", p.hint);
        assertEquals(44, p.score);

        // The second entry's avatar is empty, yet it still counts as an entry in the size check
        // below.
        replies.put("b02", "0\n;I=9;N=bob;A=A05|;I=10;N=cy;A=");
        ArrayList<BlocksResponse.BlockInfo> blocks = new ArrayList<BlocksResponse.BlockInfo>();
        // Each record becomes a BlockInfo, with I→userId, N→nick and A→avatar.
        assertEquals(0, BlockService.listBlocks(BlockService.server, 12, blocks));
        assertEquals(2, blocks.size());
        assertEquals(9, blocks.get(0).userId);
        assertEquals("bob", blocks.get(0).nick);
        assertEquals("A05", blocks.get(0).avatar);
    }

    @Test
    public void errorCodes() throws Exception {
        replies.put("u06", "305\n");
        // A non-zero status line is returned unchanged.
        assertEquals(305, ServerApi.changePassword(7, "a", "b"));
        replies.put("w12", "");
        // An empty body has no status line, and that case is reported as -4.
        assertEquals(-4, ServerApi.leaveGame(12, 5));

        // Binding to port 0 and then closing the socket leaves a port that most likely has no
        // listener, so the connection is refused and the call returns -1.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // The next test gets the fixture address back from `pointAtFixture`.
        BlockService.server = "http://127.0.0.1:" + port + "/wso";
        assertEquals(-1, ServerApi.leaveGame(12, 5));
    }
}
