/*
 * Shows the user options dialog over MainActivity. It hides the ad, builds a title-less dialog
 * from dialog_useroptions, sets its fonts and wires five buttons to edit, login, language, block
 * list and close. Dismissing the dialog restores the ad, so each hideAd is paired with a showAd.
 * The dialog itself is passed to the edit, login and language dialogs, and it keeps its activity
 * so refreshUserInfo can redraw the nickname, avatar and flag.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorreza.wordsearchonline.BlocksListActivity;
import com.dorreza.wordsearchonline.MainActivity;
import com.dorreza.wordsearchonline.R;

public class UserOptionsDialogs {

    public static class UserOptionsDialog extends Dialog {
        public final MainActivity activity;
        public UserOptionsDialog(MainActivity ctx) { 
			super(ctx); 
			activity=ctx;
		}


		/**
		 * Reads the current session user and language through UserViewHelper. It can be called
		 * again after they change to update all three views.
		 */
		public void refreshUserInfo() {
			UserViewHelper.setUserNickname(activity, findViewById(R.id.imgUserNickId));
            UserViewHelper.setUserAvatar(activity, findViewById(R.id.imgUserAvatarId));
            UserViewHelper.setCountryFlag(activity, findViewById(R.id.imgUserFlagId));
		}
	}
    
	
	public static void showUserOptions(final MainActivity activity){
		activity.hideAd();

		final UserOptionsDialog dialog = new UserOptionsDialog(activity);
		// The window feature must be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_useroptions);
		
		ViewGroup contentLayout = dialog.findViewById(R.id.LinearLayoutId);
		UserViewHelper.applyTypeface(activity, contentLayout);
		
		View.OnClickListener buttonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One listener serves all five buttons and dispatches on the view id; any
					// other id does nothing.
					if(v.getId() == R.id.dialogbut1){					
						UserEditDialogs.showUserEdit(dialog);
					}else if(v.getId() == R.id.dialogbut2){
						LoginDialogs.showLoginDialog(dialog);					
					}else if(v.getId() == R.id.dialogbut3){			
						LanguageDialogs.showLanguageDialog(dialog);					
					}else if(v.getId() == R.id.dialogbut4){
						Intent intent = new Intent(activity, BlocksListActivity.class);
						activity.startActivity(intent);					
					}else if(v.getId() == R.id.dialogbutBack){
						dialog.dismiss();  //close dialog	
					}
				}
			};
		
		// Every way of closing, whether the back button or system back, reaches this listener, so
		// the ad hidden above is shown again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				activity.showAd();
			}					
		});

		dialog.findViewById(R.id.dialogbut1).setOnClickListener(buttonListener);
        dialog.findViewById(R.id.dialogbut2).setOnClickListener(buttonListener);
        dialog.findViewById(R.id.dialogbut3).setOnClickListener(buttonListener);
        dialog.findViewById(R.id.dialogbut4).setOnClickListener(buttonListener);
        dialog.findViewById(R.id.dialogbutBack).setOnClickListener(buttonListener);
        
        // User info is filled before show, so the dialog first appears with the nickname, avatar
        // and flag already set.
        dialog.refreshUserInfo();
        dialog.show();

	}
	
}
