/*
 * A subclass supplies doRequest and onResult, and callers use prepare and then execute or start.
 * run starts a fresh thread on every call and runs doRequest there. It then posts the result to a
 * Handler on the main looper, which dismisses the progress dialog if it is still showing and then
 * calls onResult. start creates and shows the dialog, so it belongs on the UI thread.
 */
package app.net.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A server request run on a worker thread: doRequest does the call, onResult gets its code
 * (0 or an ErrorMessages code) on the main thread. start shows a progress dialog meanwhile.
 */
public abstract class ServerTask {
    protected ProgressDialog progressDialog = null;
    protected boolean showDialog = false;
    private Handler handler = null;

    /**
     * Runs on the calling thread before the task starts.
     */
    public void prepare() {
        showDialog = false;
        progressDialog = null;
        // Resetting progressDialog keeps a dialog left over from an earlier start from being
        // dismissed by the next run.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the request with no dialog.
     */
    public void execute() {
        showDialog = false;
        run();
    }

    /**
     * Runs the request while a progress dialog with the title (if any), message and icon shows.
     */
    public void start(Activity activity, String title, String message, int icon) {
        progressDialog = new ProgressDialog(activity);
        if (title != null) progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIcon(icon);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        showDialog = true;
        progressDialog.show();
        styleProgressDialog();
        run();
    }

    private void run() {
        // The Handler is always bound to the main looper, so execute or start work without
        // prepare, even when called from a worker thread.
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final int result = doRequest();
                handler.post(new Runnable() {
                    public void run() {
                        // The check skips a dialog that was never made, as with execute, or one
                        // that has already closed.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (IllegalArgumentException e) {
                                // the activity has gone
                            }
                        }
                        onResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * The request, on the worker thread: 0 on success, else an ErrorMessages code.
     */
    public abstract int doRequest();

    /**
     * The request's result, on the main thread.
     */
    public abstract void onResult(int result);

    /**
     * Called right after the progress dialog shows.
     */
    public void styleProgressDialog() {
    }
}
