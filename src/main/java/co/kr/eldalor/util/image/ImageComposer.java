/*
 * Draws a thumbnail and a fixed overlay drawable into a new bitmap of the requested size. compose
 * first stores the source and destination rectangles and the output size in fields, and then
 * drawLayers reads them through initCanvas. So each call's values take effect only because they
 * are set before drawing. The base region is scaled from its source rectangle into its destination
 * rectangle. Then the overlay's top-left 288×288 pixels are scaled into the output's top-left
 * quarter.
 */
package co.kr.eldalor.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import co.kr.eldalor.slink.R;

public class ImageComposer {

    private Bitmap merged;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;

    private Rect baseSrcRect;
    private Rect baseDstRect;
    private Rect overlaySrcRect;
    private Rect overlayDstRect;

    private Bitmap output = null;
    private Canvas canvas;

    private Drawable shadowDrawable = null;


    private int baseSrcLeft;
    private int baseSrcTop;
    private int baseSrcRight;
    private int baseSrcBottom;
    private int baseDstLeft;
    private int baseDstTop;
    private int baseDstRight;
    private int baseDstBottom;

    private int overlayWidth;
    private int overlayHeight;


    private int width;
    private int height;

    public ImageComposer() {
        // These set the size of the region taken from the overlay bitmap. The overlay is expected
        // to be at least 288×288 for the source rectangle to hold real pixels.
        overlayWidth = 288;
        overlayHeight = 288;
    }


    /**
     * Both drawables must be BitmapDrawable instances, or the casts throw ClassCastException. The
     * overlay is drawn after the base, so it covers the base where they overlap.
     */
    private Bitmap drawLayers(Context context, Drawable base, Drawable overlay) {


        BitmapDrawable baseDrawable = (BitmapDrawable) base;
        baseBitmap = baseDrawable.getBitmap();

        BitmapDrawable overlayDrawable = (BitmapDrawable) overlay;
        overlayBitmap = overlayDrawable.getBitmap();

        initCanvas();

        canvas.drawBitmap(baseBitmap, baseSrcRect, baseDstRect, null);
        canvas.drawBitmap(overlayBitmap, overlaySrcRect, overlayDstRect, null);

        return output;
    }


    private void initCanvas() {

        // A new bitmap is made on every call, using the same pixel config as the base bitmap.
        output = Bitmap.createBitmap(width, height, baseBitmap.getConfig());
        canvas = new Canvas(output);

        baseSrcRect = new Rect(baseSrcLeft, baseSrcTop, baseSrcRight, baseSrcBottom);
        baseDstRect = new Rect(baseDstLeft, baseDstTop, baseDstRight, baseDstBottom);

        overlaySrcRect = new Rect(0, 0, overlayWidth, overlayHeight);
        // For example, an output of 400×300 gives an overlay area of (0, 0, 200, 150). Integer
        // division drops the odd half pixel.
        overlayDstRect = new Rect(0, 0, width / 2, height / 2);

    }


    public Bitmap compose(Context context, Drawable thumbDrawable,
                          int baseSrcLeft, int baseSrcTop, int baseSrcRight, int baseSrcBottom,
                          int baseDstLeft, int baseDstTop, int baseDstRight, int baseDstBottom,
                          int outWidth, int outHeight) {

        // Reloaded on every call and passed to drawLayers as the overlay layer.
        shadowDrawable = context.getResources().getDrawable(R.drawable.sh);

        this.baseSrcLeft = baseSrcLeft;
        this.baseSrcTop = baseSrcTop;
        this.baseSrcRight = baseSrcRight;
        this.baseSrcBottom = baseSrcBottom;
        this.baseDstLeft = baseDstLeft;
        this.baseDstTop = baseDstTop;
        this.baseDstRight = baseDstRight;
        this.baseDstBottom = baseDstBottom;

        this.width = outWidth;
        this.height = outHeight;

        Bitmap toBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas effectCanvas = new Canvas();
        effectCanvas.setBitmap(toBitmap);

        // Returns the bitmap created inside initCanvas. The reference is also kept in the merged
        // field.
        merged = drawLayers(context, thumbDrawable, shadowDrawable);

        return merged;
    }
}
