/*
 * Runs the app's settings screen: stored values from the private "prefs" SharedPreferences are
 * loaded into the preference widgets in onCreate, and written back in onPause and onStop. Calendar
 * choices come from a calendar provider query. Every calendar fills the multi-select list, while
 * only calendars not marked read-only fill the default-calendar list. getAllCalendars must run
 * before the default-calendar value is set, because it supplies that list's entries. When the
 * activity stops with Google sync checked, it posts a sync notification and broadcasts a request
 * to fetch all tasks.
 */
package com.lorronix.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

public class Prefs extends PreferenceActivity {
	ListPreference iloscDni;
	EditTextPreference listID;
	EditTextPreference pierwszyWpis;
	EditTextPreference license;
	EditTextPreference notShowTut;
	CheckBoxPreference syncWithGoogle;
    CheckBoxPreference displayEmptyDays;
	Preference rateit;
	/**
	 * Name of the SharedPreferences file that holds every setting read and written on this screen.
	 */
	public static final String MY_PREFS = "prefs";
	ListPreference listHformat;
	ListPreference listDateformat;
	ListPreference defaultCalendar;
	ListPreference displayHiddenTasks;
	/**
	 * Filter over all calendar ids, built by getAllCalendars; ids 1, 3 and 7 give "1 OR
	 * calendar_id=3 OR calendar_id=7". It becomes the multi-select value on first run.
	 */
	String initCals;
	
	ListPreferenceMultiSelect wybraneKalendarze;

	CharSequence[] entriesCS;
	CharSequence[] entryValuesCS;
	
	/**
	 * Parallel arrays for the default-calendar list, holding only calendars whose access level is
	 * not 200.
	 */
	CharSequence[] entriesCSWritable;
	CharSequence[] entryValuesCSWritable;
	
