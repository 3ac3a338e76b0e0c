/*
 * A LinearLayout that, as soon as it is constructed, inflates the tutorialpageitem layout and adds
 * it as its only child view.
 */
package co.kr.eldalor.dialog.turorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import co.kr.eldalor.slink.R;

public class TutorialItemLayout extends LinearLayout {
    public TutorialItemLayout(Context context) {
        super(context);
        addItemView(context);
    }
    private void addItemView(Context context) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as parent but attachToRoot false gives the view its layout params;
        // addView then attaches it once.
        this.addView(inflater.inflate(R.layout.tutorialpageitem, this, false));
    }
}
