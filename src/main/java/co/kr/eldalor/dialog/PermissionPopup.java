/*
 * Shown after a permission denial; it offers either to open this app's system details settings or
 * to give up. The settings choice sets SlinkController.skipUpdate and closes only this popup,
 * leaving PermissionActivity underneath to restart the splash when it resumes. The cancel choice
 * closes this popup and, through the static PermissionActivity.instance, the permission screen as
 * well. Both buttons and four surrounding image views route to onClick, whose cases match only the
 * two button ids.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkController;

public class PermissionPopup extends Activity implements View.OnClickListener {

    private ImageView emptyView1;
    private ImageView emptyView2;
    private ImageView emptyView3;
    private ImageView emptyView4;

    private ImageButton okButton;
    private ImageButton noButton;

    private TextView okText;
    private TextView noText;
    private TextView titleText;
    private TextView messageText;

    /**
     * Builds a "package:" URI from this app's own package name, so the system opens this app's
     * details page, where permissions can be changed.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * PermissionActivity.instance is null once that screen has been destroyed, hence the check
     * before closing it.
     */
    private void finishBoth() {
        finish();
        PermissionActivity popup = PermissionActivity.instance;
        if (popup != null) popup.finish();
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnok:
                okButton.setSelected(true);
                openAppSettings();
                // The flag must be true before PermissionActivity resumes after the settings
                // screen. Setting it in this same click guarantees that, since the resume cannot
                // happen until this handler has returned.
                SlinkController.skipUpdate = true;
                finish();
                break;
            case R.id.btnno:
                noButton.setSelected(true);
                finishBoth();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the removal popup layout; only the strings set below differ.
        setContentView(R.layout.removepopup );

        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha(100);

        LinearLayout authpopupmain = (LinearLayout)findViewById(R.id.authpopupmain);
        // Black at alpha 100 of 255 dims the screen behind the popup.
        authpopupmain.setBackgroundColor(mPaint.getColor());

        okButton = (ImageButton) findViewById(R.id.btnok);
        okButton.setOnClickListener(this);

        noButton = (ImageButton)findViewById(R.id.btnno);
        noButton.setOnClickListener(this);

        okText = (TextView)findViewById(R.id.textok);
        noText = (TextView)findViewById(R.id.textno);
        titleText = (TextView)findViewById(R.id.text1);
        messageText = (TextView)findViewById(R.id.text2);

        okText.setText(R.string.slink_permission_setting);
        noText.setText(R.string.slink_remove_popup1);
        titleText.setText(R.string.slink_remove_popup2);
        messageText.setText(R.string.slink_permission_message);

        emptyView1=(ImageView)findViewById(R.id.empty1);
        emptyView2=(ImageView)findViewById(R.id.empty2);
        emptyView3=(ImageView)findViewById(R.id.empty3);
        emptyView4=(ImageView)findViewById(R.id.empty4);

        emptyView1.setOnClickListener(this);
        emptyView2.setOnClickListener(this);
        emptyView3.setOnClickListener(this);
        emptyView4.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0,0);
    }
}
