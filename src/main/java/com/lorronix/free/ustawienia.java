/*
 * Lists the device's calendars from the calendar provider as a tappable list, after a header row
 * and an "all" row. onCreate queries the provider, and each calendar becomes a row of id, display
 * name and a read-only mark. Tapping any row returns its list position minus one under the
 * "kalendarz" extra, then closes the activity.
 */
package com.lorronix.free;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ustawienia extends ListActivity{

    @Override protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    ArrayList<String> results = new ArrayList<String>();
    ContentResolver cr = getContentResolver();
        String ID = "_id";
        String NAME = "name";
        // Build.VERSION.SDK is a string, so it is parsed first. API 10 or lower uses unprefixed
        // column names; on API 17 the prefix gives "calendar_displayName".
        String prefix = Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.GINGERBREAD_MR1 ? "" : "calendar_";
        String D_NAME = prefix + "displayName";
        String ACC_LEVEL = prefix + "access_level";
        
        // Later lookups read proj[0], proj[2] and proj[3], so this order must be kept.
        String[] proj = {
                    ID,
                    NAME,
                    D_NAME,
                    ACC_LEVEL                
                        };
        
	Uri uri = CalendarURI.getUri("/calendars/");    
       
            Cursor managedCursor = cr.query(uri,
                    proj,
                    null,null,
                    null);
        
        // These two fixed rows take positions 0 and 1, so calendar rows start at position 2.
        results.add("WYBÓR KALENDARZA");
        results.add("Wszystkie");
        
        // With no calendar provider the query gives null, and only the two fixed rows are shown.
        if (managedCursor != null && managedCursor.moveToFirst())
        {
            String calName;
            String calId;
            String access;
            int acc;
            int nameCol = managedCursor.getColumnIndex(proj[2]);
            int idCol = managedCursor.getColumnIndex(proj[0]);
            int accCol = managedCursor.getColumnIndex(proj[3]);
            do {
                	calName = managedCursor.getString(nameCol);
                    calId = managedCursor.getString(idCol);
                    acc = managedCursor.getInt(accCol);
                    access = "";
                    // access level 200 marks a read-only calendar
                    if(acc==200) access = "(Read only)";
                    // For example, "3. Work (Read only)". A writable calendar's row keeps a
                    // trailing space.
                    results.add(calId + ". " +calName + " "+access);
            }while(managedCursor.moveToNext());
        	}
		if (managedCursor != null)
		managedCursor.close();
		setListAdapter(new ArrayAdapter<String>(ustawienia.this,
                android.R.layout.simple_list_item_1,
        results)); 
    }
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent chosen = new Intent();
		// The header gives "-1", "Wszystkie" gives "0" and the first calendar gives "1". This is a
		// list index, not the calendar _id.
		chosen.putExtra("kalendarz", Integer.toString(position-1));
		// The result code is 1, not RESULT_OK, so the caller must test for 1.
		setResult(1,chosen);
		finish();
	}



}
