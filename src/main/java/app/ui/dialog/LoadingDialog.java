/*
 * Builds a dialog in the NewDialog style whose only content is a wrap-sized default ProgressBar,
 * with title, cancelability and cancel listener taken from the constructor.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.kr.eldalor.slink.R;

public class LoadingDialog extends Dialog {

	/**
	 * Points to the instance itself and is set in the constructor, so calls through it act on this
	 * dialog.
	 */
	LoadingDialog dialog;

	public LoadingDialog(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, R.style.NewDialog);
		dialog =  this;

		Context mContext = context;

		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		ProgressBar mProgress = new ProgressBar(mContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		dialog.addContentView(mProgress, params);

	}
}
