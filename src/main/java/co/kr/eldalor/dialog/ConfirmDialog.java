package co.kr.eldalor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import co.kr.eldalor.slink.R;

/**
 * Asks the user to turn tethering on so the head unit can connect (SlinkController shows it after a
 * session starts). ConnectionThread closes it once the head unit connects.
 */
public class ConfirmDialog extends AlertDialog {
	public static ConfirmDialog instance;

	public ConfirmDialog(final Activity activity) {
		super(activity);
		instance = this;
		setMessage(activity.getString(R.string.confirm_tethering_message));
		setButton(BUTTON_POSITIVE, activity.getString(R.string.confirm_tethering_settings), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	/**
	 * Public, so the connection thread can close the dialog; dismiss posts to the UI thread.
	 */
	@Override
	public void onStop() {
		super.onStop();
		instance = null;
		dismiss();
	}
}
