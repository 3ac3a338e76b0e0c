/*
 * Shows an empty layout and calls finish inside onCreate, so it closes at once without user input.
 */
package co.kr.eldalor.dialog;

import android.app.Activity;
import android.os.Bundle;

import co.kr.eldalor.slink.R;

public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_activity);
        finish();
    }

}
