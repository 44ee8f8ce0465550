/*
 * Runs the main lobby screen of an online game. On resume it logs in to the server, fetches the
 * list of upcoming games and the online player count, and shows the first five games with live
 * countdowns. A login result flows through onLoginResult into refreshHeader, which starts a games
 * fetch; onGamesLoaded stores that result in the session tracker and redraws the slots. A Handler
 * tick every second redraws the countdowns and, at most once every three seconds, starts a silent
 * refetch. One lock guards the session tracker's games list and the active session copied from it
 * when a slot is played; the class also manages the banner ad, privacy and share helpers, and the
 * welcome dialog.
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import app.dialogs.ActivityDelegate;
import app.dialogs.GameInfoBinder;
import app.dialogs.LanguageDialogs;
import app.dialogs.Tally;
import app.dialogs.UserEditDialogs;
import app.dialogs.UserOptionsDialogs;
import app.dialogs.UserViewHelper;

import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;

import app.net.task.AdUtils;
import app.net.task.ChangelogDialog;
import app.net.task.ConsentManager;
import app.net.task.DeviceInfo;
import app.net.task.PrivacyDialog;
import app.net.task.ServerTask;
import app.net.task.Stopwatch;

import tracking.ActivityTracker;

import app.net.block.BlockService;
import app.net.block.BlocksResponse;

import java.util.ArrayList;

/**
 * Also registers itself as a listener on the "gamesets" preferences in onCreate and unregisters in
 * onDestroy, so the listener never outlives the activity.
 */
