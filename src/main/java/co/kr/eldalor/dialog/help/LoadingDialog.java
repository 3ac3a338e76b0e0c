/*
 * A modal Dialog in the NewDialog style whose only content is a ProgressBar. The constructor
 * applies the title, cancelable flag and cancel listener passed in by the caller.
 */
package co.kr.eldalor.dialog.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import co.kr.eldalor.slink.R;

public class LoadingDialog extends Dialog {
	
	LoadingDialog self;
	
	public LoadingDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, R.style.NewDialog);
		self = this;
		self.setTitle(title);
		self.setCancelable(cancelable);
		self.setOnCancelListener(cancelListener);

		// The progress bar is built in code and not inflated from a layout. WRAP_CONTENT sizes the
		// dialog's content to the spinner.
		ProgressBar progressBar = new ProgressBar(context);
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		self.addContentView(progressBar, params);
	}
}
