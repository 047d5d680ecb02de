/*
 * A TableLayout that draws one month as three parts: a header row with back and forward arrows and
 * a title, a row of two-letter day names, and six week rows that each start with a week number.
 * cal holds the shown month; the arrows move it, and it is set to each day in turn while the grid
 * is built, whereas today and selectedDate are only compared against. Clicking a day of the shown
 * month records day, month and year, flashes the cell and dismisses the d dialog of the activity
 * that klasa picks. The static dialog helper wraps the view in an AlertDialog whose Cancel calls
 * cancel.
 */
package com.lorronix.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

//This is custom made calendar month view
public class MonthView extends TableLayout {
	//caller types (klasa)
	public static final int DODAWANIE = 0;
	public static final int DRAGNDROP = 1;
	public static final int EDYCJA = 2;
	public static final int DODAWANIET = 3;
	public static final int EDYCJAT = 4;
	
	private Context context;
	private Calendar cal;
	private Calendar prevCal;
	private Calendar selectedDate;
	private Calendar today;
	private TextView tv, btn;
	private TableRow tr;
	/**
	 * The last clicked date, with month 1-based; year 0 means no day has been clicked yet, and
	 * cancel depends on that.
	 */
	int day = 0;
	int month = 0;
	int year = 0;
	/**
	 * Picks the activity class the Context is cast to when a day is clicked; the Context must be
	 * an instance of that class or the cast throws.
	 */
	public int klasa; 
	/**
	 * With MONDAY, both the day-name row and the leading-day offset start on Monday; any other
	 * value lays the week out from Sunday.
	 */
	public int firstDay = Calendar.MONDAY;
	private String[] days;

	private int[] resDaysSun={R.string.sunday,R.string.monday,R.string.tuesday,R.string.wednesday,R.string.thursday,R.string.friday, R.string.saturday};
	private int[] resDaysMon={R.string.monday,R.string.tuesday,R.string.wednesday,
			R.string.thursday,R.string.friday,R.string.saturday, R.string.sunday};
	private String[] months={"January","February","March","April","May","June","July","August","September","October","November","December"};
	private TranslateAnimation animSet1, animSet2;
	/**
	 * true after a forward click, so rows use animSet2; false after a back click, so they use
	 * animSet1.
	 */
	private boolean animFlag = false;
	
	private View.OnClickListener ChangeMonthListener = new View.OnClickListener() {
		public void onClick(View v) {			
			TextView tv = (TextView) v;
			// The direction is read from the label text, so the two arrow views must keep the
			// texts < and >.
			if (tv.getText().equals("<")) {
				cal.add(Calendar.MONTH, -1);			
				animFlag = false;		
			}
			else {
				cal.add(Calendar.MONTH, 1);				
				animFlag = true;		
			}
			DisplayMonth();
		}};

		private View.OnClickListener dayClickedListener = new View.OnClickListener() {
			public void onClick(View v) {
				
				tv = (TextView) v;
				// The tag holds the day number and is set only on cells of the shown month, which
				// are the only cells given this listener.
				day = Integer.parseInt(tv.getTag().toString());
				month = cal.get(Calendar.MONTH)+1;
				year = cal.get(Calendar.YEAR);
				// Runs 40 ms with 20 ms ticks: the cell shows selectedgrad while ticking, then
				// reverts and the dialog closes.
				CountDownTimer timer = new CountDownTimer(40,20){
					
					public void onFinish() {
					
						
						tv.setBackgroundResource(R.drawable.rectgrad);
						
						switch(klasa){
						
						case DRAGNDROP:((dragDropEvents) context).d.dismiss();
						break;	
						case EDYCJA:((edycja) context).d.dismiss();
						break;	
						case DODAWANIE:((dodawanie) context).d.dismiss();
						break;
						case DODAWANIET:((AddNewTaskActivity) context).d.dismiss();
						break;
						case EDYCJAT:((EditTaskActivity) context).d.dismiss();
						break;
						}						
					
					}

					public void onTick(long millisUntilFinished) {
						tv.setBackgroundResource(R.drawable.selectedgrad);
					}};
				
				timer.start();
				//brief highlight of the clicked day before the dialog is closed
				
				
				}
		};

		
		public MonthView(Context context) {
			super(context);
			init(context);
		}
		
