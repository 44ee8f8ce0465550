/*
 * Shows the waiting room for an online word-search game: a countdown to the start, plus a player
 * list and a chat log that two tabs swap into one ListView. onCreate loads the session's game
 * save, sends a single request for the game details and starts a background thread. That thread
 * polls about once a second, sends any queued chat text, and applies the returned players and chat
 * entries on the UI thread. A 250 ms tick redraws the countdown and opens the game screen once the
 * time is up, the poll has flagged the game and the details request has succeeded. One lock object
 * guards the lists, flags and queued text that the UI thread and the poll thread share.
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import app.dialogs.BlockDialogHelper;
import app.dialogs.GameInfoBinder;
import app.dialogs.UserViewHelper;
import app.dialogs.WordInfo;
import app.dialogs.WordSlot;
import app.dialogs.WordSlotList;

import app.grid.GridLoader;

import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;

import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import tracking.ActivityTracker;

import java.util.ArrayList;

public class LobbyGameActivity extends Activity {

	// Define the typefaces
	Typeface rankTypeface, nameTypeface, noticeTypeface;

	ListView listView;
	PlayerAdapter playerAdapter;
	ChatAdapter chatAdapter;

	AdView adView = null;
	GameSave gameSave;

	int playerId = 0;
	/**
	 * Guards the game save's slot and chat lists, pendingMessage, category and finished, which
	 * both the UI thread and the poll thread touch.
	 */
	Object lock = new Object();

	/**
	 * Set only when the game-details request returns code 0; it is one of the conditions for
	 * opening the game screen.
	 */
	boolean requestDone = false;
	/**
	 * Copied from each successful poll's changed flag.
	 */
	boolean gameOver = false;
	/**
	 * Latched when the game screen is opened, so later ticks do not open it again and player rows
	 * switch from "ready" to scores.
	 */
	boolean launchingGame = false;
	/**
	 * Latched once the countdown has expired and any slot has a positive score; from then on the
	 * label reads finished and polled slots are sorted.
	 */
	boolean finished = false;
	private final Handler tickHandler = new Handler();
	/**
	 * 1 selects the players tab, 2 the chat tab.
	 */
	int category = 1;
	Poller poller = new Poller();

	private final AdapterView.OnItemClickListener chatClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			// Only the last row, the trailing separator entry, opens the chat input; message rows
			// ignore plain clicks.
			if (position == parent.getCount() - 1)
				showChatDialog();
		}
	};

	private final AdapterView.OnItemLongClickListener playerLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
			// Type 1 means the position indexes the player slots.
			startGameWith(1, position);
			return true;
		}
	};

	private final AdapterView.OnItemLongClickListener chatLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

			// The trailing separator row returns false, so its long press is not consumed and
			// nothing opens.
			if (position < parent.getCount() - 1) {
				startGameWith(2, position);
				return true;
			}
			return false;
		}
	};

	/**
	 * updateTick and scheduleTick form a self-reposting loop, so removing the handler's callbacks,
	 * as cancelTick does, is what stops it.
	 */
	private void updateTick() {

		updateTimerText();
		scheduleTick();
	}

	private void scheduleTick() {

		updateTimerText();
		// Clearing pending ticks before posting keeps a single loop alive, even though onStart and
		// onResume both call scheduleTick.
		tickHandler.removeCallbacksAndMessages(null);
		tickHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updateTick();
			}
		}, 250);
	}

	/**
	 * Resolves the other player's id, name and the chat text under the lock, then opens the block
	 * dialog outside it. The dialog shows only when both ids are positive and differ, so the
	 * user's own rows, out-of-range positions and id-0 entries do nothing. Example: long-pressing
	 * a chat row whose index is 17 finds the slot whose column is 17 and uses that slot's word as
	 * the name.
	 */
	private void startGameWith(int type, int pos) {

		int myId = playerId;
		int gameId = gameSave.gameId;
		int otherId;
		String otherName = "";
		String chatText = "";

		synchronized (lock) {
			if (type == 1) {
				otherId = 0;
				if (pos >= 0 && pos < gameSave.state.slots.size()) {
					WordSlot slot = gameSave.state.slots.get(pos);
					otherId = slot.column;
					otherName = slot.word;
				}
			} else {
				otherId = 0;
				// The upper bound excludes the last entry, which is the separator row.
				if (pos >= 0 && pos < gameSave.entries.entries.size() - 1) {
					WordInfo info = gameSave.entries.entries.get(pos);
					otherId = info.index;
					chatText = info.text;
					if (otherId > 0) {
						for (int index = 0; index < gameSave.state.slots.size(); index++) {
							if (gameSave.state.slots.get(index).column == otherId) {
								otherName = gameSave.state.slots.get(index).word;
								break;
							}
						}
					}
				}
			}
		}
		if (myId > 0 && otherId > 0 && myId != otherId) {
			BlockDialogHelper.showBlockDialog(this, myId, otherId, otherName, gameId, chatText);
		}
	}

	/**
	 * The separator is removed before merging and added back afterwards, so it stays after the
	 * newly merged entries.
	 */
	private void mergeChatLog(EntryList newEntries) {

		synchronized (lock) {
			// Remove our separator
			gameSave.entries.removeSeparator();
			gameSave.entries.mergeFrom(newEntries);
			gameSave.entries.addSeparator();
		}
	}

	/**
	 * Chat text waiting for the next poll; several messages are joined with newlines.
	 */
	private String pendingMessage = "";

	/**
	 * Reading and clearing happen in one locked step, so each queued text is handed to exactly one
	 * poll.
	 */
	private String takePendingMessage() {

		synchronized (lock) {
			String msg = pendingMessage;
			pendingMessage = "";
			return msg;
		}
	}

	/**
	 * Adds the message to the local log before the server sees it, queues it for the next poll,
	 * then switches to the chat tab with refresh so the list rebinds and scrolls to the end.
	 */
	private void sendChatMessage(String s) {

		synchronized (lock) {
			WordInfo info = new WordInfo();
			info.index = playerId;
			info.text = s;
			info.found = true;

			gameSave.entries.removeSeparator();
			gameSave.entries.entries.add(info);
			gameSave.entries.addSeparator();

			appendPending(s);
		}
		selectCategory(2, true);
	}

	/**
	 * Empty text is dropped; otherwise the text is appended after a newline when something is
	 * already queued. Example: pending "hi" plus "yo" gives "hi\nyo".
	 */
	private void appendPending(String msg) {

		if (TextUtils.isEmpty(msg)) {
			return;
		}
		synchronized (lock) {
			if (!TextUtils.isEmpty(pendingMessage)) {
				pendingMessage += "\n";
			}
			pendingMessage += msg;
		}
	}

	private void updateTimerText() {

		boolean expired = false;
		synchronized (lock) {
			String messageText = this.getString(R.string.label_starts) + " ";
			// Seconds to start as reported at fetch time, minus the whole seconds elapsed since.
			// Example: secondsToStart 90, fetched 30.5 s ago, gives 90 - 30 = 60, which minutes 1
			// and seconds 0 render as "1:00".
			int secondsLeft = gameSave.secondsToStart - (int) ((System.currentTimeMillis() - gameSave.fetchTime) / 1000L);
			if (secondsLeft <= 0) {
				secondsLeft = 0;
				expired = true;
			}
			int seconds = secondsLeft % 60;
			int minutes = (secondsLeft / 60) % 60;
			int hours = secondsLeft / 3600;

			// Under a minute the label reads "N s.", otherwise "M:SS" with zero-padded seconds.
			if (minutes == 0) {
				messageText += seconds + " s.";
			} else {
				messageText += minutes + ":" + String.format("%02d", seconds);
			}

			// After expiry the label says starting until any slot has a positive score, which
			// latches finished.
			if (secondsLeft <= 0) {
				if (finished) {
					messageText = this.getString(R.string.label_gamfinished);
				} else {
					messageText = this.getString(R.string.label_starting);
					if (gameSave.state != null) {
						for (int i = 0; i < gameSave.state.slots.size(); i++) {
							if (gameSave.state.slots.get(i).score > 0) {
								finished = true;
								messageText = this.getString(R.string.label_gamfinished);
								break;
							}
						}
					}
				}
			}
			boolean isRed = false;
			// Red whenever fewer than 60 seconds remain and seconds are at most 15, which includes
			// the expired state at 0; 75 seconds left gives minutes 1 and stays green.
			if (minutes == 0 && seconds <= 15) {
				isRed = true;
			}
			((TextView) findViewById(R.id.TextTimeId)).setText(messageText);
			((TextView) findViewById(R.id.TextTimeId))
					.setTextColor(isRed ? 0xFFAA2020 : 0xFF587752);
		}

		// Launch happens from the tick only when the countdown has expired, the poll reports
		// gameOver, the details request succeeded, nothing is launching yet and the loaded grid
		// has params.
		if (gameOver && expired) {
			if (requestDone && !launchingGame) {
				GridLoader grid = gameSave.gridData;
				if (grid != null && grid.params != null) {
					startGameActivity();
				}
			}
		}
	}

	/**
	 * Code 0 marks the details request done; any other code shows its message, and code 21 also
	 * clears the stored session first.
	 */
	private void handleResult(int errorCode) {

		if (errorCode == 0) {
			requestDone = true;
		} else {
			// Request not done
			if (errorCode == 21) {
				AppGlobal global = (AppGlobal) getApplicationContext();
				global.sessionTracker.clearSession();
			}
			String errorMessage = ErrorMessages.getErrorMessage(this, errorCode);
			DeviceInfo.showMessage(this, errorMessage);
		}
	}

	private void requestGame() {

		// A fresh GridLoader is stored in the save before the request fills it, which is why the
		// launch check reads gameSave.gridData.
		gameSave.gridData = new GridLoader();

		GameRequest request = new GameRequest(playerId, gameSave.gameId, gameSave.gridData);
		request.prepare();
		request.start(this, null, getResources().getString(R.string.dialog_server_getgame), R.drawable.iconinetserver);
	}

	private void showChatDialog() {

		final EditText input = new EditText(this);
		// Chat messages are capped at 200 characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(input);
		builder.setPositiveButton(R.string.game_chatsendsend, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = input.getText().toString().trim();
				if (text != null && text.length() > 0) {
					sendChatMessage(text);
				}
				if (!adVisible)
					showAds();
			}
		});
		builder.setNegativeButton(R.string.game_chatsendcancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!adVisible)
					showAds();
			}
		});
		Dialog dialog = builder.create();
		if (isKeyboardAllowed()) {
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog1) {

					InputMethodManager keyboard = (InputMethodManager) LobbyGameActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
				}
			});
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				if (!adVisible) {
					showAds();
				}
			}
		});
		// Ads are hidden while the dialog is up; both buttons and the dismiss listener restore
		// them, and the adVisible check avoids repeating the work.
		hideAds();
		dialog.show();
	}

	/**
	 * Server task that fetches the game details into the given grid and passes its result code to
	 * handleResult.
	 */
	private class GameRequest extends ServerTask {

		final int playerId;
		final int gameId;
		GridLoader grid;

		GameRequest(int playerId, int gameId, GridLoader grid) {
			this.playerId = playerId;
			this.gameId = gameId;
			this.grid = grid;
		}

		@Override
		public int doRequest() {
			return ServerApi.getGameDetails(playerId, gameId, grid);
		}

		@Override
		public void onResult(int errorCode) {
			handleResult(errorCode);
		}

		@Override
		public void styleProgressDialog() {
			UserViewHelper.applyDialogStyle(LobbyGameActivity.this, progressDialog);
		}
	};

	private void startGameActivity() {

		// Set before starting the activity, so the next tick sees it and does not launch a second
		// time.
		launchingGame = true;
		Intent intent = new Intent(this, GameActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts at -1, so the first time the chat tab opens its adapter is always rebound.
	 */
	int lastChatCount = -1;
	private boolean adVisible = true;

	/** Runs each poll's results on the UI thread. */
	final Handler uiHandler = new Handler();

	/**
	 * Rebinds the header bar and the points-for-win text, reapplies the current tab without a full
	 * rebind, then redraws the timer. It runs at creation and after each successful poll.
	 */
	private void refreshPlayersView() {

		AppGlobal global = (AppGlobal) getApplicationContext();
		synchronized (lock) {
			View barView = findViewById(R.id.LinearLayoutId);
			GameInfoBinder.bindGameInfo(this, barView, global, gameSave);
			String pointsText = "";
			if (gameSave != null) {
				pointsText = this.getString(R.string.label_points_for_win) + " : "
						+ gameSave.pointsForWin();
			}
			((TextView) barView.findViewById(R.id.TextPointsWinId)).setText(pointsText);
			selectCategory(category, false);
		}
		updateTimerText();
	}

	/**
	 * Both ad methods do nothing while adView is null, and adVisible changes only when they act.
	 */
	public void hideAds() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
			adVisible = false;
		}
	}

	public void showAds() {
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			adVisible = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DeviceInfo.initDevice(this);
		// The no-title feature has to be requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setTheme(R.style.MyThemeNormal);

		setContentView(R.layout.lobbygame);
		UserViewHelper.applyTypeface(this, findViewById(R.id.LinearLayoutId));

		((Button) findViewById(R.id.buttonBack)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		AppGlobal global = (AppGlobal) getApplicationContext();

		rankTypeface = global.getFont(LobbyGameActivity.this, 1);
		nameTypeface = global.getFont(LobbyGameActivity.this, 2);
		noticeTypeface = global.getFont(LobbyGameActivity.this, 3);

		playerId = global.sessionTracker.getServerId();
		gameSave = global.sessionTracker.getSession();
		// Adds the trailing separator row that the chat adapter renders as the write prompt and
		// that click handling relies on.
		gameSave.entries.addSeparator();

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {

			String code = extras.getString("gamecode");
			if (!TextUtils.isEmpty(code)) {
			}
		}
		listView = findViewById(R.id.ListViewId);

		// Both adapters wrap the save's own lists, so changes to those lists appear after a notify
		// or a rebind.
		playerAdapter = new PlayerAdapter(this, android.R.layout.simple_list_item_1, gameSave.state.slots);

		chatAdapter = new ChatAdapter(this, android.R.layout.simple_list_item_1, gameSave.entries.entries);

		((Button) findViewById(R.id.catBut1)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCategory(1, true);
			}
		});
		((Button) findViewById(R.id.catBut2)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCategory(2, true);
			}
		});

		((ImageButton) findViewById(R.id.buttonHelp)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AppGlobal.showHelpDialog(LobbyGameActivity.this);
			}
		});

		((ImageButton) findViewById(R.id.buttonSettings)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(LobbyGameActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});

		refreshPlayersView();

		// The details request and the poll thread both start after the view is first drawn from
		// the stored session.
		requestGame();

		// Start polling for changes
		poller.startPolling(playerId, gameSave.gameId);

		global.trackScreen(this, "WordSearchOnline.LobbyGame");
		AppGlobal.loadInterstitial(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {

		// stopPolling pauses the thread and interrupts it, which ends its loop.
		poller.stopPolling();

		// Destroy the AdView.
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
		// Ticking and polling stop while the screen is not in the foreground; onResume restarts
		// both.
		cancelTick();
		poller.pausePolling();
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		scheduleTick();
		poller.resumePolling();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	protected void onStart() {

		super.onStart();
		scheduleTick();
		ActivityTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {

		cancelTick();
		super.onStop();
		ActivityTracker.getInstance(this).activityStop(this);
	}

	private void cancelTick() {

		tickHandler.removeCallbacksAndMessages(null);
	}

	private void scrollChatToEnd() {

		// Posted so the selection applies after the list has laid out the newly set adapter.
		listView.post(new Runnable() {

			public void run() {
				listView.setSelection(chatAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Applies a tab on the UI thread, since it is also reached from poll callbacks. For players, a
	 * non-refresh call with an adapter already set only notifies the adapter, which keeps the
	 * scroll position. For chat, the list is rebound and scrolled only on refresh or when the
	 * entry count has changed.
	 */
	private void selectCategory(final int newCategory, final boolean refresh) {

		try {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					synchronized (lock) {
						category = newCategory;

						View playersTab = findViewById(R.id.catBut1s);
						View chatTab = findViewById(R.id.catBut2s);
						if (newCategory == 1) {
							playersTab.setBackgroundColor(0xFF33442F);
							chatTab.setBackgroundColor(Color.WHITE);
							if (!refresh && listView.getAdapter() != null) {
								playerAdapter.notifyDataSetChanged();
							} else {
								listView.setAdapter(playerAdapter);
							}
						}
						if (newCategory == 2) {
							playersTab.setBackgroundColor(Color.WHITE);
							chatTab.setBackgroundColor(0xFF33442F);
							if (refresh || chatAdapter.getCount() != lastChatCount) {
								listView.setAdapter(chatAdapter);
								scrollChatToEnd();
								lastChatCount = chatAdapter.getCount();
							}
						}
						// Plain clicks act only on the chat tab; each tab gets its own long-click
						// handler.
						listView.setOnItemClickListener(newCategory == 2 ? chatClickListener : null);
						listView.setOnItemLongClickListener(newCategory == 1 ? playerLongClickListener
								: chatLongClickListener);

						EntryList list = gameSave.entries;
						if (list != null && list.entries != null) {
							// The separator is not counted: 4 entries show "(3)". The label is
							// left as it is when the count is 0.
							int chatCount = list.entries.size() - 1;
							if (chatCount > 0) {
								((Button) findViewById(R.id.catBut2))
									.setText(LobbyGameActivity.this.getString(R.string.layout_lobbygame_chat) + " (" + chatCount + ")");
							}
						}
					}
				}
			});
		} catch (Exception e) {
			// ignored
		}
	}

	public boolean isKeyboardAllowed() {

		return true;
	}

	/**
	 * Renders chat rows from the save's entries. The author's name and icon come from the slot
	 * whose column matches the entry's index, so index 0 or an unmatched index gives an empty name
	 * and the default icon. The last row becomes the underlined write prompt with no avatar.
	 */
	public class ChatAdapter extends ArrayAdapter<WordInfo> {

		private Context context;
		private ArrayList<WordInfo> messages;

		public ChatAdapter(Context context, int textViewResourceId, ArrayList<WordInfo> messages) {
			super(context, textViewResourceId, messages);
			this.context = context;
			this.messages = messages;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			View view = convertView;
			try {
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.lobbygame_item2, null);
				}
				AppGlobal global = (AppGlobal) context.getApplicationContext();

				WordInfo message = gameSave.entries.entries.get(pos);
				if (message != null) {
					String playerName = "";
					String playerIcon = "";
					if (message != null && message.index > 0) {
						for (int i = 0; i < gameSave.state.slots.size(); i++) {
							if (gameSave.state.slots.get(i).column == message.index) {
								playerName = gameSave.state.slots.get(i).word;
								playerIcon = gameSave.state.slots.get(i).hint;
								break;
							}
						}
					}
					TextView text = view.findViewById(R.id.textId1);
					if (pos == gameSave.entries.entries.size() - 1) {
						text.setText("\n" + context.getString(R.string.label_press_message) + "\n");
						text.setTypeface(noticeTypeface);
						text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
						text.setTextSize(12);
					} else {
						text.setText(playerName + " : " + messages.get(pos).text);
						text.setTypeface(nameTypeface);
						text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
						text.setTextSize(13);
					}

					ImageView image = view.findViewById(R.id.imgUserAvatarId);
					if (pos == gameSave.entries.entries.size() - 1) {
						image.setImageBitmap(null);
					} else {
						Bitmap icon;
						if (TextUtils.isEmpty(playerIcon)) {
							// With no icon name, the default account tile is loaded at 128 by 128.
							icon = global.getTile(context, R.drawable.icoaccount, 128, 128);
						} else {
							icon = global.getSmallIcon(context, playerIcon);
						}
						if (icon != null) {
							image.setImageBitmap(icon);
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are eaten
			}
			return view;
		}
	}

	/**
	 * Renders one player slot per row. The user's own row gets a green background; ranks 1, 2 and
	 * 3 get larger text, and a rank shows as "#n" only when row is above 0.
	 */
	public class PlayerAdapter extends ArrayAdapter<WordSlot> {

		private Context context;
		private ArrayList<WordSlot> players;

		public PlayerAdapter(Context context, int textViewResourceId, ArrayList<WordSlot> players) {
			super(context, textViewResourceId, players);
			this.context = context;
			this.players = players;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			View view = convertView;
			try {
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.lobbygame_item1, null);
				}
				AppGlobal global = (AppGlobal) context.getApplicationContext();

				WordSlot slot = players.get(pos);
				if (players != null) {

					// Special color for player me
					int slotPlayerId = slot.column;
					int color = (slotPlayerId == playerId) ? 0xD095E572 : 0;
					view.setBackgroundColor((color != 0) ? color : Color.TRANSPARENT);

					// Set the rank text
					TextView rankText = view.findViewById(R.id.textId1);
					rankText.setTypeface(rankTypeface);
					if (slot.row == 1) {
						rankText.setTextSize(22);
					} else if (slot.row == 2) {
						rankText.setTextSize(18);
					} else if (slot.row == 3) {
						rankText.setTextSize(15);
					} else {
						rankText.setTextSize(12);
					}

					String sRank = (slot.row > 0) ? "#" + slot.row : "";
					rankText.setText(sRank);

					// Set the image
					ImageView image = view.findViewById(R.id.imgUserAvatarId);
					Bitmap icon;
					if (TextUtils.isEmpty(slot.hint)) {
						icon = global.getTile(context, R.drawable.icoaccount, 128, 128);
					} else {
						icon = global.getSmallIcon(context, slot.hint);
					}
					if (icon != null) {
						image.setImageBitmap(icon);
					} else {
						image.setImageDrawable(null);
					}

					// Set the player name
					String name = slot.word;
					// A solved slot that has a rank gets a quit suffix, and every solved slot is
					// greyed.
					if (slot.solved && slot.row > 0) {
						name = name + " (" + (LobbyGameActivity.this).getString(R.string.label_quit) + ")";
					}
					TextView label = view.findViewById(R.id.textId2);
					label.setText(name);
					label.setTypeface(nameTypeface);
					label.setTextColor(slot.solved ? 0xff808080 : Color.BLACK);

					// Set the score
					String info = "";
					TextView score = view.findViewById(R.id.textId3);
					// Before launch every row reads ready. After launch, a solved unranked slot
					// reads disconnected, a ranked slot shows a check mark and its points, and any
					// other slot shows its score as a word count.
					if (!launchingGame) {
						info = context.getString(R.string.label_ready);
					} else if (slot.solved && slot.row == 0) {
						info = LobbyGameActivity.this.getString(R.string.label_disconnected);
					} else if (slot.row > 0) {
						info = "" + '\u2714' + " +" + slot.score + " " + context.getString(R.string.label_points);
					} else {
						info = "( " + slot.score + " " + context.getString(R.string.label_words) + " )";
					}
					score.setText(info);
					score.setTypeface(nameTypeface);
				}
			} catch (Exception e) {
				// Exceptions are eaten
			}
			return view;
		}
	}

	/**
	 * Wraps one PollThread created with the Poller; because a Thread can start only once, a second
	 * startPolling call would throw.
	 */
	public class Poller {
		private PollThread pollThread = null;

		public Poller() {
			pollThread = new PollThread();
		}

		public void startPolling(int playerId, int gameId) {

			pollThread.configure(playerId, gameId);
			pollThread.start();
		}

		public void stopPolling() {

			pollThread.pause();
			pollThread.interrupt();
		}

		public void pausePolling() {

			pollThread.pause();
		}

		public void resumePolling() {

			pollThread.unpause();
		}

		class PollThread extends Thread {

			/**
			 * Volatile because the UI thread sets it while the poll thread reads it.
			 */
			private volatile boolean paused = false;
			private int playerId = 0;
			private int gameId = 0;
			private long lastRequest = 0;
			private int resultCode = 0;

			public void pause() {

				paused = true;
			}

			public void configure(int playerId, int gameId) {

				this.playerId = playerId;
				this.gameId = gameId;
			}

			public void unpause() {

				paused = false;
			}

			@Override
			public void run() {

				// Wakes every 50 ms and polls when not paused, both ids are nonzero and at least
				// 1000 ms have passed since the last request ended. An interrupt during sleep
				// throws InterruptedException, which the catch turns into leaving the loop.
				while (!isInterrupted()) {
					try {
						Thread.sleep(50);
						if (!paused && playerId != 0 && gameId != 0) {
							final long LIMIT = 1000;
							boolean due = (System.currentTimeMillis() - lastRequest) >= LIMIT;
							if (due) {
								WordSlotList players = new WordSlotList();
								EntryList entries = new EntryList();
								String message = takePendingMessage();

								resultCode = ServerApi.pollGame(playerId, gameId, message, players, entries);
								// Stamped after the call returns, so the one-second gap is
								// measured from the end of the previous request.
								lastRequest = System.currentTimeMillis();

								if (resultCode == 0) {
									// The lists back the list view's adapters, so they change on
									// the UI thread, in the same step as the refresh that tells
									// the adapters.
									uiHandler.post(new Runnable() {

										@Override
										public void run() {
											// Checked again on the UI thread because polling may
											// have been paused or stopped after the post.
											if (!isInterrupted() && !paused) {
												synchronized (lock) {
													gameOver = players.changed;
													gameSave.state.copyFrom(players);
													gameSave.playerCount = gameSave.state.slots.size();
													if (finished) {
														gameSave.state.sortSlots();
													}
													// Polls with no new chat skip the merge, leaving the
													// separator where it is.
													if (entries.entries.size() > 0) { // Chat
														mergeChatLog(entries);
													}
												}
												// The UI refresh runs outside the lock.
												refreshPlayersView();
											}
										}
									});
								} else if (!TextUtils.isEmpty(message)) {
									// A failed poll puts its chat text back ahead of any text
									// queued since, so it goes out with the next poll.
									synchronized (lock) {
										// Example: a failed poll carried "a" and the user queued
										// "b" meanwhile; the pending text becomes "a\nb".
										String queued = takePendingMessage();
										appendPending(message);
										appendPending(queued);
									}
								}
							}
						}
					} catch (Exception e1) {
						// Terminate the run loop on any exception
						break;
					}
				}
			}
		}
	}
}
