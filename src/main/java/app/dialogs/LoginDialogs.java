/*
 * Shows a login form that either signs the user in or requests a password reminder, each through a
 * ServerTask subclass. A click validates the fields, builds the task from the field text and calls
 * prepare then start; the task's doRequest talks to BlockService and its onResult hands the
 * returned status to the form dialog. The form dialog holds the callback, activity and both input
 * fields, and shows the server's error text on failure. On status 0 it dismisses itself, after
 * updating the login session and the options dialog in the login case.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.net.block.BlockService;
import app.net.block.BlocksResponse;
import app.net.protocol.ErrorMessages;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import com.dorreza.wordsearchonline.MainActivity;
import com.dorreza.wordsearchonline.R;

import java.util.regex.Pattern;

/**
 * 登录对话框
 */
public class LoginDialogs {
    /**
     * 弹出登录窗口：登录、取消或找回密码
     */
    public static void showLoginDialog(UserOptionsDialogs.UserOptionsDialog callback) {
        final MainActivity activity = callback.activity;
        // The form dialog is also the owner handed to each task, so results come back to the same
        // instance that holds the fields.
        final LoginFormDialog dialog = new LoginFormDialog(callback);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_userlogin);
        UserViewHelper.applyTypeface(activity,
                dialog.findViewById(R.id.LinearLayoutId));

        // Both fields must be set before any click, since validateLogin, validateReminder and the
        // listener read them.
        dialog.usernameField = dialog.findViewById(R.id.username);
        dialog.passwordField = dialog.findViewById(R.id.password);

