/*
 * Immutable caption appearance made of foreground, background and window colors, edge type and
 * color, and typeface. It is built directly or converted from the platform
 * CaptioningManager.CaptionStyle. fromCaptioningStyle picks a converter by DeviceInfo.sdkInt: from
 * 21 upward, each attribute the user has not set falls back to DEFAULT; below 21 the platform
 * values are copied as they are and the window is transparent.
 */
package player.captions;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.accessibility.CaptioningManager;

import player.util.DeviceInfo;

public final class CaptionStyle {
    /**
     * White text on black, transparent window, edge type 0, white edge and null typeface; it also
     * serves as the per-field fallback in fromApi21Style.
     */
    public static final CaptionStyle DEFAULT = new CaptionStyle(Color.WHITE, Color.BLACK, Color.TRANSPARENT, 0, Color.WHITE, null);
    public final int foregroundColor;
    public final int backgroundColor;
    public final int edgeType;
    
    public final int edgeColor;
    public final Typeface typeface;
    public final int windowColor;
    
    public CaptionStyle(int foregroundColor, int backgroundColor, int windowColor, int edgeType, int edgeColor, Typeface typeface) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.windowColor = windowColor;
        this.edgeType = edgeType;

        this.edgeColor = edgeColor;
        this.typeface = typeface;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static CaptionStyle fromCaptioningStyle(CaptioningManager.CaptionStyle style){
        // The has* checks and windowColor exist on the platform style only from API 21 (Lollipop),
        // so older devices take the legacy path.
        return DeviceInfo.sdkInt >= 21 ? fromApi21Style(style) : fromLegacyStyle(style);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static CaptionStyle fromLegacyStyle(CaptioningManager.CaptionStyle style){
        // The platform style has no window color before API 21, so Color.TRANSPARENT is used here.
        return new CaptionStyle(style.foregroundColor, style.backgroundColor, Color.TRANSPARENT, style.edgeType, style.edgeColor, style.getTypeface());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static CaptionStyle fromApi21Style(CaptioningManager.CaptionStyle style){
        // Example: a user style that sets only a yellow foreground yields yellow text, a black
        // background, a transparent window, edge type 0 and a white edge, together with the
        // style's typeface.
        return new CaptionStyle(
                style.hasForegroundColor() ? style.foregroundColor : DEFAULT.foregroundColor,
                style.hasBackgroundColor() ? style.backgroundColor : DEFAULT.backgroundColor,
                style.hasWindowColor() ? style.windowColor : DEFAULT.windowColor,
                style.hasEdgeType() ? style.edgeType : DEFAULT.edgeType,
                style.hasEdgeColor() ? style.edgeColor : DEFAULT.edgeColor,
                style.getTypeface()
        );
    }
}
