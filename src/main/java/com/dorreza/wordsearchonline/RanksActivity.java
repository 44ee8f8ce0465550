/*
 * Shows a leaderboard for one period (day, week, month or year) in one of two modes (points or
 * games), fetched from the server and drawn into a list. The category buttons, the date arrows and
 * the mode toggle each change state and then call loadRanks. loadRanks builds a date key through
 * getDateKey and starts a RanksRequest. Its result comes back through handleResult, which copies
 * it into the shared ranking Board on the UI thread and calls updateTitle to refresh the heading,
 * the button highlight and the list. The mode choice persists in the "gamesets" preferences under
 * "ranks_rank".
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import app.dialogs.Board;
import app.dialogs.UserViewHelper;
import app.dialogs.WordSlot;
import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import java.text.NumberFormat;
import java.util.ArrayList;

public class RanksActivity extends Activity
{
     AdView adView = null;
     ListView listView;
     Typeface rankTypeface;
     Typeface infoTypeface;

     RanksAdapter adapter;

     /**
      * Day value taken from DeviceInfo.getToday in onCreate; shiftDate moves it, and getDateKey
      * turns it into the server's key for the current category.
      */
     int date = 0;
     /**
      * Shared result board: handleResult copies each successful reply into it, and the adapter is
      * built over its slots list.
      */
     Board ranking = new Board();
     /**
      * Monitor for category, date and ranking reads. Java monitors are reentrant, so setCategory
      * can hold it while loadRanks calls getDateKey, which locks it again.
      */
     Object lock = new Object();

     // 1 = year, 2 = month, 3 = week, 4 = day
     int category = 4;
     /**
      * False ranks by points, true by games; read from preferences in onCreate and flipped by
      * toggleRankMode.
      */
     boolean showGames = false;

     /**
      * Server-side id from the session tracker, sent with every request; myUserId instead picks
      * out the user's own row in the list and the title.
      */
     int playerId = 0;
     int myUserId = 0;

     /**
      * Only the category changes; date stays, so the new period is computed from the same day
      * before reloading.
      */
     private void setCategory(int cat)
     {
          synchronized (lock)
          {
               this.category = cat;
               this.loadRanks();
          }
     }

     /**
      * Moves date one period back (-1) or forward (1). A year step goes in addToDate's third
      * amount, a month in the second and a day in the first; a week repeats the day step seven
      * times, so value 1 moves seven day steps. The title is not touched here; it refreshes when
      * the new reply arrives.
      */
     private void shiftDate(int value)
     {
          if (category == 1)
          {
               date = DeviceInfo.addToDate(date, 0, 0, value);
          }
          else if (category == 2)
          {
               date = DeviceInfo.addToDate(date, 0, value, 0);
          }
          else if (category == 3)
          {
               for(int i=0; i<7; i++)
                    date = DeviceInfo.addToDate(date, value, 0, 0);
          }
          else if (category == 4)
          {
               date = DeviceInfo.addToDate(date, value, 0, 0);
          }

          this.loadRanks();
     }

     /**
      * commit writes synchronously, so the choice is stored before the reload starts; the buttons
      * change at once while the list waits for the server.
      */
     private void toggleRankMode()
     {
          showGames = !showGames;

          SharedPreferences settings = this.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = settings.edit();
          editor.putBoolean("ranks_rank", showGames);
          editor.commit();

          this.updateButtons();

          this.loadRanks();
     }

     /**
      * Rebuilds the heading from the period, the closed flag and the user's own standing,
      * highlights the period button, and re-sets the adapter so the list redraws from ranking's
      * slots. Runs after every server reply, whether it succeeded or not.
      */
     private void updateTitle()
     {
          synchronized (lock)
          {
               Time t = DeviceInfo.toTime(date);

               String s = this.getString(R.string.layout_gameranks_ranking) + " : ";
               if (category == 1)
               {
                    s += String.valueOf(t.year);
               }
               else if (category == 2)
               {
                    String monthName = DeviceInfo.formatMonth(date);
                    s += monthName;
               }
               else if (category == 3)
               {
                    DeviceInfo.WeekRange range = new DeviceInfo.WeekRange();
                    DeviceInfo.getWeekRange(date, range);
                    s += DeviceInfo.formatShortDate(range.start) +
                            "-" + DeviceInfo.formatShortDate(range.end);
               }
               else if (category == 4)
               {
                    String dateStr = DeviceInfo.formatDate(date);
                    s += dateStr;
               }

               // complete marks the period as closed; it also turns on the top-three highlight
               // further down.
               if (ranking.complete)
                    s += "\n( " + this.getString(R.string.layout_gameranks_closed) + " )";

               // The user's own standing shows only when ranking.score is positive. foundValue,
               // set by findSlotValue in handleResult, gives the position, or the not-available
               // text when it is zero or less.
               if (ranking.score > 0)
               {
                    s += "\n ";
                    s += this.getString(R.string.layout_gameranks_mypos1) + " ";
                    s += ranking.foundValue > 0 ? ranking.foundValue : this.getString(R.string.layout_gameranks_myposna);
                    s += " " + this.getString(R.string.layout_gameranks_mypos2) + " ";
                    s += ranking.score;
               }

               TextView txt = (TextView) findViewById(R.id.TitleText1Id);
               txt.setText(s);

               View catBut1 = findViewById(R.id.catBut1s);
               View catBut2 = findViewById(R.id.catBut2s);
               View catBut3 = findViewById(R.id.catBut3s);
               View catBut4 = findViewById(R.id.catBut4s);

               // Buttons run opposite to category numbers: catBut1s marks day (4) and catBut4s
               // marks year (1). The chosen one gets opaque purple and the rest get 0, which is
               // fully transparent.
               if (category == 4)
               {
                    catBut1.setBackgroundColor(0xff57007f);
                    catBut2.setBackgroundColor(0);
                    catBut3.setBackgroundColor(0);
                    catBut4.setBackgroundColor(0);
               }

               if (category == 3)
               {
                    catBut1.setBackgroundColor(0);
                    catBut2.setBackgroundColor(0xff57007f);
                    catBut3.setBackgroundColor(0);
                    catBut4.setBackgroundColor(0);
               }

               if (category == 2)
               {
                    catBut1.setBackgroundColor(0);
                    catBut2.setBackgroundColor(0);
                    catBut3.setBackgroundColor(0xff57007f);
                    catBut4.setBackgroundColor(0);
               }

               if (category == 1)
               {
                    catBut1.setBackgroundColor(0);
                    catBut2.setBackgroundColor(0);
                    catBut3.setBackgroundColor(0);
                    catBut4.setBackgroundColor(0xff57007f);
               }

               // Setting the adapter again makes the list rebuild its rows, so the new slots and
               // the highlight flag take effect.
               adapter.setHighlightTop(ranking.complete);
               this.listView.setAdapter(adapter);
          }
     }

     /**
      * Icon and label both follow showGames; called from onCreate and after each toggle so they
      * match the stored mode.
      */
     private void updateButtons()
     {
          ImageButton b = (ImageButton) this.findViewById(R.id.butRankId1);
          b.setImageDrawable(this.getResources().getDrawable(showGames ? R.drawable.icobutranks2 : R.drawable.icobutranks1));

          Button b2 = (Button) this.findViewById(R.id.butRankId2);
          b2.setText(showGames ? R.string.rank_gam_language : R.string.rank_poi_language);
     }

     /**
      * Turns date into the period key sent to the server. Year gives t.year. Month gives year*100
      * plus the month, with Time months counted from 0, so the fifth month of year Y gives
      * Y*100+5. Week gives the start of the range from getWeekRange, and day gives date unchanged.
      * An unknown category yields 0.
      */
     private int getDateKey()
     {
          synchronized (lock)
          {
               Time t = DeviceInfo.toTime(date);
               int dt = 0;
               if (category == 1)
                    dt = t.year;
               else if (category == 2)
                    dt = t.year * 100 + (t.month + 1);
               else if (category == 3)
               {
                    DeviceInfo.WeekRange range = new DeviceInfo.WeekRange();
                    DeviceInfo.getWeekRange(date, range);
                    dt = range.start;
               }

               else if (category == 4)
                    dt = date;

               return dt;
          }
     }

     /**
      * Mode code is category plus 10 in games mode, e.g. week in games mode sends 13. The language
      * string goes in the request's language slot.
      */
     private void loadRanks()
     {
          AppGlobal app = (AppGlobal) this.getApplicationContext();
          String lang = app.getLanguage(this);
          int code = (showGames ? 10 : 0) + this.category;
          // Mode, category and date are copied into the request here, so later taps cannot alter a
          // request already started; points mode on day sends code 4.
          int dt = this.getDateKey();
          ServerTask server = new RanksRequest(playerId, lang, code, dt);
          server.prepare();
          // The request shows the given progress text while it runs, and its result comes back
          // through RanksRequest.onResult.
          server.start(this, null, this.getResources().getString(R.string.dialog_server_ranklist), R.drawable.iconinetserver);
     }

     /**
      * Carries one snapshot of the query plus its own Board, so the shared ranking is untouched
      * until handleResult copies the reply in.
      */
     private class RanksRequest extends ServerTask
     {
          final int playerId;
          final String language;
          final int mode;
          final int dateKey;
          Board ranking = new Board();

          RanksRequest(int playerId, String language, int mode, int dateKey)
          {
               this.playerId = playerId;
               this.language = language;
               this.mode = mode;
               this.dateKey = dateKey;
          }

          @Override
          public int doRequest()
          {
               // ranking is passed to getRanking to receive the reply; the returned code goes to
               // onResult, where 0 means success.
               return(ServerApi.getRanking(this.playerId, this.language, this.mode, this.dateKey, ranking));
          }

          @Override
          public void onResult(int taskResultCode)
          {
               // Hands over the code and this request's board; handleResult moves the work onto
               // the UI thread.
               handleResult(taskResultCode, ranking);
          }

          @Override
          public void styleProgressDialog()
          {
               UserViewHelper.applyDialogStyle(RanksActivity.this, progressDialog);
          }
     }

     @Override
     public void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          // date is set before anything else, so the first load asks for today.
          this.date = DeviceInfo.getToday();
          DeviceInfo.initDevice(this);
          // Window features must be requested before setContentView.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          setVolumeControlStream(AudioManager.STREAM_MUSIC);

          // The theme is applied before setContentView so the layout inflates with it.
          setTheme(R.style.MyThemeNormal);
          setContentView(R.layout.gameranks);

          ViewGroup mainLayout = findViewById(R.id.LinearLayoutId);
          UserViewHelper.applyTypeface(this, mainLayout);

          Button backButton = (Button) findViewById(R.id.buttonBack);
          backButton.setOnClickListener(new View.OnClickListener()
          {
               @Override
               public void onClick(View v)
               {
                    finish();
               }
          });

          // Fonts for rank numbers and row text, and both ids, are set before the adapter draws
          // rows and before loadRanks sends playerId.
          AppGlobal app = (AppGlobal) this.getApplicationContext();
          this.rankTypeface = app.getFont(this, 1);
          this.infoTypeface = app.getFont(this, 2);
          this.playerId = app.sessionTracker.getServerId();
          this.myUserId = app.sessionTracker.getUserId();

          // Same file and key that toggleRankMode writes, so the last chosen mode is restored; the
          // default is points.
          SharedPreferences settings = this.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
          this.showGames = settings.getBoolean("ranks_rank", false);

          this.listView = (ListView) findViewById(R.id.ListViewId);
          // The adapter wraps ranking.slots; it is only attached to the list in updateTitle, once
          // a reply has come back.
          this.adapter = new RanksAdapter(this, android.R.layout.simple_list_item_1, ranking.slots);

          // Buttons 1 to 4 map to day, week, month and year, that is, categories 4 down to 1.
          Button catBut1 = (Button) findViewById(R.id.catBut1);
          catBut1.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    setCategory(4);
               }
          });

          Button catBut2 = (Button) findViewById(R.id.catBut2);
          catBut2.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    setCategory(3);
               }
          });

          Button catBut3 = (Button) findViewById(R.id.catBut3);
          catBut3.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    setCategory(2);
               }
          });

          Button catBut4 = (Button) findViewById(R.id.catBut4);
          catBut4.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    setCategory(1);
               }
          });

          // The icon button and the text button both toggle the mode.
          ImageButton but1 = (ImageButton) this.findViewById(R.id.butRankId1);
          but1.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    toggleRankMode();
               }
          });

          Button but2 = (Button) this.findViewById(R.id.butRankId2);
          but2.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    toggleRankMode();
               }
          });

          // The left arrow steps one period back and the right arrow one period forward.
          ImageButton butDate1 = (ImageButton) this.findViewById(R.id.dateButonId1);
          butDate1.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    shiftDate(-1);
               }
          });

          ImageButton butDate2 = (ImageButton) this.findViewById(R.id.dateButonId2);
          butDate2.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    shiftDate(1);
               }
          });

          ImageButton butHelp = (ImageButton) this.findViewById(R.id.buttonHelp);
          butHelp.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    AppGlobal.showHelpDialog(RanksActivity.this);
               }
          });

          ImageButton butSettings = (ImageButton) this.findViewById(R.id.buttonSettings);
          butSettings.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    Intent i = new Intent(RanksActivity.this, SettingsActivity.class);
                    startActivity(i);
               }
          });

          // Buttons are set from the stored mode before the first load starts.
          this.updateButtons();
          this.updateUserFlag();
          this.loadRanks();

          AppGlobal.loadInterstitial(this);
     }

     @Override
     public void onDestroy()
     {
          // Destroy the AdView.
          if (adView != null)
               adView.destroy();

          super.onDestroy();
     }

     @Override
     protected void onPause()
     {
          // The ad is paused before super.onPause and resumed after super.onResume, following the
          // lifecycle order.
          if (adView != null)
               adView.pause();

          super.onPause();
     }

     @Override
     protected void onResume()
     {
          super.onResume();
          if (adView != null)
               adView.resume();
     }


     /**
      * Work is posted to the UI thread because it touches views and the shared ranking. On result
      * 0 with a board, the board is copied under lock and the user's row is looked up by myUserId;
      * any other code shows the message for that code. updateTitle runs in both cases, so after a
      * failure the heading and the list still show the previous data.
      */
     void handleResult(final int result, final Board board)
     {
          try
          {
               runOnUiThread(new Runnable()
               {
                    @Override
                    public void run()
                    {
                         if (result == 0)
                         {
                              if (board != null)
                              {
                                   synchronized (lock)
                                   {
                                        ranking.copyFrom(board);
                                        ranking.findSlotValue(myUserId);
                                   }
                              }
                         }
                         else
                         {
                              // 21: the session is no longer valid
                              if (result == 21)
                              {
                                   AppGlobal app = (AppGlobal) getApplicationContext();
                                   app.sessionTracker.clearSession();
                              }

                              String errMsg = ErrorMessages.getErrorMessage(RanksActivity.this, result);
                              DeviceInfo.showMessage(RanksActivity.this, errMsg);
                         }

                         updateTitle();
                    }
               });
          }
          catch (Exception e) { }
     }

     /**
      * Draws each ranking slot. Rows are recycled, so every branch sets the background, the trophy
      * and the texts again instead of relying on the inflated defaults.
      */
     public class RanksAdapter extends ArrayAdapter<WordSlot>
     {
          private Context context;
          private ArrayList<WordSlot> items;

          /**
           * True when the period is closed; then the first three rows get a gold tint and a
           * trophy.
           */
          private boolean highlightTop = false;

          public RanksAdapter(Context context, int textViewResourceId, ArrayList<WordSlot> items)
          {
               super(context, textViewResourceId, items);
               this.context = context;
               this.items = items;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent)
          {
               View v = convertView;
               AppGlobal app = (AppGlobal) this.context.getApplicationContext();

               // Inflate only when there is no recycled view to reuse.
               if (v == null)
               {
                    LayoutInflater vi = (LayoutInflater) RanksActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.gameranks_item, null);
               }

               WordSlot slot = items.get(position);
               if (items != null)
               {
                    final int focusColor = 0xd095e572; //current user's row
                    final int topColor = 0xd0e5d482; //first three places

                    int backColor = 0x00000000;
                    // slot.direction holds the id compared with myUserId. The user's own row wins
                    // over the top-three tint, and any other row gets 0, fully transparent, which
                    // clears a colour left on a recycled view.
                    if (slot.direction == myUserId)
                         backColor = focusColor;
                    else if (position <= 2 && highlightTop)
                         backColor = topColor;

                    v.setBackgroundColor(backColor);

                    TextView txt1 = (TextView) v.findViewById(R.id.textId1);
                    if (txt1 != null)
                         txt1.setText("" + slot.row);

                    txt1.setTypeface(rankTypeface);

                    // slot.row is the rank shown; ranks 1, 2 and 3 get text sizes 23, 18 and 15,
                    // and every other rank gets 12.
                    if (slot.row == 1)
                         txt1.setTextSize(23.0f);
                    else if (slot.row == 2)
                         txt1.setTextSize(18.0f);
                    else if (slot.row == 3)
                         txt1.setTextSize(15.0f);
                    else
                         txt1.setTextSize(12.0f);

                    ImageView imgAvatar = (ImageView) v.findViewById(R.id.imgUserAvatarId);
                    Bitmap bm = null;

                    // An empty hint falls back to the default account tile at 128 by 128;
                    // otherwise getSmallIcon loads the image by the hint. A null bitmap clears the
                    // image so a recycled row does not keep an old avatar.
                    if (TextUtils.isEmpty(slot.hint))
                         bm = app.getTile(this.context, R.drawable.icoaccount, 128, 128);
                    else
                         bm = app.getSmallIcon(this.context, slot.hint);

                    if (bm != null)
                         imgAvatar.setImageBitmap(bm);
                    else
                         imgAvatar.setImageDrawable(null);

                    TextView txt2 = (TextView) v.findViewById(R.id.textId2);
                    if (txt2 != null)
                         txt2.setText(slot.word);

                    txt2.setTypeface(infoTypeface);

                    // The mode sets the column order: games mode puts slot.position, labelled as
                    // games, in the third text and slot.score, as points, in the fourth; points
                    // mode swaps them. NumberFormat groups digits for the device locale.
                    if (showGames)
                    {
                         TextView txt3 = (TextView) v.findViewById(R.id.textId3);
                         if (txt3 != null)
                         {
                              String finalStr = NumberFormat.getInstance().format(slot.position) +
                                      " " + RanksActivity.this.getString(R.string.label_games);
                              txt3.setText(finalStr);
                         }

                         txt3.setTypeface(infoTypeface);

                         TextView txt4 = (TextView) v.findViewById(R.id.textId4);
                         if (txt4 != null)
                         {
                              String finalStr = NumberFormat.getInstance().format(slot.score) +
                                      " " + RanksActivity.this.getString(R.string.label_points);
                              txt4.setText(finalStr);
                         }

                         txt4.setTypeface(infoTypeface);
                    }
                    else
                    {
                         TextView txt3 = (TextView) v.findViewById(R.id.textId3);
                         if (txt3 != null)
                         {
                              String finalStr = NumberFormat.getInstance().format(slot.score) + " " +
                                      RanksActivity.this.getString(R.string.label_points);
                              txt3.setText(finalStr);
                         }

                         txt3.setTypeface(infoTypeface);

                         TextView txt4 = (TextView) v.findViewById(R.id.textId4);
                         if (txt4 != null)
                         {
                              String finalStr = NumberFormat.getInstance().format(slot.position) +
                                      " " + RanksActivity.this.getString(R.string.label_games);
                              txt4.setText(finalStr);
                         }

                         txt4.setTypeface(infoTypeface);
                    }

                    // Positions 0, 1 and 2 get trophies win1, win2 and win3, but only for closed
                    // periods; other rows hide the image with GONE so it takes no space.
                    if (position <= 2 && highlightTop)
                    {
                         ImageView img = (ImageView) v.findViewById(R.id.imgTrophyId);
                         img.setVisibility(View.VISIBLE);
                         img.setImageDrawable(RanksActivity.this.getResources().getDrawable(position == 0 ? R.drawable.win1 : (position == 1 ? R.drawable.win2 : R.drawable.win3)));
                    }
                    else
                    {
                         ImageView img = (ImageView) v.findViewById(R.id.imgTrophyId);
                         img.setVisibility(View.GONE);
                         img.setImageDrawable(null);
                    }
               }

               return v;
          }

          /**
           * Only stores the flag; it takes effect when updateTitle re-sets the adapter.
           */
          public void setHighlightTop(boolean value)
          {
               this.highlightTop = value;
          }
     }

     /**
      * Fills the flag image through UserViewHelper; called once from onCreate.
      */
     public void updateUserFlag()
     {
          ImageView flag = (ImageView) this.findViewById(R.id.imgUserFlagId);
          UserViewHelper.setCountryFlag(this, flag);
     }

     @Override
     public void onBackPressed()
     {
          super.onBackPressed();
     }

     @Override
     public void onSaveInstanceState(Bundle savedInstanceState)
     {
          super.onSaveInstanceState(savedInstanceState);
     }
}
