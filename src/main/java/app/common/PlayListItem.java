package app.common;

/**
 * One entry of a media play list sent to the AVN: contents id and name, the picture size and the
 * running time.
 */
public class PlayListItem {
	private String contentsId;
	private String contentsName;
	private int width;
	private int height;
	private int runningTime;

	/** Contents id. */
	public String getContentsId() {
		return contentsId;
	}

	/** Contents name. */
	public String getContentsName() {
		return contentsName;
	}

	/** Width. */
	public int getWidth() {
		return width;
	}

	/** Height. */
	public int getHeight() {
		return height;
	}

	/** Running time. */
	public int getRunningTime() {
		return runningTime;
	}
}