public class MainActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Every read or write of the session tracker's games list in this class, and the copy into the
	 * active session, happens inside a block on this object, so a slot cannot change while it is
	 * drawn or copied.
	 */
	Object lock=new Object();
	/**
	 * Carries the single pending one-second refresh tick; startRefresh and stopRefresh clear all
	 * of its callbacks, so at most one tick is queued at a time.
	 */
	private Handler handler = new Handler();
	/**
	 * Limits how often the timer tick starts a server fetch; it is reset each time
	 * refreshGameTimers decides to fetch.
	 */
	private Stopwatch refreshThrottle=new Stopwatch(true);
	/**
	 * Set by onGamesLoaded whenever a fetch answers, success or error, so the next silent fetch
	 * waits at least three seconds after any reply; 0 lets the first check pass.
	 */
	private long lastUpdateTime=0;
    
    // Activity interface helper
    private ActivityDelegate activityHelper = null;
    private boolean adVisible = true; // Whether the banner is currently shown

    // Ad State
    AdView adView = null;
    /**
     * Any message posted to this handler removes the ad, whatever its content; it is passed to the
     * activity helper in onCreate.
     */
    private final Handler adRemovalHandler = new Handler(new Handler.Callback(){
        @Override public boolean handleMessage(Message msg){
            removeAd();
            return true;
        }
    });




    /**
     * slot is the 0-based index of the pressed play button. An index outside the current games
     * list leaves the active session as it was, but the game activity is still started.
     */
    private void launchGame(int slot)
    {
        // This must be synchronized to ensure no one else is changing the active game,
        // due to callbacks from load game request (which update the games list, and are called from background thread)
        synchronized (lock)
        {
            // The active session object is reused, not replaced, so it is reset first and then
            // filled from the chosen slot; without reset, fields absent from the copy could carry
            // over from the previous game.
            AppGlobal app=(AppGlobal)getApplicationContext();
            ArrayList<GameSave> games=app.sessionTracker.getGames();
            // Set active game from selected one
            GameSave game=app.sessionTracker.getSession();
            // Reset any previous state before copying
            if (slot>=0&&slot<games.size()){
                game.reset();
                game.copyFrom(games.get(slot));
            }
        }
        // Start playing activity
        Intent intent=new Intent(this,LobbyGameActivity.class);
        // The request code is the play button id, which onActivityResult checks to tell the server
        // that this game was left.
        startActivityForResult(intent,R.id.butPlayGameId);
    }

    /**
     * Refresh the countdown text in all game slots.
     */
    private void refreshGameTimers() {
        // Must sync here to avoid data corruption returning from background games loading task
        boolean refresh = true;

        // The same lock as onGamesLoaded, so the list size checked below stays valid while each
        // slot is read.
        synchronized (lock)
        {
            ArrayList<GameSave> games = ((AppGlobal) this.getApplicationContext()).sessionTracker.getGames();
            // Five slots, matching the five layout ids gameId1 to gameId5; if fewer games exist,
            // the extra slots get a null game and are shown empty with a disabled button.
            for (int i = 0; i < 5; i++) {
                // WARNING if games.size()==0 game must be null, and checks for number of games before use game
                GameSave game;
                game = i < games.size() ? games.get(i) : null;
                // findViewById can return null for a slot missing from the layout, which skips
                // that slot instead of failing.
                View v=null;
                boolean startsSoon;

                // Hardcoded IDs are the joy of Android :(
                switch (i) {
                    case 0 : v = findViewById(R.id.gameId1); break;
                    case 1 : v = findViewById(R.id.gameId2); break;
                    case 2 : v = findViewById(R.id.gameId3); break;
                    case 3 : v = findViewById(R.id.gameId4); break;
                    case 4 : v = findViewById(R.id.gameId5); break;
                }
                if (v!=null) {
                    String str = "";
                    // Get remaining time for this game
                    if (game!=null){
                        // The countdown is derived from secondsToStart as the server gave it,
                        // minus the whole seconds since fetchTime; a negative result is clamped to
                        // 0.
                        String prefix=getString(R.string.label_starts)+" ";
                        // Example: secondsToStart 130 fetched 55 s ago gives time 75, so sec 15
                        // and min 1, shown as prefix + "1:15"; 130 fetched 118 s ago gives 12,
                        // shown as prefix + "12 s.".
                        int time=game.secondsToStart-(int)((System.currentTimeMillis()-game.fetchTime)/1000);
                        if (time<=0) time=0;

                        final int sec=time%60;
                        final int min=(time/60)%60;
                        final int hour=time/60/60;

                        // With no whole minutes left only seconds are shown; otherwise the seconds
                        // are zero-padded to two digits, so 65 s reads "1:05".
                        if (min==0) {
                            // Seconds only
                            str = prefix + sec + " s.";
                        } else{
                            // MM:SS
                            str = prefix + min + ":" + String.format("%02d", sec);
                        }

                        // Report if already started
                        if (time<=0) str =getString(R.string.label_started);

                        // Disable play button if no remaining time
                        Button button=v.findViewById(R.id.butPlayGameId);
                        // A game with no time left cannot be joined, so its play button is
                        // disabled once the countdown reaches 0.
                        if (button!=null) button.setEnabled(time > 0);

                        // Highlight games starting within 15 seconds
                        startsSoon = (min == 0 && sec <= 15);
                    }
                    else
                    {
                        // Empty slots get an empty text and a disabled button, and are never
                        // highlighted.
                        Button button=v.findViewById(R.id.butPlayGameId);
                        if (button!=null) button.setEnabled(false);
                        startsSoon=false;
                    }

                    TextView txt = v.findViewById(R.id.TextTimeId);
                    if (txt != null) {
                        txt.setText(str);
                        // The first color marks a game starting soon (under one minute and 15 s or
                        // less, so 12 s counts and 75 s does not); the second is the normal color.
                        txt.setTextColor(startsSoon?0xFFAA2020:0xFF587752);
                    }
                }
            }
        }
        // Try to sync server state at a limited rate
        if (refreshThrottle.hasElapsed(3000) && System.currentTimeMillis()-lastUpdateTime>=3000) {
            // A fetch starts only when the stopwatch allows it and three seconds have passed since
            // the last reply. Resetting here restarts the wait, so the one-second tick starts a
            // fetch at most about every three seconds.
            refreshThrottle.reset();
        }
        else refresh=false;
        // Launch new games loading to refresh games data from server
        if (refresh) syncServerGames(false);
    }


    /**
     * Tells the server that we left the current game.
     */
    private void leaveCurrentGame()
    {
        // A server or game id of 0 means no session or no joined game, so no leave request is
        // sent.
        AppGlobal app=(AppGlobal) getApplicationContext();

        int serverId=app.sessionTracker.getServerId();
        int gameId=app.sessionTracker.getGameId();

        if (serverId != 0 && gameId != 0) {
            // prepare is called before execute, the same order every ServerTask in this class
            // follows before it runs.
            ServerTask leaveTask=new LeaveGameTask(serverId,gameId);
            leaveTask.prepare();
            leaveTask.execute();
        }
    }
    
    /**
     * Its result is ignored: leaving is best-effort and the screen does not change whatever the
     * server answers.
     */
    private class LeaveGameTask extends ServerTask {
    	final int serverId, gameId;
    	LeaveGameTask(int s,int g){serverId=s;gameId=g;}
		/**
		 * Runs the leave request and returns its error code, which the framework then passes to
		 * onResult.
		 */
		@Override public int doRequest(){ return ServerApi.leaveGame(serverId, gameId);}
		@Override public void onResult(int error) {}
    }

    /**
     * Launches game loading in background, to update table games data.
     */
    private void syncServerGames(boolean showDialog) {
        // Must create new task thread to avoid messing with any atomic task (send/leave game)
        AppGlobal app=(AppGlobal) getApplicationContext();
        // Until login sets a server id there is nowhere to fetch from, so calls made before login
        // (for example from the timer tick) do nothing.
        int serverId=app.sessionTracker.getServerId();
        // Exit if not valid yet
        if (serverId==0) return;
        // The current language is sent along so the server returns the games listed for that
        // language.
        String lang=app.getLanguage(this);

        ServerTask serverGameTask=new FetchGamesTask(serverId, lang);
        serverGameTask.prepare();
        // With showDialog the task runs behind a progress dialog with a message and server icon;
        // the timer tick passes false so its refresh stays silent.
        if (showDialog){
            serverGameTask.start(this,null,getResources().getString(R.string.dialog_server_getgame), R.drawable.iconinetserver);
        }
        else serverGameTask.execute();
    }
    
    /**
     * doRequest fills games and playerCount in place; onResult then hands both to onGamesLoaded,
     * which copies them into the session tracker on the UI thread.
     */
    private class FetchGamesTask extends ServerTask{
    	final int serverId; final String lang;
    	ArrayList<GameSave> games=new ArrayList<GameSave>();
    	Tally playerCount=new Tally();
    	FetchGamesTask(int s, String l) {serverId=s;lang=l;}
		@Override public int doRequest() {
            return ServerApi.listGames(serverId, lang, games, playerCount);
		}
		/**
		 * The count in playerCount is stored as the online-player count by onGamesLoaded.
		 */
		@Override public void onResult(int error) { onGamesLoaded(error, games, playerCount.value); }
	    /**
	     * showDialog here is the task's own inherited field, not the syncServerGames parameter;
	     * styling is applied only when a progress dialog exists.
	     */
	    @Override public void styleProgressDialog(){if (showDialog) UserViewHelper.applyDialogStyle(MainActivity.this, progressDialog);}
    }


    /**
     * Used when no nick or password is stored: the server creates an account and returns its
     * details in result. onLoginResult is called with update true so those new credentials are
     * saved.
     */
    private class RegisterTask extends ServerTask {
        BlocksResponse.BlockInfo result=new BlocksResponse.BlockInfo();
        @Override
        public int doRequest(){
            // The "WSO" tag and the app's version code go with the request; result is filled in
            // place and read later in onResult.
            return ServerApi.login("WSO", DeviceInfo.getVersionCode(MainActivity.this),result);
		}
		@Override public void onResult(int error) { onLoginResult(error, true, result); }
	    @Override public void styleProgressDialog(){UserViewHelper.applyDialogStyle(MainActivity.this, progressDialog);}
    }
    /**
     * Used when both a nick and a password are stored; onLoginResult gets update false, so stored
     * credentials are left as they are.
     */
    private class LoginTask extends ServerTask {
        String nick;
        String password;
        BlocksResponse.BlockInfo result=new BlocksResponse.BlockInfo();
        LoginTask(String n,String p) {nick=n;password=p;}
    	@Override public int doRequest(){
            return BlockService.login(BlockService.server, nick, password, "WSO", DeviceInfo.getVersionCode(MainActivity.this), result);
		}
		@Override public void onResult(int error) { onLoginResult(error, false, result); }
	    @Override public void styleProgressDialog(){UserViewHelper.applyDialogStyle(MainActivity.this, progressDialog);}
    }
    
    /**
     * Called on each resume. It returns early when a user id is already known and the tracker does
     * not ask for a refresh, so returning to the screen does not log in again.
     */
    private void serverLogin(){
    	// If already logged on, ignore unless a refresh is needed
        AppGlobal app=(AppGlobal) getApplicationContext();        
        if (app.sessionTracker.getUserInfo().userId>0 && !app.sessionTracker.needsRefresh()) return;
        // Load stored credentials
        SharedPreferences settings=getSharedPreferences("gamesets", MODE_PRIVATE);
        String nick=settings.getString("nick","");
        String pass=settings.getString("pass","");

        ServerTask serverLoginTask;
        int message;
        // If either stored value is empty, a new account is registered; for example, on first run
        // both are empty, so RegisterTask runs and saves the returned nick and password, and later
        // runs use LoginTask.
        if (TextUtils.isEmpty(nick)||TextUtils.isEmpty(pass)) {serverLoginTask=new RegisterTask(); message=R.string.dialog_server_login_new;}
        else {serverLoginTask=new LoginTask(nick,pass); message=R.string.dialog_server_login;}

        serverLoginTask.prepare();
        // Runs behind a progress dialog whose text depends on which of the two paths was chosen.
        serverLoginTask.start(this,null,getResources().getString(message), R.drawable.iconinetserver);
    }
    
    /**
     * Adds/remove the general information text, and highlights if we have unseen messages from server.
     * Optionally we update the 'seen message' control.
     */
    private void updateInfoText(boolean highlight, boolean updateCtrl){
    	// Manage highlighting and keep 'last motd' if need be
        if (highlight||updateCtrl){
        	// Get message and compute hash. If null, we remove highlights
            String motd=((AppGlobal) getApplicationContext()).sessionTracker.getMotd();
            // With no message of the day there is nothing to flag, so the highlight is dropped;
            // nothing is saved in that case.
            if (motd==null) highlight=false;
        	else{
        		// The message is stored only as a hash, and equal hashes count as an already seen
        		// message.
        		int hash=DeviceInfo.hashText(motd);
                SharedPreferences settings=getSharedPreferences("gamesets", MODE_PRIVATE);
        		// Do not highlight if we already KNOW this same message
                if (hash==settings.getInt("motd_last",0)) highlight=false;
                // Keep new hash as such
                if (updateCtrl){
                    // The comparison above runs before saving, so the check reflects the previous
                    // message; commit writes the new hash at once.
                    SharedPreferences.Editor editor=settings.edit();  
                    editor.putInt("motd_last",hash);
                    editor.commit();
                }
        	}
        }
        // The info text is restyled on every call, so an earlier highlight is cleared when
        // highlight ends up false.
        View v=findViewById(R.id.infoId);
        if (v != null) {
            TextView text2 = v.findViewById(R.id.txtInfo2Id);
            // A highlight sets the accent color, underline and a leading arrow; otherwise the
            // paint flags are replaced with anti-aliasing only, which also drops the underline.
            text2.setTextColor(highlight ? 0xFFF9D000 : Color.WHITE);
            text2.setPaintFlags(highlight ? (Paint.UNDERLINE_TEXT_FLAG) : Paint.ANTI_ALIAS_FLAG);
            text2.setText((highlight ? "\u27a4 " : "")+getString(R.string.main_info_server));
        }
    }
    
    /**
     * Shows the welcome/inbox dialog, with person's image, nick, and with introduction/messages from server.
     */
    private void showWelcomeDialog() {
        // Called from the info text click, so opening the dialog also marks the current message as
        // seen.
        AppGlobal app=(AppGlobal) getApplicationContext();

        String nick="";
        Bitmap avatar=null;
        String imgUrl="";
        String motd="";
        // Update user stuff and mark as 'seen' (updates use last motd)
        updateInfoText(false, true);
        
        // Locks the session tracker itself (not the games lock) so that nick, avatar and message
        // are read together.
        synchronized (app.sessionTracker) {
        	// Get player name and image
        	BlocksResponse.BlockInfo info = app.sessionTracker.getUserInfo();
        	if (info != null) {
        		nick = info.nick;
        		imgUrl = info.avatar;
        	}
        	
            // Get message of the day
            motd=app.sessionTracker.getMotd();
            // A null message shows as empty text rather than being passed to the view.
            if (motd == null) motd = "";
        }
        
        // A null URL skips icon loading; a missing icon leaves the layout's default image in
        // place.
        if (imgUrl != null) avatar=app.getIcon(this, imgUrl, 64);
        // Launch custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_onlwelcome);

        // Set text and image
        TextView txt=dialog.findViewById(R.id.text);
        txt.setText(nick);
        ImageView img=dialog.findViewById(R.id.image);
        if (avatar!=null){
        	img.setImageBitmap(avatar);
        }

        TextView txtmotd=dialog.findViewById(R.id.textmotd);
        txtmotd.setText(motd);
        // The message can be longer than the dialog, so the text view is made scrollable.
        txtmotd.setMovementMethod(new ScrollingMovementMethod());
        
        // Add common button listeners
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.dismiss();
            }
        };
        
        // The single button only closes the dialog; nothing else is saved from here.
        Button b = dialog.findViewById(R.id.dialogbut1);
        b.setOnClickListener(listener);

        // Show dialog 
        dialog.show();
    }

	
	/**
	 * Static so other activities can offer the same share action; the text is wrapped in newlines,
	 * with the store link appended after it.
	 */
	public static void shareApp(Activity activity) {
		try {
            Intent intent=new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
					String str=activity.getResources().getString(R.string.shareapptext);
            String packageName="com.dorreza.wordsearchonline";
            str="\n"+str+"\n";
            intent.putExtra(Intent.EXTRA_TEXT, str + "https://play.google.com/store/apps/details?id=" + packageName + "\n");
            // Wrapped in a chooser so the user picks the app to share with; any exception is
            // swallowed, so a failed share does nothing.
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.but_share)));
        }
        // Avoid crash if no app can handle it
        catch (Exception e) {}
	}

	/** Shows the privacy policy page in the device language. */
	public static void showPrivacyPolicy(Activity activity, boolean showNow) {
		// The page language is Spanish on Spanish devices and English otherwise.
		boolean spanish=DeviceInfo.isSpanish();
		PrivacyDialog privacyDialog=new PrivacyDialog(activity).setType(3)
				.setUrl("http://www.wordgames.example/privacy_"+(spanish?"es":"en")+".html");
		// showNow forces the dialog; otherwise the PrivacyDialog decides via showIfNeeded whether
		// it must appear.
		if (showNow) privacyDialog.show();
		else privacyDialog.showIfNeeded();
	}

	/** Shows the consent form when available, else the privacy policy. */
	public static void showPrivacyOptions(Activity activity) {
		// Falls back to the plain policy page whenever no consent form is present or the form
		// reports it is unavailable.
		ConsentManager consent=((AppGlobal) activity.getApplicationContext()).getConsentForm();
		if (consent!=null && consent.isFormAvailable(activity)) consent.showPrivacyOptions(activity);
		else showPrivacyPolicy(activity, true);
	}

	/**
	 * Marks the device ad-free first, even when no ad view exists, so later screens can rely on
	 * the stored flag; the early return makes repeated calls do nothing.
	 */
	public void removeAd() {
        if (AdUtils.isAdFree(this)) return;
        AdUtils.markAdFree(this);
        if (adView == null) return;
        // The view is torn down on the UI thread because the handler calling this may not run
        // there; the null check inside covers a second removal queued before the first ran.
        runOnUiThread(new Runnable(){
            @Override public void run(){
                if (adView==null) return;
                adView.setEnabled(false);
                adView.setVisibility(View.GONE);
                adView.destroy(); adView = null;
            }
        });
	}

    /**
     * Both methods do nothing without an ad view and record visibility in adVisible, which
     * onResume and onActivityResult use to show a hidden banner again.
     */
    public void showAd() {if (adView != null) {adView.setVisibility(View.VISIBLE);adVisible=true;}}
    public void hideAd() {if (adView != null) {adView.setVisibility(View.GONE);adVisible=false;}}

    /** User option changes need no handling here */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

