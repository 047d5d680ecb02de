/*
 * A layout that inflates the tutorial screen into an inner RelativeLayout and wires its Done
 * button. When Done is pressed, it stores the checkbox state in the public dontShow field, 1 if
 * checked and 0 if not. It then dismisses tutDialog on the hosting context, which must therefore
 * be a dragDropEvents.
 */
package com.lorronix.free;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class TutorialView extends RelativeLayout{
	private Context context;
	private RelativeLayout rl;
	private Calendar cal;
	public int day, month, year, hour, minute;
	private GestureDetector gd;
	private ImageView scroller;
	private TextView weekday;
	private Button btnCancel, btnDone, btnYear, btnMonth, btnDay, btnHour, btnMinute;
	private int halfScrollLength;
	private String []days = {"(Sun)","(Mon)","(Tue)","(Wed)","(Thu)","(Fri)","(Sat)"};
 	private CheckBox chbxDont;
 	public int dontShow;
	
	public TutorialView(Context context) {
		super(context);
		init(context);
	}

	public TutorialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context contxt) {
		this.context = contxt;

		rl = new RelativeLayout(context);
		RelativeLayout.inflate(contxt, R.layout.tutorial, rl);
		addView(rl);
		
		btnDone = (Button) rl.findViewById(R.id.btnDone);
		btnDone.setOnClickListener(finishListener);
		
		chbxDont = (CheckBox) rl.findViewById(R.id.check1);
		// init runs inside the constructor, before any caller can assign dontShow. So this field
		// is still 0 here, and the box starts unchecked.
		if (dontShow == 1){
			chbxDont.setChecked(true);
		}
	}
	
		
	/**
	 * Field initializers run after super() but before the constructor calls init. So this listener
	 * already exists when init attaches it to Done.
	 */
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
			if (chbxDont.isChecked()){
				dontShow = 1;
			} else {
				dontShow = 0;
			}
			((dragDropEvents)context).tutDialog.dismiss();
			
		}
	};
	
	
}
