/*
 * Shows a progress dialog with a title, a percentage and two count labels, and it cannot be
 * dismissed with back. The activity and its progress bar and text views are published in static
 * fields assigned during onCreate. Once they are bound and their initial texts set,
 * SlinkController.instance.showProgressDialog is called if a controller exists.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;

public class ProgressBarAlertDlg extends Activity{

    public static ProgressBarAlertDlg instance;
    public static ProgressBar progressBar;
    public static TextView percentText;
    public static TextView partText;
    public static TextView totalText;
    public static TextView titleText;


    /**
     * Left empty so the back key cannot close the dialog.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.progressbardialog);

        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(100);

        LinearLayout authpopupmain = (LinearLayout)findViewById(R.id.progressmain);
        // Black at alpha 100 of 255 gives the translucent backdrop.
        authpopupmain.setBackgroundColor(mPaint.getColor());

        instance = this;

        progressBar = (ProgressBar) findViewById(R.id.downloadprogress);

        percentText = (TextView)findViewById(R.id.percent);
        partText = (TextView)findViewById(R.id.part);
        totalText = (TextView)findViewById(R.id.total);
        titleText = (TextView)findViewById(R.id.text1);


        titleText.setText(R.string.slink_progress_alert);
        percentText.setText(R.string.slink_progress_alert1);
        partText.setText(R.string.slink_progress_alert2);
        totalText.setText(R.string.slink_progress_alert2);

        // This call comes last, after every static view field has been assigned and given its
        // starting text. A null controller simply skips it.
        SlinkController slinkController = SlinkController.instance;
        if (slinkController != null) {
            slinkController.showProgressDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0,0);
    }
}
