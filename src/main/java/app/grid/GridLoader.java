/*
 * Turns a serialized word search puzzle into the public `params`, `words`, `wordNames` and `grid`
 * fields, which the found-word queries then read. `load` first passes the whole string through
 * `DeviceInfo.decodeData`, splits it on '|' into version, parameters, words, names and grid, and
 * fills each part in that order. `loadLegacy` reads '|'-separated pieces tagged by ";T=" as
 * parameters, a placed word or one grid row. Both loaders are synchronized and replace the fields
 * they fill, so `countFound`, `allFound` and `isFound` need a prior successful load. The inner
 * `WordInfo` holds one word's cells and progress.
 */
package app.grid;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.dorreza.wordsearchonline.wordsearch.WordGridParameters;

import app.net.task.DeviceInfo;

import java.util.ArrayList;
import java.util.Random;

/** A word search grid. */
public class GridLoader{

    /**
     * Index 0 is null and means no direction. Indices 1 to 8 are unit x,y steps with y growing
     * southward, so NORTH is (0,-1).
     */
    public static final Point[] DIRECTIONS = { null,
            new Point( 0, -1 ),     // NORTH
            new Point( 1, -1 ),     // NORTH EAST
            new Point( 1, 0 ),      // EAST
            new Point( 1, 1 ),      // SOUTH EAST
            new Point( 0, 1 ),      // SOUTH
            new Point( -1, 1 ),     // SOUTH WEST
            new Point( -1, 0 ),     // WEST
            new Point( -1, -1 ) };  // NORTH WEST

    /** Letters to draw from. */
    public static final CharSequence ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** Accented and special letters. */
    public static final CharSequence ACCENTS = "ÑÁÉÍÓÚ";

    public static final CharSequence DIGITS = "0123456789";

    public static final CharSequence SHORT_LETTERS = "ABCDEFGHIJKL";

    /** Format version expected by load(). */
    private final int version = 1;

    //ATTRIBUTES
    public WordGridParameters params;

    private Random random = new Random();

    /**
     * Indexed grid[x][y]: the first dimension is params.difficulty (columns), the second
     * params.themeIndex (rows). After fillGrid a cell holding 0 is empty.
     */
    public char[][] grid = null;

    /**
     * Stays null until a loader runs, so the query methods below need a load first.
     */
    public ArrayList< WordInfo> words;

    public ArrayList< String> wordNames;

    private int flags = 0;

    private long stamp = 0L;

    private int count = 0;

    /** Walk the words to see how many were found. */
    public int countFound(){
        int out = 0;
        for( int i = 0; i < words.size(); i++ ) if( words.get( i ).found ) out++;
        return out;
    }

    public boolean allFound(){
        // Uses >=, so an empty word list counts as all found (0 >= 0).
        return countFound() >= words.size();
    }

    /**
     * Matches only entries marked found, and the first such match wins, so duplicates are
     * harmless.
     */
    public boolean isFound( String word ){

        for( int i = 0; i < words.size(); i++ )
            if( words.get( i ).found && words.get( i ).text.equals( word ) )
                return true;

        return false;
    }

    /** Manage the `grid` array; '.' marks an empty cell. */
    private int fillGrid( String data ){
        if( params.difficulty < 0 || params.themeIndex < 0 ) return -1;

        // The cast to long keeps the product from overflowing int. A 20 by 15 grid needs exactly
        // 300 characters, otherwise -1.
        if( data != null && (long) params.themeIndex * params.difficulty != data.length() ) return -1;

        grid = new char[ params.difficulty ][ params.themeIndex ];

        // With null data the grid is still allocated and every cell stays 0, which means empty.
        if( data == null ) return 0;

        int i = 0;
        // The string is row-major (y outer, x inner), so index i = y * difficulty + x. With
        // difficulty 3, index 4 lands in grid[1][1].
        for( int y = 0; y < params.themeIndex; y++ )
            for( int x = 0; x < params.difficulty; x++ )
                grid[x][y] = ( data.charAt( i++ ) == '.' ? 0 : data.charAt( i - 1 ) );

        return 0;
    }

    private int parseWordNames( String data ){
        wordNames = new ArrayList< String >();

        if( data == null) return 0;

        // Empty entries from doubled or trailing '~' are skipped, and a null field leaves an empty
        // list.
        String[] entries = data.split( "~" );

        for( int i = 0; i < entries.length; i++ ){
            String entry = entries[i];
            if( TextUtils.isEmpty( entry ) ) continue;
            wordNames.add( entry );
        }

        return 0;
    }

