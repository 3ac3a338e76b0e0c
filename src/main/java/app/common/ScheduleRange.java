package app.common;

/**
 * One entry of a media play list sent to the AVN: contents id and name, the picture size and the
 * running time.
 */
public class ScheduleRange {
	private String startDate;
	private String endDate;
	private int startTime;
	private int endTime;
	private int repeatCount;

	/** Contents id. */
	public String getStartDate() {
		return startDate;
	}

	/** Contents name. */
	public String getEndDate() {
		return endDate;
	}

	/** Width. */
	public int getStartTime() {
		return startTime;
	}

	/** Height. */
	public int getEndTime() {
		return endTime;
	}

	/** Running time. */
	public int getRepeatCount() {
		return repeatCount;
	}
}
