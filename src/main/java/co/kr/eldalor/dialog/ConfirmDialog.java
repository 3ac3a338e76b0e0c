package co.kr.eldalor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import co.kr.eldalor.slink.R;

/**
 * 서비스 시작 뒤 테더링(데이터 사용) 안내를 한 번 보여주는 확인 창. 떠 있는 동안 instance 로 잡히고,
 * 단말과 연결되면 onStop 으로 닫힌다.
 */
public class ConfirmDialog extends AlertDialog {

	public static ConfirmDialog instance = null;

	public ConfirmDialog(Activity activity) {
		super(activity);
		instance = this;
		setMessage(activity.getResources().getString(R.string.confirm_dialog_tethering));
		setButton(BUTTON_POSITIVE, activity.getResources().getString(R.string.network_dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		instance = null;
		dismiss();
	}
}
