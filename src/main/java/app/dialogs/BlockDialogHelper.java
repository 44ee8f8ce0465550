package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.net.protocol.ErrorMessages;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;
import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.LobbyGameActivity;
import com.dorreza.wordsearchonline.R;
import app.net.block.BlockService;

/**
 * Builds the block-user dialog. After a request it stays open until the server returns 0, so a
 * rejected request can be sent again.
 */
public class BlockDialogHelper {

    /**
     * Task that sends the block request to the server.
     */
    private static class BlockAction extends ServerTask {

        final int hostId;
        final int portNumber;
        final int timeoutSeconds;
        final int flags;
        final String serverName;
        final BlockDialog dialog;

        BlockAction(BlockDialog dialog, int hostId, int portNumber,
                    int timeoutSeconds, int flags, String serverName) {
            this.dialog = dialog;
            this.hostId = hostId;
            this.portNumber = portNumber;
            this.timeoutSeconds = timeoutSeconds;
            this.flags = flags;
            this.serverName = serverName;
        }

        @Override
        public int doRequest() {
            // The result goes to onResult. 0 closes the dialog; any other value is shown as an
            // error message.
            return BlockService.blockUser(BlockService.server, hostId, portNumber, timeoutSeconds,
                    flags, serverName);
        }

        @Override
        public void onResult(int result) {
            dialog.handleChoice(result);
        }

        @Override
        public void styleProgressDialog() {
            UserViewHelper.applyDialogStyle(dialog.getContext(), progressDialog);
        }
    }

    /**
     * Dismisses itself on a zero result, otherwise shows the matching error message.
     */
    private static class BlockDialog extends Dialog {
        final LobbyGameActivity activity;

        public BlockDialog(LobbyGameActivity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Any nonzero code, negatives included, is turned into text by ErrorMessages.
         */
        public void handleChoice(int choice) {
            if (choice == 0) {
                dismiss();
            } else {
                DeviceInfo.showMessage(activity,
                        ErrorMessages.getErrorMessage(activity,choice));
            }
        }
    }

    /**
     * Shows a dialog for blocking a user.
     */
    public static void showBlockDialog(final LobbyGameActivity activity, final int hostId,
                                       final int portNumber, final String userName,
                                       final int timeoutSeconds, final String serverName) {
        AppGlobal aApp = (AppGlobal) activity.getApplicationContext();
        final BlockDialog dialog = new BlockDialog(activity);
        // Android requires window features before setContentView, so this order is fixed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_userblock);

        // Views can be found only after setContentView; a layout without these ids gives null
        // here.
        TextView aText = (TextView) dialog.findViewById(R.id.name2);
        aText.setText(userName);

        ViewGroup mainView = (ViewGroup) dialog.findViewById(R.id.LinearLayoutId);
        UserViewHelper.applyTypeface(activity, mainView);

        // One listener serves both buttons and tells them apart by id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.But1Id) {
                    // first button: send the request with the checked options as flags
                    CheckBox check1 = (CheckBox) dialog.findViewById(R.id.check1);
                    CheckBox check2 = (CheckBox) dialog.findViewById(R.id.check2);
                    // Flags form a bit set: check1 adds 1 and check2 adds 2, so both checked give
                    // 3.
                    int f = 0;
                    if (check1.isChecked()) {
                        f = 1;
                    }
                    if (check2.isChecked()) {
                        f += 2;
                    }
                    // Checkboxes are read at click time, so each press sends the current choices
                    // as a new task.
                    ServerTask task = new BlockAction(dialog, hostId, portNumber,
                            timeoutSeconds, f, serverName);
                    task.prepare();
                    task.start(activity, null,
                            activity.getResources().getString(R.string.dialog_server_title),
                            R.drawable.iconinetserver);
                } else {
                    // any other button closes the dialog
                    dialog.dismiss();
                }
            }
        };

        Button aButton = (Button) dialog.findViewById(R.id.But1Id);
        aButton.setOnClickListener(listener);
        aButton = (Button) dialog.findViewById(R.id.But2Id);
        aButton.setOnClickListener(listener);

        dialog.show();
    }

}
