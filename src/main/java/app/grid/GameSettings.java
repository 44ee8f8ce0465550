/*
 * Holds the game's user settings as public fields with defaults, filled from the private
 * SharedPreferences file "gamesets". loadAll reads every key in one pass, and onPreferenceChanged
 * reloads a single display setting by its key. The font and theme methods turn stored codes into a
 * font file name, a scale factor or the next theme. Display keys are read as strings parsed to int
 * or as booleans, while the game_* keys are read as ints.
 */
package app.grid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.net.task.ColorUtils;

public class GameSettings {
    public boolean soundsEnabled = true;
    public int barMode = 0;
    public int theme = 3;
    public boolean gridEnabled = true;
    public boolean animationsEnabled = true;
    public int fontType = 4;
    public int fontSize = 3;
    public int foundColor = 1;
    public boolean keepScreenOn = true;
    /**
     * Initial values of the game fields double as defaults, because their loaders pass the current
     * field value to getInt.
     */
    public int gameMode = 1;
    public int gameCategory = 91;
    public int gameSize = 6;
    public int gameLevel = 2;
    public int gameDensity = 3;
    public String gameUserWords = "";
    public String lastWordList = "";
    public String lastPuzzleName = "";

    /**
     * All loaders share one try, so the first one that throws, such as parseInt on a non-numeric
     * string, skips every loader after it, and those fields keep their earlier values.
     */
    public void loadAll(final Context context) {
        try {
            final SharedPreferences prefs = context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
            this.loadSounds(prefs);
            this.loadBarMode(prefs);
            this.loadTheme(prefs);
            this.loadGrid(prefs);
            this.loadFontType(prefs);
            this.loadFontSize(prefs);
            this.loadKeepScreenOn(prefs);
            this.loadFoundColor(prefs);
            this.loadAnimations(prefs);
            this.loadGameMode(prefs);
            this.loadGameCategory(prefs);
            this.loadGameSize(prefs);
            this.loadGameLevel(prefs);
            this.loadGameDensity(prefs);
            this.loadGameUserWords(prefs);
        } catch (Throwable e) {
            Log.d("@@@@ GAME @@@@", " ***** EXC120521114." + e.toString());
        }
    }

    /**
     * Reloads one field for nine display keys; game_* keys and unknown keys change nothing. A null
     * key throws inside the try and is only logged.
     */
    public void onPreferenceChanged(final Context context, final SharedPreferences prefs,final String key) {
        try {
            if (key.equals("sounds"))
                this.loadSounds(prefs);
            if (key.equals("barmode"))
                this.loadBarMode(prefs);
            if (key.equals("theme"))
                this.loadTheme(prefs);
            if (key.equals("grid"))
                this.loadGrid(prefs);
            if (key.equals("fonttype"))
                this.loadFontType(prefs);
            if (key.equals("fontsize"))
                this.loadFontSize(prefs);
            if (key.equals("foundcolor"))
                this.loadFoundColor(prefs);
            if (key.equals("keepscreenon"))
                this.loadKeepScreenOn(prefs);
            if (key.equals("animations"))
                this.loadAnimations(prefs);

        } catch (Throwable e) {
            Log.d("@@@@ GAME @@@@", " ***** EXC120521115." + e.toString());
        }
    }

