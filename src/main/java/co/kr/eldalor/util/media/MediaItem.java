package co.kr.eldalor.util.media;

/**
 * One MediaStore row as MediaStoreScanner lists it. Fields that a media kind lacks stay at their
 * defaults (null or 0): audio has no size in pixels, images have no duration or artist.
 */
public class MediaItem {
	public String mediaId;
	public String path;
	public int durationMs;
	public String artist;
	public String title;
	public long fileSize;
	public String fileName;
	public int width;
	public int height;

	public void setAudioFields(String mediaId, String path, int durationMs, String artist, String title, long fileSize, String fileName) {
		this.mediaId = mediaId;
		this.path = path;
		this.durationMs = durationMs;
		this.artist = artist;
		this.title = title;
		this.fileSize = fileSize;
		this.fileName = fileName;
	}

	public void setImageFields(String mediaId, int width, int height, String path, String title, long fileSize, String fileName) {
		this.mediaId = mediaId;
		this.width = width;
		this.height = height;
		this.path = path;
		this.title = title;
		this.fileSize = fileSize;
		this.fileName = fileName;
	}

	public void setVideoFields(String mediaId, int width, int height, String path, int durationMs, String title, long fileSize, String fileName) {
		this.mediaId = mediaId;
		this.width = width;
		this.height = height;
		this.path = path;
		this.durationMs = durationMs;
		this.title = title;
		this.fileSize = fileSize;
		this.fileName = fileName;
	}
}