		public MonthView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		
		public void setSelectedDate(Calendar date)
		{
			// The time fields are cleared so that cal, which is cloned from this date, sits at
			// midnight and equals comparisons with grid days work day by day.
			date.clear(Calendar.HOUR_OF_DAY);
			date.clear(Calendar.MINUTE);
			date.clear(Calendar.SECOND);
			date.clear(Calendar.MILLISECOND);			
			// Calendar.equals also compares firstDayOfWeek, so today, selectedDate and cal must
			// agree on it for the today and selected highlights to match.
			if (firstDay == Calendar.MONDAY)
				date.setFirstDayOfWeek(Calendar.MONDAY);
			
			selectedDate=date;
			// For a year of 1970 or earlier the grid opens on today's month instead.
			if (selectedDate.get(Calendar.YEAR) > 1970)
				cal = (Calendar)selectedDate.clone();
			else
				cal = (Calendar)today.clone();
				
			DisplayMonth();	
		}
		
		private void init(Context contxt) {
			context = contxt;
			days = new String[7];
			setStretchAllColumns(true);
			
			today = Calendar.getInstance();
			today.clear(Calendar.HOUR_OF_DAY);
			today.clear(Calendar.MINUTE);
			today.clear(Calendar.SECOND);
			today.clear(Calendar.MILLISECOND);			
			if (firstDay == Calendar.MONDAY)
			  today.setFirstDayOfWeek(Calendar.MONDAY);
		}
		void DisplayMonth() {


			// Slide distances come from the current width; before the view is laid out the width
			// is 0 and the rows do not move.
			animSet1 = new TranslateAnimation(0,this.getWidth(), 1, 1); 
			animSet1.setDuration(300);
			animSet2 = new TranslateAnimation(0,-this.getWidth(), 1, 1); 
			animSet2.setDuration(300); 
			
			Resources r=getResources();
			for (int i = 0; i < 7; i++ ) {
				String tempDay;
				if (firstDay == Calendar.MONDAY)
					tempDay = r.getString(resDaysMon[i]);
				else
					tempDay = r.getString(resDaysSun[i]);
				
				// Day names are cut to their first two characters, so a name shorter than two
				// characters would throw.
				days[i] = tempDay.substring(0,2);
			}	

			removeAllViews();	
			
			cal.set(Calendar.DATE, 1);
			// Gives the 0-based column of the 1st. With Sunday first, Sunday is 0. With Monday
			// first the value shifts down by one, and Sunday wraps from -1 to 6.
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
			
			if (firstDay == Calendar.MONDAY) {
				dayOfWeek--;
				if (dayOfWeek == -1) dayOfWeek = 6;
			}
			
			// Week number of the first grid row; 0 is shown as 52, and later rows wrap from past
			// 52 back to 1.
			int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR)-1;
			if ((dayOfWeek == 0) && (cal.get(Calendar.MONTH) == 0)) weekOfYear = 1;
			if (weekOfYear == 0) weekOfYear = 52;
				
			prevCal = (Calendar)cal.clone();
			prevCal.add(Calendar.MONTH, -1);
			// First previous-month number to show. For example, a 31-day previous month with the
			// 1st in column 3 gives 31-3+1=29, so the row starts 29, 30, 31.
			int prevMonthTailOffset=prevCal.getActualMaximum(Calendar.DAY_OF_MONTH)-dayOfWeek+1;
			
			int nextMonthHeadOffset=1;

			////////////////Header Row

			TableRow.LayoutParams lp = new TableRow.LayoutParams();
			tr=new TableRow(context);

			btn=new TextView(context);
			lp.gravity = Gravity.LEFT;			
			// The header spans 2+4+2 = 8 columns, which is the week-number column plus seven days.
			lp.span = 2;
			btn.setText("<");			
			btn.setLayoutParams(lp);
			btn.setTextColor(Color.BLACK);
			btn.setBackgroundResource(R.drawable.btneffect);
			btn.setOnClickListener(ChangeMonthListener);
			tr.addView(btn);

			btn=new TextView(context);
			lp = new TableRow.LayoutParams();
			lp.column = 2;
			btn.setTextSize(20);
			lp.gravity = Gravity.CENTER;
			lp.span = 4;			
			btn.setLayoutParams( lp);
			btn.setTextColor(Color.WHITE);			

