/*
 * Robolectric tests of the agenda screen, driven through Host: each test seeds calendar events and
 * web tasks, starts dragDropEvents and checks the visible rows as strings. Day headers are
 * formatted "EEEE, dd/MM" and compared with header(n); timed events read "HH:mm - HH:mm Title" and
 * all-day ones "ALL\nDAY Title". Further tests cover ItemComparator's ordering, settings read from
 * the "prefs" file, a daylight saving change, the go-to-date menu and the tutorial dialogs.
 */
package com.lorronix.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

public class AgendaTest extends Host {

	/**
	 * Local time fromToday days from today at the given hour, smaller fields zeroed; days are
	 * added after the hour is set, so the wall-clock hour holds across a daylight saving change.
	 */
	static Calendar day(int fromToday, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, fromToday);
		return c;
	}

	static String due(int fromToday) {
		// Local midnight's date followed by a literal midnight UTC time, so the due day reads the
		// same whatever the zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'").format(day(fromToday, 0).getTime());
	}

	static String header(int fromToday) {
		return android.text.format.DateFormat.format("EEEE, dd/MM", day(fromToday, 0)).toString();
	}

	int color(String row) {
		return ((TextView) row(row).findViewById(R.id.taskContentTV)).getCurrentTextColor();
	}

	@Test
	public void agendaShowsEventsAndTasksUnderTheirDays() throws Exception {
		// All-day spans go through utc(), as the app stores all-day events at UTC midnight;
		// Holiday covers only today, its end being exclusive.
		event("Holiday", utc(day(0, 0)), utc(day(1, 0)), 1);
		event("Dentist", day(1, 10).getTimeInMillis(), day(1, 11).getTimeInMillis(), 0);
		// Daily from yesterday 08:00 for 1800 s, so it appears today and tomorrow at 08:00 -
		// 08:30, just before and just after tomorrow's header.
		repeating("Standup", day(-1, 8).getTimeInMillis(), "FREQ=DAILY", "P1800S", 0);
		webTask("Overdue", due(-1));
		webTask("Later", due(2));
		webTask("Someday", null);
		startAgenda();

		List<String> rows = rows();
		assertEquals(header(0), rows.get(0));
		// An overdue task is listed under today, not under its past day.
		assertTrue(rows.indexOf("Overdue") > 0 && rows.indexOf("Overdue") < rows.indexOf(header(1)));
		assertTrue(rows.indexOf("ALL\nDAY Holiday") > 0 && rows.indexOf("ALL\nDAY Holiday") < rows.indexOf(header(1)));
		assertEquals("08:00 - 08:30 Standup", rows.get(rows.indexOf(header(1)) - 1));
		assertEquals("08:00 - 08:30 Standup", rows.get(rows.indexOf(header(1)) + 1));
		assertEquals("10:00 - 11:00 Dentist", rows.get(rows.indexOf(header(1)) + 2));
		assertEquals("Later", rows.get(rows.indexOf(header(2)) + 1));
		assertEquals("Someday", rows.get(rows.size() - 1));
		// Undated tasks come last, under the nodatetasks header.
		assertEquals(getString(R.string.nodatetasks), rows.get(rows.size() - 2));
		// Seven day headers starting today, plus the no-date header.
		assertEquals(7 + 1, countHeaders(rows));
		// Overdue and future tasks get different text colors.
		assertEquals(0xFFA60400, color("Overdue"));
		assertEquals(0xFFFFFFFF, color("Later"));
	}

	int countHeaders(List<String> rows) {
		int n = 0;
		for (int i = 0; i < 7; i++)
			if (rows.contains(header(i)))
				n++;
		// Counts the no-date header as one more when present.
		return rows.contains(getString(R.string.nodatetasks)) ? n + 1 : n;
	}

	String getString(int id) {
		return app.getString(id);
	}

	@Test
	public void daylightSavingEndingKeepsTheDaysOfEveryEvent() throws Exception {
		// With a 25-hour day, events must still be placed by calendar day rather than by fixed
		// 24-hour steps.
		daylightSavingEndsOn(2);	// day 2 has 25 hours
		event("Party", utc(day(1, 0)), utc(day(4, 0)), 1);
		event("Trip", day(1, 10).getTimeInMillis(), day(3, 10).getTimeInMillis(), 0);
		long late = day(2, 23).getTimeInMillis() + 1800000L;	// in day 2's 25th hour
		event("Late", late, late + 900000L, 0);
		event("Lunch", day(2, 12).getTimeInMillis(), day(2, 13).getTimeInMillis(), 0);
		repeating("Bins", utc(day(-2, 0)), "FREQ=WEEKLY", "P1D", 1);	// next on day 5
		startAgenda();
		waitFor(() -> rows().contains("ALL\nDAY Bins"));
		assertEquals(7 + 1, countHeaders(rows()));
		// A multi-day timed event shows its real start on the first day, all day in between and
		// its real end on the last; Party ends at day 4's start, so it covers days 1 to 3.
		assertEquals("[ALL\nDAY Party, 10:00 - 00:00 Trip]", on(1).toString());
		assertEquals("[ALL\nDAY Party, ALL\nDAY Trip, 12:00 - 13:00 Lunch, 23:30 - 23:45 Late]", on(2).toString());
		assertEquals("[ALL\nDAY Party, 00:00 - 10:00 Trip]", on(3).toString());
		assertEquals("[ALL\nDAY Bins]", on(5).toString());
	}

	@Test
	public void repeatingEventsOfAnyAgeAndDurationForm() throws Exception {
		// About three years old, with the duration in the hours form "PT1H" rather than seconds.
		repeating("Yoga", day(-1100, 7).getTimeInMillis(), "FREQ=DAILY", "PT1H", 0);
		// No duration at all gives a zero-length occurrence, shown as 13:00 - 13:00.
		repeating("Nap", day(-1, 13).getTimeInMillis(), "FREQ=DAILY", null, 0);
		startAgenda();
		waitFor(() -> rows().contains(header(6)));
		List<String> rows = rows();
		assertEquals("07:00 - 08:00 Yoga", rows.get(rows.indexOf(header(1)) + 1));
		assertEquals("13:00 - 13:00 Nap", rows.get(rows.indexOf(header(1)) + 2));
	}

	/**
	 * Inserts a repeating event straight into the provider in the rrule plus duration form, zone
	 * UTC.
	 */
	void repeating(String title, long start, String rrule, String duration, int allDay) {
		android.content.ContentValues rep = new android.content.ContentValues();
		rep.put("calendar_id", calendarId);
		rep.put("title", title);
		rep.put("dtstart", start);
		rep.put("rrule", rrule);
		rep.put("duration", duration);
		rep.put("allDay", allDay);
		rep.put("eventTimezone", "UTC");
		cr.insert(CalendarURI.getUri("events"), rep);
	}

	@Test
	public void undatedTasksSortEqualAndLast() {
		AgendaEvent a = new AgendaEvent();
		AgendaEvent b = new AgendaEvent();
		AgendaEvent dated = new AgendaEvent();
		dated.setStartDate(day(0, 0).getTimeInMillis());
		ItemComparator c = new ItemComparator();
		// Rows with startDate 0, the default, compare equal to each other and greater than any
		// dated row.
		assertEquals(0, c.compare(a, b));
		assertEquals(1, c.compare(a, dated));
		assertEquals(-1, c.compare(dated, a));
	}

	@Test
	public void twelveHourClockAndOnlyDaysWithItems() throws Exception {
		// hformat "12" gives AM/PM times and displayEmptyDays false keeps only days with items,
		// yet today's header still comes first.
		app.getSharedPreferences("prefs", 0).edit().putString("hformat", "12")
				.putBoolean("displayEmptyDays", false).commit();
		event("Dinner", day(3, 19).getTimeInMillis(), day(3, 20).getTimeInMillis(), 0);
		webTask("Someday", null);
		startAgenda();

		List<String> rows = rows();
		assertEquals(header(0), rows.get(0));
		assertFalse(rows.contains(header(1)));
		assertEquals(header(3), rows.get(1));
		// The space before PM is optional, so the check holds for either formatting.
		assertTrue(rows.get(2), rows.get(2).matches("07:00 ?PM - 08:00 ?PM Dinner"));
	}

	@Test
	public void completedTasksFollowTheSetting() throws Exception {
		// Setting "1" shows completed tasks struck through; "2", set below, hides them.
		app.getSharedPreferences("prefs", 0).edit().putString("wyswietlanieukonczonych", "1").commit();
		com.google.api.services.tasks.v1.model.Task done = webTask("Done", due(1));
		done.status = "completed";
		// The web copy is updated so the agenda sees the task as completed when it loads.
		web.tasks.update("@default", done.id, done).execute();
		startAgenda();
		TextView tv = (TextView) row("Done").findViewById(R.id.taskContentTV);
		assertTrue((tv.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		app.getSharedPreferences("prefs", 0).edit().putString("wyswietlanieukonczonych", "2").commit();
		// Pausing and resuming makes the agenda read the changed setting again.
		controller.pause().resume();
		waitFor(() -> !rows().contains("Done"));
	}

	@Test
	public void goToDateThenToday() throws Exception {
		webTask("Someday", null);
		startAgenda();
		shadowOf(agenda).clickMenuItem(R.id.goto_date);
		MonthView mv = agenda.mv;
		((android.view.ViewGroup) mv.getChildAt(0)).getChildAt(2).performClick();	// ">"
		// Day cells are tagged with their day number, so this taps the 15th of next month.
		mv.findViewWithTag(Integer.valueOf(15)).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Calendar next = day(0, 0);
		next.add(Calendar.MONTH, 1);
		next.set(Calendar.DATE, 15);
		final String first = android.text.format.DateFormat.format("EEEE, dd/MM", next).toString();
		// The agenda then starts at the picked day.
		waitFor(() -> rows().size() > 0 && rows().get(0).equals(first));

		shadowOf(agenda).clickMenuItem(R.id.goto_today);
		waitFor(() -> rows().get(0).equals(header(0)));
	}

	@Test
	public void tutorialOnFirstStartUntilTicked() throws Exception {
		startAgenda();
		// The tutorial opens by itself on the first start.
		Dialog tut = agenda.tutDialog;
		assertTrue(tut.isShowing());
		tut.findViewById(R.id.check1).performClick();
		tut.findViewById(R.id.btnDone).performClick();
		idle();
		assertFalse(tut.isShowing());
		// Ticking the box stores notShowTut "1", so a fresh activity skips the tutorial, while the
		// manual menu item still opens the second dialog.
		assertEquals("1", app.getSharedPreferences("prefs", 0).getString("notShowTut", ""));

		controller = org.robolectric.Robolectric.buildActivity(dragDropEvents.class).setup();
		assertFalse(controller.get().tutDialog.isShowing());
		shadowOf(controller.get()).clickMenuItem(R.id.manual);
		assertTrue(controller.get().tutDialog2.isShowing());
		controller.get().tutDialog2.findViewById(R.id.btnDone).performClick();
		assertFalse(controller.get().tutDialog2.isShowing());
	}
}
