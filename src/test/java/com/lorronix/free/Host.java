/*
 * Before each Robolectric test, sets up a calendar provider holding one calendar, a Google account
 * with a tasks token and an emptied web task service, and gives subclasses helpers over that
 * state. Tests seed data with event and webTask, then call startAgenda, which builds the agenda
 * and the service it started and counts the agenda's incoming lists in lists and sent. Because the
 * service works on other threads, checks go through waitFor, which idles the main looper between
 * polls. rows, on and row read the agenda's adapter as text, so startAgenda must run first, and
 * the default time zone is put back after each test.
 */
package com.lorronix.free;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.google.api.services.tasks.v1.Tasks;
import com.google.api.services.tasks.v1.model.Task;
import com.google.api.services.tasks.v1.model.TaskList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

// The app's host as a user has it: the calendar provider with one writable calendar, a Google
// account with a token for the tasks scope, the web task service, the agenda and its PimService.
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	Application app;
	ContentResolver cr;
	/**
	 * Id of the writable calendar made in setUpHost; event puts every event in it.
	 */
	long calendarId;
	Tasks web;
	/**
	 * Kept so tests can pause and resume the agenda, as SettingsTest does on leaving settings.
	 */
	ActivityController<dragDropEvents> controller;
	dragDropEvents agenda;
	PimService service;
	/**
	 * Read when JUnit builds the test instance, before the test changes the default zone, so
	 * restoreZone puts back the zone each test began with.
	 */
	TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Registers the provider under the calendar authority so the resolver's calendar URIs
		// reach it; the inserts below need it.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		cr = app.getContentResolver();
		ContentValues cal = new ContentValues();
		cal.put("name", "home");
		cal.put("calendar_displayName", "Home");
		cal.put("calendar_access_level", 700);
		cal.put("calendar_color", 0xFF3366CC);
		// The new calendar's id is the last path segment of the URI the insert returns.
		calendarId = ContentUris.parseId(cr.insert(CalendarURI.getUri("calendars"), cal));
		AccountManager am = AccountManager.get(app);
		Account account = new Account("user@example.com", "com.google");
		shadowOf(am).addAccount(account);
		// The token is stored for the tasks scope, so a request for that scope finds it without
		// asking the user; firstSyncAsksTheUserToAllowAccess invalidates it to force the prompt.
		am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/tasks", "token");
		web = new TasksHelper(app).service;
		// The web service lives as long as the process: each run starts from its lists emptied
		for (TaskList list : web.tasklists.list().execute().items)
			for (Task t : webTasks(list.id))
				web.tasks.delete(list.id, t.id).execute();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	// The device in a zone five hours west of UTC, with daylight saving time (an hour more) on
	// today and ending on day n at 03:00
	static void daylightSavingEndsOn(int n) {
		// The end date is taken in GMT-04:00, the zone's daylight offset, so today is the local
		// day. The start rule lies 180 days earlier at 02:00 and the end rule on day n at 03:00,
		// both in wall time; a day of week of 0 makes each rule an exact day of the month. For n
		// from 1 to 179, today falls inside the daylight period. Example: n = 1 starts it 179 days
		// ago and ends it tomorrow at 03:00, when the offset goes from -4 to -5 hours.
		Calendar end = Calendar.getInstance(TimeZone.getTimeZone("GMT-04:00"));
		end.add(Calendar.DATE, n);
		Calendar start = (Calendar) end.clone();
		start.add(Calendar.DATE, -180);
		TimeZone.setDefault(new SimpleTimeZone(-18000000, "Daylight", start.get(Calendar.MONTH),
				start.get(Calendar.DATE), 0, 7200000, end.get(Calendar.MONTH), end.get(Calendar.DATE), 0,
				10800000, 3600000));
	}

	// An all day event's time: the UTC midnight of the local day
	static long utc(Calendar localMidnight) {
		long ms = localMidnight.getTimeInMillis();
		// Example: local midnight in daylight time is 04:00 UTC, and adding the -4 hour offset
		// taken at that instant gives 00:00 UTC on the same date; after the change, 05:00 UTC plus
		// -5 hours gives the same result.
		return ms + TimeZone.getDefault().getOffset(ms);
	}

	List<Task> webTasks(String list) throws Exception {
		List<Task> items = web.tasks.list(list).execute().items;
		// The service leaves items null for an empty list; the empty ArrayList lets callers test
		// isEmpty and loop without a null check.
		return items == null ? new ArrayList<Task>() : items;
	}

	Task webTask(String title, String due) throws Exception {
		Task t = new Task();
		t.title = title;
		t.status = "needsAction";
		t.due = due;
		// A null due gives a task with no date. The returned task is the service's copy, carrying
		// the id that later delete and update calls need.
		return web.tasks.insert("@default", t).execute();
	}

	long event(String title, long start, long end, int allDay) {
		ContentValues ev = new ContentValues();
		ev.put("calendar_id", calendarId);
		ev.put("title", title);
		ev.put("dtstart", start);
		ev.put("dtend", end);
		ev.put("allDay", allDay);
		ev.put("hasAlarm", 0);
		// The new event's id is parsed from the URI the insert returns.
		return ContentUris.parseId(cr.insert(CalendarURI.getUri("events"), ev));
	}

	int lists, sent;	// lists the agenda has taken in, and of them "SendList" ones (from the start's)

	// Starts the agenda and the PimService it asks for, and waits for the service's first
	// list; with tasks on the web, for the end of the first sync
	void startAgenda() throws Exception {
		// Decided before the agenda and service start, while the web holds only what the test
		// seeded.
		final boolean sync = !webTasks("@default").isEmpty();
		controller = Robolectric.buildActivity(dragDropEvents.class).setup();
		agenda = controller.get();
		// registered after the agenda's own receiver, so it counts the lists the agenda has shown
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				lists++;
				if ("SendList".equals(i.getStringExtra("Action")))
					sent++;
			}
		}, new IntentFilter("com.lorronix.free.SER2ACT"));
		// setup made the agenda start PimService; the service is built from that same intent, then
		// created and given one start command.
		Intent start = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(PimService.class, start).create().startCommand(0, 1).get();
		waitFor(() -> sync ? sent > 0 : lists > 0);
		// Reset so that tests count only the SendList lists that follow their own actions; for
		// example, TasksTest waits for sent == 1 after one sync.
		sent = 0;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Work runs on the service's Timer threads: idle the main looper until the result shows
	void waitFor(Callable<Boolean> done) throws Exception {
		// 300 rounds with 20 ms sleeps give about six seconds, plus idling time, before the
		// AssertionError. Idling comes before each check so broadcasts posted from other threads
		// are delivered first; an exception from done ends the wait at once.
		for (int i = 0; i < 300; i++) {
			idle();
			if (done.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	// What the agenda list shows, a row a line
	List<String> rows() {
		ListView lv = agenda.getListView();
		List<String> rows = new ArrayList<String>();
		// getView with a null convertView builds a fresh row for each position, so no layout or
		// scrolling is needed; a null adapter gives no rows. The trim drops the space texts adds
		// after the last text.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			rows.add(texts(lv.getAdapter().getView(i, null, lv)).trim());
		return rows;
	}

	// The rows under day n's header
	List<String> on(int n) {
		List<String> r = rows();
		// Both headers must be shown: if day n+1's header is missing, indexOf gives -1 and subList
		// throws; if day n's header is missing, the slice starts at the first row.
		return r.subList(r.indexOf(AgendaTest.header(n)) + 1, r.indexOf(AgendaTest.header(n + 1)));
	}

	View row(String text) {
		ListView lv = agenda.getListView();
		// Returns the first row whose text contains the given text as a substring. It is a fresh
		// view from the adapter, so clicks on it run the row's listeners, but later list changes
		// don't show in it; callers fetch it again after idling.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (texts(v).contains(text))
				return v;
		}
		throw new AssertionError("no row " + text);
	}

	static String texts(View v) {
		// A view that is invisible or gone adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Each visible TextView adds its text and a space: visible TextViews "a" and "b" in one
		// group give "a b ".
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
