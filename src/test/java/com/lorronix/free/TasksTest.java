/*
 * Exercises tasks moving between the local database, the agenda and the web service: syncs in both
 * directions, completion by checkbox, moves by date, deletes from the context menu and adds by
 * speech. Tests seed the web with webTask or the database with DbAdapter, start the agenda, act on
 * a row, then poll the web with waitFor and idle once more so the list the service sends next is
 * shown before the rows are read. sent, reset by startAgenda, counts the SendList lists that
 * follow a test's action. Notification 5 is checked to be shown as the work starts and gone once
 * it ends.
 */
package com.lorronix.free;

import static com.lorronix.free.AgendaTest.day;
import static com.lorronix.free.AgendaTest.due;
import static com.lorronix.free.AgendaTest.header;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.api.services.tasks.v1.model.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

public class TasksTest extends Host {

	// Starts the agenda and waits till it shows these rows
	void start(String... shown) throws Exception {
		startAgenda();
		// Waits until all the given rows are shown, in any order.
		waitFor(() -> rows().containsAll(asList(shown)));
	}

	TreeSet<String> titles() throws Exception {
		// A sorted set of titles, so the web's order doesn't matter and duplicate titles count
		// once.
		TreeSet<String> s = new TreeSet<String>();
		for (Task t : webTasks("@default"))
			s.add(t.title);
		return s;
	}

	ShadowNotificationManager notes() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	TextView text(View row) {
		return (TextView) row.findViewById(R.id.taskContentTV);
	}

	// The row right under the header of day n
	String under(int n) {
		List<String> rows = rows();
		// If day n's header is missing, indexOf gives -1 and this returns the first row.
		return rows.get(rows.indexOf(header(n)) + 1);
	}

