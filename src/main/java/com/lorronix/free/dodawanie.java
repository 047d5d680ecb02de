/*
 * Collects a calendar event's title, day, all-day flag or start and end times, and repeat rule,
 * and writes it to the default writable calendar through the calendar provider. onCreate presets
 * the pickers to the current hour and the next, wires the buttons, lets wypelnij load the day (or,
 * in edycja, the whole event), and only then truncates dzien to midnight and shows it. zapisz
 * converts the form into provider columns and passes them to zapiszWydarzenie, which edycja
 * overrides to update instead of insert; the result code tells the caller whether the event
 * repeats.
 */
package com.lorronix.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

//New calendar event form (eventform.xml); edycja fills the same form from an event
public class dodawanie extends Activity {
	// rrule of each repeat choice, in the order of form_repeat_choices
	static final String[] REGULY = { null, "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY" };
	AlertDialog d;		// date picker, MonthView dismisses it
	MonthView mv;
	/**
	 * Mode handed to MonthView.dialog; edycja switches it in wypelnij.
	 */
	int klasa = MonthView.DODAWANIE;
	EditText tytul;
	TextView tvData;
	CheckBox calyDzien;
	TimePicker poczatek;
	TimePicker koniec;
	Spinner powtarzanie;
	Calendar dzien;		// local midnight of the event's day

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eventform);
		tytul = (EditText) findViewById(R.id.evTitle);
		tvData = (TextView) findViewById(R.id.evDate);
		calyDzien = (CheckBox) findViewById(R.id.evAllDay);
		poczatek = (TimePicker) findViewById(R.id.evStart);
		koniec = (TimePicker) findViewById(R.id.evEnd);
		powtarzanie = (Spinner) findViewById(R.id.evRepeat);

		// an hour from the current full hour
		int godzina = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		poczatek.setIs24HourView(true);
		koniec.setIs24HourView(true);
		ustawCzas(poczatek, godzina, 0);
		// % 24 turns a start of 23:00 into an end of 00:00, which zapisz then moves to the next
		// day.
		ustawCzas(koniec, (godzina + 1) % 24, 0);

		calyDzien.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Hides the time pickers for all-day events, whose times zapisz does not read.
				findViewById(R.id.evTimes).setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.evChangeDate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pokazKalendarz();
			}
		});
		findViewById(R.id.evSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				zapisz();
			}
		});
		findViewById(R.id.evCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Created before wypelnij, because wypelnij only sets its time.
		dzien = Calendar.getInstance();
		wypelnij();
		// Truncation comes after wypelnij, so the loaded day is kept but starts at local midnight,
		// which zapisz relies on when it sets hours.
		dzien.set(Calendar.HOUR_OF_DAY, 0);
		dzien.set(Calendar.MINUTE, 0);
		dzien.set(Calendar.SECOND, 0);
		dzien.set(Calendar.MILLISECOND, 0);
		pokazDate();
	}

	// the day comes in "data" (its start in ms)
	void wypelnij() {
		setTitle(R.string.form_new_event);
		// The extra is a number written as a string, not a long extra.
		dzien.setTimeInMillis(Long.parseLong(getIntent().getStringExtra("data")));
	}

	static void ustawCzas(TimePicker tp, int godzina, int minuta) {
		tp.setCurrentHour(godzina);
		tp.setCurrentMinute(minuta);
	}

	void pokazDate() {
		tvData.setText(DateFormat.getDateFormat(this).format(dzien.getTime()));
	}

	// Month view dialog to pick the date; MonthView dismisses d
	void pokazKalendarz() {
		mv = new MonthView(this);
		// A clone, so the dialog can move its own calendar without touching dzien before a day is
		// picked.
		d = MonthView.dialog(mv, (Calendar) dzien.clone(), klasa, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				if (mv.day != 0) {
					// mv.month is 1-based, hence the - 1; the time stays at midnight.
					dzien.set(mv.year, mv.month - 1, mv.day);
					pokazDate();
				}
			}
		});
		d.show();
	}

	String regula() {
		// Spinner positions must line up with REGULY; position 0 is no repeat and gives null.
		return REGULY[powtarzanie.getSelectedItemPosition()];
	}

	/**
	 * Builds the event in the form dragDropEvents reads back: a one-off one has dtstart and dtend,
	 * a repeating one dtstart, rrule and duration ("P<seconds>S", all day "P<days>D"). An all day
	 * event starts at the day's UTC midnight and lasts one day. An empty title only shows a toast.
	 */
	void zapisz() {
		if (tytul.getText().toString().trim().length() == 0) {
			Pokaz.to(this, getString(R.string.form_empty_title));
			return;
		}
		Calendar kalendarz = (Calendar) dzien.clone();
		long startTime;
		long endTime;
		String duration;
		if (calyDzien.isChecked()) {
			// Adding the zone offset turns local midnight into UTC midnight of the same date: at
			// UTC+2 local midnight is 22:00 UTC the day before, and + 2 hours gives 00:00 UTC.
			startTime = kalendarz.getTimeInMillis()
					+ TimeZone.getDefault().getOffset(kalendarz.getTimeInMillis());
			// Exactly 24 hours, matching "P1D".
			endTime = startTime + 86400000L;
			duration = "P1D";
		} else {
			kalendarz.set(Calendar.HOUR_OF_DAY, poczatek.getCurrentHour());
			kalendarz.set(Calendar.MINUTE, poczatek.getCurrentMinute());
			startTime = kalendarz.getTimeInMillis();
			kalendarz.set(Calendar.HOUR_OF_DAY, koniec.getCurrentHour());
			kalendarz.set(Calendar.MINUTE, koniec.getCurrentMinute());
			// an end not after the start is on the next day
			if (kalendarz.getTimeInMillis() <= startTime)
				kalendarz.add(Calendar.DATE, 1);
			endTime = kalendarz.getTimeInMillis();
			// Start 22:00 with end 01:00 moves the end to the next day: 3 hours, so duration
			// "P10800S".
			duration = "P" + (endTime - startTime) / 1000 + "S";
		}
		String rrule = regula();

		ContentValues event = new ContentValues();
		event.put("title", tytul.getText().toString());
		event.put("allDay", calyDzien.isChecked() ? 1 : 0);
		event.put("eventTimezone", TimeZone.getDefault().getID());
		event.put("dtstart", startTime);
		// One-off events need dtend and no rrule, repeating ones duration and no dtend; the unused
		// columns are written as null so an update in edycja clears the old form.
		if (rrule == null) {
			event.put("dtend", endTime);
			event.putNull("duration");
			event.putNull("rrule");
		} else {
			event.put("rrule", rrule);
			event.put("duration", duration);
			event.putNull("dtend");
		}
		zapiszWydarzenie(event, rrule != null);
	}

	// Inserts the event into the default calendar; result 1 one-off, 2 repeating
	void zapiszWydarzenie(ContentValues event, boolean powtarzane) {
		// calendar_id and hasAlarm are added only here, on insert; edycja's update leaves the
		// event's calendar as it was.
		event.put("calendar_id", domyslnyKalendarz());
		event.put("hasAlarm", 0);
		getContentResolver().insert(CalendarURI.getUri("events"), event);
		setResult(powtarzane ? 2 : 1);
		finish();
	}

	/**
	 * Id of the default calendar. Prefs keeps "domyslnykalendarz" as a position among the writable
	 * calendars in the provider's order; the first one when nothing is saved.
	 */
	long domyslnyKalendarz() {
		// Up to API 10 the column is access_level; later versions name it calendar_access_level.
		String columnPrefix = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) ? "" : "calendar_";
		// Saved as a string holding a position, not an id; a position past the writable calendars
		// falls back to the first one.
		int poz = Integer.parseInt(getSharedPreferences(Prefs.MY_PREFS, MODE_PRIVATE)
				.getString("domyslnykalendarz", "0"));
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor managedCursor = getContentResolver().query(CalendarURI.getUri("/calendars/"),
				new String[] { "_id", columnPrefix + "access_level" }, null, null, null);
		if (managedCursor.moveToFirst()) {
			do {
				if (managedCursor.getInt(1) != 200)	// 200 = read only
					ids.add(managedCursor.getLong(0));
			} while (managedCursor.moveToNext());
		}
		managedCursor.close();
		if (poz >= ids.size())
			poz = 0;
		return ids.get(poz);
	}
}
