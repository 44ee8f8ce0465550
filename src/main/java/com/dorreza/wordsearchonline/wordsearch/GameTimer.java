/*
 * Measures play time through a status value: elapsedMillis holds the time banked whenever the
 * clock stops, and startMillis marks when the current running stretch began. getElapsedMillis adds
 * the live stretch only while active. getFormattedTime caches the clock string it returns, and
 * load restores time and status from an encoded version|elapsed|status string.
 */
package com.dorreza.wordsearchonline.wordsearch;

import android.text.TextUtils;
import android.util.Log;

import app.net.task.DeviceInfo;

public class GameTimer {

    private WordSearchGameController owner;
    
    public int hintsUsed = 0;
    public int moves = 0;

    private long elapsedMillis = 0;
    private long startMillis = 0;

    public static final int STATUS_CLEAR =0;
    public static final int STATUS_ACTIVE=1;
    public static final int STATUS_PAUSED=3;
    
    // win/quit status
    public static final int STATUS_COMPLETED =10;
    public static final int STATUS_QUIT =11;
    
	private int status = 0;

	private final int STATUS_INITIAL = STATUS_ACTIVE;
	
	// formatting
	private String cachedTimeText = "";
	private int cachedTimeKey = -1;

	GameTimer(WordSearchGameController controller) {
        super();
        owner = controller;
        reset();
	}

	public synchronized void start() {

		status = STATUS_ACTIVE;
		startMillis = System.currentTimeMillis();
	}
	public synchronized void reset() {
		status = STATUS_CLEAR;
		elapsedMillis = 0;
		startMillis = 0;
	}
	public synchronized int load(String data) {
        cachedTimeKey = -1;
        // Returns -1 for empty input, -3 if decoding fails, -2 for fewer than three fields or a
        // version other than 1, -4 on any exception, and 0 on success; startMillis is reset first
        // so a timer that loads as active counts from now.
        if (TextUtils.isEmpty(data)) return -1;
        startMillis = System.currentTimeMillis();
        try {
            String decoded = DeviceInfo.decodeData(data);
            if (decoded == null) return -3;
            String[] fields = decoded.split("\\|");
            if (fields.length < 3) return -2;
            if (Integer.parseInt(fields[0]) != 1) return -2;
            elapsedMillis = Long.parseLong(fields[1]);
                                             
            status = Integer.parseInt(fields[2]);
            // a quit game loads as completed, a paused one as active
            if (status == STATUS_QUIT) status = STATUS_COMPLETED;
            if (status == STATUS_PAUSED) status = STATUS_ACTIVE;

            return 0;
        } catch (Throwable t) {
            Log.d("@@@@ WSO", "Load err :" +t.toString() + " | " + t.getLocalizedMessage());
            return -4;
        }
    }

    public synchronized void restart() {
        // reset overwrites this value at once and start then sets it again, so restart always
        // leaves the timer active with nothing elapsed.
        status =STATUS_INITIAL;
        reset();
        start();
    }

	/**
	 * Only allow pause in active status
	 */
	public synchronized void pause() {
		// Returning early from other statuses keeps a stopped clock from banking the gap since
		// startMillis; markWon and markQuit pass through here, so only a running clock adds its
		// last stretch before they set the final status.
		if (status != STATUS_ACTIVE) return;

		// update elapsed
		elapsedMillis = elapsedMillis + (System.currentTimeMillis() - startMillis);
		startMillis = System.currentTimeMillis();
		status = STATUS_PAUSED;
		
	}
	public synchronized void markWon() {
		// update elapsed
		pause();
		status = STATUS_COMPLETED;
	}
    public synchronized void markQuit() {
        // update elapsed
        pause();
        status = STATUS_QUIT;
    }
	public int getElapsedMillis() {
		long elapsed = elapsedMillis;
		if (status == STATUS_ACTIVE) {
			elapsed += System.currentTimeMillis() - startMillis;
		}
		// A negative sum, possible if the system clock moves back, reads as 0.
		if (elapsed < 0) elapsed = 0;
		return (int)elapsed;
	}

    public String getFormattedTime() {
		int milliseconds = getElapsedMillis();

		boolean showHundredths = false;
		if (milliseconds < 10000) showHundredths = true; // show extended time (hundredths of a second)

		// The cache key is in hundredths of a second below 10 s and in whole seconds after, moved
		// past 999 so the two never meet. The string is rebuilt only when the key changes.
		int timeKey = 0;
		if (showHundredths) {
			// Example: 9,876 ms gives key 987 and text 00:09.87; 65,432 ms gives key 1065 and text
			// 01:05.
			timeKey = milliseconds / 10;
		} else {
			timeKey = 1000 + milliseconds / 1000;
		}
		if (cachedTimeKey == timeKey) {
			// No need to update
			return cachedTimeText;
		}

		int hundredths= 0;
		if (showHundredths) {
			hundredths = (milliseconds / 10) % 100;
 		}
		int minutes = 0;
		int hours = 0;
		int seconds = milliseconds / 1000;
		minutes = seconds / 60;
		seconds = seconds % 60;
		// Hours split off only above 60 minutes: 3,600,000 ms shows 60:00, while 3,660,000 ms
		// gives 61 minutes and shows 1:01:00.
		if (minutes > 60) {
			hours = minutes / 60;
			minutes = minutes - hours*60;
		}
		String timeText = "";
		if (hours > 0) {
			if (showHundredths) {
				timeText = String.format("%d:%02d:%02d.%02d", hours, minutes, seconds, hundredths);
			} else {
				timeText = String.format("%d:%02d:%02d", hours, minutes, seconds);			
			}
		} else {
			if (showHundredths) {
				timeText = String.format("%02d:%02d.%02d", minutes, seconds, hundredths);			
			} else {
				timeText = String.format("%02d:%02d", minutes, seconds);			
			}
		}

		cachedTimeText = timeText;
		cachedTimeKey = timeKey;
		return (timeText);
	}

	public int getStatus() {
		return status;
	}

}
