package slink.co.kr.eldalor.bookmarkplace.bookmarkbaidumapsearchview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import co.kr.eldalor.slink.R;

/**
 * Picks the start of a geofence's 24-hour window: a date and a time. OK stores the window (the end
 * is one day after the start) and closes the dialog; until the first OK, getStartDate
 * returns null.
 */
public class TimerPickerDialog extends Dialog {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private String startDate, startTime, endDate, time24, shortStartDate, shortEndDate;

	public TimerPickerDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout body = new LinearLayout(getContext());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setBackgroundColor(0xFFFFFFFF);
		datePicker = new DatePicker(getContext());
		timePicker = new TimePicker(getContext());
		timePicker.setIs24HourView(true);
		Button ok = new Button(getContext());
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar start = Calendar.getInstance();
				start.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getHour(), timePicker.getMinute(), 0);
				Calendar end = (Calendar) start.clone();
				end.add(Calendar.DATE, 1);
				startDate = format("yyyy-MM-dd", start);
				startTime = format("aa KK:mm", start);
				time24 = format("HH:mm", start);
				shortStartDate = format("MM.dd", start);
				endDate = format("yyyy-MM-dd", end);
				shortEndDate = format("MM.dd", end);
				dismiss();
			}
		});
		body.addView(datePicker);
		body.addView(timePicker);
		body.addView(ok);
		setContentView(body);
	}

	private static String format(String pattern, Calendar calendar) {
		return new SimpleDateFormat(pattern, Locale.KOREA).format(calendar.getTime());
	}

	/** yyyy-MM-dd, or null when nothing was chosen. */
	public String getStartDate() {
		return startDate;
	}

	/** The start time with its AM/PM mark, e.g. "오후 02:05". */
	public String getStartTime() {
		return startTime;
	}

	public String getEndDate() {
		return endDate;
	}

	/** HH:mm, shared by both ends of the window. */
	public String getTime24Hour() {
		return time24;
	}

	/** MM.dd */
	public String getShortStartDate() {
		return shortStartDate;
	}

	public String getShortEndDate() {
		return shortEndDate;
	}
}