	@Test
	public void syncPushesPullsRemovesAndNewerWins() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));	// the web's times are UTC
		webTask("Pulled", null);
		Task gone = webTask("Gone", null);
		Task edited = webTask("Edited", null);
		webTask("Mine", null);
		start("Pulled", "Gone", "Edited", "Mine");

		DbAdapter db = new DbAdapter(app).open();
		db.insertTask("Local", 0, null, "@default", 0, "", 0, 0);	// its push failed before
		for (BeOTask t : db.getVisibleTasks())
			if (t.content.equals("Mine"))	// changed here now, after the web copy
				db.updateTask(t.id, "Mine changed", 0, t.webID, t.listID, System.currentTimeMillis(), "", 0, 0);
		db.close();
		web.tasks.delete("@default", gone.id).execute();
		edited.title = "Edited on web";
		web.tasks.update("@default", edited.id, edited).execute();
		// Sync from the menu: the notification must be up at once, before the work on other
		// threads ends.
		shadowOf(agenda).clickMenuItem(R.id.sync);
		assertNotNull(notes().getNotification(5));
		// startAgenda reset sent, so a single SendList means this sync has ended.
		waitFor(() -> sent == 1);
		assertNull(notes().getNotification(5));

		// Expected: Pulled kept, Gone deleted on both sides, the web's edit pulled, and both the
		// newer local edit and the unpushed Local pushed.
		TreeSet<String> want = new TreeSet<String>(asList("Pulled", "Edited on web", "Mine changed", "Local"));
		assertEquals(want, titles());
		// The agenda's rows after the no-date header hold the same four titles.
		assertEquals(want, new TreeSet<String>(rows().subList(rows().indexOf(app.getString(R.string.nodatetasks)) + 1, rows().size())));
	}

	@Test
	public void failedSyncLeavesTheServiceWorking() throws Exception {
		webTask("Call mom", null);
		start("Call mom");
		DbAdapter db = new DbAdapter(app).open();
		db.insertTask("Orphan", 0, null, "deleted-list", 0, "", 0, 0);	// its list is gone from the web
		db.close();
		shadowOf(agenda).clickMenuItem(R.id.sync);
		// The checkbox click after the failing sync must still reach the web, which shows the
		// service kept working.
		row("Call mom").findViewById(R.id.content).performClick();
		waitFor(() -> "completed".equals(webTasks("@default").get(0).status));
	}

	@Test
	public void firstSyncAsksTheUserToAllowAccess() throws Exception {
		AccountManager am = AccountManager.get(app);
		// With the token invalidated and an authenticator added, getting a token needs the user's
		// consent, and that starts an activity.
		am.invalidateAuthToken("com.google", "token");
		shadowOf(am).addAuthenticator("com.google");
		startAgenda();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Started from outside an activity, the consent screen must carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void clearFinishedStaysGoneAfterTheFollowingSync() throws Exception {
		Task done = webTask("Done", due(1));
		done.status = "completed";
		// Marked completed on the web before the agenda starts, so the first sync brings it in as
		// finished.
		web.tasks.update("@default", done.id, done).execute();
		webTask("Open", due(1));
		start("Done", "Open");
		shadowOf(agenda).clickMenuItem(R.id.clearfinished);
		assertNotNull(notes().getNotification(5));
		waitFor(() -> sent == 2);	// the clear, then the sync it schedules
		assertEquals(new TreeSet<String>(asList("Open")), titles());
		assertFalse(rows().contains("Done"));
		// Open is left as the only row under day 1.
		assertEquals("Open", under(1));
		assertNull(notes().getNotification(5));
	}

	@Test
	public void checkboxCompletesAndReopens() throws Exception {
		webTask("Call mom", due(1));
		start("Call mom");
		View row = row("Call mom");
		row.findViewById(R.id.content).performClick();
		// The colour changes at once on the clicked view, before the web answers.
		assertEquals(0xFF6F6952, text(row).getCurrentTextColor());	// setting 0: coloured
		waitFor(() -> "completed".equals(webTasks("@default").get(0).status));
		idle();	// the list the service sent after writing the database
		// The row is fetched again, since the old view doesn't show the new list.
		assertTrue(((CheckBox) row("Call mom").findViewById(R.id.content)).isChecked());

		row = row("Call mom");
		row.findViewById(R.id.content).performClick();
		assertEquals(0xFFFFFFFF, text(row).getCurrentTextColor());
		waitFor(() -> "needsAction".equals(webTasks("@default").get(0).status));
		idle();
		assertFalse(((CheckBox) row("Call mom").findViewById(R.id.content)).isChecked());
	}

	@Test
	public void datePickerMovesTheTask() throws Exception {
		// Picks a day on the same month page as day 3. Day 5 is used if it falls in day 3's month.
		// Otherwise day 3 is one of the month's last two days, so day 1 is in that month.
		final int to = day(5, 0).get(Calendar.MONTH) == day(3, 0).get(Calendar.MONTH) ? 5 : 1;
		webTask("Pay rent", due(3));
		start("Pay rent");
		assertEquals("Pay rent", under(3));
		row("Pay rent").findViewById(R.id.taskDatePicker).performClick();
		agenda.mv.findViewWithTag(Integer.valueOf(day(to, 0).get(Calendar.DATE))).performClick();
		// Lets the delayed work after the date click run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertFalse(agenda.d.isShowing());
		// The web due must equal due(to) exactly, not just its date.
		waitFor(() -> due(to).equals(webTasks("@default").get(0).due));
		idle();
		assertEquals("Pay rent", under(to));
		assertFalse(under(3).equals("Pay rent"));
	}

	@Test
	public void contextMenuDeleteConfirmed() throws Exception {
		webTask("Old note", null);
		webTask("Keep", null);
		start("Old note", "Keep");
		ContextMenuBuilder menu = new ContextMenuBuilder(agenda);
		// createContextMenu fills the builder through the text view's context menu listener; item
		// 3 is then chosen and the dialog is confirmed.
		text(row("Old note")).createContextMenu(menu);
		agenda.onContextItemSelected(menu.findItem(3));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls the web until only Keep is left, then idles so the agenda's rows reflect the
		// delete.
		waitFor(() -> titles().equals(new TreeSet<String>(asList("Keep"))));
		idle();
		assertFalse(rows().contains("Old note"));
		assertTrue(rows().contains("Keep"));
	}

	@Test
	public void dictationAddsTaskOnTheHeadersDay() throws Exception {
		start(header(2));
		// Before any recogniser is known, the header's speech icon is gone.
		assertEquals(View.GONE, row(header(2)).findViewById(R.id.menuOp3).getVisibility());
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.voice";
		ri.activityInfo.name = "Recogniser";
		// Registers an activity for the speech intent so that it now resolves; the header rows
		// built after this are the ones clicked in say.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), ri);
		say(header(2), "buy BREAD today");
		waitFor(() -> titles().size() == 1);
		idle();
		// Only the first result is used, and it is capitalised: "buy BREAD today" becomes "Buy
		// bread today".
		assertEquals("Buy bread today", under(2));
		Task spoken = webTasks("@default").get(0);
		assertEquals("Buy bread today", spoken.title);
		// The spoken task's due date is the date of the header it was spoken under, day 2.
		assertTrue(spoken.due.startsWith(due(2).substring(0, 10)));

		say(app.getString(R.string.nodatetasks), "call bob");	// the no-date header: no due date
		waitFor(() -> titles().size() == 2);
		idle();
		assertNull(webTasks("@default").get(1).due);
		// The task from the no-date header is the last row in the list.
		assertEquals("Call bob", rows().get(rows().size() - 1));
	}

	// The header's speech icon, then the recogniser's answer
	void say(String header, String words) {
		row(header).findViewById(R.id.menuOp3).performClick();
		Intent asked = shadowOf(agenda).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// Answers with RESULT_OK and two candidates, the given words first, as a recogniser does.
		shadowOf(agenda).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(asList(words, "other"))));
	}
}
