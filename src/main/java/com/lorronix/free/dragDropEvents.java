/*
 * Shows an agenda list that merges device calendar events, occurrences of repeating events and
 * tasks into day sections, and lets the user check off, move, edit, add and delete them. Calendar
 * data is read straight from the calendar content provider into mainCalList and mainCalRepList.
 * Tasks arrive by broadcast from PimService into taskList and mainTaskList. createMainList merges
 * and sorts the three lists, and prepareMainListSep lays them out with day headers in mainListSep,
 * which MainListAdapter renders. Task changes go out as broadcasts to the service, whose reply
 * reaches TaskListReceiver and rebuilds the list; calendar changes are written directly and
 * followed by a reload.
 */
package com.lorronix.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ical.compat.javautil.DateIteratorFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Most state lives in fields shared by lifecycle callbacks, dialogs and the inner adapter. A
 * reload always runs in one order: updateEventList and updateEventRepList, then createMainList,
 * then updateView.
 */
public class dragDropEvents extends ListActivity {
	/**
	 * Length of the view window in days, from the "list" preference (default 7). Besides the day
	 * sections it sizes the query window in updateEventList and the task filter in
	 * showDataFromIntent.
	 */
	private int numberOfShownDays = 1; // Ilosc pokazywanych dni
	/**
	 * Item IDs of the event and task context menus; they also give the menu order, and
	 * onContextItemSelected switches on them.
	 */
	private static final int MENU_CTX_CHANGEDATE = 1;
	private static final int MENU_CTX_MODIFY = 2;
	private static final int MENU_CTX_DEL = 3;
	private ListView lvMain;
	/**
	 * Tasks and events of the window, merged and sorted by createMainList, without headers;
	 * prepareMainListSep reads it to build mainListSep.
	 */
	ArrayList<AgendaEvent> mainListNoSep = new ArrayList<AgendaEvent>();
	/**
	 * Rows shown by MainListAdapter, headers included. Adapter positions and context-menu group
	 * IDs index into it, so it must be filled only through the adapter's add methods.
	 */
	public ArrayList<AgendaEvent> mainListSep = new ArrayList<AgendaEvent>();
	/**
	 * Tasks of the window as agenda items, rebuilt from taskList in showDataFromIntent.
	 */
	public ArrayList<AgendaEvent> mainTaskList = new ArrayList<AgendaEvent>();
	/**
	 * Non-repeating calendar events of the window, including the per-day copies of multi-day
	 * events, filled by updateEventList.
	 */
	public ArrayList<AgendaEvent> mainCalList = new ArrayList<AgendaEvent>();
	/**
	 * Occurrences of repeating calendar events inside the window, filled by updateEventRepList.
	 */
	public ArrayList<AgendaEvent> mainCalRepList = new ArrayList<AgendaEvent>();
	/**
	 * Task objects last received from the service; the edit, delete, date and check handlers look
	 * tasks up here by ID.
	 */
	ArrayList<BeOTask> taskList = new ArrayList<BeOTask>();
	/**
	 * Task lists last received from the service, handed to AddNewTaskActivity when a task is added
	 * from a header.
	 */
	ArrayList<BeOTaskList> webLists = new ArrayList<BeOTaskList>();
	private TaskListReceiver tlReceiver;
	/**
	 * ID of the item chosen for deletion, kept as text between onContextItemSelected and the
	 * confirmation dialogs built in onCreateDialog.
	 */
	String sEvID = "";
	/**
	 * Date fields written by the pickers; mMonth is 1-based, because showDataPickerForEvent adds 1
	 * to Calendar.MONTH and the task picker copies mv.month.
	 */
	int mYear = 0;
	int mMonth = 0;
	int mDay = 0;
	int pGodzina = 0;
	int pMinuta = 0;
	int kGodzina = 0;
	int kMinuta = 0;
	String pass;
	String user;
	/**
	 * Length in ms of the event being moved, dtend minus dtstart, so that a new start keeps the
	 * same duration.
	 */
	long eventLength = 0;
	/**
	 * How completed tasks show: 0 dimmed, 1 struck through, 2 struck through and left out of the
	 * list; -1 only until the preference is first read.
	 */
	int displayCompleted = -1;

	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * One ID for the sync notification, so fillTasks and the clear action post it and
	 * showDataFromIntent can cancel it.
	 */
	private int notificationId = 5;
	CharSequence titleText = "beOrganized sync";
	CharSequence bodyText = "Google Task Synchronization";

	/**
	 * Start of the view window in ms, always a local midnight. It is set to today in onCreate and
	 * by goto_today, or to a picked day by showDataPickerForGotoDate.
	 */
	long startTimeOfCalendar = 0;
	/**
	 * Calendar ID and color pairs, loaded once in onCreate and searched by getCalendarColor for
	 * each event row.
	 */
	public ArrayList<CalendarColor> calendarColors = new ArrayList<CalendarColor>();
	/**
	 * Calendar selection last read from the "listakalendarzy1" preference; onResume compares it to
	 * decide whether to reload events.
	 */
	String activeCalendars = "";
	/**
	 * Starts at 0, so the first onResume always reloads the calendar lists; after that a change
	 * means a new day has begun.
	 */
	int dayOfMonth = 0;     //Data jako DZIEN MIESIACA
    boolean amIonToday = true;

    public SharedPreferences preferences;
	/**
	 * Name of the private preference file used by every preference lookup here.
	 */
	public static final String MY_PREFS = "prefs";

	// LVL Begin
	//
	private static final int VOICE_RECOGNITION_REQUEST_CODE_ADD_TASK = 4448;
    /**
     * Enabled state of the sync menu item. It is cleared whenever a request goes to the service
     * and set again only when showDataFromIntent handles a reply, so a second sync cannot start
     * meanwhile; being static, it is shared by all instances.
     */
    public static boolean btnSyncEnabled;
    Handler mHandler;
	LicenseCheckerCallback mLicenseCheckerCallback;
	LicenseChecker mChecker;
	/**
	 * Repeat rule of the event last opened in showDataPickerForEvent.
	 */
	String rruleTmp;
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	//
	// LVL End

	Dialog d1;
	Typeface tf;
	ProgressDialog dialog;
	TextView tView;
	/**
	 * Start date of the header whose microphone was tapped, kept until the speech result arrives
	 * in onActivityResult, where it becomes the new task's date.
	 */
	long micStartDate;

	/**
	 * Receives the license result and remembers it in the "license" preference, so a device that
	 * was allowed once keeps running when a later check is denied.
	 */
	protected class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow() {
			// Stores the allowed state that later dontAllow calls test.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("license", "true");
			editor.commit();

		}

