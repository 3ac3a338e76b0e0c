/*
 * Builds one tutorial page as a LinearLayout from a page number: 1, 2 and 3 each inflate their own
 * layout, and any other number leaves the layout empty. On page 3 the start button records that
 * the tutorial was seen and finishes the tutorial activity through its static instance. If
 * SlinkFlags.country is KOREA and isAccessEnter is false, it also posts AccessTermsLauncher on the
 * main-thread handler to run 2.5 seconds later.
 */
package co.kr.eldalor.dialog.turorial;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.settings.SlinkPreferences;
import co.kr.eldalor.dialog.AccessTermsActivity;
import co.kr.eldalor.slink.R;
import co.kr.eldalor.slink.SlinkFlags;

public class TutorialPageLayout extends LinearLayout {
    /**
     * Bound to the main looper so that the delayed launcher runs on the UI thread.
     */
    Handler handler;
    /**
     * Saved by inflatePage for the click handler and AccessTermsLauncher, both of which run later.
     */
    Context context;
    public TutorialPageLayout(Context context, int fragmentNo) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        inflatePage(context, fragmentNo);
    }
    private void inflatePage(Context context, int fragmentNo) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        // Each page is inflated with this as parent only for its layout params; the addView at the
        // end attaches it.
        if(fragmentNo == 1) {
            v = inflater.inflate(R.layout.tutorialpage1, this, false);
        } else if(fragmentNo == 2) {
            v = inflater.inflate(R.layout.tutorialpage2, this, false);
        } else if(fragmentNo == 3) {
            v = inflater.inflate(R.layout.tutorialpage3, this, false);
            ImageButton imageButton = v.findViewById(R.id.slink_start);
            imageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlinkPreferences preferences = new SlinkPreferences(context);
                    preferences.setTutorial(true);
                    TutorialPageActivity.instance.finish();
                    if(SlinkFlags.country == SlinkFlags.KOREA) {
                        if(!preferences.isAccessEnter()) {
                            handler.postDelayed(new AccessTermsLauncher(), 2500);
                        }
                    }
                }
            });
        }

        if(v != null) this.addView(v);
    }

    class AccessTermsLauncher implements Runnable {
        @Override
        public void run() {
            Intent contentIntent = new Intent(context, AccessTermsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that
            // is not an Activity.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(contentIntent);
        }
    }
}
