/*
 * Base dialog for choosing a moment: the constructor keeps the listener and a private copy of the
 * start time, a subclass builds its picker views and hands them to setPickers, and getTime turns
 * the pickers' state into a Calendar. OK reports that Calendar to the listener, if one is set, and
 * then closes; Cancel only closes. Subclasses must call setPickers themselves, since nothing else
 * sets the dialog's content.
 */
package com.lorronix.free;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Calendar;

//Dialog for choosing a moment; subclasses add the pickers and read the chosen time back
public abstract class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected OnDateSetListener onDateSetListener;
	protected Calendar mTime;
	protected Button okButton, cancelButton;

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context);
		onDateSetListener = l;
		// A copy, so the caller's calendar changes only through the listener
		mTime = (Calendar) initialTime.clone();
	}

	// Shows the pickers above a Set / Cancel row
	protected void setPickers(View... pickers) {
		Context ctx = getContext();
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (View v : pickers)
			layout.addView(v);

		LinearLayout buttons = new LinearLayout(ctx);
		okButton = new Button(ctx);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener is optional; with none, OK only closes the dialog.
				if (onDateSetListener != null)
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				dismiss();
			}
		});
		cancelButton = new Button(ctx);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Zero width with weight 1 shares the row evenly between the two buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(okButton, lp);
		buttons.addView(cancelButton, lp);
		layout.addView(buttons);

		// The scroll view keeps the buttons reachable when the pickers are taller than the screen.
		ScrollView scroll = new ScrollView(ctx);
		scroll.addView(layout);
		setContentView(scroll);
	}

	// The time chosen in the pickers
	protected abstract Calendar getTime();
}
