/*
 * Picks a date and a 24-hour time of day, with minutes snapped down to a multiple of
 * MINUTEINTERVAL both when the pickers are filled and when the time is read back.
 */
package com.lorronix.free;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

//Date and time of day; the minutes go in steps of MINUTEINTERVAL
public class DateTimeSlider extends DateSlider {

	public static final int MINUTEINTERVAL = 5;

	protected DatePicker datePicker;
	protected TimePicker timePicker;

	public DateTimeSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context, l, initialTime);
		setTitle("Set date and time");
		datePicker = new DatePicker(context);
		datePicker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH), null);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mTime.get(Calendar.HOUR_OF_DAY));
		// Integer division rounds down: 43 minutes is shown as 40.
		timePicker.setCurrentMinute(mTime.get(Calendar.MINUTE) / MINUTEINTERVAL * MINUTEINTERVAL);
		setPickers(datePicker, timePicker);
	}

	@Override
	protected Calendar getTime() {
		// Cloned from mTime so fields the pickers don't set, such as the time zone, carry over;
		// seconds and milliseconds are then zeroed.
		Calendar c = (Calendar) mTime.clone();
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
			timePicker.getCurrentHour(), timePicker.getCurrentMinute() / MINUTEINTERVAL * MINUTEINTERVAL, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
