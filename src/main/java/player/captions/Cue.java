/*
 * Mutable fields for one caption cue: text and alignment, a bitmap and its height, placement
 * values and styling, with no defaults or checks.
 */
package player.captions;

import android.graphics.Bitmap;
import android.text.Layout;

public class Cue {
    public CharSequence text;
    public Layout.Alignment alignment;
    public Bitmap bitmap;
    public boolean verticalText;
    public int lineType;
    public int positionAnchor;
    public int windowColor;
    public float line;
    public float position;
    public float size;
    public float bitmapHeight;
    public int textSize;
}
