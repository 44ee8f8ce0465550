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
        // The layout must be set before any findViewById below, including the one inside
        // setAvatar.
        dialog.setContentView(R.layout.dialog_useredit);
        UserViewHelper.applyTypeface(activity,
                (ViewGroup) dialog.findViewById(R.id.LinearLayoutId));

        // 头像
        dialog.setAvatar(appGlobal.sessionTracker.getUserInfo().avatar);

        // Anonymous users get a password field so they can set their first password; registered
        // users instead get a button that opens the change-password dialog.
        dialog.passwordEnabled = appGlobal.sessionTracker.getUserInfo().isAnonymous();

        // 用户名
        dialog.usernameField = (EditText) dialog.findViewById(R.id.username);
        dialog.usernameField
                .setText(appGlobal.sessionTracker.getUserInfo().nick);
        dialog.usernameField.addTextChangedListener(
                new ErrorClearingWatcher(dialog.usernameField));

        // 电子邮件
        dialog.emailField = (EditText) dialog.findViewById(R.id.email);
        // Anonymous users start with an empty email field; registered users see their stored
        // address.
        if (!dialog.passwordEnabled) {
            dialog.emailField.setText(appGlobal.sessionTracker.getUserInfo().email);
        }
        dialog.emailField.addTextChangedListener(
                new ErrorClearingWatcher(dialog.emailField));

        // 密码
        if (dialog.passwordEnabled) {
            dialog.passwordField = (EditText) dialog.findViewById(R.id.password);
            dialog.passwordField.addTextChangedListener(
                    new ErrorClearingWatcher(dialog.passwordField));
        }

        // Exactly one of the two password controls stays in the layout. The change-password button
        // goes for anonymous users, and the password label and field go for registered ones.
        if (dialog.passwordEnabled) {
            Button but;
            ViewGroup parentV;
            but = (Button) dialog.findViewById(R.id.But3Id);
            parentV = (ViewGroup) but.getParent();
            if (parentV != null)
                parentV.removeView(but);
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
        View.OnClickListener EditButtonListener = new View.OnClickListener() {
            // One listener serves all buttons and branches on the clicked view id.
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.But1Id) {
                    // Nothing is sent unless every field passes. The failing fields already show
                    // their errors.
                    if (dialog.validateFields()) {
                        // 服务器端保存用户信息
                        AppGlobal appGlobal = (AppGlobal) activity
                                .getApplicationContext();
                        String password;
                        appGlobal.sessionTracker.getUserInfo().isAnonymous();
                        int id = appGlobal.sessionTracker
                                .getUserInfo().userId;
                        String nickname = ((TextView) dialog.findViewById(R.id.username))
                                .getText().toString();
                        String email = ((TextView) dialog.findViewById(R.id.email))
                                .getText().toString();
                        String avatar = dialog.avatar;
                        // The stored password hash is always sent as the account code. The new
                        // password is only filled in for anonymous users.
                        String code = appGlobal.sessionTracker
                                .getUserInfo().password;
                        // The raw password is hashed before it leaves the device. Registered users
                        // send an empty password here, because they change it through the separate
                        // dialog.
                        if (dialog.passwordEnabled) {
                            String rawpass = ((TextView) dialog.findViewById(R.id.password))
                                    .getText().toString();
                            password = DeviceInfo.hashPassword(rawpass);
                        } else {
                            password = "";
                        }

                        // The task reports back through handleResult, which closes this dialog
                        // only on success.
                        ServerTask task = new UserUpdateTask(dialog,
                                id, nickname, code, password, email, avatar);
                        task.prepare();
                        task.start(activity, null, activity
                                .getResources()
                                .getString(R.string.dialog_server_login),
                                R.drawable.iconinetserver);
                    }
                } else if (v.getId() == R.id.But2Id) {
                    dialog.dismiss();
                } else if (v.getId() == R.id.But3Id) {
                    showPasswordEdit(activity);
                } else if (v.getId() == R.id.ButAvatarId) {
                    showAvatarPicker(activity, dialog);
                }
            }
        };
        View mybut;
        mybut = (ImageButton) dialog.findViewById(R.id.ButAvatarId);
        mybut.setOnClickListener(EditButtonListener);
        mybut = (Button) dialog.findViewById(R.id.But1Id);
        mybut.setOnClickListener(EditButtonListener);
        mybut = (Button) dialog.findViewById(R.id.But2Id);
        mybut.setOnClickListener(EditButtonListener);
        // But3Id was removed from the layout for anonymous users, so its lookup is only done when
        // the button still exists.
        if (!dialog.passwordEnabled) {
            mybut = (Button) dialog.findViewById(R.id.But3Id);
            mybut.setOnClickListener(EditButtonListener);
        }
        dialog.show();
    }

    /**
     * 头像列表适配器
     */
    static public class AvatarAdapter extends BaseAdapter {
        /**
         * Grid adapter with one cell per entry of WordLists.allCodes. Clicks are handled by
         * position, so getItem and getItemId carry no data.
         */
        private Context context;
        private int avatarSize;

        public AvatarAdapter(final Context c, int avatarsize) {
            context = c;
            avatarSize = avatarsize;
        }

        public int getCount() {
            return WordLists.allCodes.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the recycled view when the grid passes one in, and only sets the size, scale and
         * padding on newly created cells.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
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
            // Positions outside the code list, or codes with no bitmap, show the app icon instead.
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
     * Sends the edited profile through ServerApi.registerUser. The request fills result, which is
     * handed to the dialog afterwards.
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

        @Override
        public int doRequest() {
            return ServerApi.registerUser(userId, username, accountHash,
                    password, email, avatar, result);
        }

        @Override
        public void onResult(int iret) {
            // iret 0 means success. Any other value is an error code for ErrorMessages.
            dialog.handleResult(iret, result);
        }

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
         * On success the returned block updates the session through onLoginResult and the parent
         * options dialog is refreshed. On failure the dialog stays open so the input can be
         * corrected.
         */
        public void handleResult(int iret,
                                 BlocksResponse.BlockInfo block) {
            if (iret == 0) {
                activity.onLoginResult(iret, true, block);
                if (callback != null)
                    callback.refreshUserInfo();
                dismiss();
            } else
                DeviceInfo.showMessage(activity,
                        ErrorMessages.getErrorMessage(activity, iret));
        }
        /**
         * 设置头像图片
         */
        public void setAvatar(String iconPath) {
            // The code is stored even if no bitmap is found, and in that case the button keeps its
            // previous image.
            avatar = iconPath;
            ImageButton iconBut = (ImageButton) findViewById(R.id.ButAvatarId);
            AppGlobal appGlobal = (AppGlobal) activity
                    .getApplicationContext();
            Bitmap icon = null;
            // A null or empty path shows the default account tile at 128x128.
            if (TextUtils.isEmpty(iconPath))
                icon = appGlobal.getTile(activity,
                        R.drawable.icoaccount, 128, 128);
            else
                icon = appGlobal.getSmallIcon(activity, iconPath);
            if (icon != null)
                iconBut.setImageBitmap(icon);
        }

        /**
         * Checks every field without returning early, so all invalid fields show their errors at
         * once. Returns true only if all pass.
         */
        private boolean validateFields()
        {
            boolean valid = true;

            // 验证用户名
            {
                TextView textview = usernameField;
                String content = textview.getText().toString();
                int i = 0, len = 0;
                // The whole username must be 4 to 24 ASCII letters or digits. The length test only
                // short-circuits before the regex.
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
                // The password must be 4 to 16 ASCII letters or digits.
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

        private ErrorClearingWatcher(EditText edittext) {
            editText = edittext;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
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
        public void handleResult(int iret,
                                 String password) {
            if (iret == 0) {
                BlocksResponse.BlockInfo block = new BlocksResponse.BlockInfo();
                block.password = password;
                activity.onLoginResult(iret, true, block);
                dismiss();
            } else
                DeviceInfo.showMessage(activity,
                        ErrorMessages.getErrorMessage(activity, iret));
        }

        /**
         * Validates old, new and confirmation fields in that order with the same rule: 4 to 16
         * ASCII letters or digits. Every field is checked so each one shows its own error.
         */
        public boolean validatePasswords() {
            boolean valid = true;

            EditText ed = null;
            for (int id = 0; id < 3; ++id) {
                if (id == 0)
                    ed = oldPasswordField;
                else if (id == 1)
                    ed = newPasswordField;
                else if (id == 2)
                    ed = confirmPasswordField;
                CharSequence content = ed.getText();
                int i, len;
                if (content == null || (len = content.length()) < 4
                        || len > 16
                        || (i = (Pattern.matches("^[a-zA-Z0-9]{4,16}$", content) ? 1 : 0)) != 1) {
                    ed.setError(activity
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
     * Sends the user id with the hashed old and new passwords.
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
        public void onResult(int iret) {
            dialog.handleResult(iret, newPassword);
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
        final AppGlobal appGlobal = (AppGlobal) activity.getApplicationContext();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_avatars_list);
        UserViewHelper.applyTypeface(activity,
                (ViewGroup) dialog.findViewById(R.id.LinearLayoutId));

        final float scale = DeviceInfo.dpToPx(activity, 10f);
        GridView gvas = (GridView) dialog.findViewById(R.id.GridViewId);
        gvas.setAdapter(new AvatarAdapter(activity, (int) scale));
        gvas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking an avatar updates the editor's stored code and button image, then closes
                // the picker.
                if (position >= 0 && position <= WordLists.allCodes.length) {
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
        Button mybut;
        mybut = (Button) dialog.findViewById(R.id.But1Id);
        mybut.setOnClickListener(backButtonListener);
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
                (ViewGroup) dialog.findViewById(R.id.LinearLayoutId));

        dialog.oldPasswordField = (EditText) dialog.findViewById(R.id.passold);
        dialog.newPasswordField = (EditText) dialog.findViewById(R.id.passnew1);
        dialog.confirmPasswordField = (EditText) dialog
                .findViewById(R.id.passnew2);
        {
            EditText textview = dialog.oldPasswordField;
            textview.addTextChangedListener(new ErrorClearingWatcher(textview));
            textview = dialog.newPasswordField;
            textview.addTextChangedListener(new ErrorClearingWatcher(textview));
            textview = dialog.confirmPasswordField;
            textview.addTextChangedListener(new ErrorClearingWatcher(textview));
        }
        // 按钮
        View.OnClickListener editButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Any other button, such as But2Id (cancel), only closes the dialog.
                if (v.getId() != R.id.But1Id) {
                    dialog.dismiss();
                    return;
                }
                // The match check runs only after all three fields have passed the format rule.
                if (!dialog.validatePasswords())
                    return;
                String oldPassword = dialog.oldPasswordField.getText()
                        .toString();
                String newPassword = dialog.newPasswordField.getText()
                        .toString();
                String reconfirmPassword = dialog.confirmPasswordField.getText()
                        .toString();

                // The raw texts are compared before hashing.
                if (!newPassword.equals(reconfirmPassword)) {
                    DeviceInfo.showMessage(activity,
                            R.string.dialog_userpassedit_notmatch);
                    return;
                }

                int userId = appGlobal.sessionTracker
                        .getUserInfo().userId;

                // Both passwords are hashed before sending, the same way as at login.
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
        Button mybut;
        mybut = (Button) dialog.findViewById(R.id.But1Id);
        mybut.setOnClickListener(editButtonListener);
        mybut = (Button) dialog.findViewById(R.id.But2Id);
        mybut.setOnClickListener(editButtonListener);
        dialog.show();
    }

    /**
     * 注册新用户或编辑用户信息
     *
     * @param activity 上下文Activity
     */
    public static void showUserEdit(final MainActivity activity) {
        // A null parent means handleResult skips the options-dialog refresh.
        showUserEdit(null, activity);
    }

    /**
     * 注册新用户或编辑用户信息
     *
     */
    public static void showUserEdit(
            UserOptionsDialogs.UserOptionsDialog callback) {
        // callback must be non-null, because its activity is read here.
        showUserEdit(callback, callback.activity);
    }
}
