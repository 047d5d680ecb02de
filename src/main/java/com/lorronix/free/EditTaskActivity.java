/*
 * Reuses the new-task form for an edit: wypelnij loads the intent's task, so the inherited zapisz
 * sends an edit, and hides the list row.
 */
package com.lorronix.free;

import android.view.View;

//Edits the task in extra "com.lorronix.free.BeOTask"; its list is not changed here
public class EditTaskActivity extends AddNewTaskActivity {

	@Override
	void wypelnij() {
		setTitle(R.string.form_edit_task);
		klasa = MonthView.EDYCJAT;
		task = getIntent().getParcelableExtra("com.lorronix.free.BeOTask");
		tytul.setText(task.content);
		notatki.setText(task.notes);
		data = task.date;
		findViewById(R.id.tskListRow).setVisibility(View.GONE);
	}
}
