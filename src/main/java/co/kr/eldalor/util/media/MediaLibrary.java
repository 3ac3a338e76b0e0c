package co.kr.eldalor.util.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 이어보기용 재생 시간(초): 미디어스토어에 있으면 그 값을, 없으면 파일에서 직접 읽는다.
 */
public class MediaLibrary
{
	private Context context;

	public MediaLibrary(Context context)
	{
		this.context = context;
	}

	// 미디어스토어의 비디오, 없으면 오디오 재생시간 (초, 없으면 0)
	public int getDuration(String path)
	{
		int duration = queryDuration(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
		if (duration == 0) {
			duration = queryDuration(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
		}
		return duration;
	}

	private int queryDuration(Uri uri, String path)
	{
		int duration = 0;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DURATION },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				duration = cursor.getInt(0) / 1000;
			}
			cursor.close();
		}
		return duration;
	}

	// 파일 메타데이터의 재생시간 (초, 읽을 수 없으면 0)
	public int getDurationFromFile(String path)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Integer.parseInt(duration) / 1000;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
