/*
 * Collects a task's title, notes, optional day and, for a new task, a web list, then broadcasts
 * the task and closes. onCreate binds the widgets and buttons, then calls wypelnij, which a
 * subclass may override to load an existing task, and only then pokazDate, so the label shows
 * whatever wypelnij put in data. The day lives in data as a yyyyMMdd int, and both the calendar
 * dialog and the no-date button write it before refreshing the label. zapisz chooses between add
 * and edit by whether task is still null.
 */
package com.lorronix.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

//New task form (taskform.xml); EditTaskActivity fills the same form from a task
public class AddNewTaskActivity extends Activity {
	AlertDialog d;		// date picker, MonthView dismisses it
	MonthView mv;
	/**
	 * Mode handed to MonthView.dialog; EditTaskActivity replaces it in wypelnij before any dialog
	 * is built.
	 */
	int klasa = MonthView.DODAWANIET;
	EditText tytul;
	EditText notatki;
	TextView tvData;
	Spinner listy;
	/**
	 * Same order as the spinner entries, so a spinner position indexes this list directly; stays
	 * null when the extra is absent.
	 */
	ArrayList<BeOTaskList> webLists;
	BeOTask task;		// the task being edited, null for a new one
	int data = 0;		// yyyyMMdd, 0 = no date

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskform);
		tytul = (EditText) findViewById(R.id.tskTitle);
		notatki = (EditText) findViewById(R.id.tskNotes);
		tvData = (TextView) findViewById(R.id.tskDate);
		listy = (Spinner) findViewById(R.id.tskList);

		findViewById(R.id.tskChangeDate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pokazKalendarz();
			}
		});
		findViewById(R.id.tskNoDate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				data = 0;
				pokazDate();
			}
		});
		findViewById(R.id.tskSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zapisz();
			}
		});
		findViewById(R.id.tskCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Order matters: wypelnij sets data, and task for an edit, before pokazDate reads data.
		wypelnij();
		pokazDate();
	}

	/**
	 * Fills the form from the extras: "data" (the day's start in ms, "0" = no date) and the web
	 * task lists for the spinner.
	 */
	void wypelnij() {
		setTitle(R.string.form_new_task);
		// The extra is a number written as a string, not a long extra; a missing extra makes
		// parseLong throw.
		long ms = Long.parseLong(getIntent().getStringExtra("data"));
		if (ms != 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ms);
			// MONTH is zero-based, hence the + 1: day 5 of month index 2 in year Y gives Y*10000 +
			// 300 + 5, which reads as yyyyMMdd.
			data = cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100
					+ cal.get(Calendar.DATE);
		}
		webLists = getIntent().getParcelableArrayListExtra("com.lorronix.free.BeOTaskList");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		if (webLists != null)
			for (int i = 0; i < webLists.size(); i++)
				adapter.add(webLists.get(i).name);
		listy.setAdapter(adapter);
	}

	void pokazDate() {
		if (data == 0)
			tvData.setText(R.string.nodatetasks);
		else {
			Calendar cal = Calendar.getInstance();
			// Splits yyyyMMdd back: /10000 is the year, /100 % 100 the 1-based month (minus 1 for
			// Calendar), % 100 the day; the time fields keep the current time, which the date
			// format ignores.
			cal.set(data / 10000, data / 100 % 100 - 1, data % 100);
			tvData.setText(DateFormat.getDateFormat(this).format(cal.getTime()));
		}
	}

	// Month view dialog to pick the date; MonthView dismisses d
	void pokazKalendarz() {
		mv = new MonthView(this);
		Calendar tmpCal = Calendar.getInstance();
		tmpCal.set(data / 10000, data / 100 % 100 - 1, data % 100);	// no date: the month view opens on today
		d = MonthView.dialog(mv, tmpCal, klasa, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				// mv.day stays 0 when the dialog closes without a pick, so data is kept; mv.month
				// is 1-based here, unlike Calendar.MONTH.
				if (mv.day != 0) {
					data = mv.year * 10000 + mv.month * 100 + mv.day;
					pokazDate();
				}
			}
		});
		d.show();
	}

	/**
	 * Sends the task to PimService: a new one as "Add" (ADD2SER), an edited one as "Edit"
	 * (EDT2SER). An empty title only shows a toast.
	 */
	void zapisz() {
		// Titles of only whitespace count as empty, but the saved title is not trimmed.
		if (tytul.getText().toString().trim().length() == 0) {
			Pokaz.to(this, getString(R.string.form_empty_title));
			return;
		}
		Intent intent;
		// task is null only on the new-task form; on an edit it keeps its id, webID, listID and
		// status from the intent.
		if (task == null) {
			task = new BeOTask();
			task.status = 0;
			// the first list is the main one: PimService maps "to_main" to "@default"
			int poz = listy.getSelectedItemPosition();
			task.listID = (poz > 0) ? webLists.get(poz).id : "to_main";
			intent = new Intent("com.lorronix.free.ADD2SER").putExtra("Action", "Add");
		} else
			intent = new Intent("com.lorronix.free.EDT2SER").putExtra("Action", "Edit");

		task.content = tytul.getText().toString();
		task.notes = notatki.getText().toString();
		// Writes 0 when the user chose no date.
		task.date = data;

		// Sent as a Parcelable extra under the class's full name, the key the receivers of these
		// actions must read.
		sendBroadcast(intent.putExtra("com.lorronix.free.BeOTask", task));
		finish();
	}
}
