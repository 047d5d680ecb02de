/*
 * Sends the String.valueOf text of any object to the Android log under tag mdk.msg, at info or
 * warning level.
 */
package com.lorronix.free;

import android.util.Log;

//Write information to the debug log
public class Loguj {

	public static void to(Object msg){
		Log.i("mdk.msg" , String.valueOf(msg));
	}
	
	public static void toW(Object msg){
		Log.w("mdk.msg" , String.valueOf(msg));
	}
}