    /**
     * commit writes synchronously before returning. Every value is stored as a string, which
     * matches the parseInt loaders.
     */
    private synchronized void saveSetting(final Context context, final String key, final String value) {
        final SharedPreferences prefs = context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Cycles through 1 to 5 and persists the result: theme 3 becomes 4, and theme 5 wraps to 1.
     * The value is saved as a string so that loadTheme can parse it back.
     */
    public synchronized void cycleTheme(final Context context) {
        this.theme++;
        if (this.theme > 5) this.theme = 1;
        this.saveSetting(context, "theme", this.theme + "");
    }

    /**
     * Any fontType without its own branch, as well as the default 4, returns sourcecod4.ttf.
     */
    public String getFontFileName() {
        String fileName = "sourcecod4.ttf";

        if (this.fontType == 2)
            fileName = "sourcecod2.ttf";
        else if (this.fontType == 3)
            fileName = "sourcecod3.ttf";
        else if (this.fontType == 4)
            fileName = "sourcecod4.ttf";
        else if (this.fontType == 7)
            fileName = "sourcecod7.ttf";
        else if (this.fontType == 20) // blipo
            fileName = "blipo.ttf";
        else if (this.fontType == 21) // pacifico
            fileName = "pacifico.ttf";
        else if (this.fontType == 22) // lachatanormal
            fileName = "lachatanormal.ttf";

        return fileName;
    }

    /**
     * Maps fontSize 1 to 5 onto a scale and uses 1 for any other value, then enlarges fonts of
     * type 20 and above by 15 percent. For example, fontSize 4 with fontType 21 gives 1.19 times
     * 1.15, about 1.37.
     */
    public float getFontScale() {
        float scale = 1;

        if (this.fontSize == 1)
            scale = 0.50f;
        else if (this.fontSize == 2)
            scale = 0.75f;
        else if (this.fontSize == 3)
            scale = 1;
        else if (this.fontSize == 4)
            scale = 1.19f;
        else if (this.fontSize == 5)
            scale = 1.33f;

        if(this.fontType >= 20) scale*=1.15f;

        return scale;
    }

    public void loadTheme(final SharedPreferences prefs) {
        // Theme is stored as a string, so a missing key yields 3, and a non-numeric value throws
        // NumberFormatException, which the caller's catch logs.
        this.theme = Integer.parseInt(prefs.getString("theme", "3"));
    }

    public void loadBarMode(final SharedPreferences prefs) {
        // When the key is absent, the default comes from ColorUtils and is converted to a string
        // so that the same parse path applies.
        this.barMode = Integer.parseInt(prefs.getString("barmode", ColorUtils.getDefaultBarMode() + ""));
    }

    public void loadGrid(final SharedPreferences prefs) {
        // A missing key means the grid is enabled; the sounds, animations and keep-screen-on
        // loaders below follow the same rule.
        this.gridEnabled = prefs.getBoolean("grid", true);
    }

    public void loadAnimations(final SharedPreferences prefs) {
        this.animationsEnabled = prefs.getBoolean("animations", true);
    }

    public void loadSounds(final SharedPreferences prefs) {
        this.soundsEnabled = prefs.getBoolean("sounds", true);
    }

    public void loadFontType(final SharedPreferences prefs) {
        this.fontType = Integer.parseInt(prefs.getString("fonttype", "4"));
    }

    public void loadFontSize(final SharedPreferences prefs) {
        this.fontSize = Integer.parseInt(prefs.getString("fontsize", "3"));
    }

    public void loadFoundColor(final SharedPreferences prefs) {
        this.foundColor = Integer.parseInt(prefs.getString("foundcolor", "1"));
    }

    public void loadKeepScreenOn(final SharedPreferences prefs) {
        this.keepScreenOn = prefs.getBoolean("keepscreenon", true);
    }

    public void loadGameMode(final SharedPreferences prefs) {
        // With the current value as the default, the field stays unchanged when the key is absent.
        this.gameMode = prefs.getInt("game_mode", this.gameMode);
    }

    public void loadGameCategory(final SharedPreferences prefs) {
        this.gameCategory = prefs.getInt("game_category", this.gameCategory);
    }

    public void loadGameSize(final SharedPreferences prefs) {
        this.gameSize = prefs.getInt("game_size", this.gameSize);
    }

    public void loadGameLevel(final SharedPreferences prefs) {
        this.gameLevel = prefs.getInt("game_level", this.gameLevel);
    }

    public void loadGameDensity(final SharedPreferences prefs) {
        this.gameDensity = prefs.getInt("game_density", this.gameDensity);
    }

    public void loadGameUserWords(final SharedPreferences prefs) {
        this.gameUserWords = prefs.getString("game_userwords", "");
    }
}
