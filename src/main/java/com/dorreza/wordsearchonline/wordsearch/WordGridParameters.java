/*
 * Holds one game's settings and converts them between forms: loadFromString parses a versioned,
 * semicolon-separated string of at least eleven fields, while writeToParcel and the Parcel
 * constructor carry seventeen values as a string array in a fixed order. copyFrom duplicates every
 * field, and the gameCode helpers classify a game as a level or daily game by the code's shape.
 * loadFromString leaves the saved-game fields, isTimed and startImmediately untouched.
 */
package com.dorreza.wordsearchonline.wordsearch;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

/** Game parameters, loadable from a semicolon-separated string and passed between activities as a Parcelable. */
public class WordGridParameters implements Parcelable {
    public int rows;
    public int columns;
    public int minWordLength;
    public int maxWordLength;
    public int directions;
    public int difficulty;
    public int themeIndex;
    public int hintsAllowed;
    public int timeLimit;
    public String gameCode;
    public String gridName;
    public String gridNotes;

    // optional fields used by saved games
    boolean hasSavedState;
    int gameId;
    String savedState;
    boolean isTimed;

    boolean startImmediately;

    /**
     * Checked only by loadFromString; the parcel form carries no version.
     */
    private final int formatVersion = 1;
    /** Set defaults. */
    public WordGridParameters() {
        rows = 0;
        columns = 0;
        minWordLength = 0;
        maxWordLength = 0;
        directions = 0;
        difficulty = 0;
        themeIndex = 0;
        hintsAllowed = 0;
        timeLimit = 0;
        gameCode = "";

        hasSavedState = false;
        gameId = 0;
        savedState = "";
        isTimed = false;
        startImmediately = false;

        // reset repeats the defaults and also sets gridName and gridNotes to empty strings, which
        // the assignments above leave null.
        reset();
    }

    /** Tries to load the game parameters from a string; the first field is the format version.
     * @param parameters semicolon-separated game parameters
     * @return 0 if successfully loaded, negative values otherwise
     */
    public synchronized int loadFromString(String parameters) {
        // Return codes: -101 for empty or null input, -102 for fewer than eleven fields, -103 for
        // a wrong version, -104 for any exception such as a non-numeric field, and 0 for success;
        // fields parsed before a failure keep their new values.
        if ( TextUtils.isEmpty(parameters)) return -101;
        try {

            // split drops trailing empty strings, so a string ending in ;; loses its empty name
            // and notes fields; for example, 1;10;10;3;8;255;1;0;3;0;ABC has eleven fields, and
            // gridName and gridNotes keep their previous values.
            String[] params = parameters.split(";");
            if (params.length < 11) {
                return -102;
            }

            if ( Integer.parseInt(params[0]) != formatVersion) {
                return -103;
            }
            rows = Integer.parseInt(params[1]);
            columns = Integer.parseInt(params[2]);
            minWordLength = Integer.parseInt(params[3]);
            maxWordLength = Integer.parseInt(params[4]);
            directions = Integer.parseInt(params[5]);
            difficulty = Integer.parseInt(params[6]);
            themeIndex = Integer.parseInt(params[7]);
            hintsAllowed = Integer.parseInt(params[8]);
            timeLimit = Integer.parseInt(params[9]);

            gameCode = params[10];
            int nextField = 11;

            // A twelfth field sets gridName and a thirteenth sets gridNotes; any fields beyond
            // that are ignored.
            if (params.length >= nextField + 1) {
                gridName = params[nextField++];
            }
            if (params.length >= 13) {
                gridNotes = params[nextField++];
            }

            return 0;
        } catch (Throwable t) {
            Log.d("@@@@ WSO", "Load err :" +t.toString() + " | " + t.getLocalizedMessage());
            return -104;
        }
    }

    /** Copy contents of another object
     * @param params values to copy from */
    public void copyFrom(WordGridParameters params) {
        // Strings are assigned by reference, which is enough because Java strings are immutable.
        this.rows = params.rows;
        this.columns = params.columns;
        this.minWordLength = params.minWordLength;
        this. maxWordLength = params.maxWordLength;
        this. directions = params.directions;
        this. difficulty = params.difficulty;
        this. themeIndex = params.themeIndex;
        this. hintsAllowed = params.hintsAllowed;
        this. timeLimit = params.timeLimit;
        this. gameCode = params.gameCode;

        this.gridName = params.gridName;
        this.gridNotes = params.gridNotes;

        this. hasSavedState = params.hasSavedState;
        this. gameId = params.gameId;
        this. savedState = params.savedState;
        this.isTimed = params.isTimed;
        this.startImmediately = params.startImmediately;
    }