    /** Populate the words array. */
    private int parseWords( String data ){
        // Reset first, so a failing entry leaves only the words parsed before it.
        words = new ArrayList< WordInfo >();

        if( data == null ) return 0;

        String[] entries = data.split( "~" );

        for( int i = 0; i < entries.length; i++ ){
            String entry = entries[i];
            if( TextUtils.isEmpty( entry ) ) continue;
            WordInfo wi = new WordInfo();
            int err = wi.parse( entry );
            // Stops at the first bad entry and returns WordInfo.parse's code.
            if( err != 0 ) return err;
            words.add( wi );
        }

        return 0;
    }

    /**
     *
     * Load a grid from its string representation.
     * @param data string representation of a grid
     * @return error code or 0 when successful
     */
    public synchronized int load( String data ){

        // Codes: -1 empty input, -3 failed decode, -2 wrong structure or version, -4 any
        // exception, others from the parameter or word parsers.
        if( TextUtils.isEmpty( data )) return -1;

        try{
            String decoded = DeviceInfo.decodeData( data );
            if( decoded == null ) return -3;

            //PARSE
            //version | parameters | words | word_names | grid
            String[] fields = decoded.split( "\\|" );
            if( fields.length < 5 ) return -2;
            // A non-numeric version throws, which the catch below turns into -4.
            if( Integer.parseInt( fields[0] ) != version ) return -2;

            params = new WordGridParameters();
            int err = params.loadFromString( fields[1] );
            if( err != 0 ) return err;

            err = parseWords( fields[2] );
            if( err != 0 ) return err;

            err = parseWordNames( fields[3] );
            if( err != 0 ) return err;

            // The grid is filled last because fillGrid reads its dimensions from params.
            err = fillGrid( fields[4] );
            if( err != 0 ) return err;
        }
        catch( Throwable ex ){
            Log.d( "@@@@ WSO", "Load err :" + ex.toString() + " | " +  ex.getLocalizedMessage() );
            return -4;
        }

        return 0;
    }

    /** Populate a WordGrid object from the legacy string. */
    public synchronized int loadLegacy( String data ){
        if( TextUtils.isEmpty( data )) return -1;

        // All state is reset, and grid is a 1x1 placeholder until a parameters piece sets the real
        // size.
        params = new WordGridParameters();
        words = new ArrayList< WordInfo >();
        wordNames = new ArrayList< String >();
        grid = new char[1][1];

        WordInfo wi;
        int row = 0;

        String[] pieces = data.split( "\\|" );

        //3 types : parameters, word, grid row
        if( pieces != null && pieces.length > 0 ){
            for( int i = 0; i < pieces.length; i++ ){
                String piece = pieces[i];
                String payload;

                // Pieces whose tag is not 1, 2 or 3 are ignored.
                int token = DeviceInfo.getInt( piece, ";T=" );

                if( token == 1 ){
                    //PARAMETERS

                    int version = DeviceInfo.getInt( piece, ";VER=" );

                    // This local version shadows the field, and any legacy version above 1 is
                    // rejected with 310.
                    if( version > 1 ) return 310;
                    params.rows = DeviceInfo.getInt( piece, ";PM=" );

                    params.minWordLength = DeviceInfo.getInt( piece, ";PC=" );
                    params.difficulty = DeviceInfo.getInt( piece, ";PX=" );
                    params.themeIndex = DeviceInfo.getInt( piece, ";PY=" );
                    params.directions = DeviceInfo.getInt( piece, ";PN=" );
                    params.maxWordLength = DeviceInfo.getInt( piece, ";PL=" );
                    params.gridName = DeviceInfo.getString( piece, ";PT=" );

                    if( params.difficulty < 0 || params.themeIndex < 0 ) return -2;

                    // Same [difficulty][themeIndex] layout as fillGrid, but cells start at 0 until
                    // grid-row pieces arrive.
                    grid = new char[ params.difficulty ][ params.themeIndex ];
                }
                else if( token == 2 ){
                    //WORD

                    payload = DeviceInfo.getString( piece, ";D=" );
                    payload = DeviceInfo.decode( payload );

                    // The decoded payload must hold exactly word, startX, startY and direction,
                    // otherwise 14.
                    String[] fields = payload.split( "\\|" );

                    if( fields.length != 4 ) return 14;

                    String word = DeviceInfo.decodeWord( fields[0] );
                    // There is no try here, so a non-numeric field throws out of loadLegacy.
                    int startX = Integer.parseInt( fields[1], 10 );
                    int startY = Integer.parseInt( fields[2], 10 );
                    int direction = Integer.parseInt( fields[3], 10 );

                    // Direction 0 is allowed only for one-letter words, because place never reads
                    // a step for them.
                    if( direction < 0 || direction >= DIRECTIONS.length
                            || ( DIRECTIONS[ direction ] == null && word.length() > 1 ) ) return 14;

                    wi = new WordInfo();
                    wi.place( word, startX, startY, direction );
                    words.add( wi );

                }
                else if( token == 3 ){
                    //GRID ROW
                    payload = DeviceInfo.getString( piece, ";D=" );
                    payload = DeviceInfo.decode( payload );

                    // Codes are split on a literal dot. A row arriving before any parameters piece
                    // meets the 1x1 placeholder, so more than one code returns -2.
                    String[] codes = payload.split( "\\." );
                    int code;

                    // Each value fills one column of the current row. Too many columns, or more
                    // rows than the second dimension, returns -2.
                    if( codes.length > grid.length || ( codes.length > 0 && row >= grid[0].length ) ) return -2;

                    for( int column = 0; column < codes.length; column++ ){
                        code = Integer.parseInt( codes[ column ] );
                        char ch = DeviceInfo.decodeChar( code );
                        grid[column][row] = ch;
                    }

                    // Rows fill top to bottom in the order their pieces appear.
                    row++;
                }
            }
        }

        // Returns 0 even when no parameters piece was present, leaving default params and the 1x1
        // grid.
        return 0;

    }

//-------------------------------------------------------------------------------------------------

