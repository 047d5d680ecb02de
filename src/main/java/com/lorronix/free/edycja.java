/*
 * Edits an existing calendar event by reusing the event form: wypelnij reads the event's row and
 * fills the title, day, times, all-day flag and repeat choice, and zapiszWydarzenie updates that
 * row instead of inserting one. staraRegula remembers whether the event repeated when it was
 * loaded, so the result code can report a switch between one-off and repeating.
 */
package com.lorronix.free;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;
import java.util.TimeZone;

//Edits the calendar event whose _id comes in extra "evID"
public class edycja extends dodawanie {
	String evID;
	String staraRegula;		// the event's rrule when loaded, null for a one-off

	// reverses what dodawanie.zapisz writes
	@Override
	void wypelnij() {
		setTitle(R.string.form_edit_event);
		klasa = MonthView.EDYCJA;
		evID = getIntent().getStringExtra("evID");
		Cursor managedCursor = getContentResolver().query(CalendarURI.getUri("events/" + evID),
				new String[] { "title", "dtstart", "dtend", "allDay", "rrule", "duration" },
				null, null, null);
		if (managedCursor.moveToFirst()) {
			tytul.setText(managedCursor.getString(0));
			long startTime = managedCursor.getLong(1);
			long endTime = managedCursor.getLong(2);
			boolean allDay = managedCursor.getInt(3) > 0;
			staraRegula = managedCursor.getString(4);
			if (staraRegula != null) {
				// Repeating events keep duration instead of dtend, so the end is the start plus
				// the parsed duration.
				endTime = startTime + dragDropEvents.durationInSeconds(managedCursor.getString(5)) * 1000L;
				// The last rule found in the stored rrule wins; with no match the spinner keeps
				// its default position.
				for (int i = 1; i < REGULY.length; i++)
					if (staraRegula.contains(REGULY[i]))
						powtarzanie.setSelection(i);
			}
			if (allDay) {
				// UTC midnight back to the local day
				dzien.setTimeInMillis(startTime - TimeZone.getDefault().getOffset(startTime));
				calyDzien.setChecked(true);
			} else {
				dzien.setTimeInMillis(startTime);
				// The time pickers are set here, before onCreate truncates dzien to midnight.
				ustawCzas(poczatek, dzien.get(Calendar.HOUR_OF_DAY), dzien.get(Calendar.MINUTE));
				Calendar dataKon = Calendar.getInstance();
				dataKon.setTimeInMillis(endTime);
				ustawCzas(koniec, dataKon.get(Calendar.HOUR_OF_DAY), dataKon.get(Calendar.MINUTE));
			}
		}
		managedCursor.close();
	}

	// Updates the event; result 1 one-off, 2 repeating, 3 when it changed from one to the other
	@Override
	void zapiszWydarzenie(ContentValues event, boolean powtarzane) {
		getContentResolver().update(CalendarURI.getUri("events/" + evID), event, null, null);
		if (powtarzane != (staraRegula != null))
			setResult(3);
		else
			setResult(powtarzane ? 2 : 1);
		finish();
	}
}
