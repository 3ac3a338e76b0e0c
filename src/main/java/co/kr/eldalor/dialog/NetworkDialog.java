package co.kr.eldalor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import co.kr.eldalor.slink.R;

/**
 * 메인 화면에서 뒤로 가기를 눌렀을 때 앱 종료를 확인하는 창.
 * notConnected 가 true 이면 연결이 없다는 안내를, 아니면 종료 확인만 보여준다.
 */
public class NetworkDialog extends AlertDialog {

	public NetworkDialog(final Context context, boolean notConnected) {
		super(context);
		String message = context.getResources().getString(R.string.network_dialog_exit);
		if (notConnected) {
			message = context.getResources().getString(R.string.network_dialog_not_connected) + "\n" + message;
		}
		setMessage(message);
		setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.network_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.network_dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
