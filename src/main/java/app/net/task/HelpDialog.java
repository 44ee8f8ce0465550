/*
 * Builds an AlertDialog whose message is the whole text of a raw resource; readText is also the
 * reader ChangelogDialog uses. addButton takes effect only if called before create, and a second
 * call replaces the first button.
 */
package app.net.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A dialog showing a plain text raw resource, with an OK button and optionally one more button.
 */
public class HelpDialog {

    private final Activity activity;
    private final int rawRes, titleRes, okRes;
    private int buttonRes = 0;
    private DialogInterface.OnClickListener buttonListener = null;

    public HelpDialog(Activity activity, int rawRes, int titleRes, int okRes) {
        this.activity = activity;
        this.rawRes = rawRes;
        this.titleRes = titleRes;
        this.okRes = okRes;
    }

    public void addButton(int labelRes, DialogInterface.OnClickListener listener) {
        buttonRes = labelRes;
        buttonListener = listener;
    }

    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes);
        builder.setMessage(readText(activity, rawRes));
        builder.setPositiveButton(okRes, null);
        // The neutral button appears only with a listener, so a label set with a null listener is
        // ignored. OK has no listener and only closes the dialog.
        if (buttonListener != null) builder.setNeutralButton(buttonRes, buttonListener);
        return builder.create();
    }

    /**
     * The UTF-8 text of a raw resource, or "" when it cannot be read.
     */
    static String readText(Context ctx, int rawRes) {
        try {
            InputStream in = ctx.getResources().openRawResource(rawRes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            // The bytes are collected first and decoded once, so a multi-byte character split
            // between two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
