/*
 * Builds and shows a dialog that lets the user block another player, and on confirm sends the
 * block request as a background server task. showBlockDialog inflates the layout, fills in the
 * name and wires both buttons to one listener. The confirm path packs the two checkboxes into a
 * flags value and starts a BlockAction that holds the dialog. BlockAction.onResult hands the
 * integer code to the dialog's handleResult, which closes the dialog on zero and otherwise shows
 * an error text and leaves it open.
 */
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
import com.dorreza.wordsearchonline.LobbyGameActivity;
import com.dorreza.wordsearchonline.R;
import app.net.block.BlockService;

public class BlockDialogHelper {

    /**
     * Task that sends the block request to the server.
     */
    private static class BlockAction extends ServerTask {

        /**
         * Request values are captured when the confirm button is pressed, and the dialog is kept
         * so the result can be routed back to it.
         */
        final int playerId;
        final int otherPlayerId;
        final int gameId;
        final int flags;
        final String chatText;
        final BlockDialog dialog;

        BlockAction(BlockDialog dialog, int playerId, int otherPlayerId,
                    int gameId, int flags, String chatText) {
            this.dialog = dialog;
            this.playerId = playerId;
            this.otherPlayerId = otherPlayerId;
            this.gameId = gameId;
            this.flags = flags;
            this.chatText = chatText;
        }

        @Override
        public int doRequest() {
            // Returns the code from BlockService.blockUser; handleResult treats 0 as success and
            // any other value as an error code.
            return BlockService.blockUser(BlockService.server, playerId, otherPlayerId, gameId,
                    flags, chatText);
        }

        @Override
        public void onResult(int result) {
            dialog.handleResult(result);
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

        public void handleResult(int result) {
            if (result == 0) {
                dismiss();
            } else {
                // On failure the dialog stays open, so the user can change the options and press
                // confirm again.
                DeviceInfo.showMessage(activity,
                        ErrorMessages.getErrorMessage(activity,result));
            }
        }
    }

    /**
     * Shows a dialog for blocking a user.
     */
    public static void showBlockDialog(final LobbyGameActivity activity, final int playerId,
                                       final int otherPlayerId, final String userName,
                                       final int gameId, final String chatText) {
        final BlockDialog dialog = new BlockDialog(activity);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_userblock);

        TextView nameText = dialog.findViewById(R.id.name2);
        nameText.setText(userName);

        ViewGroup mainView = dialog.findViewById(R.id.LinearLayoutId);
        UserViewHelper.applyTypeface(activity, mainView);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.But1Id) {
                    // first button: send the request with the checked options as flags
                    CheckBox check1 = dialog.findViewById(R.id.check1);
                    CheckBox check2 = dialog.findViewById(R.id.check2);
                    // Each checkbox sets its own bit: check1 gives 1, check2 gives 2, both give 3
                    // and neither gives 0.
                    int flags = 0;
                    if (check1.isChecked()) {
                        flags = 1;
                    }
                    if (check2.isChecked()) {
                        flags += 2;
                    }
                    ServerTask task = new BlockAction(dialog, playerId, otherPlayerId,
                            gameId, flags, chatText);
                    // A new task is built on each press, so repeated presses each send their own
                    // request.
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

        // Both buttons share the listener, which tells them apart by view id.
        Button button = dialog.findViewById(R.id.But1Id);
        button.setOnClickListener(listener);
        button = dialog.findViewById(R.id.But2Id);
        button.setOnClickListener(listener);

        dialog.show();
    }

}
