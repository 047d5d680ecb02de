/*
 * Drives the task and event screens, the date pickers and the delete menu the way a user reaches
 * them from the agenda's rows, then checks what reached the calendar provider, the web service and
 * the agenda's rows. open and saveForResult take the next activity the agenda started, so a test
 * must first click the row button that starts it. saveForResult also hands the screen's result
 * back to the agenda, which then rebuilds its list. stored reads one event's columns back from the
 * provider as strings, which the tests compare with ms or String.valueOf.
 */
package com.lorronix.free;

import static com.lorronix.free.AgendaTest.day;
import static com.lorronix.free.AgendaTest.due;
import static com.lorronix.free.AgendaTest.header;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.api.services.tasks.v1.model.Task;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

// The task and event screens, started from the agenda as the user starts them
public class ScreensTest extends Host {

	// With no web task startAgenda may return before the list is built: wait for a row
	void start(String shown) throws Exception {
		startAgenda();
		waitFor(() -> rows().contains(shown));
	}

	void startWeek() throws Exception {
		// Day 6's header shows that the list reaches past day 5, since on(n) needs the header of
		// day n+1 for n up to 5.
		start(header(6));
	}

	<T extends Activity> T open(Class<T> cls) {
		// Takes the agenda's next started activity and removes it from the queue; building the
		// screen from that intent gives it the extras the agenda put in.
		Intent i = shadowOf(agenda).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	// Opens the for-result screen the agenda started, lets fill fill it, saves, hands the result back
	<T extends dodawanie> T saveForResult(Class<T> cls, int request, java.util.function.Consumer<T> fill) {
		IntentForResult started = shadowOf(agenda).getNextStartedActivityForResult();
		// The request code tells the agenda on return which screen the result comes from, so it
		// must match what the test expects.
		assertEquals(request, started.requestCode);
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T f = Robolectric.buildActivity(cls, started.intent).setup().get();
		// fill runs after setup, so it overrides the values the screen loaded.
		fill.accept(f);
		f.findViewById(R.id.evSave).performClick();
		assertTrue(f.isFinishing());
		// Delivers the result to the agenda's onActivityResult as the system would after the
		// screen finishes; the idle then runs whatever that posts.
		shadowOf(agenda).receiveResult(started.intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		idle();
		// Returned so the caller can check the screen's result code.
		return f;
	}

	// [title, dtstart, dtend, rrule, duration] of the one event in the provider titled so
	String[] stored(String title) {
		Cursor c = cr.query(CalendarURI.getUri("events"),
				new String[] { "title", "dtstart", "dtend", "rrule", "duration" }, "title=?", new String[] { title }, null);
		// The title must match exactly one event, or the assertion fails.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String[] ev = { c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4) };
		c.close();
		return ev;
	}

	static String ms(Calendar c) {
		return String.valueOf(c.getTimeInMillis());
	}

	@Test
	public void addTaskUnderItsDayAndOnTheWeb() throws Exception {
		startWeek();
		row(header(1)).findViewById(R.id.menuOp2).performClick();
		AddNewTaskActivity f = open(AddNewTaskActivity.class);
		// Saving with an empty title must show the toast, keep the screen open and send no ADD2SER
		// broadcast.
		f.findViewById(R.id.tskSave).performClick();
		assertEquals(app.getString(R.string.form_empty_title), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		for (Intent i : shadowOf(app).getBroadcastIntents())
			assertFalse("com.lorronix.free.ADD2SER".equals(i.getAction()));

		f.tytul.setText("Buy milk");
		((EditText) f.findViewById(R.id.tskNotes)).setText("Two litres");
		f.findViewById(R.id.tskSave).performClick();
		assertTrue(f.isFinishing());
		// The task goes through the service to the web, and the agenda shows it only once the
		// service sends a new list, so both conditions are polled together.
		waitFor(() -> webTasks("@default").size() == 1 && on(1).contains("Buy milk"));
		Task t = webTasks("@default").get(0);
		assertEquals("Buy milk", t.title);
		assertEquals("Two litres", t.notes);
		// Only the first ten characters, the date part of the RFC 3339 due string, are compared.
		assertEquals(due(1).substring(0, 10), t.due.substring(0, 10));
	}

	@Test
	public void editTaskInTheAgendaAndOnTheWeb() throws Exception {
		webTask("Call mum", due(1));
		startAgenda();
		row("Call mum").findViewById(R.id.taskContentTV).performClick();
		EditTaskActivity f = open(EditTaskActivity.class);
		assertEquals("Call mum", f.tytul.getText().toString());
		f.tytul.setText("Call dad");
		// Clearing the date moves the task under the no-date header, at the end of the list.
		f.findViewById(R.id.tskNoDate).performClick();
		f.findViewById(R.id.tskSave).performClick();
		// The web task keeps its id: the edit updates it rather than adding a second task, as the
		// size check confirms.
		waitFor(() -> "Call dad".equals(webTasks("@default").get(0).title));
		assertEquals(1, webTasks("@default").size());
		assertNull(webTasks("@default").get(0).due);
		List<String> r = rows();
		assertEquals("Call dad", r.get(r.size() - 1));
		assertEquals(app.getString(R.string.nodatetasks), r.get(r.size() - 2));
		assertFalse(r.contains("Call mum"));
	}

	@Test
	public void addOneOffAndDailyEvents() throws Exception {
		startWeek();
		row(header(1)).findViewById(R.id.menuOp1).performClick();
		saveForResult(dodawanie.class, 69692, f -> {
			f.tytul.setText("Dentist");
			dodawanie.ustawCzas(f.poczatek, 10, 0);
			dodawanie.ustawCzas(f.koniec, 11, 30);
		});
		String[] ev = stored("Dentist");
		assertEquals(ms(day(1, 10)), ev[1]);
		// day(1, 11) plus 1800000 ms, half an hour, is the 11:30 set as the end.
		assertEquals(String.valueOf(day(1, 11).getTimeInMillis() + 1800000L), ev[2]);
		assertEquals("[10:00 - 11:30 Dentist]", on(1).toString());
		// The one-off event shows on its own day only.
		assertFalse(on(2).contains("10:00 - 11:30 Dentist"));

		row(header(2)).findViewById(R.id.menuOp1).performClick();
		saveForResult(dodawanie.class, 69692, f -> {
			f.tytul.setText("Gym");
			dodawanie.ustawCzas(f.poczatek, 7, 0);
			dodawanie.ustawCzas(f.koniec, 8, 0);
			f.powtarzanie.setSelection(1);
		});
		ev = stored("Gym");
		assertEquals(ms(day(2, 7)), ev[1]);
		// A repeating event is stored with an rrule and a duration instead of relying on dtend:
		// P3600S is the hour from 07:00 to 08:00.
		assertEquals("FREQ=DAILY", ev[3]);
		assertEquals("P3600S", ev[4]);
		assertFalse(on(1).contains("07:00 - 08:00 Gym"));
		// The event starts on day 2, so day 1 doesn't show it, and it is the first row on each of
		// days 2 to 5.
		for (int n = 2; n < 6; n++)
			assertEquals("07:00 - 08:00 Gym", on(n).get(0));
	}

	@Test
	public void editOneOffIntoDaily() throws Exception {
		event("Dentist", day(1, 10).getTimeInMillis(), day(1, 11).getTimeInMillis(), 0);
		start("10:00 - 11:00 Dentist");
		row("Dentist").findViewById(R.id.phasetitle).performClick();
		edycja f = saveForResult(edycja.class, 69691, e -> {
			assertEquals("Dentist", e.tytul.getText().toString());
			assertEquals(10, (int) e.poczatek.getCurrentHour());
			e.tytul.setText("Physio");
			e.powtarzanie.setSelection(1);
		});
		assertEquals(3, shadowOf(f).getResultCode());
		String[] ev = stored("Physio");
		// The start stays at day 1, 10:00, and the event's one hour becomes the P3600S duration.
		assertEquals(ms(day(1, 10)), ev[1]);
		assertEquals("FREQ=DAILY", ev[3]);
		assertEquals("P3600S", ev[4]);
		// The daily rule puts the retitled event alone on each of days 1 to 5.
		for (int n = 1; n < 6; n++)
			assertEquals("[10:00 - 11:00 Physio]", on(n).toString());
	}

	@Test
	public void moveAllDayEventInMonthViewAndTimedOneInDateTimeDialog() throws Exception {
		daylightSavingEndsOn(1);	// the all day event moves out of daylight saving time
		// Both ends are UTC midnights. After the move, the new start, day 2, lies past the end of
		// daylight time at day 1, 03:00, so utc applies a -5 hour offset there instead of -4, and
		// the provider must still hold exact UTC midnights.
		event("Holiday", utc(day(0, 0)), utc(day(1, 0)), 1);
		event("Call", day(1, 9).getTimeInMillis(), day(1, 10).getTimeInMillis(), 0);
		start("ALL\nDAY Holiday");
		row("Holiday").findViewById(R.id.eventDatePicker).performClick();
		Calendar to = day(2, 0);
		if (to.get(Calendar.MONTH) != day(0, 0).get(Calendar.MONTH))
			((ViewGroup) agenda.mv.getChildAt(0)).getChildAt(2).performClick();	// ">"
		agenda.mv.findViewWithTag(Integer.valueOf(to.get(Calendar.DATE))).performClick();
		// idleFor also advances the looper clock, so delayed posts run too; idle alone would not
		// run them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(String.valueOf(utc(to)), stored("Holiday")[1]);
		// The end moves with the start, which keeps the one-day length.
		assertEquals(String.valueOf(utc(day(3, 0))), stored("Holiday")[2]);
		assertFalse(on(0).contains("ALL\nDAY Holiday"));
		assertEquals("[ALL\nDAY Holiday]", on(2).toString());

		row("Call").findViewById(R.id.eventDatePicker).performClick();
		DateTimeSlider s = agenda.dateSlider;
		assertTrue(s.isShowing());
		Calendar at = day(3, 14);
		s.datePicker.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE));
		s.timePicker.setCurrentHour(14);
		s.timePicker.setCurrentMinute(32);		// the minutes go in steps of 5
		s.okButton.performClick();
		idle();
		// The 14:32 set on the picker is stored as 14:30, and the hour's length is kept, so the
		// end is 15:30.
		at.set(Calendar.MINUTE, 30);
		assertEquals(ms(at), stored("Call")[1]);
		assertEquals(String.valueOf(at.getTimeInMillis() + 3600000L), stored("Call")[2]);
		assertFalse(on(1).contains("09:00 - 10:00 Call"));
		// The event leaves day 1 and shows alone on day 3 at the new time.
		assertEquals("[14:30 - 15:30 Call]", on(3).toString());
	}

	@Test
	public void deleteEventFromContextMenu() throws Exception {
		event("Dentist", day(1, 10).getTimeInMillis(), day(1, 11).getTimeInMillis(), 0);
		event("Lunch", day(5, 12).getTimeInMillis(), day(5, 13).getTimeInMillis(), 0);
		startWeek();
		RoboMenuItem delete = new RoboMenuItem(3);
		// The group id carries the position of Dentist's row, counted from 0 as in rows().
		delete.setGroupId(rows().indexOf("10:00 - 11:00 Dentist"));
		agenda.onContextItemSelected(delete);
		idle();
		// The event goes only after the confirmation dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Cursor c = cr.query(CalendarURI.getUri("events"), new String[] { "_id" }, "title='Dentist'", null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertTrue(on(1).isEmpty());
		// Only the chosen event is deleted; Lunch on day 5 stays.
		assertEquals("[12:00 - 13:00 Lunch]", on(5).toString());
	}
}