			btn.setText(months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR));
			tr.addView(btn);
			
			btn=new TextView(context);
			btn.setTextColor(Color.BLACK);
			lp = new TableRow.LayoutParams();
			lp.gravity = Gravity.RIGHT;
			lp.span = 2;
			btn.setText(">");			
			btn.setLayoutParams(lp);
			btn.setOnClickListener(ChangeMonthListener);			
			btn.setBackgroundResource(R.drawable.btneffect);
			tr.addView(btn);

			tr.setPadding(0, 3, 0, 10);
			addView(tr);
			
			/////////Second row - Day names
			
		    tr=new TableRow(context);

			// Blank cell above the week-number column.
			btn=new TextView(context);
			btn.setBackgroundResource(R.drawable.restothers);
			btn.setPadding(10, 3, 10, 3);
			tr.addView(btn);
			
			for (int i=0;i<7;i++) {
				btn=new TextView(context);
				btn.setBackgroundResource(R.drawable.restothers);
				btn.setPadding(10, 3, 10, 3);
				btn.setTextColor(Color.BLACK);		
				btn.setText(days[i]);
				tr.addView(btn);
			}
			if (animFlag) tr.startAnimation(animSet2);
			else
				tr.startAnimation(animSet1);
			addView(tr);
			/////////Third row
			int dayNumber = 1;
			// Six rows of seven give 42 cells, which fits the longest layout: six leading days
			// plus 31.
			for(int i=0;i<6;i++) {
				tr=new TableRow(context);
				btn=new TextView(context);
				btn.setWidth(26);
				btn.setGravity(Gravity.CENTER_HORIZONTAL);
				btn.setBackgroundResource(R.drawable.restothers);
				if (weekOfYear > 52) weekOfYear=1;
				btn.setText(String.valueOf(weekOfYear++));
				btn.setTextColor(Color.BLACK);
				btn.setPadding(2, 10, 2, 10);
				tr.addView(btn);

				for(int j=0;j<7;j++) {

					btn=new TextView(context);
					btn.setBackgroundResource(R.drawable.rectgrad);					
					btn.setGravity(Gravity.CENTER_HORIZONTAL);
					btn.setPadding(10, 10, 10, 10);
					btn.setTextColor(Color.GRAY);
					// Leading cells appear only while dayNumber is still 1, that is, in the first
					// row. Cells past the month's length count the next month from 1. Neither kind
					// gets a tag or a listener.
					if((j<dayOfWeek)&&(dayNumber==1)) {
						btn.setText(String.valueOf(prevMonthTailOffset++));
					} else if(dayNumber>cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {						
						btn.setText(String.valueOf(nextMonthHeadOffset++));
					} else {
						// cal moves to each day so equals can test it against today and
						// selectedDate; it ends on the month's last day, and the arrow handler
						// relies on the month field only.
						cal.set(Calendar.DATE,dayNumber);
						btn.setTag(Integer.valueOf(dayNumber));
						btn.setOnClickListener(dayClickedListener);
						if(cal.equals(today)) {
							btn.setBackgroundResource(R.drawable.todaygrad);
							btn.setTextColor(Color.BLACK);						
						}
						else 
							btn.setTextColor(Color.BLACK);
						
						if (cal.equals(selectedDate)) {
							btn.setTextColor(Color.WHITE);
							btn.setBackgroundResource(R.drawable.selectedgrad);
						}
						btn.setText(String.valueOf(dayNumber++));
						// dayNumber has just been incremented, so day+1 matches this cell; the
						// last clicked day is grayed when it falls in the shown month and year.
						if((dayNumber == this.day+1)&&(this.month == cal.get(Calendar.MONTH)+1)&&(this.year==cal.get(Calendar.YEAR)))btn.setBackgroundColor(Color.GRAY);
					}
					tr.addView(btn);
				}
				if (animFlag) tr.startAnimation(animSet2);
				else
					tr.startAnimation(animSet1);
				addView(tr);				
			}
		}
		
		// The month view in a dialog with Cancel, as the task and event screens open it
		static AlertDialog dialog(final MonthView mv, Calendar date, int klasa,
				DialogInterface.OnDismissListener onDismiss) {
			// setSelectedDate already builds the grid once; DisplayMonth runs again at the end so
			// the grid shown uses the firstDay value set here.
			AlertDialog.Builder dBuilder = new AlertDialog.Builder(mv.getContext());
			mv.setSelectedDate(date);
			dBuilder.setView(mv);
			mv.firstDay = Calendar.MONDAY;
			mv.klasa = klasa;
			dBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mv.cancel();
				}
			});
			AlertDialog d = dBuilder.create();
			d.setOnDismissListener(onDismiss);
			mv.DisplayMonth();
			return d;
		}

		 public void cancel(){
			//funkcja anuluje zmiany w kalendarzu jak nacisniemy cancel (nie przypisuje zmiennej day,month,year)
				if(year != 0) cal.set(year, month-1, day);
				// The redraw runs either way, so after browsing with the arrows and no click,
				// Cancel keeps the browsed month on screen.
				DisplayMonth();
			}
}
