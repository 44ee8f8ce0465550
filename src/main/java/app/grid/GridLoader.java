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
     * Index 0 is null so direction codes 1 to 8 index this table directly. Y grows downward, so
     * NORTH steps y by -1.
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

    public char[][] grid = null;

    public ArrayList< WordInfo> words;

    public ArrayList< String> wordNames;

    private int flags = 0;

    private long stamp = 0L;

    private int count = 0;

    /** Walk the words to see how many were found. */
    public int countFound(){
        int out = 0;
        // Requires words to be set by load or loadLegacy.
        for( int i = 0; i < words.size(); i++ ) if( words.get( i ).found ) out++;
        return out;
    }

    public boolean allFound(){
        // With an empty word list this is true, because 0 >= 0.
        return countFound() >= words.size();
    }

    public boolean isFound( String wud ){

        for( int i = 0; i < words.size(); i++ )
            if( words.get( i ).found && words.get( i ).text.equals( wud ) )
                return true;

        return false;
    }

    /** Manage the `grid` array; '.' marks an empty cell. */
    private int fillGrid( String data ){
        // The grid is indexed [x][y]: difficulty gives the first dimension and themeIndex the
        // second.
        if( params.difficulty < 0 || params.themeIndex < 0 ) return -1;

        // The cast to long keeps the product from overflowing int before it is compared with the
        // length. For a 10 by 12 grid, data must be exactly 120 characters.
        if( data != null && (long) params.themeIndex * params.difficulty != data.length() ) return -1;

        grid = new char[ params.difficulty ][ params.themeIndex ];

        // With no data the grid is still allocated, with every cell 0.
        if( data == null ) return 0;

        int i = 0;
        // Data is read row by row: y in the outer loop, x in the inner. A '.' is stored as char 0.
        for( int y = 0; y < params.themeIndex; y++ )
            for( int x = 0; x < params.difficulty; x++ )
                grid[x][y] = ( data.charAt( i++ ) == '.' ? 0 : data.charAt( i - 1 ) );

        return 0;
    }

    private int parseWordNames( String data ){
        wordNames = new ArrayList< String >();

        if( data == null) return 0;

        // Empty pieces, such as those from "~~" or a leading "~", are skipped.
        String[] a = data.split( "~" );

        for( int i = 0; i < a.length; i++ ){
            String s = a[i];
            if( TextUtils.isEmpty( s ) ) continue;
            wordNames.add( s );
        }

        return 0;
    }

    /** Populate the words array. */
    private int parseWords( String data ){
        words = new ArrayList< WordInfo >();

        if( data == null ) return 0;

        String[] a = data.split( "~" );

        for( int i = 0; i < a.length; i++ ){
            String s = a[i];
            if( TextUtils.isEmpty( s ) ) continue;
            WordInfo wi = new WordInfo();
            int err = wi.parse( s );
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

        // Return codes: -1 empty input, -3 decode gave null, -2 bad layout or version, -4 any
        // exception such as a non-numeric field.
        if( TextUtils.isEmpty( data )) return -1;

        try{
            String s = DeviceInfo.decodeData( data );
            if( s == null ) return -3;

            //PARSE
            //version | parameters | words | word_names | grid
            String[] a = s.split( "\\|" );
            // String.split drops trailing empty strings, so a record whose last fields are empty
            // yields fewer than 5 pieces and is rejected.
            if( a.length < 5 ) return -2;
            if( Integer.parseInt( a[0] ) != version ) return -2;

            params = new WordGridParameters();
            // The order matters: fillGrid needs the sizes from params, so parameters are parsed
            // first.
            int i = params.loadFromString( a[1] );
            if( i != 0 ) return i;

            i = parseWords( a[2] );
            if( i != 0 ) return i;

            i = parseWordNames( a[3] );
            if( i != 0 ) return i;

            i = fillGrid( a[4] );
            if( i != 0 ) return i;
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

        params = new WordGridParameters();
        words = new ArrayList< WordInfo >();
        wordNames = new ArrayList< String >();
        // This placeholder lets a grid row arriving before the parameters piece pass the bounds
        // check against a 1 by 1 grid.
        grid = new char[1][1];

        WordInfo wi;
        int arrayCount = 0;

        String[] pieces = data.split( "\\|" );

        //3 types : parameters, word, grid row
        if( pieces != null && pieces.length > 0 ){
            for( int i = 0; i < pieces.length; i++ ){
                String x = pieces[i];
                String u;

                int token = DeviceInfo.getInt( x, ";T=" );

                if( token == 1 ){
                    //PARAMETERS

                    int version = DeviceInfo.getInt( x, ";VER=" );

                    // This local version shadows the field. Any value above 1 is reported as 310.
                    if( version > 1 ) return 310;
                    params.rows = DeviceInfo.getInt( x, ";PM=" );

                    params.minWordLength = DeviceInfo.getInt( x, ";PC=" );
                    params.difficulty = DeviceInfo.getInt( x, ";PX=" );
                    params.themeIndex = DeviceInfo.getInt( x, ";PY=" );
                    params.directions = DeviceInfo.getInt( x, ";PN=" );
                    params.maxWordLength = DeviceInfo.getInt( x, ";PL=" );
                    params.gridName = DeviceInfo.getString( x, ";PT=" );

                    if( params.difficulty < 0 || params.themeIndex < 0 ) return -2;

                    // A later parameters piece replaces the grid and drops rows already filled.
                    grid = new char[ params.difficulty ][ params.themeIndex ];
                }
                else if( token == 2 ){
                    //WORD

                    u = DeviceInfo.getString( x, ";D=" );
                    u = DeviceInfo.decode( u );

                    String[] a = u.split( "\\|" );

                    if( a.length != 4 ) return 14;

                    String word = DeviceInfo.decodeWord( a[0] );
                    int startX = Integer.parseInt( a[1], 10 );
                    int startY = Integer.parseInt( a[2], 10 );
                    int direction = Integer.parseInt( a[3], 10 );

                    // Direction 0 has no step, so it is accepted only for words of at most one
                    // letter, where place never reads the table.
                    if( direction < 0 || direction >= DIRECTIONS.length
                            || ( DIRECTIONS[ direction ] == null && word.length() > 1 ) ) return 14;

                    wi = new WordInfo();
                    wi.place( word, startX, startY, direction );
                    words.add( wi );

                }
                else if( token == 3 ){
                    //GRID ROW
                    u = DeviceInfo.getString( x, ";D=" );
                    u = DeviceInfo.decode( u );

                    String[] a = u.split( "\\." );
                    int tmp;

                    // Each value fills one column at row arrayCount. Too many columns, or more
                    // rows than the second dimension, returns -2.
                    if( a.length > grid.length || ( a.length > 0 && arrayCount >= grid[0].length ) ) return -2;

                    for( int i_ = 0; i_ < a.length; i_++ ){
                        tmp = Integer.parseInt( a[ i_ ] );
                        char ch = DeviceInfo.decodeChar( tmp );
                        grid[i_][arrayCount] = ch;
                    }

                    arrayCount++;
                }
            }
        }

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
            String[] a = data.split(";" );
            // At least 12 fields are required. Field 11 is the last one read, and any later fields
            // are ignored.
            if( a.length < 12 ) return -2;
            if( Integer.parseInt( a[ 0 ], 10 ) != this.version ) return -2;

            text = a[ 1 ];
            clue = a[ 2 ];

            startX = Integer.parseInt( a[ 3 ], 10 );
            startY = Integer.parseInt( a[ 4 ], 10 );
            endX = Integer.parseInt( a[ 5 ], 10 );
            endY = Integer.parseInt( a[ 6 ], 10 );

            direction = Integer.parseInt( a[ 7 ], 10 );

            length                  = Integer.parseInt( a[ 8 ], 10 );
            // Only the value 1 means found, and any other number means not found.
            found = Integer.parseInt( a[ 9 ], 10 ) == 1;
            level                   = Integer.parseInt( a[ 10 ], 10 );
            points                  = Integer.parseInt( a[ 11 ], 10 );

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

            length = word.length();
            endX = startX;
            endY = startY;

            // The end is the start plus length minus 1 steps. For example, "CAT" at (2,3) heading
            // EAST ends at (4,3). An empty or one-letter word ends on its start cell.
            for( int i = 1; i < length; i++ ){

                endX = endX + DIRECTIONS[ direction ].x;
                endY = endY + DIRECTIONS[ direction ].y;
            }
        }
    }
}
