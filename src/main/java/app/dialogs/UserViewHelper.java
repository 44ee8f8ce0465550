/*
 * Static helpers that style dialog views and fill user widgets. applyTypeface and
 * setBackgroundColors walk a view tree recursively through linear, scroll, relative and frame
 * layouts. applyDialogStyle runs both of them on a dialog's root layout. The flag, nickname and
 * avatar setters read the session user and the chosen language from AppGlobal, and each returns
 * without doing anything when given a null view. Every method except setBackgroundColors casts the
 * application context to AppGlobal.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.R;

public class UserViewHelper {

    public static void applyDialogStyle(Context ctx, Dialog dialog) {
        // Child 0 of android.R.id.content is the root view set by setContentView. Fonts are
        // applied first, then an opaque background color with white text.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog
                .findViewById(android.R.id.content)).getChildAt(0);
        applyTypeface(ctx, content);
        setBackgroundColors(content, 0xff034a7a, Color.WHITE);
    }

    public static void setCountryFlag(Context ctx, ImageView img) {
        if (img == null)
            return;
        AppGlobal app = (AppGlobal) ctx.getApplicationContext();

        String lang = app.getLanguage(ctx);
        CharSequence[] flags = ctx.getResources().getTextArray(
                R.array.lang_flags);
        CharSequence[] langs = ctx.getResources().getTextArray(
                R.array.lang_langs);
        // Index 0 is the fallback when the language is null or not found in lang_langs, so the
        // first flag shows. The loop runs to flags.length, so lang_langs must be at least as long
        // as lang_flags.
        int index = 0;
        if (lang != null) {
            for (int i = 0; i < flags.length; i++) {
                String langCode = langs[i].toString();
                if (lang.equals(langCode)) {
                    index = i;
                    break;
                }
            }
        }
        // The flag bitmap is requested at 16 by 11.
        img.setImageBitmap(app.getImage(ctx, flags[index].toString(), 16, 11));
    }

    public static void setUserNickname(Context ctx, TextView nickView) {
        if (nickView == null)
            return;
        AppGlobal app = (AppGlobal) ctx.getApplicationContext();

        String nick = app.sessionTracker.getUserInfo().nick;
        // A null or empty nickname is displayed as "-".
        if (TextUtils.isEmpty(nick))
            nick = "-";
        if (nick != null)
            nickView.setText(nick);
    }

    public static void setUserAvatar(Context ctx, ImageView img) {
        if (img == null)
            return;
        AppGlobal app = (AppGlobal) ctx.getApplicationContext();

        String uri = app.sessionTracker.getUserInfo().avatar;
        Bitmap bmp = null;
        // With no avatar URI the icoaccount drawable is used at 128 by 128; otherwise getSmallIcon
        // loads from the URI. A null bitmap leaves the current image in place.
        if (TextUtils.isEmpty(uri))
            bmp = app.getTile(ctx, R.drawable.icoaccount, 128, 128);
        else
            bmp = app.getSmallIcon(ctx, uri);

        if (bmp != null)
            img.setImageBitmap(bmp);
    }

    public static void applyTypeface(Context ctx, ViewGroup vg) {
        AppGlobal app = (AppGlobal) ctx.getApplicationContext();

        Button btn;
        TextView txt;
        // Button and EditText both extend TextView, so they are tested before the plain TextView
        // branch. Buttons with text get font 1, edit fields get font 2 even when empty, and other
        // TextViews get font 2 only when they have text.
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            // Only these four layout classes are recursed into. Any other ViewGroup is skipped
            // along with its children.
            if (v instanceof LinearLayout) {
                applyTypeface(ctx, (LinearLayout) v);
            } else if (v instanceof ScrollView) {
                applyTypeface(ctx, (ScrollView) v);
            } else if (v instanceof RelativeLayout) {
                applyTypeface(ctx, (RelativeLayout) v);
            } else if (v instanceof FrameLayout) {
                applyTypeface(ctx, (FrameLayout) v);
            } else if (v instanceof Button) {
                btn = (Button) v;
                CharSequence seq = btn.getText();
                if (seq != null && seq.length() >= 1)
                    btn.setTypeface(app.getFont(ctx, 1));
            } else if (v instanceof EditText) {
                ((EditText) v)
                        .setTypeface(app.getFont(ctx, 2));
            } else if (v instanceof TextView) {
                txt = (TextView) v;
                CharSequence seq = txt.getText();
                if (seq != null && seq.length() >= 1)
                    txt.setTypeface(app.getFont(ctx, 2));
            }
        }
    }

    public static void setBackgroundColors(ViewGroup vg, int bgColor,
                                           int textColor) {
        TextView txt;

        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            // A child layout is recolored inside before the layout itself. Non-empty TextViews,
            // including buttons and edit fields, get both colors, while empty ones keep their
            // current colors.
            if (v instanceof LinearLayout) {
                setBackgroundColors((LinearLayout) v, bgColor, textColor);
                ((LinearLayout) v).setBackgroundColor(bgColor);
            } else if (v instanceof ScrollView) {
                setBackgroundColors((ScrollView) v, bgColor, textColor);
                ((ScrollView) v).setBackgroundColor(bgColor);
            } else if (v instanceof RelativeLayout) {
                setBackgroundColors((RelativeLayout) v, bgColor, textColor);
                ((RelativeLayout) v).setBackgroundColor(bgColor);
            } else if (v instanceof FrameLayout) {
                setBackgroundColors((FrameLayout) v, bgColor, textColor);
                ((FrameLayout) v).setBackgroundColor(bgColor);
            } else if (v instanceof TextView) {
                txt = (TextView) v;
                CharSequence seq = txt.getText();
                if (seq != null && seq.length() >= 1) {
                    txt.setTextColor(textColor);
                    txt.setBackgroundColor(bgColor);
                }
            }
        }
    }
}
