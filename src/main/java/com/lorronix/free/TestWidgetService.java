/*
 * Declares a service that returns null from onBind, so it cannot be bound. Its start callback and
 * its TimerTask body are both empty, so starting it does nothing.
 */
package com.lorronix.free;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.TimerTask;

public class TestWidgetService extends Service {
	
	
    AppWidgetManager manager;
    ComponentName thisWidget;
    RemoteViews updateViews;
    DateFormat format;

    @Override
    public IBinder onBind(Intent intent) {
		 return null;
	}

    @Override
    public void onStart(Intent intent, int startId){
    }

    private class MyTime extends TimerTask{

        @Override
        public void run() {
        }
    }
}
