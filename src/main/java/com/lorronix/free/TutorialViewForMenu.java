/*
 * Shows the same tutorial layout as TutorialView but hides the "don't show again" checkbox. Its
 * Done button only dismisses tutDialog2 on the context, which must be a dragDropEvents. Nothing
 * here assigns dontShow.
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

public class TutorialViewForMenu extends RelativeLayout{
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
	
	public TutorialViewForMenu(Context context) {
		super(context);
		init(context);
	}

	public TutorialViewForMenu(Context context, AttributeSet attrs) {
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
		
		// the "don't show again" option is hidden when opened from the menu
		chbxDont = (CheckBox) rl.findViewById(R.id.check1);
		// GONE hides the checkbox and also removes its space from the layout.
		chbxDont.setVisibility(View.GONE);
	}
	
		
	/**
	 * This listener is created during field initialization, before init runs, so init can attach
	 * it to the Done button.
	 */
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
			((dragDropEvents)context).tutDialog2.dismiss();
			
		}
	};

}
