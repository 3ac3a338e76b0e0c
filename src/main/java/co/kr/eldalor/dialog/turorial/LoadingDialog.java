/*
 * A dialog in the NewDialog style whose only content is a wrap-content ProgressBar, titled and
 * made cancelable from the constructor arguments, with the given cancel listener.
 */
package co.kr.eldalor.dialog.turorial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.kr.eldalor.slink.R;

public class LoadingDialog extends Dialog
{
	/**
	 * Refers to this same dialog, so the constructor's calls through it configure this instance.
	 */
	LoadingDialog dialog= this;

	public LoadingDialog(
			Context context
			, CharSequence title
			,	CharSequence message
			, boolean indeterminate
			, boolean cancelable
			,	DialogInterface.OnCancelListener cancelListener) {
		super(context,R.style.NewDialog);

		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		ProgressBar progr = new ProgressBar(context);
		dialog.addContentView(progr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
