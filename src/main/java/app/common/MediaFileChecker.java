package app.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Tells whether the device's media library holds a video or an audio file at a path.
 */
public class MediaFileChecker {
	private Context context;

	public MediaFileChecker(Context context) {
		this.context = context;
	}

	public boolean hasVideoFile(String path) {
		return hasFile(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
	}

	public boolean hasAudioFile(String path) {
		return hasFile(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
	}

	private boolean hasFile(Uri uri, String path) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		if (cursor == null) {
			return false;
		}
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}
}
