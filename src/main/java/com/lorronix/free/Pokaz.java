/*
 * Shows the string form of any object as a long toast.
 */
package com.lorronix.free;

import android.content.Context;
import android.widget.Toast;

public class Pokaz {

	static void to(Context context, Object ob) {
		Toast tst = Toast.makeText(context,String.valueOf(ob), Toast.LENGTH_LONG);
		tst.show();
	}
}
