package co.kr.eldalor.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import co.kr.eldalor.slink.R;

/**
 * Shown when no speech recogniser is installed: tells the user voice search can't start. OK closes it.
 */
public class VoiceSearchFailPopup extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_voice_fail_popup);
		((Button) findViewById(R.id.voice_fail_ok)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