    /** Reset values */
    public void reset() {
        rows = 0;
        columns = 0;
        minWordLength = 0;
        maxWordLength = 0;
        directions = 0;
        difficulty = 0;
        themeIndex = 0;
        hintsAllowed = 0;
        timeLimit = 0;
        gameCode = "";
        gridName = "";
        gridNotes = "";

        hasSavedState = false;
        gameId = 0;
        savedState = "";
        isTimed = false;
        startImmediately = false;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the indexes read by the Parcel constructor; adding a field
        // means changing both sides and the array size together.
        out.writeStringArray(new String[]{String.valueOf(rows),
                String.valueOf(columns),
                String.valueOf(minWordLength),
                String.valueOf(maxWordLength),
                String.valueOf(directions),
                String.valueOf(difficulty),
                String.valueOf(themeIndex),
                String.valueOf(hintsAllowed),
                String.valueOf(timeLimit),
                gameCode,
                gridName,
                gridNotes,
                String.valueOf(hasSavedState?1:0),
                String.valueOf(gameId),
                savedState,
                String.valueOf(isTimed?1:0),
                String.valueOf(startImmediately?1:0),
        });
    }

    public WordGridParameters(Parcel in) {
        rows = 0;
        columns = 0;
        minWordLength = 0;
        maxWordLength = 0;
        directions = 0;
        difficulty = 0;
        themeIndex = 0;
        hintsAllowed = 0;
        timeLimit = 0;
        gameCode = "";

        hasSavedState = false;
        gameId = 0;
        savedState = "";
        isTimed = false;
        startImmediately = false;

        // The length must equal the 17 values written, since readStringArray fills the given array
        // and expects the same length.
        String[] data = new String[17];
        in.readStringArray(data);
        // Integer.parseInt throws NumberFormatException on a malformed value, and nothing here
        // catches it.
        rows = Integer.parseInt(data[0]);
        columns = Integer.parseInt(data[1]);
        minWordLength = Integer.parseInt(data[2]);
        maxWordLength = Integer.parseInt(data[3]);
        directions = Integer.parseInt(data[4]);
        difficulty = Integer.parseInt(data[5]);
        themeIndex = Integer.parseInt(data[6]);
        hintsAllowed = Integer.parseInt(data[7]);
        timeLimit = Integer.parseInt(data[8]);
        gameCode = data[9];

        gridName = data[10];
        gridNotes = data[11];

        // Flags were written as 1 or 0 and come back true only for 1.
        hasSavedState = Integer.parseInt(data[12]) == 1;
        gameId = Integer.parseInt(data[13]);
        savedState = data[14];
        isTimed = Integer.parseInt(data[15]) == 1;
        startImmediately = Integer.parseInt(data[16]) == 1;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public int getLevelNumber() {
        if ( isLevelCode()) {
            String code = gameCode;
            // Example: L012 uses offset 2 and returns 12, and L0123 uses offset 3 and returns 23;
            // a non-digit tail throws NumberFormatException.
            int offset = code.length() == 4? 2:3;
            return Integer.parseInt(code.substring(offset));
        } else {
            return 0;
        }
    }

    public boolean isLevelCode() {
        // A level code is exactly four or five characters long and begins with L.
        return !TextUtils.isEmpty(gameCode) && gameCode.charAt(0) == 'L' && (gameCode.length() == 4 || gameCode.length() == 5);
    }

    public boolean isDailyGame() {
        // A daily code begins with day and has more than eight characters, so a nine-character day
        // code qualifies and an eight-character one does not.
        return !TextUtils.isEmpty(gameCode) && gameCode.length() > 8 && gameCode.charAt(0) == 'd' && gameCode.charAt(1) == 'a' && gameCode.charAt(2) == 'y';
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel rebuilds an instance through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WordGridParameters> CREATOR = new Parcelable.Creator<WordGridParameters>() {
        @Override
        public WordGridParameters createFromParcel(Parcel source) {
            return new WordGridParameters(source);
        }

        @Override
        public WordGridParameters[] newArray(int size) {
            return new WordGridParameters[size];
        }
    };
}
