package co.kr.eldalor.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;

/**
 * Informational popup shown after access is refused by leaving an access popup. Both buttons only
 * close it.
 */
public class ConnectAccessLockResultPopup extends Activity implements OnClickListener {

    private ImageButton okButton;
    private ImageButton noButton;
    
    private TextView okText;
    private TextView noText;
    private TextView text1View;
    private TextView text2View;
    
    /**
     * Closing through either button goes through here and drops the exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btnok:
			this.okButton.setSelected(true);
			this.finish();
			break;
		case R.id.btnno:
			this.noButton.setSelected(true);
			this.finish();
			break;
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_access_lock_result_popup);
        Paint mainPaint = new Paint();
        mainPaint.setColor(Color.BLACK);
        mainPaint.setAlpha(100);
        LinearLayout mainLayout=(LinearLayout)findViewById(R.id.authpopupmain);
        mainLayout.setBackgroundColor(mainPaint.getColor());
        okButton = (ImageButton) findViewById(R.id.btnok);
        okButton.setOnClickListener(this);
        noButton = (ImageButton) findViewById(R.id.btnno);
        noButton.setOnClickListener(this);
        okText = (TextView) findViewById(R.id.textok);
        noText = (TextView) findViewById(R.id.textno);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
	    okText.setText(R.string.slink_connect_access_lock);
	    noText.setText(R.string.slink_connect_access_lock1);
	    text1View.setText(R.string.slink_connect_access_lock2);
	    text2View.setText(R.string.slink_connect_access_lock3);
    }

    /**
     * Also suppresses the transition when the activity is destroyed without going through finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }
}
