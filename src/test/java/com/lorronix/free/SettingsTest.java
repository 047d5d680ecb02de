/*
 * Checks the settings screen opened from the agenda's menu: what it offers, what it stores in the
 * prefs file when the user leaves it, and how the agenda reads that on resuming. The helpers open
 * the screen, tap one preference and return the dialog it opens, and leave by tearing the screen
 * down and then pausing and resuming the agenda. Other tests build the ustawienia chooser and the
 * GoogleLogin screen directly, outside the agenda, and check their results and stored values.
 */
package com.lorronix.free;

import static com.lorronix.free.AgendaTest.day;
import static com.lorronix.free.AgendaTest.header;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TreeMap;

public class SettingsTest extends Host {

	SharedPreferences prefs() {
		// The file named "prefs", opened with mode 0 (private); the tests check its contents after
		// settings are left.
		return app.getSharedPreferences("prefs", 0);
	}

	// A second calendar, read-only, with an event the day after tomorrow
	long readOnlyCalendar() {
		ContentValues cal = new ContentValues();
		cal.put("name", "holidays");
		cal.put("calendar_displayName", "Holidays");
		cal.put("calendar_access_level", 200);
		// The id is returned for the preference strings the tests expect.
		long id = ContentUris.parseId(cr.insert(CalendarURI.getUri("calendars"), cal));
		ContentValues ev = new ContentValues();
		ev.put("calendar_id", id);
		ev.put("title", "Fair");
		ev.put("dtstart", day(2, 10).getTimeInMillis());
		ev.put("dtend", day(2, 11).getTimeInMillis());
		ev.put("allDay", 0);
		cr.insert(CalendarURI.getUri("events"), ev);
		return id;
	}

	// The agenda's menu Settings, as the agenda starts it
	ActivityController<Prefs> openSettings() {
		shadowOf(agenda).clickMenuItem(R.id.settings);
		Intent start = shadowOf(agenda).getNextStartedActivity();
		assertEquals(Prefs.class.getName(), start.getComponent().getClassName());
		ActivityController<Prefs> c = Robolectric.buildActivity(Prefs.class, start).setup();
		// Runs the work the screen posted while starting, before a test taps it.
		idle();
		return c;
	}