	  /**
	   * Either empty or "calendar_", chosen in onCreate and prepended to provider column names in
	   * the calendar query.
	   */
	  public String columnPrefix= "";
	private SharedPreferences preferences;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		preferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);

		rateit = findPreference("rateit");
		iloscDni = (ListPreference) findPreference("list");
		listHformat = (ListPreference) findPreference("hformat");
		listDateformat = (ListPreference) findPreference("dateformat");
		defaultCalendar = (ListPreference) findPreference("domyslnykalendarz");
		displayHiddenTasks= (ListPreference) findPreference("wyswietlanieukonczonych");
		wybraneKalendarze = (ListPreferenceMultiSelect) findPreference("listakalendarzy1");
		syncWithGoogle = (CheckBoxPreference) findPreference("syncWithGoogle");
        displayEmptyDays= (CheckBoxPreference) findPreference("displayEmptyDays");
		
        // The listener does nothing and returns false, reporting the click as unhandled; the
        // checkbox state is persisted later by setPreferences.
        syncWithGoogle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				return false;
			}
		});
		
		rateit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			
			public boolean onPreferenceClick(Preference preference) {
				// Opens the app's store listing through an ACTION_VIEW intent on a market URI.
				Intent browserIntent=new Intent(Intent.ACTION_VIEW,
					      Uri.parse("market://details?id=com.lorronix.free"));
					   startActivity(browserIntent);
				return false;
			}
		});
		
	    // Calendar provider columns carry a "calendar_" prefix after Gingerbread
	    if (Integer.parseInt( Build.VERSION.SDK ) <= Build.VERSION_CODES.GINGERBREAD_MR1 ) { 
	    	columnPrefix="";
	    }
	    else
	    {
	    	columnPrefix="calendar_";
	    }
		
	    // Must follow the prefix choice above, since getPreferences calls getAllCalendars, which
	    // builds its projection with columnPrefix.
	    getPreferences();
	}
	
	/**
	 * Queries every calendar and returns the number of rows read. As side effects it sets the
	 * entries of both calendar lists and rebuilds initCals. A null cursor or no rows leaves all
	 * arrays empty and returns 0.
	 */
	private int getAllCalendars(){
		int calCount=0;
	    int calWritableCount=0;
	    ArrayList<String> ids=new ArrayList<String>();
	    ArrayList<CharSequence> names=new ArrayList<CharSequence>();
	    ArrayList<CharSequence> namesValues=new ArrayList<CharSequence>();
	    ArrayList<CharSequence> names_Writable=new ArrayList<CharSequence>();
	    ArrayList<CharSequence> namesValues_Writable=new ArrayList<CharSequence>();
	    
	     ContentResolver cr = getContentResolver();
	     String[] projection = new String[] { "_id", "name", columnPrefix+"displayName",columnPrefix+"access_level"};
	     Uri calendars = CalendarURI.getUri("/calendars/");

	     Cursor managedCursor = cr.query(calendars, projection, null, null, null);
	     if (managedCursor != null && managedCursor.moveToFirst()) {

	        int nameColumn = -1;    
	        int idColumn = managedCursor.getColumnIndex("_id"); 
	        nameColumn = managedCursor.getColumnIndex(columnPrefix+"displayName");   
	        int acc = managedCursor.getColumnIndex(columnPrefix+"access_level");        

	        do {
	           String calName = managedCursor.getString(nameColumn);
	           String calId = managedCursor.getString(idColumn);
	           int calAcc=managedCursor.getInt(acc);
	           String s="";
	           // Access level 200 is treated as read-only: the calendar is labelled so and is kept
	           // out of the writable lists below.
	           if (calAcc==200)
	        	   s="(Read only)";
	           ids.add(calId + ". " + calName+" "+s);	           
	           names.add(calName);
	           namesValues.add(calId);
	           if (calAcc!=200)
	           {	   
	        	   names_Writable.add(calName);
	           		namesValues_Writable.add(calId);
	           		calWritableCount++;
	           }	
	           calCount++;
	         
	        } while (managedCursor.moveToNext());
	     }
	  
	     entryValuesCS=new CharSequence[namesValues.size()];
	     entriesCS=	new CharSequence[names.size()];
	     
	     entryValuesCSWritable=new CharSequence[namesValues_Writable.size()];
	     entriesCSWritable=	new CharSequence[names_Writable.size()];
	     
	     initCals="";
	     
	     for(int i=0;i<names.size();i++)
	     {	      
	       entryValuesCS[i]=namesValues.get(i);
	       entriesCS[i]=names.get(i);
	       // The separator goes before every id except the first, so a single calendar yields just
	       // its id.
	       if (i>0)
	    	   initCals+=" OR calendar_id=";
	       initCals+=entryValuesCS[i];
	     }
	     
	     wybraneKalendarze.setEntries(entriesCS);
	     wybraneKalendarze.setEntryValues(entryValuesCS);

	     
	     for(int i=0;i<names_Writable.size();i++)
	     {	      
	       // The values are positions in the writable list, not calendar ids. With writable
	       // calendars 4 and 9, the stored choice is "0" or "1".
	       entryValuesCSWritable[i]="" + i;
	       entriesCSWritable[i]=names_Writable.get(i);
	    
	     }
	     defaultCalendar.setEntries(entriesCSWritable);
	     defaultCalendar.setEntryValues(entryValuesCSWritable);
	     // Closed only after both lists are filled; a null cursor from the query is skipped.
	     if (managedCursor != null)
	     managedCursor.close();
	     
	     return calCount;
	}
	
	 @Override
		protected void onStop() {
		// Saving first makes the sync check below read the checkbox state the user just left.
		setPreferences();
		if (preferences.getBoolean("syncWithGoogle",true)==true)
		{	
			fillTasks();	
		}	

		super.onStop();
	}
	
	private void getPreferences()
	{
		// The fallback is entry value index 1 here and index 0 for the other lists, so the list
		// resource must define at least two values.
		iloscDni.setValue(preferences.getString("list",
				iloscDni.getEntryValues()[1].toString()));//seting default value 
		syncWithGoogle.setChecked(preferences.getBoolean("syncWithGoogle",
				true));
        displayEmptyDays.setChecked(preferences.getBoolean("displayEmptyDays", true));
		listHformat.setValue(preferences.getString("hformat",
				listHformat.getEntryValues()[0].toString()));
		listDateformat.setValue(preferences.getString("dateformat",
				listDateformat.getEntryValues()[0].toString()));
		int sumCalendars =getAllCalendars();
		// With no writable calendar the default-calendar values are empty, and indexing [0] would
		// throw, so defaults are set only when at least one writable calendar exists.
		if (sumCalendars>0 && entryValuesCSWritable.length>0)
		{
			// Without a stored choice, this falls back to "0", the first writable calendar.
			defaultCalendar.setValue(preferences.getString("domyslnykalendarz",
					defaultCalendar.getEntryValues()[0].toString()));
			displayHiddenTasks.setValue(preferences.getString("wyswietlanieukonczonych",
					displayHiddenTasks.getEntryValues()[0].toString()));
		}
		// "-1" is returned only when nothing was ever stored under this key. In that case every
		// calendar is selected through initCals.
		if (preferences.getString("listakalendarzy1","-1").compareTo("-1")==0)  //first run
		{
			wybraneKalendarze.setValue(initCals);
		}
	}
	
	/**
	 * Copies each widget's current value into SharedPreferences under the same keys getPreferences
	 * reads.
	 */
	private void setPreferences()
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("list",iloscDni.getValue());
		editor.putString("hformat",listHformat.getValue());
		editor.putString("dateformat",listDateformat.getValue());
		editor.putBoolean("syncWithGoogle",syncWithGoogle.isChecked());
        editor.putBoolean("displayEmptyDays",displayEmptyDays.isChecked());
		editor.putString("domyslnykalendarz",defaultCalendar.getValue());
		editor.putString("wyswietlanieukonczonych",displayHiddenTasks.getValue());
		editor.putString("listakalendarzy1",wybraneKalendarze.getValue());
	
		// commit writes synchronously, so onStop's read of syncWithGoogle right after sees the new
		// value.
		editor.commit();
		
	}
	
    @Override
	protected void onPause() {    	
    	super.onPause();
		// Saving on pause as well keeps the settings when the activity ends without reaching
		// onStop.
		setPreferences();    	
	}
	
	 /**
	  * Shows a sync notification with red lights, then broadcasts the fetch request, then disables
	  * the sync button flag.
	  */
	 private void fillTasks()
	 {
		 int icon = R.drawable.sync_icon;
		  CharSequence contentTitle = "beOrganized sync"; // message for notification bar
          CharSequence contentText = "Google Task Synchronization"; // message for drop down notification area

      	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		
		 Notification notification = new Notification(icon, contentTitle, System.currentTimeMillis()); 
		 // Tapping the notification opens dragDropEvents.
		 Intent notificationIntent = new Intent(this, dragDropEvents.class);
	     PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0); 
	     notification.setLatestEventInfo(getApplicationContext(), contentTitle, contentText, contentIntent);
	     notification.ledARGB = Color.RED;
	        notification.ledOnMS = 10; 
	        notification.ledOffMS = 10; 
	        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	        notification.defaults |= Notification.DEFAULT_LIGHTS;
	      
	        // A fixed id means each new sync replaces the previous notification rather than adding
	        // another.
	        int notificationId = 5;
	        notificationManager.notify(notificationId, notification);
		 
		 
		 Intent serv = new Intent("com.lorronix.free.ACT2SER");
					
	             // The "Action" extra tells the receiver of this broadcast which operation to run;
	             // "GetAll" requests everything.
	             serv.putExtra("Action", "GetAll");//what to do
		 
	             sendBroadcast(serv);
	             // Sets the static btnSyncEnabled flag on dragDropEvents to false once the
	             // broadcast is sent.
	             dragDropEvents.btnSyncEnabled = false; 
	 }
}
