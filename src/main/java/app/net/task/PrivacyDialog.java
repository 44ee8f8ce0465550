/*
 * The setters return this, so a caller chains setType and setUrl before show or showIfNeeded. The
 * acknowledged revision is stored as "privacy_seen" in prefs "gamesets".
 */
package app.net.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

/**
 * Shows the privacy policy page. The type names the policy's revision: showIfNeeded shows the
 * page until that revision has been acknowledged with OK.
 */
public class PrivacyDialog {

    private final Activity activity;
    private int type = 0;
    private String url = "";

    public PrivacyDialog(Activity activity) {
        this.activity = activity;
    }

    public PrivacyDialog setType(int type) {
        this.type = type;
        return this;
    }

    public PrivacyDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    public void show() {
        WebView page = new WebView(activity);
        page.loadUrl(url);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(page);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only OK stores the revision. Closing the dialog another way leaves it
                // unacknowledged, so showIfNeeded shows it again.
                activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE).edit()
                        .putInt("privacy_seen", type).commit();
            }
        });
        builder.create().show();
    }

    public void showIfNeeded() {
        // Example: with 1 stored and type 2, the page shows. Because the stored default is 0, type
        // 0 never shows it.
        if (activity.getSharedPreferences("gamesets", Context.MODE_PRIVATE).getInt("privacy_seen", 0) != type)
            show();
    }
}
