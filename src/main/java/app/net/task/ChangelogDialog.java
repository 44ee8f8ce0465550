/*
 * Reads the raw changelog through HelpDialog.readText and filters it against lastVersion, the
 * value stored under "changelog_version" in prefs "gamesets". Both lastVersion and thisVersion are
 * read once in the constructor. So pressing OK, which stores thisVersion, does not change
 * shouldShow or the filtering for this instance. create picks the short or the full form, and the
 * short form's neutral button opens the full one as a new dialog.
 */
package app.net.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * The list of changes, from a raw resource of "versionCode|text" lines (newest first; empty lines
 * and lines starting with '#' are skipped). The changes newer than the version last confirmed
 * with OK (kept in prefs "gamesets") are the new ones.
 */
public class ChangelogDialog {

    private final Activity activity;
    private final int rawRes, fullTitleRes, titleRes, okRes, showFullRes;
    private final int lastVersion, thisVersion;

    public ChangelogDialog(Activity activity, int rawRes, int fullTitleRes, int titleRes, int okRes, int showFullRes) {
        this.activity = activity;
        this.rawRes = rawRes;
        this.fullTitleRes = fullTitleRes;
        this.titleRes = titleRes;
        this.okRes = okRes;
        this.showFullRes = showFullRes;
        lastVersion = getPrefs().getInt("changelog_version", 0);
        thisVersion = DeviceInfo.getVersionCode(activity);
    }

    /**
     * True on the first start after an install or update, until OK is pressed.
     */
    public boolean shouldShow() {
        return lastVersion != thisVersion;
    }

    /**
     * The new changes, with a button for the full log; the full log when nothing is new.
     */
    public Dialog create() {
        // When no line is newer than lastVersion, the full log is shown instead of an empty
        // message.
        return create(getLog(false).length() == 0);
    }

    private Dialog create(boolean full) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(full ? fullTitleRes : titleRes);
        builder.setMessage(getLog(full));
        builder.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK in either dialog stores thisVersion. Closing the dialog another way stores
                // nothing, so shouldShow is still true on the next start.
                getPrefs().edit().putInt("changelog_version", thisVersion).commit();
            }
        });
        if (!full) builder.setNeutralButton(showFullRes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                create(true).show();
            }
        });
        return builder.create();
    }

    /**
     * One "• text" line a change: every change, or only those newer than lastVersion.
     */
    private String getLog(boolean full) {
        StringBuilder log = new StringBuilder();
        for (String line : HelpDialog.readText(activity, rawRes).split("\n")) {
            line = line.trim();
            int bar = line.indexOf('|');
            // Example with lastVersion 11: "12|Fixed timer" adds "• Fixed timer", and "11|Old" is
            // left out unless full. "x|y" or a line with no '|' is always skipped. Lines keep
            // their file order; nothing is sorted.
            if (line.length() == 0 || line.startsWith("#") || bar < 0) continue;
            int version;
            try {
                version = Integer.parseInt(line.substring(0, bar).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (full || version > lastVersion) log.append("\u2022 ").append(line.substring(bar + 1).trim()).append('\n');
        }
        return log.toString();
    }

    private SharedPreferences getPrefs() {
        return activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE);
    }
}