/*
 	Android activity callbacks
 */
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A helper, when one is set, gets first chance at the result; if it handles it, the rest
        // is skipped.
        super.onActivityResult(requestCode, resultCode, data);
        if (activityHelper !=null &&activityHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // Leave the game we just played
        if(requestCode==R.id.butPlayGameId) {
            // Only the play request code set in launchGame leads to a leave request; the game list
            // and ranks screens use their own button ids.
            leaveCurrentGame();
        }
        // Show the ad again if it was hidden
        if (!adVisible) showAd();
    }

    @Override
    public void onBackPressed(){
        // When the rate prompt is shown it consumes the back press; only when it is not shown does
        // the activity close normally.
        if (!((AppGlobal) getApplicationContext()).settings.showRatePrompt(this,R.string.offerratetitle,R.drawable.icorate,R.string.offerratequestion,R.string.offerrateyes,R.string.offerrateno,R.string.offerratemaybe))
            super.onBackPressed();
    }

    /** Creates necessary objects **/
    @Override
    public void onCreate(final Bundle savedState) {
        // Consent, ads and device info are set up before the layout, since the layout mode read
        // below comes from DeviceInfo.
        super.onCreate(savedState);

        ((AppGlobal) getApplicationContext()).showConsent(this);
        // Initialize ads
        AdUtils.initAds(this);
        // Initialize device variables
        DeviceInfo.initDevice(this);

        // No title bar, portrait only
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must be called before setContentView, and the theme is also set
        // before the layout is inflated so it takes effect.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Volume keys control music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The returned intent is not used.
        getIntent();

        // Set theme and layout
        setTheme(R.style.MyThemeNormal);
        setContentView(R.layout.main);

        // Apply to entire content view
        ViewGroup root = findViewById(R.id.LinearLayoutId);
        // Applies the app's typeface to every view under the root layout in one pass.
        UserViewHelper.applyTypeface(this, root);

        // Default header image for other layout modes
        int mode=DeviceInfo.getLayoutMode();
        // Layout modes 2 and 4 keep the header background from the layout; all other modes get the
        // English title image, which refreshHeader replaces on resume by language.
        if (mode != 2&&mode!=4){
            RelativeLayout lay=findViewById(R.id.HeaderLayoutId);
            if (lay !=null) lay.setBackgroundResource(R.drawable.title4en);
        }
        // Init activity helper
        if (activityHelper !=null) activityHelper.init(this,adRemovalHandler,true);

        // Listen for changes in user settings
        SharedPreferences settings=getSharedPreferences("gamesets", MODE_PRIVATE);
        // Registered here and unregistered in onDestroy, keeping the pairing within one lifecycle.
        settings.registerOnSharedPreferenceChangeListener(this);

        // Listen for help selection
        ImageButton but=findViewById(R.id.buttonHelp);
        // Help, settings, profile and language views each open their own dialog or screen; the
        // avatar and nick share one editor, and the label and flag share one language dialog.
        but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppGlobal.showHelpDialog(MainActivity.this);
            }
        });

        // Listen for options selection
        but=findViewById(R.id.buttonSettings);
        but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent=new Intent(MainActivity.this, SettingsActivity.class);
            	startActivity(intent);
            }
        });
        
        // Listen for avatar selection
        ImageView img=findViewById(R.id.imgUserAvatarId);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	UserEditDialogs.showUserEdit(MainActivity.this);
            }
        });
        TextView txt=findViewById(R.id.imgUserNickId);
        txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	UserEditDialogs.showUserEdit(MainActivity.this);
            }
        });
        txt=findViewById(R.id.txtLabelLangId);
        txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	LanguageDialogs.showLanguageDialog(MainActivity.this);
            }
        });
        img=findViewById(R.id.imgUserFlagId);
        img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	LanguageDialogs.showLanguageDialog(MainActivity.this);
            }
        });
        
        // Others user options
        Button optionsButton=findViewById(R.id.butUserOptions);
        optionsButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v){
            UserOptionsDialogs.showUserOptions(MainActivity.this);
        }});

        // Listen for play buttons
        for (int i=0;i<5;i++){
            // Hardcoded IDs are the joy of Android :(
            final int slot=i;
            // slot is a final copy of i so each click handler keeps its own index.
            View v;
            switch (i){
            	case 0 : v=findViewById(R.id.gameId1);break;
                case 1 : v=findViewById(R.id.gameId2);break;
                case 2 : v=findViewById(R.id.gameId3);break;
                case 3 : v=findViewById(R.id.gameId4);break;
                case 4 : v=findViewById(R.id.gameId5);break;
                default : v=null;
            }
            // A slot view or button missing from the layout is skipped without a listener.
            if (v!=null){
                Button button=v.findViewById(R.id.butPlayGameId);
                if (button!=null) button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	launchGame(slot);
                    }
                });
            }
        }

	    final Button gameListButton=findViewById(R.id.butGameList);
		gameListButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
            Intent intent=new Intent(MainActivity.this, GameListActivity.class);
            // The button id is the request code, so onActivityResult does not treat the return as
            // leaving a game.
            startActivityForResult(intent, gameListButton.getId());
		}
	    });

	    final Button gameRankButton=findViewById(R.id.butGameRank);
	    gameRankButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
            Intent intent=new Intent(MainActivity.this, RanksActivity.class);
            startActivityForResult(intent, gameRankButton.getId());
		}
	    });
    	 
	    // Tapping the second info line opens the welcome dialog, which also clears the unread
	    // highlight.
	    View v=findViewById(R.id.infoId);
	    if (v!=null){
	    	TextView txt2=v.findViewById(R.id.txtInfo2Id);
	    	txt2.setOnClickListener(new View.OnClickListener(){
	    		@Override public void onClick(View v){
	    			showWelcomeDialog();
	    		}
	    	});
	    }

        ChangelogDialog changelogDialog = new ChangelogDialog(this, R.raw.changelog,
                R.string.changelog_full_title, R.string.changelog_title,
                R.string.changelog_ok_button, R.string.changelog_show_full);
        // The changelog dialog decides for itself whether it has something new to show.
        if (changelogDialog.shouldShow()) {
            changelogDialog.create().show();
        }



        AppGlobal app=(AppGlobal) getApplicationContext();
        // Records a screen view under this name and lets the settings object react to the
        // activity's creation.
        app.trackScreen(this, "WordSearchOnline.Main");
        app.settings.onActivityCreated(MainActivity.this);

    }

    /** Release the ad, listeners and helper **/
    @Override
    public void onDestroy() {
        // Destroys the ad first, then unregisters the preference listener and releases the helper
        // before the framework's own teardown.
        if (adView != null) adView.destroy();

    	SharedPreferences settings=getSharedPreferences("gamesets", MODE_PRIVATE);
    	settings.unregisterOnSharedPreferenceChangeListener(this);

        if (activityHelper!=null) activityHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pausing the ad and stopping the tick while hidden keeps the timer from redrawing or
        // fetching in the background.
        if (adView != null) adView.pause();
    	stopRefresh();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A banner hidden by hideAd is shown again on return.
        if (adView != null) adView.resume();
        if (!adVisible) showAd();
        // The ticker starts before login so the countdowns redraw right away, and syncServerGames
        // ignores ticks until a server id exists.
        startRefresh();
        // Log in if needed
        serverLogin();
        // Updates header keeping current connected server image and nick
        refreshHeader(true);
        // Refresh games info
        refreshPlayerInfo();

    }

    @Override
    protected void onStart() {
		super.onStart();
    	// onStart and onResume both call startRefresh; since startRefresh first clears the
    	// handler, this still leaves a single tick queued.
    	startRefresh();
        ActivityTracker.getInstance(MainActivity.this).activityStart(MainActivity.this);


    }

    /** User left **/
    @Override
    protected void onStop() {
    	// Same as onPause; stopping twice is harmless because clearing an empty handler does
    	// nothing.
    	stopRefresh();
        super.onStop();
        ActivityTracker.getInstance(MainActivity.this).activityStop(MainActivity.this);
    }
    
	/** refresh in background, stop if we leave **/
	private void refreshLoop() {
		// One tick: redraw the countdowns (which may start a fetch), then queue the next tick.
		refreshGameTimers();
		startRefresh();
	}

	private void startRefresh() {
		// stop all and launch new
		refreshGameTimers();
		// Clearing all pending callbacks before posting keeps exactly one tick in flight however
		// many times this is called.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override public void run(){
				try {
					// The handler was created on the UI thread, so this already runs there;
					// runOnUiThread then runs the loop directly. Any exception is swallowed so a
					// late tick cannot crash the app.
					runOnUiThread(new Runnable(){@Override public void run() {refreshLoop();}});
				}
				catch(Exception e){}
			}
		}, 1000);
	}


	private void stopRefresh() {
		// stop all refreshes
		handler.removeCallbacksAndMessages(null);
	}
	   
	@Override
	public void onSaveInstanceState(Bundle state){super.onSaveInstanceState(state);}

    /**
     * Refresh game slots and number of players.
     */
    void refreshPlayerInfo(){
        // Draws each slot's game details under the lock, then the online player count; the
        // countdowns are redrawn last by refreshGameTimers, which takes the lock itself.
        AppGlobal application=(AppGlobal) getApplicationContext();
        synchronized (lock)
    	{
    		// Refresh games
            ArrayList<GameSave> games=application.sessionTracker.getGames();
    		for(int i=0;i<5;i++){
    			GameSave game=i<games.size()?games.get(i):null;
    
    			// Find game
    	    	View v=null;
    			switch (i){
    				case 0 : v = findViewById(R.id.gameId1); break;
    				case 1 : v = findViewById(R.id.gameId2); break;
    				case 2 : v = findViewById(R.id.gameId3); break;
    				case 3 : v = findViewById(R.id.gameId4); break;
    				case 4 : v = findViewById(R.id.gameId5); break;
    			}

				// GameInfoBinder receives a null game for slots beyond the list, so it is expected
				// to draw an empty slot.
				if (v!=null) GameInfoBinder.bindGameInfo(this, v, application, game);
    		}
    		// Refresh number of players
            View v=findViewById(R.id.infoId);
            if (v!=null){
                TextView text = v.findViewById(R.id.txtInfo1Id);
                // The count is stored by onGamesLoaded from the fetch result.
                if (text!=null) text.setText(getString(R.string.main_players_con1)+" "+application.sessionTracker.getOnlinePlayers()+" "+getString(R.string.main_players_con2));
            }
    	}
		refreshGameTimers();
    }

    /**
     * Update only drawable/label parts of the header, not game stuff.
     * @param update If true also fetch games from server, showing a progress dialog
     */
    public void refreshHeader(boolean update){
    	// Refresh header, as all image and details can be changed externally
        UserViewHelper.setUserNickname(MainActivity.this, findViewById(R.id.imgUserNickId));
        // Nick, avatar and flag are reread each time because the edit and language dialogs can
        // change them while this screen is open.
        UserViewHelper.setUserAvatar(MainActivity.this, findViewById(R.id.imgUserAvatarId));
        UserViewHelper.setCountryFlag(MainActivity.this, findViewById(R.id.imgUserFlagId));
        // Change header text depending on language
        String lang=((AppGlobal) getApplicationContext()).getLanguage(this);
        int img;
    	// The header title image follows the current language; any language other than the five
    	// listed uses the English image.
    	if (lang.equals("es")) img = R.drawable.title4es;
    	else if (lang.equals("pt")) img=R.drawable.title4pt;
        else if (lang.equals("fr")) img=R.drawable.title4fr;
        else if (lang.equals("de")) img=R.drawable.title4de;
        else if (lang.equals("it")) img=R.drawable.title4it;
        else img=R.drawable.title4en;
        RelativeLayout lay=findViewById(R.id.HeaderLayoutId);
        if (lay !=null) lay.setBackgroundResource(img);
		// The visible fetch runs only when asked; syncServerGames still returns at once until
		// login has set a server id.
		if (update) syncServerGames(true);
    }
        
	/**
	 * Runs as onResult of FetchGamesTask. The work is posted to the UI thread because it touches
	 * views and lastUpdateTime, which the timer also reads there.
	 */
	private void onGamesLoaded(final int errCode, final ArrayList<GameSave> games, final int playerCount){
		try {
			runOnUiThread(new Runnable() {@Override public void run() {
				// Stamped before the error check, so a failed fetch also delays the next silent
				// fetch by three seconds.
				lastUpdateTime=System.currentTimeMillis();
                if (errCode == 0)
                {
                    AppGlobal app=(AppGlobal) getApplicationContext();
                    synchronized (lock)
                    {
                        // Games and player count are replaced together under the lock, so a slot
                        // redraw never sees a new list with an old count.
                        app.sessionTracker.setGames(games);
                        app.sessionTracker.setOnlinePlayers(playerCount);
                    }
                } else DeviceInfo.showMessage(MainActivity.this, ErrorMessages.getErrorMessage(MainActivity.this, errCode));
                // Update
		        refreshPlayerInfo();
			}});
		}
		catch(Exception e){}
	}

	/**
	 * Runs as onResult of both login tasks; update is true only for a new registration, whose
	 * returned nick and password are then stored.
	 */
	public void onLoginResult(final int errCode,final boolean update,final BlocksResponse.BlockInfo userInfo) {
		try {
			runOnUiThread(new Runnable() {@Override public void run() {
                AppGlobal app=(AppGlobal) getApplicationContext();
                if (errCode == 0)
                {
                    if (update){
                        SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("gamesets", MODE_PRIVATE).edit();
                        // An empty value from the server does not overwrite a stored credential.
                        if (!TextUtils.isEmpty(userInfo.nick)) edit.putString("nick", userInfo.nick);
                        if (!TextUtils.isEmpty(userInfo.password)) edit.putString("pass", userInfo.password);
                        edit.commit();
                    }
                    app.sessionTracker.setServerInfo(userInfo);
					// Mark as unread and go
                    updateInfoText(true, false);
                }
                else
                {
					// On failure the user info is still stored, with the nick set to this marker
					// so the header shows that login failed.
					userInfo.nick="*error*";
                    app.sessionTracker.setServerInfo(userInfo);
                    updateInfoText(false, false);
                    DeviceInfo.showMessage(MainActivity.this, ErrorMessages.getErrorMessage(MainActivity.this, errCode));
                }
				// Update all
                MainActivity.this.refreshHeader(true);
			}});
		}
		catch(Exception e){}
    }

}
