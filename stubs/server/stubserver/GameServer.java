// Stand-in for the game's server (which can't be had): a plain HTTP server on 127.0.0.1 keeping
// its state in memory. It answers GET <url>?c=<code>&d=<data> with "<status>\n<payload>".
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

/**
 * The game server stand-in. Settings (system properties read at start): wso.countdown = seconds
 * of an open game's countdown (default 60), wso.gametime = seconds a started game lasts at most
 * (default 600).
 */
public class GameServer {

    /**
     * Answers the app's protocol from in-memory state. serve parses the query and, under the
     * server's lock, handle sends account commands and the open-game list straight to their
     * handlers. Other commands pass a session check and go either to day-result handlers or to one
     * game picked by GAMEID. Each language keeps five open games in slots that refresh refills
     * lazily on list and game commands, starting a game once its countdown ends. Players join by
     * polling before the start and report found-word totals; finishers get rank and points, and
     * finished games grouped by language and day feed past-game and ranking replies.
     */
    static final String[] LANGS = {"en", "es", "pt", "fr", "de", "it"};
    /**
     * Row i is the upper-case word list for LANGS[i]; newGame gives row 0 to a language not in
     * LANGS.
     */
    static final String[][] WORDS = {
        {"CAT", "DOG", "HORSE", "MOUSE", "TIGER", "LION", "ZEBRA", "CAMEL", "SHEEP", "RABBIT", "EAGLE", "SNAKE"},
        {"GATO", "PERRO", "CABALLO", "RATON", "TIGRE", "LEON", "CEBRA", "CAMELLO", "OVEJA", "CONEJO", "AGUILA", "SERPIENTE"},
        {"GATO", "CACHORRO", "CAVALO", "RATO", "TIGRE", "LEAO", "ZEBRA", "CAMELO", "OVELHA", "COELHO", "AGUIA", "COBRA"},
        {"CHAT", "CHIEN", "CHEVAL", "SOURIS", "TIGRE", "LION", "ZEBRE", "CHAMEAU", "MOUTON", "LAPIN", "AIGLE", "SERPENT"},
        {"KATZE", "HUND", "PFERD", "MAUS", "TIGER", "LOEWE", "ZEBRA", "KAMEL", "SCHAF", "HASE", "ADLER", "SCHLANGE"},
        {"GATTO", "CANE", "CAVALLO", "TOPO", "TIGRE", "LEONE", "ZEBRA", "CAMMELLO", "PECORA", "CONIGLIO", "AQUILA", "SERPENTE"}};
    // The five open slots of a language: mode (1 words, 5 numbers, 6 gems), level, points multiplier.
    static final int[][] SLOTS = {{1, 0, 1}, {1, 1, 1}, {5, 1, 2}, {6, 2, 2}, {1, 3, 3}};
    /**
     * Step (dx, dy) for direction numbers 1 to 8, going clockwise from (0,-1) when y grows
     * downward; entry 0 is a zero step that newGame never picks.
     */
    static final int[][] DIRS = {{0, 0}, {0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};

    /**
     * A user known by id; blocks maps each blocked user id to the FLAGS value sent with b01, kept
     * in blocking order, which is the order b02 lists them in.
     */
    static class Account {
        int id; String nick, pass, email = "", avatar = "", devId;
        Map<Integer, Integer> blocks = new LinkedHashMap<>(); // blocked userId -> flags
    }
    /**
     * One session's place in one game: rank stays 0 until all words are found, points are set only
     * then, and chatSeen is the index of the next chat line to send this player.
     */
    static class Player {
        int sid; Account acc; int found, rank, points, finishTime, chatSeen; boolean left;
    }
    /**
     * start is the epoch millisecond at which the countdown ends; grid is indexed [x][y] with 0
     * for a cell not yet filled; finishers counts the ranks handed out so far.
     */
    static class Game {
        int id, mode, level, mult, size, day; String lang, code, title; long start;
        List<String[]> words = new ArrayList<>(); // word, x, y, dir
        char[][] grid;
        List<Player> players = new ArrayList<>();
        List<Object[]> chat = new ArrayList<>(); // Player, text
        int finishers;
    }

    /**
     * Read once per server instance, so the properties must be set before start is called.
     */
    final int countdown = Integer.getInteger("wso.countdown", 60);
    final int gameTime = Integer.getInteger("wso.gametime", 600);
    /**
     * Used for session ids and generated passwords; grid layouts use their own Random seeded by
     * game id.
     */
    final Random random = new SecureRandom();
    final Map<Integer, Account> accounts = new HashMap<>();
    /**
     * Session id to account; a login adds a session and nothing here removes one, so older session
     * ids keep working.
     */
    final Map<Integer, Account> sessions = new HashMap<>();
    /**
     * Session id to the time of its last request, pruned by listOpen to the last two minutes and
     * reported there as the online count.
     */
    final Map<Integer, Long> seen = new HashMap<>();
    /**
     * Every game by id in creation order, finished ones included, since past results and rankings
     * are read from here.
     */
    final Map<Integer, Game> games = new LinkedHashMap<>();
    /**
     * Language to its five open slots, indexed like SLOTS.
     */
    final Map<String, Game[]> open = new HashMap<>();
    int lastUser = 0, lastGame = 0;
    HttpServer http;

    /**
     * Binds to the loopback address only; port 0 lets the system pick a free port, which url
     * reports. The four pool threads are daemons so they do not keep the JVM alive, and serve
     * takes the server's lock, so handle never runs on two threads at once.
     */
    public static GameServer start(int port) {
        GameServer s = new GameServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        s.http.createContext("/wso", s::serve);
        s.http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/wso";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        // Standalone use listens on the port given as first argument, 8080 by default.
        GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in game server at " + s.url() + " (set -Dwso.server=" + s.url() + " in the app)");
    }

    /**
     * Only parameters with a non-empty name before '=' are kept, and values are URL-decoded once
     * here; a missing c or d becomes "". The HTTP status is 200 for every handled request, with
     * the command's result as the first body line, e.g. "101\n" for an unknown game; the payload
     * follows only on 0. Any exception closes the exchange with no reply.
     */
    void serve(HttpExchange ex) {
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null)
                for (String p : raw.split("&")) {
                    int i = p.indexOf('=');
                    if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
                }
            StringBuilder out = new StringBuilder();
            int status;
            // All handlers read and change the shared maps, so they run one at a time under this
            // lock.
            synchronized (this) {
                status = handle(q.getOrDefault("c", ""), q.getOrDefault("d", ""), out);
            }
            byte[] body = (status + "\n" + (status == 0 ? out : "")).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** Data is "[id/];KEY=value...": the id goes under "", the fields under their keys. */
    static Map<String, String> fields(String d) {
        Map<String, String> f = new HashMap<>();
        // The id is whatever precedes the first '/', unless d starts with ';'. Tracing
        // "123/;GAMEID=7": slash is 3, "" maps to "123", and the rest ";GAMEID=7" splits into ""
        // and "GAMEID=7", giving GAMEID=7. Pieces with no '=' or an empty key are dropped, and
        // without any '/' the id is "".
        int slash = d.startsWith(";") ? -1 : d.indexOf('/');
        f.put("", slash < 0 ? "" : d.substring(0, slash));
        for (String kv : d.substring(slash + 1).split(";")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return f;
    }

    static int num(Map<String, String> f, String k) {
        return num(f.getOrDefault(k, ""));
    }

    static int num(String s) {
        // Blank or non-numeric text gives 0; as a session id that matches nothing, since sessions
        // run from 100000 to 999999.
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String dec(String s) {
        // Malformed escapes give "" rather than an exception.
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return ""; }
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Lower-case hex of the 20-byte digest, 40 characters.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int today() {
        return key(LocalDate.now());
    }

    static LocalDate date(int yyyymmdd) {
        // Splits a yyyymmdd int: /10000 is the year, /100 % 100 the month, % 100 the day. An
        // impossible date throws DateTimeException, which ranking turns into 11.
        return LocalDate.of(yyyymmdd / 10000, yyyymmdd / 100 % 100, yyyymmdd % 100);
    }

    static int key(LocalDate d) {
        // Inverse of date; these ints sort in calendar order, which the day-range check in ranking
        // relies on.
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    /**
     * Account commands and the game list are answered before any session check. After that, an
     * unknown code gives 1, a missing or unknown session gives 21, and every accepted session
     * request refreshes its seen time. Commands w09 to w12 need a known GAMEID (else 101) and
     * refresh that game's language first, so a slot whose countdown ended is started before its
     * state is read.
     */
    int handle(String c, String d, StringBuilder out) {
        Map<String, String> f = fields(d);
        if (c.equals("u03") || c.equals("u01")) return login(c, f, out);
        if (c.equals("u02")) return remind(f.getOrDefault("NIK", ""));
        if (c.equals("u05") || c.equals("u06")) return update(c, f);
        if (c.equals("w08")) return listOpen(f, out);
        int sid = num(f, "");
        Account me = sessions.get(sid);
        if (!c.matches("w0[6-9]|w1[0-3]|b0[1-3]")) return 1;
        if (me == null) return 21;
        seen.put(sid, System.currentTimeMillis());
        switch (c) {
            case "w06": return pastGames(me, f.getOrDefault("LANG", ""), out);
            case "w07": return ranking(me, f, out);
            case "w13": return pastGame(me, f, out);
            case "b01": return block(me, f);
            case "b02":
                for (Map.Entry<Integer, Integer> b : me.blocks.entrySet()) {
                    Account a = accounts.get(b.getKey());
                    sep(out).append(";I=").append(a.id).append(";N=").append(a.nick).append(";A=").append(a.avatar);
                }
                return 0;
            case "b03":
                // Unblocks by user id I; an id not in the list changes nothing and still gives 0.
                me.blocks.remove(num(f, "I"));
                return 0;
        }
        Game g = games.get(num(f, "GAMEID"));
        if (g == null) return 101;
        refresh(g.lang);
        // p is null when this session has not joined the game; w09 works without joining, and the
        // other handlers check for it.
        Player p = player(g, sid);
        switch (c) {
            case "w09": return details(g, out);
            case "w10": return poll(g, p, me, sid, dec(f.getOrDefault("MSG", "")), out);
            case "w11": return found(g, p, num(f, "WORDSFOUND"), out);
            default: // w12
                // w12 (leave): before the start the player is dropped from the game. After it the
                // player stays, marked left, so over no longer waits for them and their rank and
                // points still count in results.
                if (p != null) {
                    if (g.start > System.currentTimeMillis()) g.players.remove(p);
                    else p.left = true;
                }
                return 0;
        }
    }

    static StringBuilder sep(StringBuilder out) {
        // Puts '|' between records but not before the first, so successive entries build ";I=1"
        // then ";I=1|;I=2".
        return out.length() > 0 ? out.append('|') : out;
    }

    // ---- accounts

    int login(String c, Map<String, String> f, StringBuilder out) {
        Account a = null;
        if (c.equals("u01")) {
            // No break: if several accounts match, the last one in the map's iteration wins.
            for (Account x : accounts.values()) if (x.nick.equalsIgnoreCase(f.getOrDefault("NIK", ""))) a = x;
            if (a == null) return 302;
            if (!a.pass.equals(f.getOrDefault("PAS", ""))) return 303;
        } else {
            // A device keeps its anonymous account until it registers an e-mail.
            for (Account x : accounts.values())
                if (x.email.isEmpty() && x.devId.equals(f.getOrDefault("DEVID", ""))) a = x;
            if (a == null) {
                a = new Account();
                a.id = ++lastUser;
                // Ids count from 1, so the first account is "Player1001".
                a.nick = "Player" + (1000 + a.id);
                // A random 40-character hex password, which the device receives as PASS.
                a.pass = sha1(Long.toHexString(random.nextLong()));
                a.devId = f.getOrDefault("DEVID", "");
                accounts.put(a.id, a);
            }
        }
        int sid;
        // Six-digit session id, drawn again until it is unused.
        do sid = 100000 + random.nextInt(900000); while (sessions.containsKey(sid));
        sessions.put(sid, a);
        seen.put(sid, System.currentTimeMillis());
        out.append(";SESSIONID=").append(sid).append(";USERID=").append(a.id).append(";NICK=").append(a.nick)
                .append(";PASS=").append(a.pass).append(";EMAIL=").append(a.email).append(";AVATAR=").append(a.avatar)
                .append(";MOTD=Welcome, ").append(a.nick).append("!");
        return 0;
    }

    int remind(String nickOrEmail) {
        // Input containing '@' is matched against e-mails, otherwise against nicks. A found
        // account with no e-mail gives 301, as does an e-mail nobody has; an unknown nick gives
        // 302.
        boolean mail = nickOrEmail.contains("@");
        for (Account a : accounts.values())
            if ((mail ? a.email : a.nick).equalsIgnoreCase(nickOrEmail))
                return a.email.isEmpty() ? 301 : 0; // the mail itself is not sent
        return mail ? 301 : 302;
    }

    int update(String c, Map<String, String> f) {
        // Both commands name the account by the user id before '/', not by session. u06 changes
        // the password when PO equals the current one and PN is non-empty. u05 registers NIK and
        // EMA, which must both be given (11), checks PASC against the current password (305), and
        // rejects a nick or e-mail another account holds, ignoring case (304).
        Account a = accounts.get(num(f, ""));
        if (a == null) return 302;
        if (c.equals("u06")) {
            if (!a.pass.equals(f.getOrDefault("PO", ""))) return 305;
            if (f.getOrDefault("PN", "").isEmpty()) return 11;
            a.pass = f.get("PN");
            return 0;
        }
        String nick = f.getOrDefault("NIK", ""), email = f.getOrDefault("EMA", "");
        if (nick.isEmpty() || email.isEmpty()) return 11;
        if (!a.pass.equals(f.getOrDefault("PASC", ""))) return 305;
        for (Account x : accounts.values())
            if (x != a && (x.nick.equalsIgnoreCase(nick) || x.email.equalsIgnoreCase(email))) return 304;
        a.nick = nick;
        a.email = email;
        // AVA replaces the avatar even when absent, leaving it empty; PAS is optional and sets a
        // new password.
        a.avatar = f.getOrDefault("AVA", "");
        if (!f.getOrDefault("PAS", "").isEmpty()) a.pass = f.get("PAS");
        return 0;
    }

    // ---- open games

    /** Fills the five slots of a language: a game whose countdown ended is started and replaced. */
    void refresh(String lang) {
        // The first call for a language creates all five slots. A slot whose game is still
        // counting down is kept; otherwise its started game leaves the slot, and is deleted
        // outright if nobody joined. The new countdown grows with the slot: with the default 60 s,
        // slot 0 waits 60*2*500 ms = 60 s and slot 4 waits 60*6*500 ms = 180 s.
        Game[] slots = open.computeIfAbsent(lang, k -> new Game[SLOTS.length]);
        long now = System.currentTimeMillis();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null && slots[i].start > now) continue;
            if (slots[i] != null && slots[i].players.isEmpty()) games.remove(slots[i].id);
            slots[i] = newGame(lang, SLOTS[i], now + (long) countdown * (i + 2) * 500);
        }
    }

    /**
     * Builds the grid from a Random seeded by the game id, so the layout depends only on the id,
     * the language and the slot's settings. Level sets the side, 8 + 2*level (level 3 gives 14),
     * and the number of words to place, 5 + 2*level (level 3 gives 11). All games of one day and
     * language share the code yyyymmdd + lang.
     */
    Game newGame(String lang, int[] slot, long start) {
        Game g = new Game();
        g.id = ++lastGame;
        g.lang = lang;
        g.mode = slot[0];
        g.level = slot[1];
        g.mult = slot[2];
        g.start = start;
        g.day = today();
        g.code = g.day + lang;
        g.size = 8 + 2 * g.level;
        g.title = g.mode == 5 ? "Numbers" : g.mode == 6 ? "Gems" : "Animals";
        Random r = new Random(g.id);
        int li = java.util.Arrays.asList(LANGS).indexOf(lang);
        List<String> pool = new ArrayList<>();
        // Numbers mode places 12 distinct four-digit numbers from 1000 to 9999; other modes use
        // the language's words that fit the side, taking the English row for an unknown language.
        if (g.mode == 5) while (pool.size() < 12) {
            String n = String.valueOf(1000 + r.nextInt(9000));
            if (!pool.contains(n)) pool.add(n);
        }
        else for (String w : WORDS[Math.max(li, 0)]) if (w.length() <= g.size) pool.add(w);
        java.util.Collections.shuffle(pool, r);
        g.grid = new char[g.size][g.size];
        // ndirs takes the first 3, 4 or 8 entries of dirs: level 0 allows right, down and
        // down-right; level 1 adds up-right; level 2 and above allow all eight.
        int want = 5 + 2 * g.level, ndirs = g.level == 0 ? 3 : g.level == 1 ? 4 : 8;
        int[] dirs = {3, 5, 4, 2, 1, 6, 7, 8};
        for (String w : pool) {
            if (g.words.size() >= want) break;
            // Each word gets 200 random placements; one that never fits is skipped, so a game can
            // hold fewer than want words, and PN reports the real count.
            for (int t = 0; t < 200; t++) {
                int dir = dirs[r.nextInt(ndirs)], x = r.nextInt(g.size), y = r.nextInt(g.size);
                if (fits(g, w, x, y, dir)) {
                    for (int k = 0; k < w.length(); k++) g.grid[x + k * DIRS[dir][0]][y + k * DIRS[dir][1]] = w.charAt(k);
                    g.words.add(new String[]{w, "" + x, "" + y, "" + dir});
                    break;
                }
            }
        }
        // Cells that no word uses get a random digit in numbers mode, else a random letter A to Z.
        for (char[] col : g.grid)
            for (int y = 0; y < col.length; y++)
                if (col[y] == 0) col[y] = g.mode == 5 ? (char) ('0' + r.nextInt(10)) : (char) ('A' + r.nextInt(26));
        games.put(g.id, g);
        return g;
    }

    /**
     * A word fits when every cell stays on the grid and is either empty or already holds the same
     * character, so words may cross on shared letters.
     */
    static boolean fits(Game g, String w, int x, int y, int dir) {
        for (int k = 0; k < w.length(); k++) {
            int cx = x + k * DIRS[dir][0], cy = y + k * DIRS[dir][1];
            if (cx < 0 || cy < 0 || cx >= g.size || cy >= g.size) return false;
            if (g.grid[cx][cy] != 0 && g.grid[cx][cy] != w.charAt(k)) return false;
        }
        return true;
    }

    /**
     * Needs LANG (else 11) but no session; a known session id only refreshes its seen time. GSEC
     * rounds the remaining countdown up to whole seconds, e.g. 1500 ms gives (1500 + 999) / 1000 =
     * 2, and ONLPLA is the number of sessions seen in the last 120 s.
     */
    int listOpen(Map<String, String> f, StringBuilder out) {
        String lang = f.getOrDefault("LANG", "");
        if (lang.isEmpty()) return 11;
        if (sessions.containsKey(num(f, ""))) seen.put(num(f, ""), System.currentTimeMillis());
        refresh(lang);
        long now = System.currentTimeMillis();
        seen.values().removeIf(t -> now - t > 120000);
        for (Game g : open.get(lang))
            sep(out).append(";GID=").append(g.id).append(";GCO=").append(g.code)
                    .append(";GSEC=").append((g.start - now + 999) / 1000).append(";GPOI=").append(g.mult)
                    .append(";GPLA=").append(g.players.size()).append(params(g)).append(";ONLPLA=").append(seen.size());
        return 0;
    }

    static String params(Game g) {
        // The grid is square, so PX and PY are both its side; PN is the number of words actually
        // placed.
        return ";PM=" + g.mode + ";PC=1;PX=" + g.size + ";PY=" + g.size + ";PN=" + g.words.size()
                + ";PL=" + g.level + ";PT=" + g.title;
    }

    // ---- one game

    static Player player(Game g, int sid) {
        for (Player p : g.players) if (p.sid == sid) return p;
        return null;
    }

    /**
     * Sends one T=2 record per word as "word|x|y|dir" and one T=3 record per row y, its cells as
     * character codes joined by '.' ('A' is 65, '7' is 55). Both are URL-encoded so their own '|'
     * cannot split the reply into records.
     */
    int details(Game g, StringBuilder out) {
        out.append(";T=1;VER=1").append(params(g));
        for (String[] w : g.words) out.append("|;T=2;D=").append(enc(String.join("|", w)));
        for (int y = 0; y < g.size; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < g.size; x++) row.append(x > 0 ? "." : "").append((int) g.grid[x][y]);
            out.append("|;T=3;D=").append(enc(row.toString()));
        }
        return 0;
    }

    /**
     * A session joins on its first poll, only before the start (else 132) and while the game has
     * fewer than 20 players (else 133); joining drops it from every other game still counting
     * down. Non-blank MSG lines are appended to the chat before the reply is built, so the sender
     * gets its own lines back in the same reply. WF shows points once a player has finished, and
     * the found count before that.
     */
    int poll(Game g, Player p, Account me, int sid, String msg, StringBuilder out) {
        boolean ready = g.start <= System.currentTimeMillis();
        if (p == null) {
            if (ready) return 132;
            if (g.players.size() >= 20) return 133;
            // Joining one game leaves any other game still counting down.
            for (Game o : games.values()) if (o.start > System.currentTimeMillis()) o.players.remove(player(o, sid));
            p = new Player();
            p.sid = sid;
            p.acc = me;
            g.players.add(p);
        }
        for (String line : msg.split("\n")) if (!line.isBlank()) g.chat.add(new Object[]{p, line});
        out.append(";T=1;GREADY=").append(ready ? 1 : 0);
        for (Player x : g.players)
            out.append("|;T=2;SI=").append(x.sid).append(";UI=").append(x.acc.id).append(";UN=").append(x.acc.nick)
                    .append(";UA=").append(x.acc.avatar).append(";RA=").append(x.rank)
                    .append(";WF=").append(x.rank > 0 ? x.points : x.found).append(";FT=").append(x.finishTime)
                    .append(";DIS=").append(x.left ? 1 : 0);
        // Each player gets the chat lines it has not had yet, without those of users it blocked.
        for (; p.chatSeen < g.chat.size(); p.chatSeen++) {
            // chatSeen moves past blocked lines too, so they are skipped for good rather than held
            // back. Blocks match by user id, so they cover every session of the blocked user.
            Player from = (Player) g.chat.get(p.chatSeen)[0];
            if (!me.blocks.containsKey(from.acc.id))
                out.append("|;T=3;SI=").append(from.sid).append(";M=").append(enc((String) g.chat.get(p.chatSeen)[1]));
        }
        return 0;
    }

    /**
     * Counts change only while the game runs and is not over, and only for a player who has
     * neither finished nor left; in every case the reply still lists all players. Reaching the
     * word total finishes the player: rank is the next finisher number and points are (players -
     * rank + 1) * mult. In a 4-player game with mult 2 the first finisher gets 8 and the second 6;
     * players who left still count in that size.
     */
    int found(Game g, Player p, int count, StringBuilder out) {
        if (p == null) return 102;
        long now = System.currentTimeMillis();
        if (g.start <= now && !over(g, now) && p.rank == 0 && !p.left) {
            // Reports above the number of placed words are clamped to it.
            p.found = Math.min(count, g.words.size());
            if (p.found == g.words.size()) {
                p.rank = ++g.finishers;
                p.points = (g.players.size() - p.rank + 1) * g.mult;
                p.finishTime = (int) ((now - g.start) / 1000);
            }
        }
        for (Player x : g.players)
            sep(out).append(";I=").append(x.sid).append(";R=").append(x.rank)
                    .append(";W=").append(x.rank > 0 ? x.points : x.found).append(";D=").append(x.left ? 1 : 0);
        return 0;
    }

    /** A started game is over when every player finished or left, or its time ran out. */
    boolean over(Game g, long now) {
        // The loop returns at the first player still playing, whose presence means only the time
        // limit can end the game: with the default 600 s, that is 600000 ms after the start. A
        // game never counts as over before its start or with no players.
        if (g.start > now || g.players.isEmpty()) return false;
        for (Player p : g.players) if (p.rank == 0 && !p.left) return now - g.start > gameTime * 1000L;
        return true;
    }

    // ---- past games, rankings, blocks

    List<Game> finished(String lang) {
        long now = System.currentTimeMillis();
        List<Game> l = new ArrayList<>();
        for (Game g : games.values()) if (g.lang.equals(lang) && over(g, now)) l.add(g);
        return l;
    }

    /** A past game is the day's finished games of a language taken together (code yyyymmdd + lang). */
    int pastGames(Account me, String lang, StringBuilder out) {
        // Days come newest first. S counts the distinct accounts that played that day, P adds up
        // the words of its games, and UR and UP are the caller's rank and points, 0 when the
        // caller did not play that day.
        java.util.TreeSet<Integer> days = new java.util.TreeSet<>();
        for (Game g : finished(lang)) days.add(g.day);
        out.append(";T=1;NUM=").append(days.size());
        for (int day : days.descendingSet()) {
            List<Object[]> players = dayPlayers(lang, day);
            int words = 0, rank = 0, points = 0;
            for (Game g : finished(lang)) if (g.day == day) words += g.words.size();
            for (Object[] p : players)
                if (p[0] == me) { rank = (Integer) p[2]; points = (Integer) p[1]; }
            out.append("|;T=2;C=").append(day).append(lang).append(";S=").append(players.size()).append(";P=").append(words)
                    .append(";UR=").append(rank).append(";UP=").append(points);
        }
        return 0;
    }

    /** The players of a day's games: {Account, points summed, rank by points}, best first. */
    List<Object[]> dayPlayers(String lang, int day) {
        // Sums points per account over the day's finished games, players who left included; those
        // who never finished add 0.
        Map<Account, Integer> points = new LinkedHashMap<>();
        for (Game g : finished(lang))
            if (g.day == day) for (Player p : g.players) points.merge(p.acc, p.points, Integer::sum);
        List<Object[]> l = new ArrayList<>();
        for (Map.Entry<Account, Integer> e : points.entrySet()) l.add(new Object[]{e.getKey(), e.getValue(), 0});
        // Highest points first; List.sort is stable, so equal totals keep the order in which
        // accounts were first met.
        l.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        // Equal totals share the rank of the one before: totals 10, 10, 6 get ranks 1, 1, 3.
        for (int i = 0; i < l.size(); i++)
            l.get(i)[2] = i > 0 && l.get(i)[1].equals(l.get(i - 1)[1]) ? l.get(i - 1)[2] : i + 1;
        return l;
    }

    int ranking(Account me, Map<String, String> f, StringBuilder out) {
        // The last digit of WHAT picks the period read from PERIOD: 1 a year (yyyy), 2 a month
        // (yyyymm), 3 seven days from yyyymmdd, 4 one day. Any other digit, or a PERIOD that makes
        // no valid date, gives 11.
        int what = num(f, "WHAT"), period = num(f, "PERIOD");
        LocalDate from, to;
        try {
            switch (what % 10) {
                case 1: from = LocalDate.of(period, 1, 1); to = from.plusYears(1).minusDays(1); break;
                case 2: from = LocalDate.of(period / 100, period % 100, 1); to = from.plusMonths(1).minusDays(1); break;
                case 3: from = date(period); to = from.plusDays(6); break;
                case 4: from = to = date(period); break;
                default: return 11;
            }
        } catch (Exception e) {
            return 11;
        }
        // per user: games, points
        Map<Account, int[]> sums = new LinkedHashMap<>();
        for (Game g : finished(f.getOrDefault("LANG", "")))
            if (g.day >= key(from) && g.day <= key(to))
                for (Player p : g.players) {
                    int[] s = sums.computeIfAbsent(p.acc, k -> new int[2]);
                    s[0]++;
                    s[1] += p.points;
                }
        // WHAT above 10 ranks by games played (v = 0), otherwise by points (v = 1); ties on that
        // measure are ordered by the other one.
        int v = what > 10 ? 0 : 1;
        List<Map.Entry<Account, int[]>> list = new ArrayList<>(sums.entrySet());
        list.sort((a, b) -> a.getValue()[v] != b.getValue()[v] ? b.getValue()[v] - a.getValue()[v] : b.getValue()[1 - v] - a.getValue()[1 - v]);
        // TOT is the caller's own value of the ranked measure, 0 if absent; CLOSED is 1 once the
        // period's last day is before today.
        int[] mine = sums.getOrDefault(me, new int[2]);
        out.append(";T=1;TOT=").append(mine[v]).append(";CLOSED=").append(key(to) < today() ? 1 : 0);
        // At most 100 entries. Rank changes only when the ranked measure changes, so equal values
        // share a rank even when the tie-break ordered them: 5, 5, 3 games give ranks 1, 1, 3.
        for (int i = 0, rank = 0; i < list.size() && i < 100; i++) {
            int[] s = list.get(i).getValue();
            if (i == 0 || s[v] != list.get(i - 1).getValue()[v]) rank = i + 1;
            Account a = list.get(i).getKey();
            out.append("|;T=2;I=").append(a.id).append(";N=").append(a.nick).append(";A=").append(a.avatar)
                    .append(";G=").append(s[0]).append(";P=").append(s[1]).append(";R=").append(rank);
        }
        return 0;
    }

    /** w13: C is "yyyymmdd" + lang; a day of 0 means the latest day with a finished game. */
    int pastGame(Account me, Map<String, String> f, StringBuilder out) {
        String lang = f.getOrDefault("LANG", ""), c = f.getOrDefault("C", "");
        int day = num(c.replaceAll("\\D.*", "")), user = num(f, "I");
        if (day == 0) for (Game g : finished(lang)) day = Math.max(day, g.day);
        // Only the totals of found words are sent by the players, so a word counts as found
        // by the players who found every word of its game.
        Map<String, int[]> words = new LinkedHashMap<>(); // word -> players, bonus, found by user
        for (Game g : finished(lang))
            if (g.day == day)
                for (String[] w : g.words) {
                    int[] e = words.computeIfAbsent(w[0], k -> new int[3]);
                    e[1] = Math.max(e[1], 10 * g.mult);
                    for (Player p : g.players)
                        if (p.rank > 0) {
                            e[0]++;
                            if (p.acc.id == user) e[2] = 1;
                        }
                }
        // A non-empty word map means there is a finished game that day, and over never counts a
        // game without players, so players.get(0) below, the day's top scorer, exists.
        if (words.isEmpty()) return 101;
        List<Object[]> players = dayPlayers(lang, day);
        int mp = 0, mr = 0;
        for (Object[] p : players)
            if (((Account) p[0]).id == user) { mp = (Integer) p[1]; mr = (Integer) p[2]; }
        out.append(";T=1;GID=").append(day).append(";C=").append(day).append(lang).append(";PC=1;NP=").append(players.size())
                .append(";MP=").append(mp).append(";MR=").append(mr).append(";BN=").append(((Account) players.get(0)[0]).nick);
        for (Map.Entry<String, int[]> w : words.entrySet())
            out.append("|;T=2;W=").append(w.getKey()).append(";N=").append(w.getValue()[0]).append(";B=").append(w.getValue()[1])
                    .append(";F=").append(w.getValue()[2]);
        for (Object[] p : players) {
            Account a = (Account) p[0];
            out.append("|;T=3;I=").append(a.id).append(";R=").append(p[2]).append(";N=").append(a.nick).append(";A=").append(a.avatar)
                    .append(";P=").append(p[1]);
        }
        return 0;
    }

    int block(Account me, Map<String, String> f) {
        // SI is the other user's session id; the block is stored under that account's user id with
        // the given FLAGS. An unknown session gives 102, oneself 109, an already blocked user 121,
        // and a full list of 200 gives 120.
        Account other = sessions.get(num(f, "SI"));
        if (other == null) return 102;
        if (other == me) return 109;
        if (me.blocks.containsKey(other.id)) return 121;
        if (me.blocks.size() >= 200) return 120;
        me.blocks.put(other.id, num(f, "FLAGS"));
        return 0;
    }
}