	// Taps the preference's row on the settings screen; returns the dialog it opens
	AlertDialog tap(Prefs p, String key) {
		ListView lv = p.getListView();
		// Matches adapter items to the preference for key by identity; an unknown key clicks
		// nothing. The dialog returned is the latest one shown, which may be an older one when the
		// tap opens none, as with rateit.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) == p.findPreference(key))
				lv.performItemClick(null, i, i);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// Leaves settings and comes back to the agenda
	void leave(ActivityController<Prefs> c) {
		// The screen is torn down first; the agenda's pause and resume then run what it does on
		// coming back, which the tests see as the new settings taking effect.
		c.pause().stop().destroy();
		controller.pause().resume();
		idle();
	}

	@Test
	public void settingsAreSavedOnLeavingAndReadByTheAgenda() throws Exception {
		long holidays = readOnlyCalendar();
		event("Dentist", day(1, 10).getTimeInMillis(), day(1, 11).getTimeInMillis(), 0);
		startAgenda();
		waitFor(() -> rows().contains(header(6)));
		ActivityController<Prefs> c = openSettings();
		Prefs p = c.get();

		ListPreference def = (ListPreference) p.findPreference("domyslnykalendarz");
		// Only Home is offered as the default, since it is writable and Holidays is read-only; the
		// list of calendars to show offers both.
		assertEquals("[Home]", Arrays.toString(def.getEntries()));
		ListPreference cals = (ListPreference) p.findPreference("listakalendarzy1");
		assertEquals("[Home, Holidays]", Arrays.toString(cals.getEntries()));

		tap(p, "list").getListView().performItemClick(null, 0, 0);	// "3 days"
		tap(p, "rateit");
		// rateit opens no dialog; it starts a view intent for the app's market page.
		Intent market = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lorronix.free", market.getDataString());

		leave(c);
		// notShowTut is removed so that only the settings keys are compared.
		prefs().edit().remove("notShowTut").commit();
		// A TreeMap sorts the keys, so the string has a fixed order. listakalendarzy1 holds a
		// selection fragment that joins the two calendar ids with " OR calendar_id=".
		assertEquals("{dateformat=ddmm, displayEmptyDays=true, domyslnykalendarz=0, hformat=24, "
				+ "list=3, listakalendarzy1=" + calendarId + " OR calendar_id=" + holidays
				+ ", syncWithGoogle=true, wyswietlanieukonczonych=0}",
				new TreeMap<String, Object>(prefs().getAll()).toString());
		// With list=3 the agenda shows days 0 to 2, so header(2) appears and header(3) does not.
		waitFor(() -> rows().contains(header(2)) && !rows().contains(header(3)));
		assertTrue(rows().contains("10:00 - 11:00 Dentist"));
	}

	@Test
	public void chosenCalendarsFilterTheAgendaEvents() throws Exception {
		long holidays = readOnlyCalendar();
		event("Dentist", day(1, 10).getTimeInMillis(), day(1, 11).getTimeInMillis(), 0);
		startAgenda();
		waitFor(() -> rows().contains("10:00 - 11:00 Fair") && rows().contains("10:00 - 11:00 Dentist"));

		// First run: every calendar checked; uncheck Home
		ActivityController<Prefs> c = openSettings();
		AlertDialog d = tap(c.get(), "listakalendarzy1");
		ListView lv = d.getListView();
		assertTrue(lv.isItemChecked(0) && lv.isItemChecked(1));
		// Clicking row 0 unchecks Home, and the positive button saves the choice.
		lv.performItemClick(null, 0, 0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		leave(c);
		// With one calendar left, the value is just its id, with no OR.
		assertEquals(String.valueOf(holidays), prefs().getString("listakalendarzy1", null));
		waitFor(() -> rows().contains("10:00 - 11:00 Fair") && !rows().contains("10:00 - 11:00 Dentist"));

		// The dialog opens with the saved choice; none checked shows no events
		c = openSettings();
		d = tap(c.get(), "listakalendarzy1");
		lv = d.getListView();
		assertFalse(lv.isItemChecked(0));
		assertTrue(lv.isItemChecked(1));
		lv.performItemClick(null, 1, 1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		leave(c);
		// With none checked, the value is an empty string; the agenda still shows day headers but
		// no timed event.
		assertEquals("", prefs().getString("listakalendarzy1", null));
		waitFor(() -> rows().contains(header(0)) && !rows().toString().contains("10:00 - 11:00"));
	}

	@Test
	public void chooseACalendarReturnsThePositionMinusOne() {
		long holidays = readOnlyCalendar();
		ustawienia u = Robolectric.buildActivity(ustawienia.class).setup().get();
		ListView lv = u.getListView();
		String[] items = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = (String) lv.getAdapter().getItem(i);
		assertEquals("[WYBÓR KALENDARZA, Wszystkie, " + calendarId + ". Home , " + holidays
				+ ". Holidays (Read only)]", Arrays.toString(items));

		// Position 3 is the Holidays row; the extra carries the position minus one, 2, as a
		// string, not the calendar id.
		lv.performItemClick(null, 3, 3);
		assertTrue(u.isFinishing());
		assertEquals(1, shadowOf(u).getResultCode());
		assertEquals("2", shadowOf(u).getResultIntent().getStringExtra("kalendarz"));

		// With the provider registration gone, only the two fixed rows are left.
		ShadowContentResolver.reset();	// no calendar provider
		u = Robolectric.buildActivity(ustawienia.class).setup().get();
		assertEquals(2, u.getListView().getAdapter().getCount());
	}

	@Test
	public void settingsOpenWhenEveryCalendarIsReadOnly() {
		ContentValues readOnly = new ContentValues();
		readOnly.put("calendar_access_level", 200);
		// A null selection updates every calendar, Home included.
		cr.update(CalendarURI.getUri("calendars"), readOnly, null, null);
		Prefs p = Robolectric.buildActivity(Prefs.class).setup().get();
		// With no writable calendar, the default calendar list is empty, and the screen must still
		// build.
		assertEquals(0, ((ListPreference) p.findPreference("domyslnykalendarz")).getEntries().length);
	}

	@Test
	public void loginSavedStartsASyncAndCloses() throws Exception {
		final GoogleLogin g = Robolectric.buildActivity(GoogleLogin.class).setup().get();
		((EditText) g.findViewById(R.id.gogLogin)).setText("user");
		((EditText) g.findViewById(R.id.gogPassword)).setText("secret");
		g.findViewById(R.id.gogSave).performClick();
		// Checked through waitFor, which idles the looper between polls, rather than only once.
		waitFor(() -> g.isFinishing());
		assertEquals("user", prefs().getString("login", null));
		assertEquals("secret", prefs().getString("pass", null));
		boolean sync = false;
		// A single broadcast to the service asking for GetAll is enough to pass the check.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			sync |= "com.lorronix.free.ACT2SER".equals(i.getAction())
					&& "GetAll".equals(i.getStringExtra("Action"));
		assertTrue(sync);
	}

	@Test
	public void emptyLoginIsRefusedAndCancelTurnsSyncOff() {
		shadowOf(AccountManager.get(app)).removeAllAccounts();	// a device with no Google account
		GoogleLogin g = Robolectric.buildActivity(GoogleLogin.class).setup().get();
		((EditText) g.findViewById(R.id.gogLogin)).setText("user");
		// The password is left empty, so saving must be refused: a toast, no finish and no login
		// stored.
		g.findViewById(R.id.gogSave).performClick();
		idle();
		assertEquals(app.getString(R.string.emptyGooLogin), ShadowToast.getTextOfLatestToast());
		assertFalse(g.isFinishing());
		assertFalse(prefs().contains("login"));

		g.findViewById(R.id.gogCanc).performClick();
		// The default of true means a missing key would fail the check; only an explicit false
		// passes.
		assertFalse(prefs().getBoolean("syncWithGoogle", true));
		assertTrue(g.isFinishing());
	}
}