    /** A word to be displayed over the grid. */
    public class WordInfo{
        private final int version = 1;

        //WORD INFORMATION
        public CharSequence text = "";
        public String clue = "";

        public int startX = 0;
        public int startY = 0;
        public int endX = 0;
        public int endY = 0;

        /**
         * Index into DIRECTIONS.
         */
        public int direction = 0;           //see DIRECTIONS

        public int length = 0;

        //EXTRA
        public boolean found = false;
        public int level = 0;
        public int points = 0;
        public int extra = 0;

        /**
         *
         * @param data string representation of a word, fields separated by a semicolon.
         * @return error code or 0 when successful
         */
        public synchronized int parse( String data ){

            if( TextUtils.isEmpty( data )) return -1;


            try{
            //PARSE
            String[] fields = data.split(";" );
            // Text and clue are plain ';'-separated fields, so they cannot contain semicolons. At
            // least 12 fields are needed, with field 0 matching version.
            if( fields.length < 12 ) return -2;
            if( Integer.parseInt( fields[ 0 ], 10 ) != this.version ) return -2;

            // Fields are assigned one by one, so a later number failure leaves earlier fields
            // updated.
            text = fields[ 1 ];
            clue = fields[ 2 ];

            startX = Integer.parseInt( fields[ 3 ], 10 );
            startY = Integer.parseInt( fields[ 4 ], 10 );
            endX = Integer.parseInt( fields[ 5 ], 10 );
            endY = Integer.parseInt( fields[ 6 ], 10 );

            direction = Integer.parseInt( fields[ 7 ], 10 );

            length                  = Integer.parseInt( fields[ 8 ], 10 );
            // Only the exact value 1 marks the word found.
            found = Integer.parseInt( fields[ 9 ], 10 ) == 1;
            level                   = Integer.parseInt( fields[ 10 ], 10 );
            points                  = Integer.parseInt( fields[ 11 ], 10 );

            }
            catch( Throwable ex ){
                Log.d( "@@@@ WSO", "Load err :" + ex.toString() + " | " +  ex.getLocalizedMessage());
                return -4;
            }

            return 0;
        }

        /** Place the word and compute its end cell by stepping along the direction. */
        public void place(String word, int x, int y, int dir){
            text = word;
            this.startX = x;
            this.startY = y;
            this.direction = dir;

            // length 0 or 1 leaves the end at the start, which is why a null direction is
            // tolerated for single letters.
            length = word.length();
            endX = startX;
            endY = startY;

            // Steps length - 1 times. "CAT" at (2,5) heading EAST (1,0) ends at (4,5).
            for( int i = 1; i < length; i++ ){

                endX = endX + DIRECTIONS[ direction ].x;
                endY = endY + DIRECTIONS[ direction ].y;
            }
        }
    }
}