        // 按钮
        View.OnClickListener loginButtonListener = new View.OnClickListener() {
            public void onClick(View v) {
                // But1Id logs in, But3Id requests a reminder, and any other button wired here
                // (But2Id) just closes the form.
                if (v.getId() == R.id.But1Id) // 点击“登录”
                {
                    if (dialog.validateLogin()) {
                        String username = dialog.usernameField.getText()
                                .toString();
                        String password = dialog.passwordField.getText()
                                .toString();
                        // Only the hash of the typed password is handed to the task.
                        password = DeviceInfo.hashPassword(password);

                        ServerTask task = new LoginTask(dialog,
                                username, password);
                        task.prepare();
                        task.start(activity, null, activity
                                .getResources()
                                .getString(R.string.dialog_server_login),
                                R.drawable.iconinetserver);
                    }
                } else if (v.getId() == R.id.But3Id) // 点击“忘记密码”
                {
                    // The reminder needs only the username field, checked with the wider rule in
                    // validateReminder, so the password field may be left empty.
                    if (dialog.validateReminder()) {
                        String username = dialog.usernameField.getText()
                                .toString();

                        ServerTask task = new PasswordReminderTask(dialog,
                                username);
                        task.prepare();
                        task.start(activity, null, activity
                                .getResources()
                                .getString(R.string.dialog_server_login),
                                R.drawable.iconinetserver);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        };

        Button button;
        button = dialog.findViewById(R.id.But1Id);
        button.setOnClickListener(loginButtonListener);
        button = dialog.findViewById(R.id.But2Id);
        button.setOnClickListener(loginButtonListener);
        button = dialog.findViewById(R.id.But3Id);
        button.setOnClickListener(loginButtonListener);

        dialog.show();
    }

    /**
     * 登录任务
     */
    private static class LoginTask extends ServerTask {
        final String username;
        final String password;
        /**
         * Filled in by BlockService.login during doRequest and passed unchanged to
         * handleLoginResult.
         */
        BlocksResponse.BlockInfo result = new BlocksResponse.BlockInfo();
        final LoginFormDialog dialog;

        LoginTask(LoginFormDialog dialog, String username, String password) {
            this.dialog = dialog;
            this.username = username;
            this.password = password;
        }

        /**
         * Sends the typed username, the hashed password, the "WSO" app tag and the version code
         * from the form's activity; the returned status goes to onResult.
         */
        @Override
        public int doRequest() {
            // 向服务器发送数据，云端登录
            return BlockService.login(
                    BlockService.server, username, password, "WSO",
                    DeviceInfo.getVersionCode(dialog.activity), result);
        }

        @Override
        public void onResult(int status) {
            dialog.handleLoginResult(status, result);
        }

        @Override
        public void styleProgressDialog() {
            UserViewHelper.applyDialogStyle(dialog.getContext(), progressDialog);
        }
    }

    /**
     * 密码找回任务
     */
    private static class PasswordReminderTask extends ServerTask {
        final String userOrEmail;
        final LoginFormDialog dialog;

        PasswordReminderTask(LoginFormDialog dialog, String userOrEmail) {
            this.dialog = dialog;
            this.userOrEmail = userOrEmail;
        }

        /**
         * Sends the username field's text, which may be a username or an e-mail address, with the
         * app tag and device id.
         */
        @Override
        public int doRequest() {
            // 向服务器请求找回密码
            return BlockService.sendPasswordReminder(
                    BlockService.server, userOrEmail, "WSO",
                    DeviceInfo.getDeviceId());
        }

        @Override
        public void onResult(int status) {
            dialog.handleReminderResult(status);
        }

        @Override
        public void styleProgressDialog() {
            UserViewHelper.applyDialogStyle(dialog.getContext(), progressDialog);
        }
    }

    /**
     * Form dialog that owns the input fields and receives the results of both tasks; its
     * constructor reads callback.activity, so callback is never null inside it.
     */
    private static class LoginFormDialog extends Dialog {
        final UserOptionsDialogs.UserOptionsDialog callback;
        final MainActivity activity;


        public EditText usernameField = null;
        public EditText passwordField = null;

        public LoginFormDialog(UserOptionsDialogs.UserOptionsDialog callback) {
            super(callback.activity);
            this.callback = callback;
            this.activity = callback.activity;
        }

        /**
         * Status 0 confirms the reminder was sent and closes the form; any other status is turned
         * into text by ErrorMessages, and the form stays open for another try.
         */
        public void handleReminderResult(int status) {
            if (status == 0) {
                DeviceInfo.showMessage(activity,
                        R.string.dialog_loginpassword_sent);
                dismiss();
            } else {
                DeviceInfo
                        .showMessage(activity, ErrorMessages
                                .getErrorMessage(activity, status));

            }
        }

        /**
         * On status 0 the returned block goes to the activity's onLoginResult, the options dialog
         * refreshes its user info and the form closes. On failure the form stays open with the
         * error message.
         */
        public void handleLoginResult(int status,
                                      BlocksResponse.BlockInfo block) {
            if (status == 0) {
                activity.onLoginResult(status, true, block);
                callback.refreshUserInfo();
                dismiss();
            } else {
                DeviceInfo
                        .showMessage(activity, ErrorMessages
                                .getErrorMessage(activity, status));
            }
        }

        /**
         * Both blocks run unconditionally, so a bad username and a bad password are flagged
         * together in one pass; valid stays true only if neither setError fires.
         */
        private boolean validateLogin() {
            boolean valid = true;
            {
                // Usernames are 4 to 24 ASCII letters or digits: "abc" fails on length, "ab_cd"
                // fails the pattern, and "Player42" passes.
                TextView textview = usernameField;
                String content = textview.getText().toString();
                int i = 0, len = 0;
                if (content == null
                        || (len = content.length()) < 4
                        || (i = Pattern.matches("^[a-zA-Z0-9]{4,24}$",
                        content) ? 1 : 0) != 1)
                {
                    textview.setError(activity.getResources()
                            .getString(R.string.dialog_err_chkusername));
                    valid = false;
                }
            }
            {
                TextView textview = passwordField;
                String content = textview.getText().toString();
                int i = 0, len = 0;
                // Passwords are 4 to 16 ASCII letters or digits, checked on the raw text before
                // hashing.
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

        private boolean validateReminder() {
            boolean valid = true;
            {
                TextView textview = usernameField;
                String content = textview.getText().toString();
                int i = 0, len = 0;
                if (content == null
                        || (len = content.length()) < 4
                        || len > 64
                        || (i = Pattern.matches("^[-_@A-Za-z0-9\\.]{4,64}$",
                        content) ? 1 : 0) != 1)
                {
                    textview.setError(activity.getResources()
                            .getString(R.string.dialog_loginpassword_error));
                    valid = false;
                }
            }
            return valid;
        }

    }
}
