/*
 * Robolectric run that seeds a one-hour event tomorrow at 10:00 and an undated web task, opens the
 * agenda, prints each row and saves a PNG of the window. The seeding helpers, startAgenda, rows
 * and the agenda field come from Host. The main looper runs for 100 ms before drawing, so queued
 * layout and drawing work is done first.
 */
package com.lorronix.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

// The start (see README): the agenda in its host, printed row by row, and a screenshot in target/
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgendaStart extends Host {

	@Test
	public void start() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.add(Calendar.DATE, 1);
		event("Dentist", c.getTimeInMillis(), c.getTimeInMillis() + 3600000L, 0);
		webTask("Buy milk", null);
		startAgenda();
		for (String row : rows())
			System.out.println(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = agenda.getWindow().getDecorView();
		// Sized to the decor view, which only has a size after layout.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// FileOutputStream does not create directories, so target/ must already exist.
		FileOutputStream out = new FileOutputStream("target/agenda.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/agenda.png");
	}
}
