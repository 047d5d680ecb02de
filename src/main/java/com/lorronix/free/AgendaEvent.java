/*
 * Plain holder for one agenda row, filled through setters and read back when rows are sorted and
 * drawn. kind tells tasks (0) from calendar events (1), and the dates are epoch milliseconds; a
 * task's yyyyMMdd day is turned into milliseconds by the int overload of setStartDate. clone gives
 * a shallow field-by-field copy.
 */
package com.lorronix.free;

import java.util.Calendar;

//One row of the agenda: a task (kind 0), a calendar event (kind 1) or a day header
public class AgendaEvent implements Cloneable {
	private long id;
	/**
	 * Only 0 and 1 are tested by isTask and isCalendar; any other value makes both false.
	 */
	private int kind;
	private String name;
	private long startDate;
	private long endDate;
	private boolean allDay;
	private boolean alarm;
	private int calendarId;
	private boolean taskStatus;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public boolean isTask() {
		return kind == 0;
	}

	public boolean isCalendar() {
		return kind == 1;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	// A task's date yyyyMMdd becomes that day's local midnight; 0 (no date) stays 0
	public void setStartDate(int date) {
		if (date == 0) {
			startDate = 0;
			return;
		}
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field first, so the result is exactly local midnight rather than
		// carrying the current hour and milliseconds.
		cal.clear();
		// yyyyMMdd split into year, zero-based month and day.
		cal.set(date / 10000, date / 100 % 100 - 1, date % 100);
		startDate = cal.getTimeInMillis();
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public int getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(int calendarId) {
		this.calendarId = calendarId;
	}

	public boolean getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int status) {
		// Any nonzero status counts as done.
		taskStatus = status != 0;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			return null;
		}
	}
}
