/*
 * Fetches the user's past games for the current language through a ServerTask and shows them in a
 * ListView. GamesRequest fills a private PlayerList. On success onResult copies it into games and
 * notifies the adapter. On failure it shows an error and, for code 21, clears the session. A
 * tapped row starts ShowGameActivity with that row's game code. The single load runs at the end of
 * onCreate, once the adapter exists.
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.dialogs.UserViewHelper;
import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import java.util.ArrayList;

/**
 * Lists the user's past games in the game language, with the date and the user's rank and
 * points. Tapping a game shows it in ShowGameActivity.
 */
public class GameListActivity extends Activity
{
    ListView listView;
    /**
     * The adapter is built on games.entries, so rows show whatever that list holds when
     * notifyDataSetChanged runs.
     */
    PlayerList games = new PlayerList();
    GamesAdapter adapter;

    private void loadGames()
    {
        AppGlobal app = (AppGlobal) this.getApplicationContext();
        // The session id and language are read on the UI thread here and frozen in the request, so
        // doRequest never touches the application object.
        ServerTask server = new GamesRequest(app.sessionTracker.getServerId(), app.getLanguage(this));
        server.prepare();
        server.start(this, null, this.getString(R.string.dialog_server_gamelist), R.drawable.iconinetserver);
    }

    /**
     * Fills its own list, which replaces the one on screen only on success.
     */
    private class GamesRequest extends ServerTask
    {
        final int sessionId;
        final String lang;
        /**
         * Kept apart from games, so a failed fetch leaves the displayed rows unchanged.
         */
        PlayerList list = new PlayerList();

        GamesRequest(int sessionId, String lang)
        {
            this.sessionId = sessionId;
            this.lang = lang;
        }

        @Override
        public int doRequest()
        {
            // The server's return code is the task result; 0 means list was filled.
            return ServerApi.listPastGames(sessionId, lang, list);
        }

        @Override
        public void onResult(int result)
        {
            if (result == 0)
            {
                // Copied into the existing games object, the one whose entries the adapter was
                // given.
                games.copyFrom(list);
                adapter.notifyDataSetChanged();
            }
            else
            {
                // 21: the session is no longer valid
                if (result == 21)
                    ((AppGlobal) getApplicationContext()).sessionTracker.clearSession();

                // Every non-zero code, including 21, ends with its message.
                DeviceInfo.showMessage(GameListActivity.this, ErrorMessages.getErrorMessage(GameListActivity.this, result));
            }
        }

        @Override
        public void styleProgressDialog()
        {
            UserViewHelper.applyDialogStyle(GameListActivity.this, progressDialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DeviceInfo.initDevice(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setTheme(R.style.MyThemeNormal);
        setContentView(R.layout.gamelist);
        UserViewHelper.applyTypeface(this, findViewById(R.id.LinearLayoutId));

        Button backButton = findViewById(R.id.buttonBack);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        this.listView = findViewById(R.id.ListViewId);
        this.adapter = new GamesAdapter(this, games.entries);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                Intent intent = new Intent(GameListActivity.this, ShowGameActivity.class);
                // The entry's name field carries the game code passed to ShowGameActivity.
                intent.putExtra("gamecode", games.entries.get(position).name);
                startActivity(intent);
            }
        });

        // Started last, so adapter is set before onResult can call it.
        this.loadGames();
    }

    /**
     * Rows for the entries of listPastGames: name is the game code, streak its date, rank and
     * score the user's rank and points.
     */
    public class GamesAdapter extends ArrayAdapter<PlayerList.PlayerEntry>
    {
        public GamesAdapter(Context context, ArrayList<PlayerList.PlayerEntry> items)
        {
            // Resource 0 is passed because getView always inflates gamelist_item itself;
            // ArrayAdapter's own view creation is never used.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            if (v == null)
            {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.gamelist_item, null);
            }

            PlayerList.PlayerEntry game = getItem(position);
            ((TextView) v.findViewById(R.id.textId1)).setText(DeviceInfo.formatDate(game.streak));
            ((TextView) v.findViewById(R.id.textId2)).setText(getString(R.string.label_myrank) + " : " +
                    (game.rank > 0 ? game.rank + "" : getString(R.string.label_na)));
            ((TextView) v.findViewById(R.id.textId3)).setText(game.score + " " + getString(R.string.label_points));
            // The typeface is applied on every bind, recycled rows included.
            UserViewHelper.applyTypeface(GameListActivity.this, (ViewGroup) v);
            return v;
        }
    }
}
