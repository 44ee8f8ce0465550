/*
 * Shows a past game's words and ranked players loaded from the server, and lets the user step
 * between games and compare against another player. onCreate reads an optional game code from the
 * intent, binds two adapters to the lists inside gameState and starts a fetch. Each GameFetchTask
 * fills its own GameState, and onGameLoaded copies it into gameState or, for a tapped player, into
 * remoteState, then calls refreshViews. Tapping a player row loads that player's result and
 * switches to the word list, where shared words are coloured; tapping one's own or the selected
 * row clears the selection.
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import app.dialogs.UserViewHelper;
import app.dialogs.WordSlot;
import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import java.util.ArrayList;

public class ShowGameActivity extends Activity {

    AdView adView = null;

    int userId = 0;
    int selectedId = 0;//playerId
    String language = "";
    int currentGameId = 0;
    /**
     * Holds the game on screen; its words and players lists are the ones the adapters were built
     * over, so they must be refilled in place, never reassigned.
     */
    GameState gameState = new GameState();
    /**
     * Holds the selected player's result for the same game; the word adapter reads it to colour
     * shared words.
     */
    GameState remoteState = new GameState();
    WordListAdapter wordAdapter;
    PlayerListAdapter playerAdapter;
    ListView listView;
    /**
     * 1 shows the word list and 2 the player list; refreshViews reapplies the current value.
     */
    int category = 1;
    /**
     * Guards the state, selection and category changes in the methods that synchronize on it.
     */
    Object lock = new Object();
    Typeface normalTypeface, boldTypeface;

    public class WordListAdapter extends ArrayAdapter<GameState.WordEntry> {
        private ArrayList<GameState.WordEntry> items;
        private Context context;

        public WordListAdapter(Context context, int textViewResourceId, ArrayList<GameState.WordEntry> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row view is reused; only a missing one is inflated.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.showgame_item1, null);
            }

            GameState.WordEntry wordSlot = items.get(position);
            if (items != null) {
                // Colour choice: a word stays transparent by default and takes the first constant
                // when found; with a player selected, a word that player also found takes one
                // constant if this list marks it found and another if not.
                int backgroundColor = Color.TRANSPARENT;
                if (wordSlot.found) {
                    backgroundColor = -795482766;
                }

                // highlight words that the selected player has found too
                if (selectedId > 0) {
                    boolean shared = false;

                    // Linear scan of the selected player's found words, matched by exact string
                    // equality on word.
                    if (remoteState.words != null) {
                        for (int i = 0; i < remoteState.words.size(); i++) {
                            GameState.WordEntry wordCheck = remoteState.words.get(i);
                            if (wordCheck.found) {
                                if (wordSlot.word.equals(wordCheck.word)) {
                                    shared = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (shared) {
                        if (wordSlot.found) {
                            backgroundColor = -255542584;
                        } else {
                            backgroundColor = -794325521;
                        }
                    }
                }

                v.setBackgroundColor(backgroundColor);

                TextView tt = (TextView) v.findViewById(R.id.textId1);
                if (tt != null) {
                    // Shows a 1-based index, so position 0 displays 1.
                    tt.setText((position + 1) + "");
                }
                tt.setTypeface(normalTypeface);

                tt = (TextView) v.findViewById(R.id.textId2);
                if (tt != null) {
                    tt.setText(wordSlot.word);
                }
                tt.setTypeface(boldTypeface);

                tt = (TextView) v.findViewById(R.id.textId3);
                if (tt != null) {
                    // The percentage base is the game's player count, so a score of 5 in a
                    // 20-player game shows 25.00%.
                    tt.setText(wordSlot.formatPercent(gameState.playerCount));
                }
                tt.setTypeface(normalTypeface);

                tt = (TextView) v.findViewById(R.id.textId4);
                if (tt != null) {
                    tt.setText(wordSlot.bonus + " " + getString(R.string.label_points));
                }
                tt.setTypeface(boldTypeface);
            }

            return v;
        }
    }

    public class PlayerListAdapter extends ArrayAdapter<WordSlot> {
        private ArrayList<WordSlot> items;
        private Context context;

        public PlayerListAdapter(Context context, int textViewResourceId, ArrayList<WordSlot> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.showgame_item2, null);
            }
            // Taken from the adapter's context to reach the app's bitmap helpers for avatars.
            AppGlobal appData = (AppGlobal) context.getApplicationContext();

            WordSlot wordSlot = items.get(position);
            if (items != null) {
                int backgroundColor = Color.TRANSPARENT;
                // The row's direction field is compared as a player id, the same value the click
                // listener reads; the user's own row takes precedence over the selected row when
                // both match.
                if (userId == wordSlot.direction) {
                    backgroundColor = -795482766;
                } else if (wordSlot.direction == selectedId) {
                    backgroundColor = -794325521;
                }

                v.setBackgroundColor(backgroundColor);

                TextView tt = (TextView) v.findViewById(R.id.textId1);
                if (tt != null) {
                    tt.setText(wordSlot.row + "");
                }
                tt.setTypeface(normalTypeface);

                // The row value sets the text size: 1 gives 22, 2 gives 18, 3 gives 15, any other
                // value 12.
                if (wordSlot.row == 1) {
                    tt.setTextSize(22);
                } else if (wordSlot.row == 2) {
                    tt.setTextSize(18);
                } else if (wordSlot.row == 3) {
                    tt.setTextSize(15);
                } else {
                    tt.setTextSize(12);
                }

                //avatar
                Bitmap bm = null;
                ImageView imageView = (ImageView) v.findViewById(R.id.imgUserAvatarId);
                // An empty hint falls back to the default account tile at 128 by 128; otherwise
                // the hint is passed to getSmallIcon.
                if (TextUtils.isEmpty(wordSlot.hint)) {
                    bm = appData.getTile(context, R.drawable.icoaccount, 128, 128);
                } else {
                    bm = appData.getSmallIcon(context, wordSlot.hint);
                }

                // When no bitmap comes back the image view is left as it was.
                if (bm != null) {
                    imageView.setImageBitmap(bm);
                }

                //player name
                tt = (TextView) v.findViewById(R.id.textId2);
                if (tt != null) {
                    tt.setText(wordSlot.word);
                }
                tt.setTypeface(boldTypeface);
                tt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                //points
                tt = (TextView) v.findViewById(R.id.textId3);
                if (tt != null) {
                    tt.setText(wordSlot.score + " " + getString(R.string.label_points));
                }
                tt.setTypeface(boldTypeface);
            }

            return v;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

            // The listener is installed only while the player list is showing, so the clicked item
            // is a WordSlot.
            WordSlot wordSlot = (WordSlot) listView.getItemAtPosition(position);
            int playerId = wordSlot.direction;

            // Tapping one's own row or the row already selected clears the selection and redraws;
            // any other row fetches that player's result for this game.
            if ((playerId == userId || playerId == selectedId)) {
                selectedId = 0;
                refreshViews();
            } else {
                fetchPlayerGame(playerId);
            }

        }
    };

    private void setCategory(int cat) {
        // Uses the same lock as onGameLoaded and refreshViews; Java monitors are reentrant, so the
        // call from refreshViews while it already holds the lock does not block.
        synchronized (lock) {
            category = cat;

            View b1 = findViewById(R.id.catBut1s);
            View b2 = findViewById(R.id.catBut2s);

            // A value other than 1 or 2 leaves the buttons and adapter untouched but still clears
            // the click listener below.
            if (category == 1) {
                b1.setBackgroundColor(-11075457);
                b2.setBackgroundColor(Color.WHITE);

                listView.setAdapter(wordAdapter);
            }

            if (category == 2) {
                b2.setBackgroundColor(-11075457);
                b1.setBackgroundColor(Color.WHITE);

                listView.setAdapter(playerAdapter);
            }

            // Only the player list reacts to taps; the word list gets a null listener.
            listView.setOnItemClickListener(category == 2 ? itemClickListener : null);
        }
    }

    /**
     * A zero result from addToDate fetches nothing. The request code is the new game id followed by
     * the language code. The selection is cleared because it belonged to the previous game.
     */
    private void shiftDate(int offset) {
        // offset is -1 or +1 from the two date buttons and is applied to the current game id.
        int proposed = DeviceInfo.addToDate(currentGameId, offset, 0, 0);
        if (proposed != 0) {
            String qcode = proposed + language;

            selectedId = 0;
            fetchGame(qcode);
        }
    }

    /**
     * Loads one game for one player id: doRequest runs the server call into the task's own state,
     * and onResult passes the error code and that state to onGameLoaded. remote marks a request
     * for another player's result instead of the game itself.
     */
    private class GameFetchTask extends ServerTask {
        final int id;
        final String code;
        final boolean remote;
        /**
         * A fresh GameState per task, so the shown state changes only when onGameLoaded copies
         * this one under the lock.
         */
        GameState state = new GameState();

        GameFetchTask(int id, String code, boolean remote) {
            this.id = id;
            this.code = code;
            this.remote = remote;
        }

        @Override
        public int doRequest() {
            AppGlobal appData = (AppGlobal) getApplicationContext();
            // Returns the server's error code, which onGameLoaded treats as success when it is 0.
            return ServerApi.getPastGame(appData.sessionTracker.getServerId(), language, code, id, state);
        }

        @Override
        public void onResult(int errorCode) {
            onGameLoaded(errorCode, id, state, remote);
        }

        @Override
        public void styleProgressDialog() {
            UserViewHelper.applyDialogStyle(ShowGameActivity.this, progressDialog);
        }
    }

    private void onGameLoaded(int errorCode, int id, GameState info, boolean remote) {

        if (errorCode == 0) {
            if (info != null) {
                synchronized (lock) {
                    // A remote result keeps the current game and changes only the selection and
                    // remoteState; a normal result replaces the game and resets the selection.
                    if (remote) {
                        selectedId = id;
                        remoteState.copyFrom(info);

                        // add the words found by the other player that this list is missing
                        if (remoteState.words != null && gameState.words != null) {
                            for (int i = 0; i < remoteState.words.size(); i++) {
                                boolean exists = false;
                                GameState.WordEntry word = remoteState.words.get(i);
                                if (word.found) {
                                    // Each found remote word is looked up by text in the full
                                    // local list, so the cost grows with the product of the two
                                    // list sizes.
                                    for (int j = 0; j < gameState.words.size(); j++) {
                                        GameState.WordEntry compare = gameState.words.get(j);
                                        if (word.word.equals(compare.word)) {
                                            exists = true;
                                            break;
                                        }
                                    }

                                    if (exists == false) {
                                        // Appended with found false and the remote score and
                                        // bonus, so the word list shows it with the
                                        // shared-but-not-found colour.
                                        gameState.words.add(new GameState.WordEntry(word.word, word.score, word.bonus, false));
                                    }
                                }
                            }
                        }
                    } else {
                        selectedId = 0;
                        gameState.copyFrom(info);
                        // shiftDate offsets from currentGameId, so it follows the loaded game
                        // rather than the requested code.
                        currentGameId = gameState.gameId;
                    }
                }
            }
        } else {
            DeviceInfo.showMessage(this, ErrorMessages.getErrorMessage(this, errorCode));
        }
        // Runs on errors too, redrawing whatever state was already loaded.
        refreshViews();
        if (remote) {
            // Switches to the word list so the shared-word colours are visible once a player is
            // picked.
            setCategory(1);
        }

    }

    private void fetchGame(String code) {
        // Fetches as the signed-in user and not as remote, so the result replaces gameState.
        ServerTask task = new GameFetchTask(userId, code, false);
        task.prepare();
        task.start(this, null, getResources().getString(R.string.dialog_server_getgame), R.drawable.iconinetserver);
    }

    private void fetchPlayerGame(int id) {
        // remoteState takes the current game's id and code first; the request then pairs the
        // tapped player's id with that same code.
        remoteState.gameId = gameState.gameId;
        remoteState.code = gameState.code;

        ServerTask task = new GameFetchTask(id, remoteState.code, true);
        task.prepare();
        task.start(this, null, getResources().getString(R.string.dialog_server_getgame), R.drawable.iconinetserver);
    }

    private void refreshViews() {

        // Nothing is drawn until a game id is known, for example on start without a valid gamecode
        // extra, before the first result arrives.
        if (gameState.gameId == 0) {
            return;
        }

        AppGlobal appData = (AppGlobal) getApplicationContext();
        synchronized (lock) {
            TextView tt = findViewById(R.id.TitleText1Id);
            tt.setText(getString(R.string.label_before) + " : " + DeviceInfo.formatDate(gameState.gameId));

            // An inactive game shows only a loading label with blank counters; the image gets the
            // same empty tile in both branches.
            if (gameState.active) {
                tt = findViewById(R.id.TextPlayers1Id);
                tt.setText(getString(R.string.label_players) + " : " + gameState.playerCount);

                tt = findViewById(R.id.TextMyPoints1Id);
                // Points and rank of 0 or less show the N/A label instead of a number.
                tt.setText(getString(R.string.label_mypoints) + " : " + (gameState.myPoints > 0 ? gameState.myPoints + "" : getString(R.string.label_na)));

                tt = findViewById(R.id.TextMyRank1Id);
                tt.setText(getString(R.string.label_myrank) + " : " + (gameState.myRank > 0 ? gameState.myRank + "" : getString(R.string.label_na)));

                tt = findViewById(R.id.TextFirstRank1Id);
                tt.setText(!TextUtils.isEmpty(gameState.bestName) ? getString(R.string.label_best) + " : " + gameState.bestName : "");

                ImageView imageView = findViewById(R.id.ImageId);
                Bitmap bm = appData.getTile(this, R.drawable.imaico_empty, 512, 512);
                if (imageView != null && bm != null) {
                    imageView.setImageBitmap(bm);
                }
            } else {
                tt = findViewById(R.id.TextPlayers1Id);
                tt.setText(getString(R.string.label_loading));

                tt = findViewById(R.id.TextMyPoints1Id);
                tt.setText("");

                tt = findViewById(R.id.TextMyRank1Id);
                tt.setText("");

                tt = findViewById(R.id.TextFirstRank1Id);
                tt.setText("");

                Bitmap bm = appData.getTile(this, R.drawable.imaico_empty, 512, 512);
                ImageView ii = findViewById(R.id.ImageId);
                if (ii != null && bm != null) {
                    ii.setImageBitmap(bm);
                }
            }

            // Reapplying the category sets the adapter again, which redraws the list with the new
            // data.
            setCategory(category);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo.initDevice(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setTheme(R.style.MyThemeNormal);
        setContentView(R.layout.showgame);
        ViewGroup vg = findViewById(R.id.LinearLayoutId);
        UserViewHelper.applyTypeface(this, vg);

        Button b = findViewById(R.id.buttonBack);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AppGlobal appData = (AppGlobal) getApplicationContext();
        // These two typefaces are the ones both adapters apply to their row text.
        normalTypeface = appData.getFont(this, 1);
        boldTypeface = appData.getFont(this, 2);

        userId = appData.sessionTracker.getUserId();
        language = appData.getLanguage(this);
        currentGameId = 0;
        gameState.gameId = 0;

        // The default request is currentGameId 0 followed by the language code.
        gameState.code = currentGameId + language;

        Bundle b1 = getIntent().getExtras();
        int gid = 0;
        if (b1 != null) {
            String qcode = b1.getString("gamecode");
            if (!TextUtils.isEmpty(qcode)) {
                try {
                    // The first eight characters are read as the game id, so "12345678ab" gives
                    // 12345678; a shorter code or non-digits leave gid at 0 and the default code
                    // stays.
                    if (qcode.length() >= 8) {
                        gid = Integer.parseInt(qcode.substring(0, 8));
                    }
                } catch (NumberFormatException nfe) {
                }

                if (gid > 0) {
                    gameState.gameId = gid;
                    // The whole extra, suffix included, becomes the request code.
                    gameState.code = qcode;
                }
            }
        }

        listView = findViewById(R.id.ListViewId);
        // Both adapters hold the gameState list objects themselves, which is why
        // GameState.copyFrom refills them in place.
        wordAdapter = new WordListAdapter(this, android.R.layout.simple_list_item_1, gameState.words);
        playerAdapter = new PlayerListAdapter(this, android.R.layout.simple_list_item_1, gameState.players);

        b = findViewById(R.id.catBut1);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCategory(1);
            }
        });

        b = findViewById(R.id.catBut2);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCategory(2);
            }
        });

        ImageButton imageButton = findViewById(R.id.dateButonId1);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shiftDate(-1);
            }
        });

        imageButton = findViewById(R.id.dateButonId2);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shiftDate(1);
            }
        });

        imageButton = findViewById(R.id.buttonHelp);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppGlobal.showHelpDialog(ShowGameActivity.this);
            }
        });

        imageButton = findViewById(R.id.buttonSettings);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ShowGameActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });

        // Draws the header first when the intent supplied a game id, then requests the game;
        // without one the request uses the default code.
        refreshViews();
        fetchGame(gameState.code);

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
