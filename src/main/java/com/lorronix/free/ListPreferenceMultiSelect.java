/*
 * Turns a ListPreference into a checkbox list whose stored value is the checked entry values
 * joined by SEPARATOR. Each time the dialog is built, the saved value is split to pre-check
 * entries in zaznaczone; clicks update that array, and a positive close joins the checked values
 * back in entry order.
 */
package com.lorronix.free;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

//ListPreference where several entries can be checked; the value is the checked entry values
//joined with " OR calendar_id=", ready to paste into "(calendar_id=" + value + ")"
public class ListPreferenceMultiSelect extends ListPreference {

	private static final String SEPARATOR = " OR calendar_id=";
	/**
	 * Parallel to the entry values; rebuilt each time the dialog is prepared.
	 */
	private boolean[] zaznaczone;

	public ListPreferenceMultiSelect(Context context) {
		this(context, null);
	}

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		// The dialog opens with the saved value's entries checked
		List<String> wybrane = Arrays.asList(getValue() == null ? new String[0] : getValue().split(SEPARATOR));
		zaznaczone = new boolean[entryValues.length];
		for (int i = 0; i < entryValues.length; i++)
			zaznaczone[i] = wybrane.contains(entryValues[i].toString());

		builder.setMultiChoiceItems(entries, zaznaczone, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				zaznaczone[which] = isChecked;
			}
		});
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel, this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult)
			return;
		CharSequence[] entryValues = getEntryValues();
		String value = "";
		for (int i = 0; i < entryValues.length; i++) {
			if (!zaznaczone[i])
				continue;
			if (value.length() > 0)
				value += SEPARATOR;
			value += entryValues[i];
		}
		// The change listener can veto the new value, in which case nothing is saved.
		if (callChangeListener(value))
			setValue(value);
	}
}
