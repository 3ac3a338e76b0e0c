/*
 * Informational dialog activity showing one message, where every tappable view just closes it. The
 * optional "type" intent extra selects the body text. "internet" swaps in two specific lines,
 * while a missing or different value keeps the layout's text.
 */
package slink.co.kr.eldalor.smartsearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

public class PopupOneButton extends Activity implements OnClickListener {
	private ImageButton okButton, noButton;
	private TextView okText, noText, firstText, secondText, thirdText;
	private ImageView emptyImage1, emptyImage2, emptyImage3, emptyImage4;
	/**
	 * Read once from the intent in onCreate; null when the extra is absent.
	 */
	private String popupType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_popuponebutton);
		// Same scrim as the two-button popup: black at alpha 100 of 255.
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);
		LinearLayout main = (LinearLayout) findViewById(R.id.popupmain);
		main.setBackgroundColor(paint.getColor());
		Intent intent = getIntent();
		popupType = intent.getStringExtra("type");
		okButton = (ImageButton) findViewById(R.id.btnok);
		okButton.setOnClickListener(this);
		noButton = (ImageButton) findViewById(R.id.btnno);
		noButton.setOnClickListener(this);
		firstText = (TextView) findViewById(R.id.text1);
		secondText = (TextView) findViewById(R.id.text2);
		emptyImage1 = (ImageView) findViewById(R.id.empty1);
		emptyImage2 = (ImageView) findViewById(R.id.empty2);
		emptyImage3 = (ImageView) findViewById(R.id.empty3);
		emptyImage4 = (ImageView) findViewById(R.id.empty4);

		emptyImage1.setOnClickListener(this);
		emptyImage2.setOnClickListener(this);
		emptyImage3.setOnClickListener(this);
		emptyImage4.setOnClickListener(this);
		okText = (TextView) findViewById(R.id.textok);
		noText = (TextView) findViewById(R.id.textno);
		thirdText = (TextView) findViewById(R.id.text3);

			okText.setText(R.string.slink_popup_onebutton);
			noText.setText(R.string.slink_popup_onebutton1);
			thirdText.setText(R.string.slink_popup_onebutton2);

		// getStringExtra returns null for an absent extra, and calling equals on null would throw,
		// so the null check comes first.
		if(popupType != null){
			if(popupType.equals("internet")){

					firstText.setText(R.string.slink_popup_onebutton3);
					secondText.setText(R.string.slink_popup_onebutton4);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.empty1:
			case R.id.empty2:
			case R.id.empty3:
			case R.id.empty4:
			// OK and cancel behave identically: no result is set and the activity simply finishes.
			case R.id.btnok:
			case R.id.btnno:
				finish();
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
}
