/*
 * Holds a label, a key and a bitmap that are set only through the constructor; the no-argument
 * constructor leaves all three null.
 */
package app.ui.dialog;

import android.graphics.Bitmap;

public class ImageItem {
	private String label;
	private String key;
	private Bitmap image;

	public ImageItem() {}

	public ImageItem(String label, String key, Bitmap image) {
		this.label = label;
		this.key = key;
		this.image = image;
	}

	public Bitmap getImage() {
		return this.image;
	}

	public String getLabel() {
		return this.label;
	}

	public String getKey() {
		return this.key;
	}
}