		@Override
		public void dontAllow() {
			// Closes the activity only when it is not already closing and no earlier check stored
			// "true".
			if (!isFinishing()
					&& preferences.getString("license", "false").compareTo(
							"true") != 0) {
				Pokaz.to(getApplicationContext(),
						"beOrganized: No licence! Please check internet connection");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("license", "false");
				editor.commit();
				finish();
			}
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
			// Unlike a denial, any library error shows the message and closes the activity,
			// whatever an earlier result was.
			Pokaz.to(getApplicationContext(),
					"beOrganized: Licence error! Please check internet connection");
			if (!isFinishing()) {
				// Application error
				finish();
			}

		}
	}

	/**
	 * Pairs a calendar's _id with the value of its color column.
	 */
	private class CalendarColor {
		int calendarId;
		int colorId;
	}

	/**
	 * Prefix for calendar table columns: empty up to API level 10 and "calendar_" after it, so
	 * getCalendarsColors asks for "color" or "calendar_color".
	 */
	public String columnPrefix = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once here and applied by the adapter to the text of every row.
		tf = Typeface.createFromAsset(this.getAssets(), "fonts/ghotic.ttf");
		setContentView(R.layout.dragdrop);
		// Preferences must be ready before the license callback or the tutorial listener writes to
		// them.
		preferences = this.getSharedPreferences(MY_PREFS, MODE_PRIVATE);

		/************************** LVL ******************************************/
		mHandler = new Handler();
		String deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Construct the LicenseCheckerCallback. The library calls this when
		// done.
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();

		// Construct the LicenseChecker with a Policy.
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY); // Your public licensing key.

		Loguj.to("CHECK LICENCE6");
		/******************************************************************/

		lvMain = getListView();
		tlReceiver = new TaskListReceiver();
		// The receiver is registered before the service starts, so a broadcast the service sends
		// as soon as it starts still reaches this activity; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("com.lorronix.free.SER2ACT");
		// only the app's own senders hold the signature permission
		registerReceiver(tlReceiver, filter, getPackageName() + ".permission.BROADCAST", null);

		Intent i = new Intent(this, PimService.class);
		startService(i);

		d1 = new Dialog(this);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		int icon = R.drawable.sync_icon;
		CharSequence tickerText = "beOrganized Sync";

		// One notification is built here and reused for every sync request; tapping it opens this
		// activity.
		notification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		Context context = getApplicationContext();
		CharSequence contentTitle = titleText;
		CharSequence contentText = bodyText;
		Intent notificationIntent = new Intent(this, dragDropEvents.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		// DIODA
		notification.ledARGB = Color.RED;
		// Red LED that blinks 10 ms on and 10 ms off while the notification is shown.
		notification.ledOnMS = 10;// Set led blink
		notification.ledOffMS = 10;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults |= Notification.DEFAULT_LIGHTS;


        SharedPreferences settings = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
        syncTasks = settings.getBoolean("syncWithGoogle", true);

        // Build.VERSION.SDK is a string, so it is parsed before the comparison with the API level
        // constant.
        if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			columnPrefix = "";
		} else {
			columnPrefix = "calendar_";
		}

		// Any stored value other than 1 shows the tutorial; the dismiss listener saves the view's
		// dontShow value so the choice persists.
		dShowTut = Integer.valueOf(settings.getString("notShowTut", "0"));

		tutDialog = new Dialog(this);
		tv = new TutorialView(this);

		tutDialog.setContentView(tv);
		tutDialog.setTitle("Quick tutorial");
		tutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(final DialogInterface dialog) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("notShowTut", String.valueOf(tv.dontShow));
				editor.commit();
			}
		});
		if (dShowTut != 1)
			tutDialog.show();

		// Colors are loaded before any row is drawn, because getView looks them up for every event
		// row.
		getCalendarsColors();

		globalTempCalendar = Calendar.getInstance();
		// ********** POŁĄCZENIE Z KALENDARZEM *****************
		Calendar ograniczenieDol = Calendar.getInstance();
		// Midnight of the current local day becomes the start of the window.
		ograniczenieDol.set(Calendar.HOUR_OF_DAY, 0);
		ograniczenieDol.set(Calendar.MINUTE, 0);
		ograniczenieDol.set(Calendar.SECOND, 0);
		ograniczenieDol.set(Calendar.MILLISECOND, 0);
		startTimeOfCalendar = ograniczenieDol.getTimeInMillis();

		config = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		// These settings are stored as strings and parsed here; "list" defaults to 7 days and
		// "hformat" to 24.
		numberOfShownDays = Integer.valueOf(config.getString("list", "7"));
		timeFormat = Integer.valueOf(config.getString("hformat", "24"));

		displayCompleted = Integer.valueOf(config.getString(
				"wyswietlanieukonczonych", "0"));
		activeCalendars = config.getString("listakalendarzy1", "");

		/******************************* ADS ****************************************************/
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		/**************************************************** ADS end
		 * **********************************/

		updateEventList();

		updateEventRepList();
		// Both calendar lists are loaded before createMainList merges them with mainTaskList. The
		// adapter it builds is attached only when updateView runs, for instance after the task
		// data arrives through the receiver.
		createMainList();

	}

    /**
     * Whether the sync action is offered, from "syncWithGoogle"; onPrepareOptionsMenu reads it
     * again each time the menu opens.
     */
    boolean syncTasks;
    /**
     * Holds 1 when the user chose not to see the tutorial again.
     */
    int dShowTut;
    TutorialView tv;
    Dialog tutDialog;
    Dialog tutDialog2;
    TutorialViewForMenu tvfm;
    /**
     * 24 gives "HH:mm" times; any other value makes getView show 12-hour times with a separate
     * AM/PM marker. Static, so all instances share it.
     */
    public static int timeFormat = 24;
    /**
     * "ddmm" puts the day first in header labels ("EEEE, dd/MM"); any other value puts the month
     * first.
     */
    public static String dateFormat = "ddmm";


	SharedPreferences config;
	/**
	 * Start time handed to the date-time slider; showDataPickerForEvent sets it to the event's
	 * start before the dialog is shown.
	 */
	Calendar globalTempCalendar;
	/**
	 * Gets the service's broadcasts on the "SER2ACT" action and hands each one to
	 * showDataFromIntent.
	 */
	private class TaskListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			dragDropEvents.this.showDataFromIntent(intent);
		}
	}

	/**
	 * Rebuilds mainTaskList from the task lists in a service broadcast, keeping only tasks that
	 * belong to the window, then rebuilds and redraws the whole list while keeping the scroll
	 * position. It also re-enables the sync button, since a reply means the service has answered.
	 */
	private void showDataFromIntent(Intent intent) {
		try {

			// Both lists are replaced, so later lookups by ID see only what the service sent last.
			taskList = intent
					.getParcelableArrayListExtra("com.lorronix.free.BeOTask");
			webLists = intent
					.getParcelableArrayListExtra("com.lorronix.free.BeOTaskList");

			// Jeszcze raz pobieranie mainTaskList
			mainTaskList = new ArrayList<AgendaEvent>();
			// Midnight today; it tells whether the window starts today and whether a completed
			// task's date is already past.
			Calendar dzis = Calendar.getInstance();
			dzis.set(Calendar.HOUR_OF_DAY, 0);
			dzis.set(Calendar.MINUTE, 0);
			dzis.set(Calendar.SECOND, 0);
			dzis.set(Calendar.MILLISECOND, 0);
			long dzisMS = dzis.getTimeInMillis();

			for (int i = 0; i < taskList.size(); i++) {
				BeOTask tmpTask = taskList.get(i);
				AgendaEvent tmpItem = new AgendaEvent();
				tmpItem.setAlarm(false);
				tmpItem.setId(taskList.get(i).id);
				tmpItem.setKind(0);
				tmpItem.setName(taskList.get(i).content);
				tmpItem.setStartDate(tmpTask.date);
				tmpItem.setTaskStatus(tmpTask.status);

				// Tylko jezeli zadanie znajduje sie w czasie pobierania lub nie
				// ma
				// terminu
				long dol = startTimeOfCalendar;
				// Upper bound of the window: with 7 shown days it lies 8 days after the window
				// start. Undated tasks, whose start is 0, always pass the bound below.
				long gora = dol + (numberOfShownDays + 1) * 1000L * 60L * 60L * 24L;

				// Completed tasks are skipped when they are set to be hidden
				if ((tmpItem.getTaskStatus() == false || displayCompleted != 2)
						&& tmpItem.getStartDate() <= gora) {
					// When the window starts today, every open task is shown, overdue ones
					// included, while completed tasks appear only if undated or dated today or
					// later.
					if (dzisMS == startTimeOfCalendar) {
						if (tmpItem.getTaskStatus() == false) {
							mainTaskList.add(tmpItem);
						} else if (tmpItem.getStartDate() == 0
								|| tmpItem.getStartDate() >= dzisMS) {
							mainTaskList.add(tmpItem);
						}
					} else {
						// For a window that starts on another day, a dated task must fall on or
						// after the window start and be either open or dated no earlier than
						// today.
						if (tmpItem.getStartDate() >= startTimeOfCalendar
								&& (tmpItem.getTaskStatus() == false
								|| tmpItem.getStartDate() >= dzisMS)) {
							mainTaskList.add(tmpItem);
						}
						// An undated task fails the test above only because 0 lies below the
						// window start, so it is added exactly once, here.
						if (tmpItem.getStartDate() == 0) {
							mainTaskList.add(tmpItem);
						}
					}
				}
			}

			// A "SendList" action answers a sync, so the sync notification is removed.
			String act = intent.getStringExtra("Action");
			if (act != null && act.compareTo("SendList") == 0) {
				notificationManager.cancel(notificationId);
			}
			// The first visible row and its top offset are saved before the rebuild and restored
			// afterwards, because attaching the new adapter would otherwise move the list.
			int index = lvMain.getFirstVisiblePosition();
			View v = lvMain.getChildAt(0);
			int i = (v == null) ? 0 : v.getTop();

			createMainList();
			this.updateView();
			lvMain.setSelectionFromTop(index, i);

			// Enable button if application is not syncing right now
			btnSyncEnabled = true;
		} catch (Exception e) {
			// A broadcast without the task lists fails at taskList.size(); the error is logged,
			// the old list stays on screen and the sync button stays disabled.
			Loguj.to("Blad w receiver: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Rereads the display preferences and reloads the calendar lists only when something affecting
	 * them changed or a new day began. It always asks the service for the stored tasks, and the
	 * reply then rebuilds and redraws the list through the receiver.
	 */
	@Override
	protected void onResume() {
        super.onResume();
        try {
			boolean refreshCalendars = false;
			config = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
			// Odswiezanie ile widac dni
			if (Integer.valueOf(config.getString("list", "7")) != numberOfShownDays) {
				numberOfShownDays = Integer.valueOf(config.getString("list",
						"7"));
				refreshCalendars = true;
			}
			// If 24h or 12h hours were changed then refresh
			if (Integer.valueOf(config.getString("hformat", "0")) != timeFormat) {

				timeFormat = Integer.valueOf(config.getString("hformat", "24"));
				refreshCalendars = true;
			}
			if (config.getString("dateformat", "0").compareTo(dateFormat) != 0) {

				dateFormat = config.getString("dateformat", "ddmm");
				refreshCalendars = true;
			}

			// The message appears only when the setting turns to 2 from a value read earlier; -1
			// means nothing was read yet.
			int displayCompletedOld = displayCompleted;
			// Odswiezanie czy ukonczone (przerobione na wersje complete)
			displayCompleted = Integer.valueOf(config.getString(
					"wyswietlanieukonczonych", "0"));
			if (displayCompletedOld != displayCompleted
					&& displayCompleted == 2 && displayCompletedOld != -1) {
				Pokaz.to(this, getString(R.string.messageHiddenTasks));

			}

			// If day length has been changed
			if (Integer.valueOf(config.getString("list", "7")) != numberOfShownDays) {
				numberOfShownDays = Integer.valueOf(config.getString("list",
						"7"));
				refreshCalendars = true;
			}

			// If chosen calendars has been changed
			if (activeCalendars != config.getString("listakalendarzy1", "")) {
				activeCalendars = config.getString("listakalendarzy1", "");
				refreshCalendars = true;
			}

			// If new day has come
			int currentDayOfMonth = Calendar.getInstance().get(Calendar.DATE);
			if (dayOfMonth != currentDayOfMonth) {
				dayOfMonth = currentDayOfMonth;
				refreshCalendars = true;
			}

            // Only the calendar lists are reloaded here; the merged list is rebuilt when the reply
            // to fillTasksOnlyDB arrives.
            if (refreshCalendars) {
                updateEventList();
                updateEventRepList();
            }

			// The sync button stays disabled until the reply to this request arrives.
			btnSyncEnabled = false;
			fillTasksOnlyDB();
		} catch (NumberFormatException e) {
			// A non-numeric preference ends the method here, so the remaining checks and the task
			// request are skipped for this resume.
			Loguj.to("Blad on reasume: " + e);
		}
	}

	// /////ADS /////

	String getKeyWordsForAds() {
		// Joins the names of all shown items with plus signs and turns spaces into plus signs too:
		// names "Buy milk" and "Gym" give "Buy+milk+Gym+".
		String result = "";

		for (int i = 0; i < mainListNoSep.size(); i++) {
			String tmp = mainListNoSep.get(i).getName();

			result += tmp + "+";
		}

		result = result.replaceAll(" ", "+");
		return result;
	}

	// /////ADS END /////

	@Override
	protected void onDestroy() {
		// Unregisters the receiver from onCreate, so broadcasts stop reaching a destroyed
		// activity.
		unregisterReceiver(tlReceiver);
		super.onDestroy();
	}

	/************** Context menu ************************************************************************************/
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// The group ID of each menu item holds the row's position in mainListSep, set by the menu
		// listeners in getView, and the item ID holds the chosen action.
		int itemID = (int)mainListSep.get(item.getGroupId()).getId();

		// Calendar rows: the date action opens a picker, delete goes through confirmation dialog
		// 0, and modify opens the event editor with request code 69691, whose result
		// onActivityResult handles.
		if (mainListSep.get(item.getGroupId()).isCalendar()) {
			switch (item.getItemId()) {
			case MENU_CTX_CHANGEDATE:

                mAdapter.showDataPickerForEvent(itemID);
				return true;

			case MENU_CTX_DEL:
				sEvID = String.valueOf(itemID);
				showDialog(0);
				return true;

			case MENU_CTX_MODIFY:

				// Rows with ID 0 are not opened in the editor.
				if (itemID != 0) {
					Intent intent = new Intent(this.getApplicationContext(),
							edycja.class);
					intent.putExtra("evID", String.valueOf(itemID));
					startActivityForResult(intent, 69691);
				}
				return true;
			}
		}
		// Task rows offer the same actions, with confirmation dialog 1 for delete and the editor
		// started without waiting for a result.
		if (mainListSep.get(item.getGroupId()).isTask()) {

			switch (item.getItemId()) {
			case MENU_CTX_CHANGEDATE:

			    mAdapter.showDataPickerForTask(itemID);
				return true;

			case MENU_CTX_DEL:
				sEvID = String.valueOf(itemID);
				showDialog(1);
				return true;

			case MENU_CTX_MODIFY:

				// A task missing from taskList leaves a new empty BeOTask to be edited; if an ID
				// occurs twice, the last match wins.
				BeOTask tmpTask = new BeOTask();
				for (int i = 0; i < taskList.size(); i++) {
					if (taskList.get(i).id == itemID) {
						tmpTask = taskList.get(i);
					}
				}
				Intent intent_edit = new Intent(this, EditTaskActivity.class);
				intent_edit.putExtra("com.lorronix.free.BeOTask", tmpTask);
				intent_edit = intent_edit.putExtra("Action", "Edit");
				startActivity(intent_edit);

				return true;
			}
		}
		// Selections on any other row are still reported as handled.
		return true;
	}

	/******************************************************************************************************************************************************************************************/
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the sync item follows the current btnSyncEnabled value
		// and the current "syncWithGoogle" preference.
		super.onPrepareOptionsMenu(menu);
		MenuItem btnSync = menu.findItem(R.id.sync);
		btnSync.setEnabled(btnSyncEnabled);
        syncTasks = preferences.getBoolean("syncWithGoogle",true);
        btnSync.setVisible(syncTasks);

		return true;
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	/* When selected proper action in menu is selected */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;
		switch (item.getItemId()) {
		// Moves the window back to today's midnight and reloads the calendar lists, then asks the
		// service for the stored tasks; the list is rebuilt when that reply arrives.
		case R.id.goto_today:
			Calendar ograniczenieDol = Calendar.getInstance();
			ograniczenieDol.set(Calendar.HOUR_OF_DAY, 0);
			ograniczenieDol.set(Calendar.MINUTE, 0);
			ograniczenieDol.set(Calendar.SECOND, 0);
			ograniczenieDol.set(Calendar.MILLISECOND, 0);
			startTimeOfCalendar = ograniczenieDol.getTimeInMillis();
            amIonToday = true;
            updateEventList();
			updateEventRepList();
			fillTasksOnlyDB();
			break;
		case R.id.goto_date:
			showDataPickerForGotoDate();
			break;
		case R.id.manual:

			// A new tutorial dialog is built on every selection.
			tutDialog2 = new Dialog(this);
			tvfm = new TutorialViewForMenu(this);

			tutDialog2.setContentView(tvfm);
			tutDialog2.setTitle("Quick tutorial");
			tutDialog2
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(final DialogInterface dialog) {
						}
					});
			tutDialog2.show();
			break;
		case R.id.sync:
			// A full sync shows the notification and asks the service for everything; the reply
			// with action "SendList" cancels the notification.
			fillTasks();
			btnSyncEnabled = false;
			break;
		case R.id.clearfinished:
			// Clearing finished tasks uses the same notification and reaches the service on its
			// own broadcast action.
			notificationManager.notify(notificationId, notification);
			Intent intent2 = new Intent("com.lorronix.free.CLR2SER");
			intent2.putExtra("Action", "ClearFinished");
			sendBroadcast(intent2);
			btnSyncEnabled = false;
			break;
		case R.id.settings:
			Intent intent1 = new Intent(this, Prefs.class);
			startActivity(intent1);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	/**
	 * Posts the sync notification and broadcasts a "GetAll" request on the action the service
	 * listens to; the button stays disabled until the answer comes.
	 */
	private void fillTasks() {
		notificationManager.notify(notificationId, notification);
		Intent intent2 = new Intent("com.lorronix.free.ACT2SER");
		intent2.putExtra("Action", "GetAll");
		sendBroadcast(intent2);
		btnSyncEnabled = false;
	}

	// Get data from database without synchronizing
	private void fillTasksOnlyDB() {

		// Asks for the stored tasks without syncing and without a notification; onResume and the
		// date jumps use it to refresh mainTaskList.
		Intent intent2 = new Intent("com.lorronix.free.ACT2SER");
		intent2.putExtra("Action", "GetAllOnlyDB");
		sendBroadcast(intent2);
		btnSyncEnabled = false;
	}

	/**
	 * Built anew by every prepareMainListSep call; updateView attaches it to the list.
	 */
	private MainListAdapter mAdapter;
	/**
	 * Attaches the current adapter to the list and keeps the user's scroll position across the
	 * switch; the context menu is registered again each time.
	 */
	private void updateView() {
		try {

			int index = lvMain.getFirstVisiblePosition();
			View v = lvMain.getChildAt(0);
			int i = (v == null) ? 0 : v.getTop();
			registerForContextMenu(lvMain);
			lvMain.setAdapter(mAdapter);

			lvMain.setSelectionFromTop(index, i);
		} catch (Exception e) {
			Loguj.to("Blad w UpdateView: " + e);
		}
	}

	/**
	 * Get the color for calendar
	 * 
	 * @param calid
	 *            the calendar ID
	 * @return the calendar color, or cyan if the calendar is unknown
	 */
	public int getCalendarColor(int calid) {
		// Linear search over calendarColors: if an ID occurs twice, the last entry wins, and
		// unknown IDs stay cyan.
		int res = Color.CYAN;
		for (int i = 0; i < calendarColors.size(); i++) {
			if (calendarColors.get(i).calendarId == calid)
				res = calendarColors.get(i).colorId;
		}

		return res;
	}

	/**
	 * Renders mainListSep with three row layouts: tasks, calendar events and day headers. Each add
	 * call records the new position in a set, and getItemViewType reads those sets. Sets and list
	 * stay aligned only because prepareMainListSep clears mainListSep and creates a new adapter
	 * with empty sets before filling it.
	 */
	private class MainListAdapter extends BaseAdapter {
		private static final int TYPE_TASK = 0;
		private static final int TYPE_CAL = 1;
		private static final int TYPE_SEPARATOR = 2;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		/**
		 * Positions of header rows and of task rows; any other position is a calendar row.
		 */
		private TreeSet mSeparatorsSet = new TreeSet();
		private TreeSet mTasksSet = new TreeSet();

		Context ctx;
		private LayoutInflater mInflater;

		public MainListAdapter(Context ctx) {
			mInflater = (LayoutInflater) dragDropEvents.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ctx = ctx;
		}

		public void addItem(AgendaEvent item) {
			mainListSep.add(item);
			// Only task rows are recorded; a row in neither set renders as a calendar event.
			if (item.isTask())
				mTasksSet.add(mainListSep.size() - 1);
			notifyDataSetChanged();
		}

		public void addSeparatorItem(AgendaEvent item) {
			mainListSep.add(item);
			// save separator position
			mSeparatorsSet.add(mainListSep.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// Headers are checked before tasks: rows header, task, event, header get types 2, 0,
			// 1, 2.
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR
					: (mTasksSet.contains(position) ? TYPE_TASK : TYPE_CAL);
		}

		@Override
		public int getViewTypeCount() {
			// Three types let the list recycle a row only into a row of the same layout, so the
			// findViewById calls in getView find their views.
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mainListSep.size();
		}

		@Override
		public AgendaEvent getItem(int position) {
			return mainListSep.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the ID; real item IDs travel in content descriptions and menu
			// group IDs.
			return position;
		}


        /**
         * Reads the event's times from the provider and opens a picker: all-day events get a month
         * view that moves them to another day, timed events get the date-time slider. Both keep
         * the event's length through eventLength and write dtstart and dtend straight back to the
         * provider.
         */
        public void showDataPickerForEvent(int currID) {
            // Prepare data to Month View
            ContentResolver cr = getContentResolver();

            // Dane dla calej kalendarza
            String[] projection = new String[] { "calendar_id", "_id", "title",
                    "description", "eventLocation", "dtstart", "dtend",
                    "hasAlarm", "allDay", "eventTimezone", "rrule" };
            String eventID = String.valueOf(currID);
            Uri event = CalendarURI.getUri("events" + "/" + eventID);

            Cursor managedCursor = cr.query(event, projection, null, null, null);

            long tmpStart = 0;
            long tmpEnd = 0;
            int tmpAllDayEvent = 0;

            String evRrule = "";

            // If no row is found, the date fields keep their old values and tmpAllDayEvent stays
            // 0, so the slider opens at time 0.
            if (managedCursor.moveToFirst()) {

                int startColumn = managedCursor.getColumnIndex("dtstart");
                int endColumn = managedCursor.getColumnIndex("dtend");
                int alldayColumn = managedCursor.getColumnIndex("allDay");
                int rruleColumn = managedCursor.getColumnIndex("rrule");

                tmpStart = managedCursor.getLong(startColumn);

                tmpEnd = managedCursor.getLong(endColumn);
                tmpAllDayEvent = managedCursor.getInt(alldayColumn);
                evRrule = managedCursor.getString(rruleColumn);

                Calendar dataPocz = Calendar.getInstance();

                // All-day starts are stored at UTC midnight; subtracting the zone offset gives the
                // local midnight of the same day. At UTC+2 the stored instant reads 02:00 locally,
                // and 7200000 ms earlier is 00:00.
                dataPocz.setTimeInMillis(tmpStart
                        - TimeZone.getDefault().getOffset(tmpStart));

                mYear = dataPocz.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, so 1 is added here and taken off again when the month
                // view is preset.
                mMonth = dataPocz.get(Calendar.MONTH) + 1;
                mDay = dataPocz.get(Calendar.DATE);

                pGodzina = dataPocz.get(Calendar.HOUR_OF_DAY);
                pMinuta = dataPocz.get(Calendar.MINUTE);

                Calendar dataKon = Calendar.getInstance();
                dataKon.setTimeInMillis(tmpEnd);
                kGodzina = dataKon.get(Calendar.HOUR_OF_DAY);
                kMinuta = dataKon.get(Calendar.MINUTE);

                // The length is taken from the stored times, before any offset, so all-day events
                // keep whole days.
                eventLength = tmpEnd - tmpStart;
            }
            managedCursor.close();

            // The event ID and rule are kept in fields because the dialog callbacks run after this
            // method returns.
            changedDateEventId = currID;
            rruleTmp = evRrule;

            // Montview code begin
            if (tmpAllDayEvent > 0) {

                // All-day events move only by whole days, so a month view is enough.
                dBuilder = new AlertDialog.Builder(ctx);
                mv = new MonthView(ctx);

                Calendar tmpCal = Calendar.getInstance();
                tmpCal.set(mYear, mMonth - 1, mDay, 0, 0, 0);

                mv.setSelectedDate(tmpCal);
                dBuilder.setView(mv);

                mv.firstDay = Calendar.MONDAY;
                mv.klasa = MonthView.DRAGNDROP;

                dBuilder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                mv.cancel();
                            }
                        });

                d = dBuilder.create();

                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dialog) {

                        // mv.day stays 0 when no day was picked, and then nothing is written.
                        if (mv.day != 0) {
                            ContentValues event = new ContentValues();
                            Calendar kalendarz = Calendar.getInstance();
                            kalendarz
                                    .set(mv.year, mv.month - 1, mv.day, 0, 0, 0);
                            kalendarz.set(Calendar.MILLISECOND, 0);
                            // Local midnight of the picked day plus the zone offset gives the UTC
                            // midnight that all-day events are stored at: at UTC+2, 22:00 UTC of
                            // the day before plus 7200000 ms is 00:00 UTC.
                            long startTime = kalendarz.getTimeInMillis()
                                    + TimeZone.getDefault().getOffset(kalendarz.getTimeInMillis());
                            long endTime = startTime + eventLength;

                            event.put("dtstart", startTime);
                            event.put("dtend", endTime);

                            Uri eventUri = CalendarURI.getUri("events" + "/"
                                    + changedDateEventId);

                            // The provider is updated first; the lists are then reloaded in the
                            // usual order and the scroll position restored.
                            getContentResolver().update(eventUri, event, null,
                                    null);

                            int index = lvMain.getFirstVisiblePosition();
                            View v = lvMain.getChildAt(0);
                            int i = (v == null) ? 0 : v.getTop();

                            updateEventList();
                            updateEventRepList();
                            createMainList();

                            updateView();

                            lvMain.setSelectionFromTop(index, i);

                        }
                    }
                });
                mv.DisplayMonth();
                d.show();
            } else {
                // ***********SLIDER****************

                globalTempCalendar.setTimeInMillis(tmpStart);


				// showDialog reuses the dialog already made for an ID, so the old slider is
				// removed first; onCreateDialog then builds a new one from globalTempCalendar,
				// which now holds this event's start.
				if (dateSlider != null) {
					dragDropEvents.this.removeDialog(DATE_TIME_DIALOG_ID);
				}
				showDialog(DATE_TIME_DIALOG_ID);
            }

        }


        /**
         * Opens a month view preset to the task's date and, when a day is picked, sends the task
         * back to the service with the new date as an "Edit" request. The list changes only when
         * the service's reply reaches the receiver.
         */
        public void showDataPickerForTask(int currID) {
            // A task missing from taskList leaves an empty BeOTask here.
            BeOTask tmpTask = new BeOTask();
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).id == currID) {
                    tmpTask = taskList.get(i);
                }
            }
            String stringDate = String.valueOf(tmpTask.getDate());
            int year = 0;
            int month = 0;
            int day = 0;

            // Task dates are integers of the form yyyymmdd. Only an 8-digit value is split into
            // year, 0-based month and day; anything else, such as 0 for an undated task, leaves
            // all three at 0.
            if (stringDate.length() == 8) {
                year = Integer.parseInt(stringDate.substring(0, 4));
                month = Integer.parseInt(stringDate.substring(4, 6)) - 1;
                day = Integer.parseInt(stringDate.substring(6, 8));
            }

            changedDateTask = tmpTask;
            dBuilder = new AlertDialog.Builder(ctx);
            mv = new MonthView(ctx);

            Calendar tmpCal = Calendar.getInstance();
            tmpCal.set(year, month, day);

            mv.setSelectedDate(tmpCal);
            dBuilder.setView(mv);

            mv.firstDay = Calendar.MONDAY;
            mv.klasa = MonthView.DRAGNDROP;

            dBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            mv.cancel();
                        }
                    });

            d = dBuilder.create();

            d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {

                /* after dialog is closed */
                    if (mv.day != 0) {
                        mYear = mv.year;
                        mMonth = mv.month;
                        mDay = mv.day;
                        // Rebuilds the yyyymmdd integer from the picked day, padding month and day
                        // to two digits: month 3 and day 7 append "03" and "07" to the four-digit
                        // year.
                        String stringDate = String.valueOf(mYear);
                        if (mMonth < 10) {
                            stringDate += "0" + String.valueOf(mMonth);
                        } else {
                            stringDate += String.valueOf(mMonth);

                        }
                        if (mDay < 10) {
                            stringDate += "0" + String.valueOf(mDay);
                        } else {
                            stringDate += String.valueOf(mDay);
                        }
                        // When the task was found, changedDateTask is the same object as the entry
                        // in taskList, so that entry changes too.
                        changedDateTask.date = Integer.parseInt(stringDate);

                        Intent intent = new Intent("com.lorronix.free.ACT2SER");
                        intent = intent
                                .putExtra("com.lorronix.free.BeOTask",
                                        changedDateTask).putExtra("Action", "Edit");
                        Context ctx = getApplicationContext();
                        ctx.sendBroadcast(intent);
                        btnSyncEnabled = false;
                    }
                }
            });
            mv.DisplayMonth();
            d.show();
        }


		/**
		 * Fills a recycled or newly inflated row for the position's type. Rows are recycled, so
		 * every visibility, text style, paint flag and listener is set again on each call. IDs or
		 * positions go into content descriptions with a short prefix and are read back by the
		 * click handlers through split(":")[1].
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_TASK:
					convertView = mInflater.inflate(R.layout.row, null);
					break;
				case TYPE_CAL:
					convertView = mInflater.inflate(R.layout.rowexample, null);

					break;
				case TYPE_SEPARATOR:
					convertView = mInflater.inflate(R.layout.rowsepexample,
							null);
					break;
				}

			}
			/* SIEDEM KOLOR CALENDAR */
			if (type == TYPE_CAL) {

				// 12-hour times use "hh:mm" plus a separate "a" marker shown in its own view.
				SimpleDateFormat fGodzina = new SimpleDateFormat("HH:mm");
				SimpleDateFormat fGodzina12 = new SimpleDateFormat("hh:mm");
				SimpleDateFormat fGodzina12marker = new SimpleDateFormat("a");
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTimeInMillis(mainListSep.get(position).getStartDate());

				Calendar tmpCalEnd = Calendar.getInstance();
				tmpCalEnd.setTimeInMillis(mainListSep.get(position).getEndDate());

				// DEFINICJA ****************************************************************************************************
				String wpis;
				TextView textViewEventStart = (TextView) convertView.findViewById(R.id.starttime);
				TextView textViewEventEndTo = (TextView) convertView.findViewById(R.id.to_endtime);
				TextView textViewEventEnd = (TextView) convertView.findViewById(R.id.endtime);
				TextView textAmPmEnd = (TextView) convertView.findViewById(R.id.ampm_end);
				
				textViewEventStart.setTypeface(tf);
				
				ImageView imageViewCalDot = (ImageView) convertView.findViewById(R.id.calendardot);
				TextView textViewCal = (TextView) convertView.findViewById(R.id.phasetitle);
				textViewCal.setTypeface(tf);
				// ************************************************************************************************************************

				TextView textAmPm = (TextView) convertView.findViewById(R.id.ampm);
				textAmPm.setTypeface(tf);

				TableRow row = (TableRow) findViewById(R.id.to_end_row);

				// Czy All day Event
				if (mainListSep.get(position).isAllDay()) {

					// All-day rows hide the time range and show a two-line label in normal weight.
					// The other branch restores bold, size and a single line, because the view may
					// come from an all-day row.
					textAmPm.setVisibility(View.GONE);

					textViewEventEndTo.setVisibility(View.GONE);
					textViewEventEnd.setVisibility(View.GONE);
					textAmPmEnd.setVisibility(View.GONE);

					wpis = mainListSep.get(position).getName();
					textViewEventStart.setText("ALL\nDAY");
					imageViewCalDot.setImageResource(R.drawable.piechart);

					textViewEventStart.setTypeface(null, Typeface.NORMAL);
					textViewEventStart.setTextSize(12);
					textViewEventStart.setSingleLine(false);
				} else {

					wpis = mainListSep.get(position).getName();

					textViewEventEndTo.setVisibility(View.VISIBLE);
					textViewEventEnd.setVisibility(View.VISIBLE);
					textAmPmEnd.setVisibility(View.VISIBLE);
					
					textViewEventStart.setSingleLine(true);
					// Seting formatu czasu - 24 lub 12h ************************************
					if (timeFormat == 24) {
						textViewEventStart.setText(fGodzina.format(tmpCal.getTime()));
						textAmPm.setVisibility(View.GONE);

						textViewEventEnd.setText(fGodzina.format(tmpCalEnd.getTime()));
						textAmPmEnd.setVisibility(View.GONE);
					} else {

						textAmPm.setVisibility(View.VISIBLE);
						textAmPm.setText(fGodzina12marker.format(tmpCal.getTime()));
						textViewEventStart.setText(fGodzina12.format(tmpCal.getTime()));
						
						textAmPmEnd.setVisibility(View.VISIBLE);
						textAmPmEnd.setText(fGodzina12marker.format(tmpCalEnd.getTime()));
						textViewEventEnd.setText(fGodzina12.format(tmpCalEnd.getTime()));
						}

					imageViewCalDot.setImageResource(R.drawable.piechart);
					textViewEventStart.setVisibility(View.VISIBLE);
					textViewEventStart.setTypeface(null, Typeface.BOLD);
					textViewEventStart.setTextSize(18);
				}
				// Change small calendar dot color
				int color = getCalendarColor(mainListSep.get(position).getCalendarId());
				// The dot drawable is tinted with the calendar's color, or cyan for an unknown
				// calendar.
				imageViewCalDot.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		
				
				// END SEVEN COLOR CALENDAR *********************************************************************************************

				textViewCal.setText(wpis);
				textViewCal.setContentDescription("tv:" + String.valueOf(mainListSep.get(position).getId()));
				// The menu's group ID is this row's position, which onContextItemSelected uses to
				// find the item.
				textViewCal.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
					
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(mainListSep.get(position).getName());
						menu.add(position, MENU_CTX_CHANGEDATE, MENU_CTX_CHANGEDATE, R.string.changedate);
						menu.add(position, MENU_CTX_MODIFY, MENU_CTX_MODIFY, R.string.modify);
						menu.add(position, MENU_CTX_DEL, MENU_CTX_DEL, R.string.delete);
					}
				});

				textViewCal.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						int evID = (int) mainListSep.get(position).getId();
						// Events with ID 0 do not open the editor.
						if (evID != 0) {
							Intent intent = new Intent(dragDropEvents.this
									.getApplicationContext(), edycja.class);
							intent.putExtra("evID", String.valueOf(evID));
							
							startActivityForResult(intent, 69691);
	
							
						}
					}
				});

				ImageView eventDataPicker = (ImageView) convertView
						.findViewById(R.id.eventDatePicker);
				eventDataPicker.setContentDescription("dp:" + String.valueOf(mainListSep.get(position).getId()));
				eventDataPicker.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The event ID is parsed from the "dp:" description set above: "dp:42"
						// gives 42.
						int currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);

                        showDataPickerForEvent(currID);

					}
				});

			}

			/* SIEDEM KOLOR TASK */
			if (type == TYPE_TASK) {

                ImageView taskDataPicker = (ImageView) convertView
                        .findViewById(R.id.taskDatePicker);

                CheckBox checkViewTask = (CheckBox) convertView
                        .findViewById(R.id.content);
                TextView textViewTask = (TextView) convertView
                        .findViewById(R.id.taskContentTV);
                textViewTask.setTypeface(tf);

            /* Past tasks are shown in red */

                long currTime = Calendar.getInstance().getTimeInMillis();

                // Dated tasks whose start lies before now are drawn red; undated ones, with start
                // 0, never are.
                if ((mainListSep.get(position).getStartDate() > 0)
                        && (mainListSep.get(position).getStartDate() < currTime)) {
                    textViewTask.setTextColor(0xFFA60400);
                } else {
                    textViewTask.setTextColor(getResources().getColor(R.color.textS));
                }
                textViewTask.setText(mainListSep.get(position).getName());
                textViewTask.setContentDescription("tv:" + String.valueOf(mainListSep.get(position).getId()));
                checkViewTask.setContentDescription("cb:" + String.valueOf(mainListSep.get(position).getId()));
                taskDataPicker.setContentDescription("dp:" + String.valueOf(mainListSep.get(position).getId()));

				checkViewTask.setChecked(mainListSep.get(position).getTaskStatus());

				// Completed tasks get the style chosen by displayCompleted: 0 dims the text, 1 and
				// 2 grey it and strike it through. Open tasks get the overdue color again and have
				// the strike-through flag cleared, since a recycled row may still carry it.
				if (checkViewTask.isChecked()) {
					// PAINTING LINES
					switch (displayCompleted) {
					case 0:
						textViewTask.setTextColor(0xFF6F6952);
						break;
					case 1:
						textViewTask.setTextColor(0xFFBBBBBB);
						textViewTask.setPaintFlags(textViewTask.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case 2:
						textViewTask.setTextColor(0xFFBBBBBB);
						textViewTask.setPaintFlags(textViewTask.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					default:
						break;
					}

				} else { // If not checked
					// Tasks that are in future - white long ago past - red
					if ((mainListSep.get(position).getStartDate() > 0)
							&& (mainListSep.get(position).getStartDate() < currTime))	 {
						textViewTask.setTextColor(0xFFA60400);
					} else {
						textViewTask.setTextColor(getResources().getColor(R.color.textS));
					}

					textViewTask.setPaintFlags(textViewTask.getPaintFlags()
							& (~Paint.STRIKE_THRU_TEXT_FLAG));
					convertView.setVisibility(View.VISIBLE);

				}

				// A new listener per bind carries this row's task ID, position and views.
				MyCheckedClickListener mylistener = new MyCheckedClickListener(ctx, convertView, textViewTask, mainListSep.get(position).getId(), position, checkViewTask);
				checkViewTask.setOnClickListener(mylistener);
				
				textViewTask.setOnClickListener(new OnClickListener() {
					@Override
            		public void onClick(View v) {
            			// The task is looked up in taskList by the ID from the "tv:" description;
            			// if none matches, an empty BeOTask is edited.
            			final int currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
            			BeOTask tmpTask = new BeOTask();
            			for (int i = 0; i < taskList.size(); i++) {
            				if (taskList.get(i).id == currID) {
            					tmpTask = taskList.get(i);
            				}
            			}
                    Intent intent_edit = new Intent(ctx, EditTaskActivity.class);
                    intent_edit.putExtra("com.lorronix.free.BeOTask", tmpTask);
                    intent_edit = intent_edit.putExtra("Action", "Edit");
                    ctx.startActivity(intent_edit);
            		}
				});

				textViewTask.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
					
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(mainListSep.get(position).getName());
						menu.add(position, MENU_CTX_CHANGEDATE, MENU_CTX_CHANGEDATE, R.string.changedate);
						menu.add(position, MENU_CTX_MODIFY, MENU_CTX_MODIFY, R.string.modify);
						menu.add(position, MENU_CTX_DEL, MENU_CTX_DEL,R.string.delete);
					}
				});
				
				taskDataPicker.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						int currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
                        showDataPickerForTask(currID);
					}
				});


				// END SEVEN COLOR TASK ************************************************************************************************************
			}

			// Header rows show a date label with buttons to add an event, add a task and dictate a
			// task.
			if (type == TYPE_SEPARATOR) {
				TextView textViewSep = (TextView) convertView
						.findViewById(R.id.phasetitle);
				textViewSep.setTypeface(tf);
				ImageView dodajKView = (ImageView) convertView
						.findViewById(R.id.menuOp1);
				try {

					PackageManager pm = dragDropEvents.this
							.getPackageManager();
					// The microphone is shown only if some activity can handle speech recognition.
					List<ResolveInfo> activities = pm.queryIntentActivities(
							new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
							0);
					ImageView mikView = (ImageView) convertView
							.findViewById(R.id.menuOp3);
					mikView.setVisibility(activities.size() != 0 ? View.VISIBLE : View.GONE);
					mikView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The header's date is remembered for the result; a header whose start
							// is 0 yields an undated task.
							micStartDate = mainListSep.get(position).getStartDate();
							startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
									.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM),
									VOICE_RECOGNITION_REQUEST_CODE_ADD_TASK);
						}
					});

					textViewSep.setText(mainListSep.get(position).getName());

        /* Ustawienie ikon calyich */
                    dodajKView.setContentDescription("kv:" + String.valueOf(position));
					// The add-event button is hidden on the no-date separator
					if (mainListSep.get(position).getStartDate() == 0) {
						dodajKView.setVisibility(View.GONE);

					} else {
						dodajKView.setVisibility(View.VISIBLE);

					}
					// Both add buttons carry the header's position, not an item ID, so their
					// handlers read the header's date from mainListSep.
					dodajKView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
                            Intent iUstaw = new Intent(
                                    getApplicationContext(),
                                    dodawanie.class);
                            int currID = Integer.parseInt(v
                                    .getContentDescription().toString()
                                    .split(":")[1]);
                            // The event add screen gets the header's start time as text and
                            // answers with request code 69692.
                            iUstaw.putExtra("data", String
                                    .valueOf(mainListSep.get(currID)
                                            .getStartDate()));
                            startActivityForResult(iUstaw,
                                    69692);
						}

					});
					ImageView dodajTView = (ImageView) convertView
							.findViewById(R.id.menuOp2);
					Calendar tmpcal = Calendar.getInstance();
					tmpcal.setTimeInMillis(mainListSep.get(position)
							.getStartDate());
					dodajTView.setContentDescription("tv:"
							+ String.valueOf(position));
					dodajTView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent_add = new Intent(getApplicationContext(),
							AddNewTaskActivity.class);

							int currID = Integer.parseInt(v
									.getContentDescription().toString()
									.split(":")[1]);

							intent_add.putExtra("data", String
									.valueOf(mainListSep.get(currID)
											.getStartDate()));

							intent_add = intent_add
									.putParcelableArrayListExtra(
											"com.lorronix.free.BeOTaskList",
											webLists);
							
							
							startActivity(intent_add);
						}
					});
				} catch (Exception e) {
				}
			}
			return convertView;

		}

		/**
		 * Handles a tap on a task's checkbox: flips the task's status in taskList, mirrors it at
		 * once on the row's item and text style, and sends the new state to the service as a
		 * "ChangeState" request.
		 */
		public class MyCheckedClickListener implements OnClickListener {
			
			Context ctx;
			View convertView;
			TextView textViewTask;
			long taskID;
			int position;
			CheckBox checkViewTask;
			
			
			
			public MyCheckedClickListener(Context ctx, View convertView,
					TextView textViewTask, long taskID, int position, CheckBox checkViewTask) {
				super();
				this.ctx = ctx;
				this.convertView = convertView;
				this.textViewTask = textViewTask;
				this.taskID = taskID;
				this.position = position;
				this.checkViewTask = checkViewTask;
			}



			@Override
			public void onClick(View v) {
				long currID = this.taskID;
				boolean newCheck = false;
				BeOTask tmpTask = new BeOTask();
				// Status 0 becomes 1 and any other value becomes 0. If no task has this ID,
				// newCheck stays false and a fresh BeOTask with status 0 is sent.
				for (int i = 0; i < taskList.size(); i++) { // Zmieniamy status dla taskow
					if (taskList.get(i).id == currID) {
						tmpTask = taskList.get(i);
						
						boolean oldCheck = (tmpTask.status == 0) ? false : true;
						newCheck = (oldCheck) ? false : true;
						
						int newCheckInt = 0;
						if (newCheck){
							newCheckInt = 1;
						}
						taskList.get(i).setStatus(newCheckInt);
					}
				}
				// Przepisanie cech odwiezonych do TaskView
				if (newCheck) {
					// The row is restyled at once instead of waiting for the service's reply.
					mainListSep.get(position).setTaskStatus(1);
					// PAINTING LINES
					switch (displayCompleted) {
					case 0:
						textViewTask.setTextColor(0xFF6F6952);
						break;
					case 1:
						textViewTask.setTextColor(0xFFBBBBBB);
						textViewTask.setPaintFlags(textViewTask
								.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					case 2:
						textViewTask.setTextColor(0xFFBBBBBB);
						textViewTask.setPaintFlags(textViewTask
								.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					default:
						break;
					}

				} else {
					// Tasks that are in future - white long ago past - red
					Calendar tmpCal = Calendar.getInstance();
					long currTime = tmpCal.getTimeInMillis();
					if ((mainListSep.get(position).getStartDate() > 0)
							&& (mainListSep.get(position).getStartDate() < currTime)) {
							textViewTask.setTextColor(0xFFA60400);
					} else {
						textViewTask.setTextColor(getResources().getColor(R.color.textS));
					}
					convertView.setVisibility(View.VISIBLE);
					textViewTask.setPaintFlags(textViewTask.getPaintFlags()
							& (~Paint.STRIKE_THRU_TEXT_FLAG));
					mainListSep.get(position).setTaskStatus(0);
				}
				Intent intent = new Intent("com.lorronix.free.ACT2SER");
				tmpTask.setStatus((newCheck)?1:0);	
        
		intent = intent.putExtra("com.lorronix.free.BeOTask", tmpTask)
						.putExtra("Action", "ChangeState")
						.putExtra("Status", newCheck);

				ctx.sendBroadcast(intent);
				// The checkbox is set from the computed state, so it matches the status that was
				// sent.
				checkViewTask.setChecked(newCheck);
				
				// With completed tasks hidden, the adapter is attached again to redraw the list.
				if (displayCompleted == 2) {
					updateView();
				}
				
			}
		}
	}

	// Show head with Today, Tomorrow etc -> just add simple separator
	private int prepareMainListSep(boolean putEmptyDay) {
		// Of course there is a problem - if task has term - today - and
		// calendar is in the morning but task will be in evening it wont be
		// before calendar

		mainListSep.clear();
		// Rebuilds mainListSep from the sorted mainListNoSep using a new adapter. With
		// putEmptyDay, every day of the window gets a header even without items, followed by a
		// no-date header and the undated items. Without it, headers appear only for the window
		// start and for days that have items. Returns how many headers were added after the first,
		// not counting no-date headers.
		mAdapter = new MainListAdapter(this);

		// Create separator for today
		Calendar today = Calendar.getInstance();

		today.setTimeInMillis(startTimeOfCalendar);
		// A fixed 24-hour length, used only in the compact layout's test for items near the window
		// start.
		final long ONE_DAY = 1000 * 60 * 60 * 24;
		int separatorCount = 0;
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);

		AgendaEvent tmp = new AgendaEvent();
		boolean belkaBezTerminu = false;
		boolean posdzic = true;

		// Layout with one header for each of the numberOfShownDays days.
		if (putEmptyDay) {
			AgendaEvent tmp1 = new AgendaEvent();

			config = getSharedPreferences(MY_PREFS, MODE_PRIVATE);

			if (dateFormat.compareTo("ddmm") == 0) {
				tmp1.setName((String) DateFormat.format("EEEE, dd/MM",
						today.getTime()));
			} else {
				tmp1.setName((String) DateFormat.format("MM/dd, EEEE",
						today.getTime()));
			}

			tmp1.setStartDate(today.getTimeInMillis());
			mAdapter.addSeparatorItem(tmp1);

				int j;
				// the next midnight, also over a daylight saving change
				Calendar next = (Calendar) today.clone();
				next.add(Calendar.DATE, 1);
				// Add all for current day
				for (j = 0; j < mainListNoSep.size(); j++) {
					// The first day collects every dated item before the next midnight, so items
					// from before the window start, such as overdue tasks, land under it.
					if ((mainListNoSep.get(j).getStartDate() < next
							.getTimeInMillis())
							&& (mainListNoSep.get(j).getStartDate() != 0)) {

						mAdapter.addItem(mainListNoSep.get(j));
					}
				}
				// Each further day moves both bounds by one calendar day and takes the items in
				// [day, next midnight); with 7 days, the headers cover the start day and the 6
				// days after it.
				for (int i = 1; i < numberOfShownDays; i++) {
					tmp = new AgendaEvent();
					today.add(Calendar.DATE, 1);
					next.add(Calendar.DATE, 1);

					if (dateFormat.compareTo("ddmm") == 0) {
						tmp
								.setName((String) DateFormat.format(
										"EEEE, dd/MM", today.getTime()));
					} else {
						tmp
								.setName((String) DateFormat.format(
										"MM/dd, EEEE", today.getTime()));
					}
					tmp.setStartDate(today.getTimeInMillis());
					mAdapter.addSeparatorItem(tmp);
					++separatorCount;

					for (j = 0; j < mainListNoSep.size(); j++) {
						if ((mainListNoSep.get(j).getStartDate() >= today
								.getTimeInMillis())
								&& (mainListNoSep.get(j).getStartDate() < next
										.getTimeInMillis())) {

							mAdapter.addItem(mainListNoSep.get(j));

						}

					}
				}

				// No date separator
				AgendaEvent tmp2 = new AgendaEvent();
				tmp2.setName(getResources().getText(R.string.nodatetasks)
						.toString());
				// Undated items, with start 0, come last under their own header.
				mAdapter.addSeparatorItem(tmp2);

				// Dopisywanie do main list
				for (j = 0; j < mainListNoSep.size(); j++) {
					if (mainListNoSep.get(j).getStartDate() == 0) {

						mAdapter.addItem(mainListNoSep.get(j));
					}
				}

		} else {
			// Compact layout: a header for the window start, then items grouped by walking
			// neighbouring pairs of the sorted list.
			config = getSharedPreferences(MY_PREFS, MODE_PRIVATE);

			today.setTimeInMillis(startTimeOfCalendar);
			Loguj.toW("XXXXXXXXXXXXXXXXXXXX " + today.getTime().toString());

			if (dateFormat.compareTo("ddmm") == 0) {
				tmp.setName((String) DateFormat.format("EEEE, dd/MM",
						today.getTime()));
			} else {
				tmp.setName((String) DateFormat.format("MM/dd, EEEE",
						today.getTime()));
			}

			tmp.setStartDate(today.getTimeInMillis());
			mAdapter.addSeparatorItem(tmp);

			if (mainListNoSep.size() != 0) {

				// Jeszcze jezeli pierwsza belka jest z dniem wiekszym a
				// wczesniej bylo puste -> dodaj wczesniej day

				Calendar tmpBelka = Calendar.getInstance();
				tmpBelka.setTimeInMillis(mainListNoSep.get(0).getStartDate());
				tmpBelka.set(Calendar.HOUR_OF_DAY, 0);
				tmpBelka.set(Calendar.MINUTE, 0);
				tmpBelka.set(Calendar.SECOND, 0);
				tmpBelka.set(Calendar.MILLISECOND, 0);

				// If the first item lies on a later day, its own header follows the start header
				// so the item is not listed under the start day.
				if (tmpBelka.getTimeInMillis() > today.getTimeInMillis()) {
					AgendaEvent tmp1 = new AgendaEvent();

					config = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
					if (dateFormat.compareTo("ddmm") == 0) {
						tmp1.setName((String) DateFormat.format("EEEE, dd/MM",
								tmpBelka.getTime()));
						Loguj.toW(tmpBelka.getTime().toString());
					} else {
						tmp1.setName((String) DateFormat.format("MM/dd, EEEE",
								tmpBelka.getTime()));
						Loguj.toW(tmpBelka.getTime().toString());
					}

					tmp1.setStartDate(tmpBelka.getTimeInMillis());
					mAdapter.addSeparatorItem(tmp1);
					separatorCount++;
				}

				// Each step adds item i and, by comparing it with item i+1, decides whether a
				// header goes between them. The last item is added after the loop, and an empty
				// list leaves only the start header.
				for (int i = 0; i < mainListNoSep.size() - 1; i++) {

					Calendar dataNastepnego = Calendar.getInstance();
					Calendar dataAktualnego = Calendar.getInstance();
					Calendar day = Calendar.getInstance();

					day.setTimeInMillis(mainListNoSep.get(i).getStartDate());
					dataAktualnego.setTimeInMillis(mainListNoSep.get(i)
							.getStartDate());
					dataNastepnego.setTimeInMillis(mainListNoSep.get(i + 1)
							.getStartDate());

					Loguj.to(mainListNoSep.get(i).getName() + " || "
							+ dataAktualnego.getTime().toString());
					Loguj.to(mainListNoSep.get(i + 1).getName() + "NAST: || "
							+ dataNastepnego.getTime().toString());
					// Same day, both within the first day, or next one has no date
					if ((dataAktualnego.getTime().getDate() == dataNastepnego
							.getTime().getDate()
							&& dataAktualnego.getTime().getMonth() == dataNastepnego
									.getTime().getMonth() && dataAktualnego
							.getTime().getYear() == dataNastepnego.getTime()
							.getYear())
							|| (dataAktualnego.getTimeInMillis() <= today
									.getTimeInMillis() && dataNastepnego
									.getTimeInMillis() <= (today
									.getTimeInMillis() + ONE_DAY))
							|| mainListNoSep.get(i + 1).getStartDate() == 0) {

						// The no-date header is inserted once, after the first dated item that is
						// followed by an undated one; posdzic blocks a second one.
						if (mainListNoSep.get(i + 1).getStartDate() == 0
								&& posdzic) {

							belkaBezTerminu = true;
							posdzic = false;
						}
						// Items at or before the window start stay under the start header while
						// the next item falls within ONE_DAY after the start, such as an overdue
						// task followed by an item at 10:00 on the start day.
						mAdapter.addItem(mainListNoSep.get(i));
						if (belkaBezTerminu) {

							AgendaEvent tmp1 = new AgendaEvent();
							tmp1.setName(getResources().getText(
									R.string.nodatetasks).toString());
							mAdapter.addSeparatorItem(tmp1);
							belkaBezTerminu = false;
						}

					} else {
						// Next item is on another day -> add a day header
						tmpBelka.setTimeInMillis(dataNastepnego
								.getTimeInMillis());
						tmpBelka.set(Calendar.HOUR_OF_DAY, 0);
						tmpBelka.set(Calendar.MINUTE, 0);
						tmpBelka.set(Calendar.SECOND, 0);
						tmpBelka.set(Calendar.MILLISECOND, 0);

						AgendaEvent tmp1 = new AgendaEvent();

						config = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
						if (dateFormat.compareTo("ddmm") == 0) {
							tmp1.setName((String) DateFormat.format(
									"EEEE, dd/MM", tmpBelka.getTime()));
							Loguj.toW(tmpBelka.getTime().toString());
						} else {
							tmp1.setName((String) DateFormat.format(
									"MM/dd, EEEE", tmpBelka.getTime()));
							Loguj.toW(tmpBelka.getTime().toString());
						}

						tmp1.setStartDate(tmpBelka.getTimeInMillis());
						// The current item goes before the new header, which is built from the
						// next item's local midnight.
						mAdapter.addItem(mainListNoSep.get(i));
						mAdapter.addSeparatorItem(tmp1);
						separatorCount++;

					}
				}
				// Dodaj ostatni
				mAdapter.addItem(mainListNoSep.get(mainListNoSep.size() - 1));
			}
		}
		return separatorCount;
	}

	MonthView mv;
	AlertDialog d;
	AlertDialog.Builder dBuilder;

	/**
	 * Opens a month view at today. When a day is picked, it moves the window start to that day's
	 * local midnight, reloads the calendar lists and asks the service for stored tasks, whose
	 * reply rebuilds the list.
	 */
	public void showDataPickerForGotoDate() {

		dBuilder = new AlertDialog.Builder(this);
		mv = new MonthView(this);

		Calendar tmpCal = Calendar.getInstance();

		mv.setSelectedDate(tmpCal);
		dBuilder.setView(mv);

		mv.firstDay = Calendar.MONDAY;
		mv.klasa = MonthView.DRAGNDROP;

		dBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						mv.cancel();
					}
				});

		d = dBuilder.create();

		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				/* after dialog is closed */
				if (mv.day != 0) {
                    Calendar gotoDateCal = Calendar.getInstance();
                    gotoDateCal.set(Calendar.YEAR,mv.year);
                    // mv.month is 1-based, so 1 is taken off for Calendar.MONTH.
                    gotoDateCal.set(Calendar.MONTH,mv.month-1);
                    gotoDateCal.set(Calendar.DAY_OF_MONTH,mv.day);
                    gotoDateCal.set(Calendar.HOUR_OF_DAY,0);
                    gotoDateCal.set(Calendar.MINUTE,0);
                    gotoDateCal.set(Calendar.SECOND,0);
                    gotoDateCal.set(Calendar.MILLISECOND, 0);
                    startTimeOfCalendar = gotoDateCal.getTimeInMillis() ;
                    amIonToday = false;
                    updateEventList();
                    updateEventRepList();
					fillTasksOnlyDB();
				}
			}
		});
		mv.DisplayMonth();
		d.show();

	}

	/* Get colors for all calendars */
	private void getCalendarsColors() {

		// Reads _id and color of every calendar into calendarColors, using the column name set by
		// columnPrefix. A null cursor or no rows leaves the list empty, so every event falls back
		// to cyan.
		ContentResolver cr = getContentResolver();

		// Dane dla calej kalendarza

		String[] projection;

		projection = new String[] { "_id",
				columnPrefix + "color" };

		Uri calendars = CalendarURI.getUri("/calendars/");

		Cursor managedCursor = cr.query(calendars, projection, null, null, null);

		if (managedCursor != null && managedCursor.moveToFirst()) {

			int idColumn = managedCursor.getColumnIndex("_id");
			int colorColumn = managedCursor.getColumnIndex(columnPrefix
					+ "color");
			do {
				CalendarColor tmpCal = new CalendarColor();

				tmpCal.calendarId = managedCursor.getInt(idColumn);
				tmpCal.colorId = managedCursor.getInt(colorColumn);
				calendarColors.add(tmpCal);
			} while (managedCursor.moveToNext());

		}
		if (managedCursor != null)
		managedCursor.close();
	}

	/**
	 * Handles results from the event editor (69691), the event add screen (69692) and speech
	 * recognition, then restores the scroll position.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		int index = lvMain.getFirstVisiblePosition();
		View v = lvMain.getChildAt(0);
		int i = (v == null) ? 0 : v.getTop();

		// Result codes choose what to reload: 1 the plain events, 2 the repeating ones, 3 both;
		// any other code, such as a cancel, reloads nothing. The add screen uses only 1 and 2.
		if (requestCode == 69691) { // Modify
			switch (resultCode) {
			case 1:
				updateEventList();
				createMainList();
				updateView();
				break;
			case 2:
				updateEventRepList();
				createMainList();
				updateView();
				break;
			case 3:
				updateEventList();
				updateEventRepList();
				createMainList();
				updateView();
				break;
			}
		}
		if (requestCode == 69692) { // Add
			// Context menu in separator
			switch (resultCode) {
			case 1:
				updateEventList();
				createMainList();
				updateView();
				break;
			case 2:
				updateEventRepList();
				createMainList();
				updateView();
				break;
			}

		}
		// DICTATION
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_ADD_TASK) {
			if (resultCode == RESULT_OK) {

				// The first recognition result becomes the task text.
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				BeOTask task = new BeOTask();
				task.content = StringUpdate.toSentenceCase(matches.get(0));

				Calendar today = Calendar.getInstance();
				today.setTimeInMillis(micStartDate);
				int tmpDate;
				// These locals shadow the activity's date fields. The header date becomes a
				// yyyymmdd integer, with the month made 1-based and month and day padded to two
				// digits.
				int mMonth = today.get(Calendar.MONTH);
				int mYear = today.get(Calendar.YEAR);
				int mDay = today.get(Calendar.DATE);

				mMonth += 1;
				String strMonth;
				String strDay;

				if (mMonth < 10) {
					strMonth = "0" + String.valueOf(mMonth);
				} else {
					strMonth = String.valueOf(mMonth);
				}
				if (mDay < 10) {
					strDay = "0" + String.valueOf(mDay);
				} else {
					strDay = String.valueOf(mDay);
				}

                tmpDate = Integer.parseInt(String.valueOf(mYear) + strMonth
                        + strDay);

                task.date = tmpDate;
                // A header without a date gives an undated task.
                if (micStartDate == 0)
                    task.date = 0;
                task.notes = "";
                // The new task is assigned to the list "to_main" and is added by the service on
                // its own broadcast action.
                task.listID = "to_main";

                Intent intent = new Intent("com.lorronix.free.ADD2SER");
                intent = intent.putExtra("com.lorronix.free.BeOTask", task)
                        .putExtra("Action", "Add");

                sendBroadcast(intent);

				Pokaz.to(getApplicationContext(), "New task added: "
						+ task.content);
			}
		}
		lvMain.setSelectionFromTop(index, i);

	}

	/**
	 * Builds a dialog the first time showDialog asks for an ID: 0 confirms deleting the calendar
	 * event in sEvID, 1 confirms deleting the task in sEvID, DATE_TIME_DIALOG_ID is the slider.
	 * Dialogs are reused per ID, so the delete dialogs read sEvID when Yes is pressed, not when
	 * they are built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(dragDropEvents.this).setIcon(
					R.drawable.del).setTitle("Delete?").setPositiveButton(
					"Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int whichButton) {

							ContentResolver cr = getContentResolver();

							Uri eventUri = CalendarURI.getUri("events" + "/"
									+ sEvID);

							ContentValues wartosci = new ContentValues();

							// Times and rule are cleared before the delete; a failure of this
							// update is ignored, so the delete still runs.
							wartosci.put("dtstart", 0);
							wartosci.put("dtend", 0);
							wartosci.putNull("rrule");
							try {
								cr.update(eventUri, wartosci, null, null);
							} catch (Exception e) {
							}

							cr.delete(eventUri, null, null);

							// The event is deleted straight in the provider, so the lists are
							// reloaded at once.
							updateEventList();
							updateEventRepList();
							createMainList();

							updateView();
						}
					}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int whichButton) {
						}
					}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(dragDropEvents.this).setIcon(
					R.drawable.del).setTitle("Delete?").setPositiveButton(
					"Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int whichButton) {

							// Task deletion goes through the service, and the list changes when
							// its reply arrives; a task not found sends an empty BeOTask.
							btnSyncEnabled = false;
							BeOTask tsk = new BeOTask();
							int itemId = Integer.parseInt(sEvID);
							for (int i = 0; i < taskList.size(); i++) {
								if (taskList.get(i).id == itemId) {
									tsk = taskList.get(i);
								}
							}

							Intent intent = new Intent(
									"com.lorronix.free.DEL2SER");
							intent = intent.putExtra(
									"com.lorronix.free.BeOTask", tsk)
									.putExtra("Action", "Delete");

							sendBroadcast(intent);

						}
					}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int whichButton) {
						}
					}).create();
			break;

    // Date slider
    case DATE_TIME_DIALOG_ID:
        // The slider starts at globalTempCalendar, the start of the event being moved.
        dateSlider = new DateTimeSlider(this, mDateTimeSetListener, globalTempCalendar);
        dialog = dateSlider;

        break;

		}
		return dialog;
	}

	/**
	 * Kept so that showDataPickerForEvent can tell whether a slider was already built and must be
	 * removed first.
	 */
	public DateTimeSlider dateSlider;

	private static final int DATE_TIME_DIALOG_ID = 3;
	/**
	 * Targets of the open pickers, held in fields because the dialog callbacks run later.
	 */
	long changedDateEventId;
	BeOTask changedDateTask;

	// ***********Data
	// SEEKER ***********************************************************************************************************
	private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {

			// Round the minutes down to the slider's interval
			int minute = selectedDate.get(Calendar.MINUTE);
			// Integer division floors the value: with an interval of 15, minute 37 becomes 30.
			minute /= DateTimeSlider.MINUTEINTERVAL;
			minute *= DateTimeSlider.MINUTEINTERVAL;
			ContentValues event = new ContentValues();
			selectedDate.set(Calendar.MINUTE, minute);

			// Only timed events reach the slider, so the chosen local time is stored as it is, and
			// the end keeps eventLength.
			long startTime = selectedDate.getTimeInMillis();
			long endTime = startTime + eventLength;

			event.put("dtstart", startTime);
			event.put("dtend", endTime);

			Uri eventUri = CalendarURI.getUri("events" + "/"
					+ changedDateEventId);

			getContentResolver().update(eventUri, event, null, null);
			int index = lvMain.getFirstVisiblePosition();
			View v = lvMain.getChildAt(0);
			int i = (v == null) ? 0 : v.getTop();

			updateEventList();
			updateEventRepList();
			createMainList();

			updateView();

			lvMain.setSelectionFromTop(index, i);

		}
    };

	/// ********* SEEKER END ****************

	/**
	 * Main list -> prepares the main view
	 */
	public void createMainList() {


		// Collections.sort is stable, so items that ItemComparator ranks equal keep this order:
		// tasks, then events, then repeating occurrences.
		mainListNoSep.clear();
		mainListNoSep.addAll(mainTaskList);
		mainListNoSep.addAll(mainCalList);
		mainListNoSep.addAll(mainCalRepList);

		// Main ArrayList contains tasks and events, we have to sort it
		for (int i = 0; i < mainListNoSep.size(); i++) {
			Loguj.to(i + ": " + mainListNoSep.get(i).getName());
		}

		Collections.sort(mainListNoSep, new ItemComparator());

		// displayEmptyDays, default true, chooses between a header for every day and headers only
		// for days with items.
		prepareMainListSep(config.getBoolean("displayEmptyDays", true));

	} // // End function createMainList ()

	/**
	 * Reading data from Calendar - to future date, fills ArrayList mainCalList
	 */
	public void updateEventList() {
		// Loads non-repeating events (duration null) that overlap the window into mainCalList,
		// splitting multi-day events into one entry per day. Any error is logged and leaves the
		// list as far as it got.
		try {
			Loguj.toW("ZWYKLA LISTA");

			mainCalList.clear();
			ContentResolver cr = getContentResolver();
			Cursor managedCursor;

			// Dane dla calej kalendarza
			String[] projection;

			projection = new String[] { "calendar_id", "_id", "dtstart",
					"dtend", "title", "allDay", "hasAlarm", "rrule",
					"duration" };
			Uri calendars = CalendarURI.getUri("events");

			String sel;

			// The upper bound lies one day past the window: 7 shown days give 8 days after the
			// window start.
			long dol = startTimeOfCalendar; // Przypisuje sam poczatek czyli
											// np. 0:00 lub 8:00
			long gora = dol + (numberOfShownDays + 1) * 1000L * 60L * 60L * 24L;

			// A missing "listakalendarzy1" key meets two different defaults: the first test sees
			// "0" and builds a calendar_id=0 filter, the second sees "-1" and replaces it with all
			// calendars. So a missing key and "-1" both mean every calendar, while an empty value
			// matches calendar_id=0.
			if (config.getString("listakalendarzy1", "0").length() > 0)
				sel = "duration is null" + " and dtend>"
						+ String.valueOf(dol) + " and dtstart<"
						+ String.valueOf(gora) + " and (calendar_id="
						+ config.getString("listakalendarzy1", "0") + ")";
			else
				sel = "duration is null and calendar_id=0";

			// ALL CAL
			if (config.getString("listakalendarzy1", "-1").compareTo("-1") == 0)
				sel = "duration is null" + " and dtend>"
						+ String.valueOf(dol);

			managedCursor = cr.query(calendars, projection, sel, null,
					"dtstart ASC");

			int nameColumn;
			int idColumn;
			int startColumn;
			int endColumn;
			int alldayColumn;
			int alarmColumn;
			int calendarColumn;

			// A null cursor or no rows adds nothing to mainCalList.
			if (managedCursor != null && managedCursor.moveToFirst()) {

				idColumn = managedCursor.getColumnIndex("_id");
				nameColumn = managedCursor.getColumnIndex("title");
				startColumn = managedCursor.getColumnIndex("dtstart");
				endColumn = managedCursor.getColumnIndex("dtend");
				alldayColumn = managedCursor.getColumnIndex("allDay");
				alarmColumn = managedCursor.getColumnIndex("hasAlarm");
				calendarColumn = managedCursor.getColumnIndex("calendar_id");

				String evName = "";
				long evStart = 0;
				long evEnd = 0;
				int evId = 0;
				int evAllDay = 0;
				int evAlarm = 0;
				int calendarId = 0;
				Calendar calDaysCount = Calendar.getInstance();

				do {

					evName = managedCursor.getString(nameColumn);
					evStart = managedCursor.getLong(startColumn);
					evEnd = managedCursor.getLong(endColumn);
					evId = managedCursor.getInt(idColumn);
					evAllDay = managedCursor.getInt(alldayColumn);
					evAlarm = managedCursor.getInt(alarmColumn);

					calendarId = managedCursor.getInt(calendarColumn);

					// odRana is midnight of the window start; Date.getYear counts from 1900, hence
					// the +1900.
					Calendar odRana = Calendar.getInstance();
					odRana.setTimeInMillis(startTimeOfCalendar);
					odRana.set(odRana.getTime().getYear() + 1900, odRana.getTime().getMonth(),
							odRana.getTime().getDate(), 0, 0);
					// Keeps events that end at or after the window start and start no later than
					// numberOfShownDays days after it.
					if ((odRana.getTimeInMillis() <= evEnd)
							&& (odRana.getTimeInMillis() + 86400000L
									* numberOfShownDays) >= evStart) {
						// The original entry is added after its copies and only if it starts
						// inside the window, so an event begun before the window shows only
						// through the copies that fall inside it.
						AgendaEvent tmpItem = new AgendaEvent();
						tmpItem.setAlarm(evAlarm > 0);
						tmpItem.setId(evId);
						tmpItem.setKind(1);
						tmpItem.setName(evName);
						tmpItem.setStartDate(evStart);
						tmpItem.setEndDate(evEnd);

						if (evAllDay == 0) { // If not all day event
							tmpItem.setAllDay(false);
						} else { // All day event
							tmpItem.setAllDay(true);
							// All-day starts move from the stored UTC midnight to the local
							// midnight of the same day.
							tmpItem.setStartDate(evStart
									- TimeZone.getDefault().getOffset(evStart));
						}

						tmpItem.setCalendarId(calendarId);

						// Splitting events that took more than one day into
						// separate entries
						int iloscDni = (int) Math.ceil((evEnd - evStart)
								/ (86400 * 1000));

						// All day
						if (evAllDay == 1) {

							// For all-day events the day count is the stored length divided by
							// 86400000 in integer arithmetic. A 3-day event gives 3, so copies are
							// added for days 1 and 2 after the start, each kept only if it is not
							// before the window start.
							for (int i = 1; i < iloscDni; i++) {

								AgendaEvent tmpItem2 = (AgendaEvent) tmpItem
										.clone();
								// from the local midnight, not the stored UTC one
								tmpItem2.setStartDate(plusDays(tmpItem.getStartDate(), i));
								if (odRana.getTimeInMillis() <= tmpItem2
										.getStartDate())
									mainCalList.add(tmpItem2);
							}

						} else { // Not all day

							// Timed events count the calendar days they touch, from midnight of
							// the start day to the last millisecond of the end day, rounded. An
							// event from 22:00 one day to 10:00 two days later counts 3; one
							// within a single day counts 1.
							calDaysCount.setTimeInMillis(evStart);
							calDaysCount.set(Calendar.HOUR_OF_DAY, 0);
							calDaysCount.set(Calendar.MINUTE, 0);
							calDaysCount.set(Calendar.SECOND, 0);
							calDaysCount.set(Calendar.MILLISECOND, 0);

							long firstDayOfEvent = calDaysCount
									.getTimeInMillis();

							calDaysCount.setTimeInMillis(evEnd);
							calDaysCount.set(Calendar.HOUR_OF_DAY, 23);
							calDaysCount.set(Calendar.MINUTE, 59);
							calDaysCount.set(Calendar.SECOND, 59);
							calDaysCount.set(Calendar.MILLISECOND, 999);

							long lastDayOfEvent = calDaysCount
									.getTimeInMillis();

							iloscDni = (int) Math.round((lastDayOfEvent - firstDayOfEvent)
									/ 86400000.0);
							Loguj.toW(iloscDni + ": " + tmpItem.getName());
							// Split layout: the original entry keeps its start but ends at the
							// next midnight, each middle day becomes an all-day copy, and the last
							// day gets a timed copy from midnight plus 1 ms to the real end. In
							// the 3-day example that is one all-day copy and one last-day copy.
							if (iloscDni > 1) {

								// Event will appear only at start date and
								// end date

								/** ***************************************************** */
								tmpItem.setEndDate(plusDays(firstDayOfEvent, 1));

								// All days
								for (int i = 1; i < iloscDni - 1; i++) {

									AgendaEvent tmpItem2 = (AgendaEvent) tmpItem
											.clone();
									tmpItem2.setStartDate(plusDays(firstDayOfEvent, i));
									tmpItem2.setAllDay(true);
									if (odRana.getTimeInMillis() <= tmpItem2
											.getStartDate())
										mainCalList.add(tmpItem2);
								}

								// Last day
								AgendaEvent tmpItem3 = (AgendaEvent) tmpItem
										.clone();
								tmpItem3.setStartDate(plusDays(firstDayOfEvent, iloscDni - 1)
										+ 1); // +1 non all day event will be
												// after all day events on this
												// same day !!!
								tmpItem3.setAllDay(false);
								tmpItem3.setEndDate(evEnd);

								if (odRana.getTimeInMillis() <= tmpItem3
										.getStartDate())
									mainCalList.add(tmpItem3);

							}
						}
						// Adding only if in range OFF COURSE

						if (odRana.getTimeInMillis() <= tmpItem.getStartDate())
							mainCalList.add(tmpItem);
					}

				} while (managedCursor.moveToNext());
			}
			managedCursor.close();
		} catch (Exception e) {
			Loguj.toW(e);
		}
	} // end updateEventList

	// The same local time days later, also over a daylight saving change
	static long plusDays(long time, int days) {
		// Calendar.add moves by calendar days in the default zone. From midnight before a day
		// whose clocks go forward one hour, one day later is the next midnight, 23 hours on, where
		// adding 86400000 ms would give 01:00.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DATE, days);
		return c.getTimeInMillis();
	}

	/**
	 * Seconds in a calendar duration: "P3600S", "P1D", "PT1H30M", "P1W" and the like; 0 when there
	 * is none
	 */
	static long durationInSeconds(String duration) {
		// Scans the text once: digits build a number, and each W, D, H, M or S adds that number
		// times its seconds and resets it, while other letters such as P and T are skipped.
		// "PT1H30M" gives 3600 + 1800 = 5400, "P1D" gives 86400, and null gives 0.
		long seconds = 0;
		long n = 0;
		for (int i = 0; duration != null && i < duration.length(); i++) {
			char c = duration.charAt(i);
			int unit = "WDHMS".indexOf(c);
			if (Character.isDigit(c)) {
				n = n * 10 + (c - '0');
			} else if (unit >= 0) {
				seconds += n * new long[] { 604800, 86400, 3600, 60, 1 }[unit];
				n = 0;
			}
		}
		return seconds;
	}

	/**
	 * Reads repetitive events from Calendar into mainCalRepList
	 */
	public void updateEventRepList() {
		// DATA
		Cursor managedCursor = null;

		// Loads every event with a repeat rule from the chosen calendars and expands its
		// occurrences inside the window into mainCalRepList, splitting multi-day occurrences as
		// updateEventList does. The cursor is closed on both the normal path and the error path.
		try {

			mainCalRepList.clear();
			ContentResolver cr = getContentResolver();

			// Dane dla calej kalendarza
			String[] projection;

			projection = new String[] { "calendar_id", "_id", "dtstart",
					"dtend", "title", "allDay", "hasAlarm", "rrule",
					"duration", "eventTimezone" };

			Uri calendars = CalendarURI.getUri("events");

			String sel;

			// Same calendar filter as updateEventList, but with no time condition, since a series
			// may start long before the window.
			if (config.getString("listakalendarzy1", "0").length() > 0)
				sel = "rrule not null" + " and (calendar_id="
						+ config.getString("listakalendarzy1", "0") + ")";
			else
				sel = "rrule not null and calendar_id=0";

			// ALL CAL
			if (config.getString("listakalendarzy1", "-1").compareTo("-1") == 0)
				sel = "rrule not null";

			managedCursor = cr.query(calendars, projection, sel, null,
					"dtstart ASC");

			int nameColumn;
			int idColumn;
			int startColumn;
			int endColumn;
			int alldayColumn;
			int alarmColumn;
			int calendarColumn;
			int tzColumn;
			int durationColumn;

			int rruleColumn;

			if (managedCursor.moveToFirst()) {

				idColumn = managedCursor.getColumnIndex("_id");
				nameColumn = managedCursor.getColumnIndex("title");
				startColumn = managedCursor.getColumnIndex("dtstart");
				endColumn = managedCursor.getColumnIndex("dtend");
				alldayColumn = managedCursor.getColumnIndex("allDay");
				alarmColumn = managedCursor.getColumnIndex("hasAlarm");
				rruleColumn = managedCursor.getColumnIndex("rrule");
				calendarColumn = managedCursor.getColumnIndex("calendar_id");
				tzColumn = managedCursor.getColumnIndex("eventTimezone");
				durationColumn = managedCursor.getColumnIndex("duration");

				String evName = "";
				long evStart = 0;
				long evEnd = 0;
				int evId = 0;
				int evAllDay = 0;
				int evAlarm = 0;
				int calendarId = 0;
				String evRrule = "";
				String evTZ = "";
				Calendar calDaysCount = Calendar.getInstance();

				do {

					// ********* DATA CALENDAR *******
					evName = managedCursor.getString(nameColumn);
					evStart = managedCursor.getLong(startColumn);
					managedCursor.getLong(endColumn);

					evId = managedCursor.getInt(idColumn);
					evAllDay = managedCursor.getInt(alldayColumn);
					evAlarm = managedCursor.getInt(alarmColumn);

					calendarId = managedCursor.getInt(calendarColumn);

					/***************** Reading rrule **************/

					String evRruleTMP = managedCursor.getString(rruleColumn);
					// The date iterator parses content lines, so the stored rule gets an "RRULE:"
					// prefix.
					evRrule = "RRULE:" + evRruleTMP;
					evTZ = managedCursor.getString(tzColumn);

					Date start = new Date(evStart);

					// ********* DURATION CALENDAR (ALTERNATIVE CALENDAR
					// *******
					String evDuration = managedCursor.getString(durationColumn);
					// seconds for an event with times, days for an all day one
					Long evDurationMS = durationInSeconds(evDuration) / (evAllDay == 0 ? 1 : 86400);

					// Change eventTimeZone if not set

					Calendar odRana = Calendar.getInstance();
					// Events without a stored zone are expanded in the device's zone.
					if (evTZ == null) {
						evTZ = TimeZone.getDefault().getID();
					}


                    odRana.setTimeInMillis(startTimeOfCalendar);

					// odRana becomes the window start's midnight, with year, month and day read
					// back from the same Calendar.
					odRana.set(odRana.get(Calendar.YEAR), odRana
							.get(Calendar.MONTH), odRana
							.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

					Calendar origStartTime = Calendar.getInstance();
					origStartTime.setTimeInMillis(evStart);
					Calendar occStart = Calendar.getInstance();

                    int licznik = 0;

                    // Occurrences come in order from the series start, computed in the event's
                    // zone; each one gets the first occurrence's hour and minute in the device's
                    // zone.
                    Iterable<Date> dIter = DateIteratorFactory.createDateIterable(
                            evRrule, start, TimeZone.getTimeZone(evTZ),
                            true);

					for (Date date : dIter) {
						occStart.set(date.getYear() + 1900, date.getMonth(),
								date.getDate(), origStartTime
										.get(Calendar.HOUR_OF_DAY),
								origStartTime.get(Calendar.MINUTE));
						evStart = occStart.getTimeInMillis();


						// Calculating 7 Calendar Duration
							if (evAllDay == 0) {
								// evDurationMS holds seconds for timed events and days for all-day
								// ones: "PT1H" gives 3600 s, so the end is 3600000 ms later, and
								// "P1D" on an all-day event gives 1 day, so 86400000 ms.
								evEnd = evStart + (evDurationMS * 1000); // Non
																			// all
																			// day
							} else {
								evEnd = evStart + (evDurationMS * 1000 * 60
										* 60 * 24); // All day
							}

						// Window adding in current view looking only
						if ((odRana.getTimeInMillis() > evEnd)) { // Occurrence
																// ends before
																// the
																// beginning of
																// the view
                            continue; // skip
                        } else if ((odRana.getTimeInMillis() + 86400000L
                                * numberOfShownDays) < occStart
                                .getTimeInMillis()) { // Occurrence starts after
                            // the end of the view
                            break; // Out from this loop - no further checking
                        }

						// Counts the occurrences in the view only, so a series that began long
						// ago still reaches it
						licznik++;

						// A series keeps at most 730 occurrences inside the window; the 731st ends
						// the loop without being added.
						if (licznik > 730) {
							break;
						}

                        // Every occurrence carries the series' ID, so editing or deleting any
                        // occurrence acts on the whole event.
                        AgendaEvent tmpItem = new AgendaEvent();
                        tmpItem.setAlarm(evAlarm > 0);
                        tmpItem.setId(evId);
                        tmpItem.setKind(1);
                        tmpItem.setName(evName);
                        tmpItem.setCalendarId(calendarId);

                        tmpItem.setStartDate(evStart);

						if (evAllDay == 0) { // If not all day event
							tmpItem.setAllDay(false);
						} else { // All day event

							tmpItem.setAllDay(true);
							Calendar tmpCal1 = Calendar.getInstance();
							// stored at the UTC midnight, whatever the event's zone:
							// back to the local day by the device's offset
							tmpCal1
									.setTimeInMillis(tmpItem.getStartDate()
											- TimeZone.getDefault()
													.getOffset(tmpItem.getStartDate()));

							// Hour, minute and second are zeroed after the shift; milliseconds
							// keep whatever they were.
							tmpCal1.set(Calendar.MINUTE, 0);
							tmpCal1.set(Calendar.HOUR_OF_DAY, 0);
							tmpCal1.set(Calendar.SECOND, 0);
							tmpItem.setStartDate(tmpCal1.getTimeInMillis());

						}
						tmpItem.setEndDate(evEnd);
						// Dividing events that took more days
						// (from midnight to midnight)
						int iloscDni = (int) Math.ceil((evEnd - evStart)
								/ (86400 * 1000));
						if (evAllDay == 1) {

							// Multi-day all-day occurrences are split as in updateEventList, with
							// the copies counted from the local midnight.
							for (int i = 1; i < iloscDni; i++) {
								AgendaEvent tmpItem2 = (AgendaEvent) tmpItem
										.clone();
								// from the local midnight, not the stored UTC one
								tmpItem2.setStartDate(plusDays(tmpItem.getStartDate(), i));

								// Adding to main list only if in defined range

								if (odRana.getTimeInMillis() <= tmpItem2
										.getStartDate())
									mainCalRepList.add(tmpItem2);

							}
						} else { // Not all day

							calDaysCount.setTimeInMillis(evStart);
							calDaysCount.set(Calendar.HOUR_OF_DAY, 0);
							calDaysCount.set(Calendar.MINUTE, 0);
							calDaysCount.set(Calendar.SECOND, 0);
							calDaysCount.set(Calendar.MILLISECOND, 0);

							long firstDayOfEvent = calDaysCount
									.getTimeInMillis();

							calDaysCount.setTimeInMillis(evEnd);
							calDaysCount.set(Calendar.HOUR_OF_DAY, 23);
							calDaysCount.set(Calendar.MINUTE, 59);
							calDaysCount.set(Calendar.SECOND, 59);
							calDaysCount.set(Calendar.MILLISECOND, 999);

							long lastDayOfEvent = calDaysCount
									.getTimeInMillis();

							Loguj.toW(((lastDayOfEvent - firstDayOfEvent) / (86400000.0))
									+ ": " + tmpItem.getName());

							iloscDni = (int) Math.round((lastDayOfEvent - firstDayOfEvent)
									/ (86400000.0));
							Loguj.toW(iloscDni + ": " + tmpItem.getName());
							if (iloscDni > 1) {

								// Event will appear only at start date (all
								// day) and
								// end date - non all day

								/**
								 * ********************************************
								 * **
								 */
								tmpItem.setEndDate(plusDays(firstDayOfEvent, 1));

								// All days
								for (int i = 1; i < iloscDni - 1; i++) {

									AgendaEvent tmpItem2 = (AgendaEvent) tmpItem
											.clone();
									tmpItem2.setStartDate(plusDays(firstDayOfEvent, i));
									tmpItem2.setAllDay(true);
									if (odRana.getTimeInMillis() <= tmpItem2
											.getStartDate())
										mainCalRepList.add(tmpItem2);
								}

								// Last day
								AgendaEvent tmpItem3 = (AgendaEvent) tmpItem
										.clone();
								tmpItem3.setStartDate(plusDays(firstDayOfEvent, iloscDni - 1)
										+ 1); // +1 non all day event will be
												// after all day events on this
												// same day !!!
								tmpItem3.setAllDay(false);
								tmpItem3.setEndDate(evEnd);

								if (odRana.getTimeInMillis() <= tmpItem3
										.getStartDate())
									mainCalRepList.add(tmpItem3);
							}

						}

						// Adding only if in range OFF COURSE

						if (odRana.getTimeInMillis() <= tmpItem.getStartDate())
							mainCalRepList.add(tmpItem);

					}
				} while (managedCursor.moveToNext());
			}
			managedCursor.close();
		} catch (Exception e) {
			// On error the cursor is closed here, and the occurrences added so far stay in
			// mainCalRepList.
			Loguj.to("Blad w REP LIst: " + e.getMessage());
			if (managedCursor != null)
				managedCursor.close();
		}
	}
}
