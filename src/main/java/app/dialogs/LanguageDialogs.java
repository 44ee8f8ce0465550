/*
 * Builds and shows a language picker dialog whose six buttons are filled from three parallel
 * resource arrays of flag images, display names and language codes. Clicking button i applies
 * langs[i] through AppGlobal.setLanguage, refreshes the activity header and, when a callback is
 * given, the options dialog's user info, then closes the picker. The header area also shows the
 * user's nickname, avatar and country flag. The two shorter overloads feed the main one with a
 * null callback or with the callback's own activity.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.task.DeviceInfo;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.MainActivity;
import com.dorreza.wordsearchonline.R;

/**
 * 修改默认语言对话框
 * 点击语言按钮后，设置默认语言
 */
public class LanguageDialogs {
    /**
     * 显示选择语言对话框
     * 依次显示游戏支持的各种语言选项，选中某个选项后，立即切换为相应的语言
     */
    public static void showLanguageDialog(
            UserOptionsDialogs.UserOptionsDialog callback,
            final MainActivity activity) {
        final AppGlobal appGlobal = (AppGlobal) activity
                .getApplicationContext();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_userlanguage);
        UserViewHelper.applyTypeface(activity,
                dialog.findViewById(R.id.LinearLayoutId));

        // Button slot i pairs with entry i of flags, names and langs, so the layout's button order
        // must match the array order.
        final Button[] languageButtons = new Button[6];
        languageButtons[0] = dialog.findViewById(R.id.dialogbut1);
        languageButtons[1] = dialog.findViewById(R.id.dialogbut2);
        languageButtons[2] = dialog.findViewById(R.id.dialogbut3);
        languageButtons[3] = dialog.findViewById(R.id.dialogbut4);
        languageButtons[4] = dialog.findViewById(R.id.dialogbut5);
        languageButtons[5] = dialog.findViewById(R.id.dialogbut6);
        // 国旗图片、语言名字、语言代码
        final CharSequence[] flags, names, langs;
        flags = activity.getResources().getTextArray(R.array.lang_flags);
        names = activity.getResources().getTextArray(R.array.lang_names);
        langs = activity.getResources().getTextArray(R.array.lang_langs);
        // 按钮
        View.OnClickListener languageButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                for (int i = 0; i < languageButtons.length; i++) {
                    if (v.getId() == languageButtons[i].getId()) {
                        appGlobal.setLanguage(activity, langs[i]
                                .toString());
                        activity.refreshHeader(true);
                        if (callback != null)
                            callback.refreshUserInfo();
                        break;
                    }
                }
                dialog.dismiss();
            }
        };

        float scale = DeviceInfo.percentOfWidth(activity, 4);
        // Flags keep a 16:11 aspect ratio: if scale is 40, the height is 27.5, which the int casts
        // below truncate to 27.
        float flagWidth = scale, flagHeight = scale * 11 / 16;
        // If the arrays hold fewer than six entries or differ in length, the language buttons get
        // no text, flag or listener, and only the back button responds.
        if (flags.length == names.length && flags.length >= 6) {
            for (int i = 0; i < 6; i++) {
                languageButtons[i]
                        .setOnClickListener(languageButtonListener);
                languageButtons[i].setText(names[i]);
                Bitmap flagBitmap = appGlobal.getImage(activity,
                        flags[i].toString(), (int) flagWidth, (int) flagHeight);
                languageButtons[i].setCompoundDrawablesWithIntrinsicBounds(
                        new BitmapDrawable(activity.getResources(), flagBitmap), null,
                        null, null);
            }
        }
        Button backButton = dialog.findViewById(R.id.dialogbutBack);
        // The back button shares the language listener; its id matches no language button, so the
        // loop finds nothing and the click only dismisses the dialog.
        backButton.setOnClickListener(languageButtonListener);
        // 头像和名字
        TextView nickname = dialog.findViewById(R.id.imgUserNickId);
        UserViewHelper.setUserNickname(activity, nickname);
        ImageView avatar = dialog.findViewById(R.id.imgUserAvatarId);
        UserViewHelper.setUserAvatar(activity, avatar);
        ImageView flag = dialog.findViewById(R.id.imgUserFlagId);
        UserViewHelper.setCountryFlag(activity, flag);

        dialog.show();
    }

    /**
     * 显示选择语言对话框
     * 选中某个选项后，立即切换为相应的语言
     */
    public static void showLanguageDialog(final MainActivity activity) {
        // A null callback skips the options-dialog refresh after a language is chosen.
        showLanguageDialog(null, activity);
    }

    /**
     * 显示选择语言对话框
     * 选中某个选项后，立即切换为相应的语言
     */
    public static void showLanguageDialog(
            UserOptionsDialogs.UserOptionsDialog callback) {
        // callback must be non-null, since its activity is read here.
        showLanguageDialog(callback, callback.activity);
    }

}
