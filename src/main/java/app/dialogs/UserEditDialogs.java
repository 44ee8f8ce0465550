/*
 * Shows the profile editor and its two child dialogs, the avatar picker and the password change
 * form. Whether the session user is anonymous decides the layout: anonymous users get a password
 * field so a password is set during the save, while others get a button that opens the password
 * change dialog instead. The avatar picker writes its choice into the editor through setAvatar,
 * and saving reads the editor's avatar field together with the session's user id and stored
 * password hash. Saving and password changes each run a ServerTask whose onResult hands the status
 * back to its dialog, which updates the session through the activity's onLoginResult and closes on
 * status 0.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.block.BlocksResponse;
import app.net.protocol.ErrorMessages;
import app.net.protocol.ServerApi;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.MainActivity;
import com.dorreza.wordsearchonline.R;

import java.util.regex.Pattern;

/**
 * 用户编辑对话框相关方法
 */
public class UserEditDialogs {
    /**
     * 编辑用户信息
     */
    public static void showUserEdit(UserOptionsDialogs.UserOptionsDialog parent,
                                    final MainActivity activity) {
        final AppGlobal appGlobal = (AppGlobal) activity.getApplicationContext();
        appGlobal.sessionTracker.getUserInfo();
        final UserEditDialog dialog = new UserEditDialog(parent, activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_useredit);
        UserViewHelper.applyTypeface(activity,
                dialog.findViewById(R.id.LinearLayoutId));

        // 头像
        dialog.setAvatar(appGlobal.sessionTracker.getUserInfo().avatar);

        // Anonymous accounts have no password yet, so one is entered here; registered accounts
        // change theirs through the separate dialog.
        dialog.passwordEnabled = appGlobal.sessionTracker.getUserInfo().isAnonymous();

        // 用户名
        dialog.usernameField = dialog.findViewById(R.id.username);
        dialog.usernameField
                .setText(appGlobal.sessionTracker.getUserInfo().nick);
        dialog.usernameField.addTextChangedListener(
                new ErrorClearingWatcher(dialog.usernameField));

        // 电子邮件
        dialog.emailField = dialog.findViewById(R.id.email);
        // Only registered users get their stored e-mail prefilled; for anonymous users the field
        // starts empty.
        if (!dialog.passwordEnabled) {
            dialog.emailField.setText(appGlobal.sessionTracker.getUserInfo().email);
        }
        dialog.emailField.addTextChangedListener(
                new ErrorClearingWatcher(dialog.emailField));

        // 密码
        if (dialog.passwordEnabled) {
            dialog.passwordField = dialog.findViewById(R.id.password);
            dialog.passwordField.addTextChangedListener(
                    new ErrorClearingWatcher(dialog.passwordField));
        }

        // Only one of the two password controls stays in the layout: anonymous users lose the
        // change-password button, while registered users lose the password label and field.
        if (dialog.passwordEnabled) {
            Button passwordButton;
            ViewGroup parentV;
            passwordButton = dialog.findViewById(R.id.But3Id);
            parentV = (ViewGroup) passwordButton.getParent();
            if (parentV != null)
                parentV.removeView(passwordButton);
        } else {
            View passwordLabel = dialog.findViewById(R.id.passwordLabel);
            View passwordField = dialog.findViewById(R.id.password);
            ViewGroup parentV = (ViewGroup) passwordLabel.getParent();
            if (parentV != null) {
                parentV.removeView(passwordLabel);
                parentV.removeView(passwordField);
            }
        }

        // 按钮
        View.OnClickListener editButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.But1Id) {
                    // Validation marks bad fields with setError and returns false, leaving the
                    // dialog open with nothing sent.
                    if (dialog.validateFields()) {
                        // 服务器端保存用户信息
                        String password;
                        appGlobal.sessionTracker.getUserInfo().isAnonymous();
                        int userId = appGlobal.sessionTracker
                                .getUserInfo().userId;
                        // These ids are the same views held in usernameField and emailField.
                        String nickname = ((TextView) dialog.findViewById(R.id.username))
                                .getText().toString();
                        String email = ((TextView) dialog.findViewById(R.id.email))
                                .getText().toString();
                        // The avatar is the value last given to setAvatar, either the session's
                        // original or a picker choice.
                        String avatar = dialog.avatar;
                        // The account's stored password hash from the session is sent with every
                        // update, separately from the new password below.
                        String accountHash = appGlobal.sessionTracker
                                .getUserInfo().password;
                        // A registered user's save carries an empty password, because the
                        // change-password dialog handles theirs.
                        if (dialog.passwordEnabled) {
                            String rawPassword = ((TextView) dialog.findViewById(R.id.password))
                                    .getText().toString();
                            password = DeviceInfo.hashPassword(rawPassword);
                        } else {
                            password = "";
                        }

                        ServerTask task = new UserUpdateTask(dialog,
                                userId, nickname, accountHash, password, email, avatar);
                        task.prepare();
                        task.start(activity, null, activity
                                .getResources()
                                .getString(R.string.dialog_server_login),
                                R.drawable.iconinetserver);
                    }
                } else if (v.getId() == R.id.But2Id) {
                    dialog.dismiss();
                } else if (v.getId() == R.id.But3Id) {
                    // The password dialog opens on top; the edit dialog stays open behind it.
                    showPasswordEdit(activity);
                } else if (v.getId() == R.id.ButAvatarId) {
                    showAvatarPicker(activity, dialog);
                }
            }
        };
        View button;
        button = dialog.findViewById(R.id.ButAvatarId);
        button.setOnClickListener(editButtonListener);
        button = dialog.findViewById(R.id.But1Id);
        button.setOnClickListener(editButtonListener);
        button = dialog.findViewById(R.id.But2Id);
        button.setOnClickListener(editButtonListener);
        // But3Id was removed from the layout for anonymous users, so it is wired only for
        // registered ones.
        if (!dialog.passwordEnabled) {
            button = dialog.findViewById(R.id.But3Id);
            button.setOnClickListener(editButtonListener);
        }
        dialog.show();
    }

    /**
     * 头像列表适配器
     */
    static public class AvatarAdapter extends BaseAdapter {
        private Context context;
        private int avatarSize;

        public AvatarAdapter(final Context context, int avatarSize) {
            this.context = context;
            this.avatarSize = avatarSize;
        }

        /**
         * One cell per code in WordLists.allCodes; getItem and getItemId return placeholders
         * because the picker's click handler works from the position directly.
         */
        public int getCount() {
            return WordLists.allCodes.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled cell keeps the size, scale type and padding set when it was first
            // created, so only its image is replaced.
            if (convertView == null) {
                // 如果没有创建，需要创建一个ImageView。convertView是划出显示区域的View
                imageView = new ImageView(context);
                // 设置图片显示的布局参数
                imageView.setLayoutParams(new GridView.LayoutParams(
                        avatarSize, avatarSize));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setPadding(2, 2, 2, 2);
            } else {
                imageView = (ImageView) convertView;
            }
            Bitmap bmp = null;
            // A missing icon or an out-of-range position falls back to the app icon resource, so
            // every cell gets a fresh image and none shows a leftover from recycling.
            if (position >= 0 && position < WordLists.allCodes.length) {
                AppGlobal appGlobal = (AppGlobal) context
                        .getApplicationContext();
                bmp = appGlobal.getSmallIcon(context, WordLists.allCodes[position]);
            }
            if (bmp != null)
                imageView.setImageBitmap(bmp);
            else
                imageView.setImageResource(R.drawable.icon);

            return imageView;
        }
    }

    /**
     * Carries the profile values captured at click time; result is filled by
     * ServerApi.registerUser and handed to handleResult together with the status.
     */
    private static class UserUpdateTask extends ServerTask {
        BlocksResponse.BlockInfo result = new BlocksResponse.BlockInfo();
        final int userId;
        final String username;
        final String accountHash;
        final String password;
        final String email;
        final String avatar;
        final UserEditDialog dialog;

        UserUpdateTask(UserEditDialog dialog, int userId, String username,
                       String accountHash, String password, String email, String avatar) {
            this.dialog = dialog;
            this.userId = userId;
            this.username = username;
            this.accountHash = accountHash;
            this.password = password;
            this.email = email;
            this.avatar = avatar;
        }

        /**
         * Sends the user id, nickname, current stored hash, new password hash or empty string,
         * e-mail and avatar code in one registerUser call.
         */
        @Override
        public int doRequest() {
            return ServerApi.registerUser(userId, username, accountHash,
                    password, email, avatar, result);
        }

        @Override
        public void onResult(int status) {
            // status 0 means success. Any other value is an error code for ErrorMessages.
            dialog.handleResult(status, result);
        }

        /**
         * Gives the task's progress dialog the same look as the other dialogs through
         * UserViewHelper.
         */
        @Override
        public void styleProgressDialog() {
            UserViewHelper.applyDialogStyle(dialog.getContext(), progressDialog);
        }
    }
    /**
     * 用户编辑对话框
     */
    private static class UserEditDialog extends Dialog {

        final UserOptionsDialogs.UserOptionsDialog callback;
        final MainActivity activity;

        String avatar = "";
        public boolean passwordEnabled = false;
        public EditText usernameField = null;
        public EditText emailField = null;
        public EditText passwordField = null;

        public UserEditDialog(UserOptionsDialogs.UserOptionsDialog callback, MainActivity context) {
            super(context);
            this.callback = callback;
            this.activity = context;
        }


        /**
         * On status 0 the returned block goes to the activity's onLoginResult, the options dialog
         * refreshes if one was given, and the editor closes; otherwise the error text is shown and
         * the editor stays open. callback is null when the editor was opened through
         * showUserEdit(MainActivity).
         */
        public void handleResult(int status,
                                 BlocksResponse.BlockInfo block) {
            if (status == 0) {
                activity.onLoginResult(status, true, block);
                if (callback != null)
                    callback.refreshUserInfo();
                dismiss();
            } else
                DeviceInfo.showMessage(activity,
                        ErrorMessages.getErrorMessage(activity, status));
        }
        /**
         * 设置头像图片
         */
        public void setAvatar(String iconPath) {
            // The path is stored even when no bitmap loads, so the saved avatar follows the last
            // choice rather than what the button shows. An empty path draws the default account
            // tile at 128 by 128, and a null bitmap leaves the previous image in place.
            avatar = iconPath;
            ImageButton avatarButton = findViewById(R.id.ButAvatarId);
            AppGlobal appGlobal = (AppGlobal) activity
                    .getApplicationContext();
            Bitmap icon = null;
            if (TextUtils.isEmpty(iconPath))
                icon = appGlobal.getTile(activity,
                        R.drawable.icoaccount, 128, 128);
            else
                icon = appGlobal.getSmallIcon(activity, iconPath);
            if (icon != null)
                avatarButton.setImageBitmap(icon);
        }

        /**
         * All checks run before the method returns, so every bad field shows its own error at
         * once.
         */
        private boolean validateFields()
        {
            boolean valid = true;

            // 验证用户名
            {
                TextView textview = usernameField;
                String content = textview.getText().toString();
                int i = 0, len = 0;
                // Same rule as at login: 4 to 24 ASCII letters or digits.
                if (content == null || (len = content.length()) < 4
                        || (i = Pattern.matches("^[a-zA-Z0-9]{4,24}$", content) ? 1
                        : 0) != 1)
                {
                    textview.setError(activity.getResources()
                            .getString(R.string.dialog_err_chkusername));
                    valid = false;
                }
            }
            // 验证邮件
            {
                TextView textview = emailField;
                String content = textview.getText().toString();

                int i = 0, len = 0;
                if (content == null
                        || (len = content.length()) < 4
                        || len > 64
                        || (i = Pattern
                        .matches(
                                "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                                content) ? 1 : 0) != 1) {
                    textview.setError(activity.getResources()
                            .getString(R.string.dialog_err_chkemail));
                    valid = false;
                }
            }
            // 验证密码
            if (passwordEnabled && passwordField != null) {
                TextView textview = passwordField;
                String content = textview.getText().toString();
                int i = 0, len = 0;
                if (content == null || (len = content.length()) < 4
                        || (i = Pattern.matches("^[a-zA-Z0-9]{4,16}$", content) ? 1
                        : 0) != 1) {
                    textview.setError(activity.getResources()
                            .getString(R.string.dialog_err_chkpassword));
                    valid = false;
                }
            }
            return valid;
        }
    }
    /**
     * 输入字符串监听器
     */
    private static class ErrorClearingWatcher implements TextWatcher {
        private EditText editText;

        private ErrorClearingWatcher(EditText editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Clears the field's error marker on any edit, so a message from the last validation
            // vanishes as soon as the user starts correcting it.
            editText.setError(null);
        }
    }

    // 修改密码对话框
    private static class PasswordEditDialog extends Dialog {
        final MainActivity activity;
        public EditText oldPasswordField = null;
        public EditText newPasswordField = null;
        public EditText confirmPasswordField = null;

        public PasswordEditDialog(MainActivity context) {
            super(context);
            activity = context;
        }


        /**
         * On success the session gets a block with only password set to the new hash.
         */
        public void handleResult(int status,
                                 String password) {
            // Unlike the editor, no options callback is refreshed after a password change.
            if (status == 0) {
                BlocksResponse.BlockInfo block = new BlocksResponse.BlockInfo();
                block.password = password;
                activity.onLoginResult(status, true, block);
                dismiss();
            } else
                DeviceInfo.showMessage(activity,
                        ErrorMessages.getErrorMessage(activity, status));
        }

        /**
         * Each of the three fields is checked against the 4-to-16 letters-or-digits rule, and
         * every failure gets its own error; whether the two new entries match is checked later by
         * the click handler.
         */
        public boolean validatePasswords() {
            boolean valid = true;

            EditText field = null;
            // fieldIndex 0, 1 and 2 select the old, new and confirm fields in that order.
            for (int fieldIndex = 0; fieldIndex < 3; ++fieldIndex) {
                if (fieldIndex == 0)
                    field = oldPasswordField;
                else if (fieldIndex == 1)
                    field = newPasswordField;
                else if (fieldIndex == 2)
                    field = confirmPasswordField;
                CharSequence content = field.getText();
                int i, len;
                if (content == null || (len = content.length()) < 4
                        || len > 16
                        || (i = (Pattern.matches("^[a-zA-Z0-9]{4,16}$", content) ? 1 : 0)) != 1) {
                    field.setError(activity
                            .getResources()
                            .getString(
                                    R.string.dialog_err_chkpassword));
                    valid = false;
                }
            }
            return valid;
        }
    }

    /**
     * Holds both passwords already hashed by the caller; on completion the new hash goes to
     * PasswordEditDialog.handleResult, which stores it in the session on success.
     */
    private static class PasswordChangeTask extends ServerTask {
        final int userId;
        final String oldPassword;
        final String newPassword;
        final PasswordEditDialog dialog;

        PasswordChangeTask(PasswordEditDialog dialog, int userId,
                           String oldPassword, String newPassword) {
            this.dialog = dialog;
            this.userId = userId;
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }

        @Override
        public int doRequest() {
            return ServerApi.changePassword(userId, oldPassword,
                    newPassword);
        }

        @Override
        public void onResult(int status) {
            // newPassword is already the hash, which handleResult puts into the block as the
            // session's stored password.
            dialog.handleResult(status, newPassword);
        }

        @Override
        public void styleProgressDialog() {
            UserViewHelper.applyDialogStyle(dialog.getContext(), progressDialog);
        }
    }

    /**
     * 显示头像选择列表
     */
    public static void showAvatarPicker(final MainActivity activity,
                                        final UserEditDialog editor) {
        // Picks an avatar from a grid of all codes; a tap hands the code to the editor's setAvatar
        // and closes the picker, and the change reaches the server only when the editor is saved.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_avatars_list);
        UserViewHelper.applyTypeface(activity,
                dialog.findViewById(R.id.LinearLayoutId));

        // Each grid cell is a square whose side is the truncated value of percentOfWidth(activity,
        // 10f).
        final float avatarSize = DeviceInfo.percentOfWidth(activity, 10f);
        GridView avatarGrid = dialog.findViewById(R.id.GridViewId);
        avatarGrid.setAdapter(new AvatarAdapter(activity, (int) avatarSize));
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position >= 0 && position <= WordLists.allCodes.length) {
                    // The code at the tapped position is the same one AvatarAdapter drew in that
                    // cell.
                    String avatarCode = WordLists.allCodes[position];
                    editor.setAvatar(avatarCode);
                    // 选头像后自动关闭对话框
                    dialog.dismiss();
                }
            }
        });
        // 按钮
        View.OnClickListener backButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        Button backButton;
        // In this layout But1Id is the back button, which only closes the picker.
        backButton = dialog.findViewById(R.id.But1Id);
        backButton.setOnClickListener(backButtonListener);
        dialog.show();
    }

    /**
     * 显示修改密码对话框
     */
    private static void showPasswordEdit(final MainActivity activity) {
        final AppGlobal appGlobal = (AppGlobal) activity.getApplicationContext();
        final PasswordEditDialog dialog = new PasswordEditDialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_userpassedit);
        UserViewHelper.applyTypeface(activity,
                dialog.findViewById(R.id.LinearLayoutId));

        dialog.oldPasswordField = dialog.findViewById(R.id.passold);
        dialog.newPasswordField = dialog.findViewById(R.id.passnew1);
        dialog.confirmPasswordField = dialog
                .findViewById(R.id.passnew2);
        {
            // Each field gets its own watcher bound to itself, so editing one clears only that
            // field's error.
            EditText field = dialog.oldPasswordField;
            field.addTextChangedListener(new ErrorClearingWatcher(field));
            field = dialog.newPasswordField;
            field.addTextChangedListener(new ErrorClearingWatcher(field));
            field = dialog.confirmPasswordField;
            field.addTextChangedListener(new ErrorClearingWatcher(field));
        }
        // 按钮
        View.OnClickListener editButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Any other button, such as But2Id (cancel), only closes the dialog.
                if (v.getId() != R.id.But1Id) {
                    dialog.dismiss();
                    return;
                }
                // Field validation runs first and marks bad fields; only when all three pass is
                // the match of the two new entries checked.
                if (!dialog.validatePasswords())
                    return;
                String oldPassword = dialog.oldPasswordField.getText()
                        .toString();
                String newPassword = dialog.newPasswordField.getText()
                        .toString();
                String reconfirmPassword = dialog.confirmPasswordField.getText()
                        .toString();

                // The comparison uses the raw text, before either value is hashed.
                if (!newPassword.equals(reconfirmPassword)) {
                    DeviceInfo.showMessage(activity,
                            R.string.dialog_userpassedit_notmatch);
                    return;
                }

                // The user id is read from the session at click time, not when the dialog opens.
                int userId = appGlobal.sessionTracker
                        .getUserInfo().userId;

                // Both passwords are hashed here, so the task and the session see only hashes.
                ServerTask task = new PasswordChangeTask(dialog,
                        userId, DeviceInfo.hashPassword(oldPassword),
                        DeviceInfo.hashPassword(newPassword));
                task.prepare();
                task.start(activity,
                        null,
                        activity.getResources().getString(
                                R.string.dialog_userpassedit_message),
                        R.drawable.iconinetserver);
            }
        };
        Button button;
        button = dialog.findViewById(R.id.But1Id);
        button.setOnClickListener(editButtonListener);
        button = dialog.findViewById(R.id.But2Id);
        button.setOnClickListener(editButtonListener);
        dialog.show();
    }

    /**
     * 注册新用户或编辑用户信息
     *
     * @param activity 上下文Activity
     */
    public static void showUserEdit(final MainActivity activity) {
        // A null callback means no options dialog is refreshed after a save; handleResult checks
        // for it.
        showUserEdit(null, activity);
    }

    /**
     * 注册新用户或编辑用户信息
     *
     */
    public static void showUserEdit(
            UserOptionsDialogs.UserOptionsDialog callback) {
        // callback must be non-null, since its activity is read here.
        showUserEdit(callback, callback.activity);
    }
}
