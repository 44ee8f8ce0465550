/*
 * Keeps three values in prefs "gamesets": the launch count "rate_launches", the good-game count
 * "rate_good" and the end flag "rate_done". onActivityCreated or showRatePrompt must run first to
 * set context; until then onGoodResult and onBadResult do nothing. Every change is written with
 * commit, so the counts survive the process ending.
 */
package app.net.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app, once the main screen has been opened LAUNCHES times and
 * GOOD_RESULTS good games have been played since the last time it asked. Counts are kept in
 * prefs "gamesets"; a yes or a no ends the asking.
 */
public class Settings {

    static final int LAUNCHES = 5;
    static final int GOOD_RESULTS = 3;

    private Context context = null;

    /**
     * Counts one start of the main screen.
     */
    public void onActivityCreated(Activity activity) {
        context = activity.getApplicationContext();
        SharedPreferences prefs = getPrefs();
        // Launches are counted even after rate_done is set; only showRatePrompt looks at that
        // flag.
        prefs.edit().putInt("rate_launches", prefs.getInt("rate_launches", 0) + 1).commit();
    }

    /**
     * A won or well played game brings the prompt nearer.
     */
    public void onGoodResult() {
        if (context == null) return;
        SharedPreferences prefs = getPrefs();
        prefs.edit().putInt("rate_good", prefs.getInt("rate_good", 0) + 1).commit();
    }

    /**
     * A game finished last puts the prompt off: the good games are counted again from zero.
     */
    public void onBadResult() {
        if (context == null) return;
        // Only the good-game count is reset and launches stay, so after a bad game three new good
        // games are needed again.
        getPrefs().edit().putInt("rate_good", 0).commit();
    }

    /**
     * Shows the prompt when it is due and returns true, else returns false. Yes opens the store
     * page, yes and no end the asking, and maybe (like closing it) waits for new counts.
     */
    public boolean showRatePrompt(final Activity activity, int titleRes, int iconRes, int questionRes,
            int yesRes, int noRes, int maybeRes) {
        context = activity.getApplicationContext();
        final SharedPreferences prefs = getPrefs();
        // Example: with 5 launches, 3 good games and no rate_done, the prompt shows; 4 launches or
        // 2 good games keep it away.
        if (prefs.getBoolean("rate_done", false) || prefs.getInt("rate_launches", 0) < LAUNCHES
                || prefs.getInt("rate_good", 0) < GOOD_RESULTS)
            return false;
        // Counted again from zero, so the prompt comes back only after new launches and games.
        prefs.edit().putInt("rate_launches", 0).putInt("rate_good", 0).commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        builder.setIcon(iconRes);
        builder.setMessage(questionRes);
        builder.setPositiveButton(yesRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("rate_done", true).commit();
                String packageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        builder.setNegativeButton(noRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("rate_done", true).commit();
            }
        });
        // Maybe has no listener: it only closes the dialog, and the counts were already zeroed
        // above.
        builder.setNeutralButton(maybeRes, null);
        builder.create().show();
        return true;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
    }
}
