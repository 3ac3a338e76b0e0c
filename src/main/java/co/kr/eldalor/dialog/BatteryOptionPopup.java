/*
 * Full-screen popup that asks whether to exempt this app from battery optimization. onCreate reads
 * the boolean "process" extra, dims the root with translucent black and sets
 * SlinkController.launchedFlag. OK opens the system exemption request on Android 6.0 (API 23) and
 * later, then closes. No just closes. onActivityResult picks RESULT_OK or RESULT_CANCELED from the
 * "process" extra alone, not from the code it receives.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;

public class BatteryOptionPopup extends Activity implements OnClickListener{

    private ImageButton okButton;
    private ImageButton noButton;
    /**
     * Copied from the "process" extra in onCreate, and false when the intent or the extra is
     * absent. It alone decides the result code set in onActivityResult.
     */
    public Boolean processExtra=false;
    private Context context;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("slink", "@@@@@@@@ resultCode : "+resultCode);
        // The incoming resultCode is only logged. For example, with process=true the caller gets
        // RESULT_OK whatever the returned code was.
        setResult(processExtra?RESULT_OK:RESULT_CANCELED);
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.btnok:
            okButton.setSelected(true);
            // The exemption request action exists only from API 23. On older systems OK simply
            // closes the popup.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                final Intent intent=new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:"+context.getPackageName()));
                startActivity(intent);
            }
            // Runs right after startActivity, so this popup is already closing while the system
            // dialog shows.
            this.finish();
            break;
        case R.id.btnno:
            noButton.setSelected(true);
            this.finish();
            break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_battery_option_alert);
        Intent intent = getIntent();
        if(intent != null)
            this.processExtra=intent.getBooleanExtra("process", false);

        this.context=this;
        Handler mHandler = new Handler();
        SlinkController controller = new SlinkController(this);
        // Black with alpha 100 of 255 gives the color 0x64000000, a black about 39% opaque.
        Paint mainPaint = new Paint();
        mainPaint.setColor(Color.BLACK);
        mainPaint.setAlpha(100);
        View relateLayout=findViewById(R.id.root);
        relateLayout.setBackgroundColor(mainPaint.getColor());
        SlinkController.launchedFlag=true;

        okButton = (ImageButton) findViewById(R.id.btnok);
        okButton.setOnClickListener(this);
        noButton = (ImageButton) findViewById(R.id.btnno);
        noButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zero resource ids turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

}
