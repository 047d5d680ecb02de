/*
 * Builds calendar-provider content URIs from a path, trimming its outer slashes so "/calendars/"
 * and "calendars" give the same URI.
 */
package com.lorronix.free;

import android.net.Uri;

//Content URIs of the calendar provider
public class CalendarURI {

	public static Uri getUri(String path) {
		return Uri.parse("content://com.android.calendar/" + path.replaceAll("^/+|/+$", ""));
	}
}
