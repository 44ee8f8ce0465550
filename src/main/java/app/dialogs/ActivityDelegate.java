/*
 * Holds an activity, a handler and a started flag set through init. The lifecycle hooks do
 * nothing, and handleActivityResult always returns false, so no result is consumed here.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class ActivityDelegate {

    private Activity activity = null;

    private Handler handler = null;

    private boolean started = false;

    public void init(Activity activity, Handler handler, boolean started) {
        this.activity = activity;
        this.handler = handler;
        this.started = started;
    }

    public void onResume() {

    }

    public boolean handleActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        return false;
    }

    public void onDestroy() {

    }
}
