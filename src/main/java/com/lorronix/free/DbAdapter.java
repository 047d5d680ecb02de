/*
 * Wraps a SQLite database with one row per task, whose columns match BeOTask's fields. open() must
 * run before any other method, since it creates the helper and the writable connection they all
 * use; close() releases it. getTasks turns rows back into BeOTask objects, reading columns by
 * position in COLUMNS order, sorted by id. Deletion is either real (deleteTask, clearFinished) or
 * a flag in the deleted column that hides a row from getVisibleTasks but keeps it in getAllTasks.
 */
package com.lorronix.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

//Local task database: one table with the BeOTask fields
public class DbAdapter {

	private static final String DATABASE_NAME = "beorganized.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_TASKS = "tasks";

	private static final String KEY_ID = "_id";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_STATUS = "status";
	private static final String KEY_WEBID = "webID";
	private static final String KEY_LISTID = "listID";
	private static final String KEY_LASTMOD = "lastMod";
	private static final String KEY_NOTES = "notes";
	private static final String KEY_DATE = "date";
	private static final String KEY_DELETED = "deleted";

	/**
	 * getTasks reads the cursor by these indices, so reordering here means changing getTasks too.
	 */
	private static final String[] COLUMNS = { KEY_ID, KEY_CONTENT, KEY_STATUS, KEY_WEBID,
		KEY_LISTID, KEY_LASTMOD, KEY_NOTES, KEY_DATE, KEY_DELETED };

	private static final String DATABASE_CREATE = "create table " + TABLE_TASKS + " ("
		+ KEY_ID + " integer primary key autoincrement, "
		+ KEY_CONTENT + " text, "
		+ KEY_STATUS + " integer default 0, "
		+ KEY_WEBID + " text, "
		+ KEY_LISTID + " text, "
		+ KEY_LASTMOD + " integer default 0, "
		+ KEY_NOTES + " text, "
		+ KEY_DATE + " integer default 0, "
		+ KEY_DELETED + " integer default 0);";

	private final Context ctx;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops and recreates the table, so stored tasks are lost on
			// upgrade.
			db.execSQL("drop table if exists " + TABLE_TASKS);
			onCreate(db);
		}
	}

	public DbAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public DbAdapter open() {
		dbHelper = new DatabaseHelper(ctx);
		// getWritableDatabase creates the file and runs onCreate on first use.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Shared by insert and update, so an update always rewrites every column, not only the ones
	 * that changed.
	 */
	private ContentValues taskValues(String content, int status, String webID, String listID,
			long lastMod, String notes, int date, int deleted) {
		ContentValues val = new ContentValues();
		val.put(KEY_CONTENT, content);
		val.put(KEY_STATUS, status);
		val.put(KEY_WEBID, webID);
		val.put(KEY_LISTID, listID);
		val.put(KEY_LASTMOD, lastMod);
		val.put(KEY_NOTES, notes);
		val.put(KEY_DATE, date);
		val.put(KEY_DELETED, deleted);
		return val;
	}

	// Returns the new row's id, or -1 on error
	public long insertTask(String content, int status, String webID, String listID,
			long lastMod, String notes, int date, int deleted) {
		return db.insert(TABLE_TASKS, null,
			taskValues(content, status, webID, listID, lastMod, notes, date, deleted));
	}

	public boolean updateTask(long id, String content, int status, String webID, String listID,
			long lastMod, String notes, int date, int deleted) {
		// True when at least one row had the id; an unknown id gives false, not an error.
		return db.update(TABLE_TASKS,
			taskValues(content, status, webID, listID, lastMod, notes, date, deleted),
			KEY_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deleteTask(long id) {
		return db.delete(TABLE_TASKS, KEY_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}

	// Only marks the row; marked rows stay out of getVisibleTasks
	public boolean markTaskDeleted(long id) {
		ContentValues val = new ContentValues();
		val.put(KEY_DELETED, 1);
		return db.update(TABLE_TASKS, val, KEY_ID + "=?", new String[] { String.valueOf(id) }) > 0;
	}

	// Removes the completed tasks
	public int clearFinished() {
		// Status 1 means completed; the deleted flag is ignored, so flagged and unflagged
		// completed rows both go. Returns the number of rows removed.
		return db.delete(TABLE_TASKS, KEY_STATUS + "=?", new String[] { "1" });
	}

	public ArrayList<BeOTask> getAllTasks() {
		return getTasks(null, null);
	}

	// Tasks not marked deleted
	public ArrayList<BeOTask> getVisibleTasks() {
		return getTasks(KEY_DELETED + "=?", new String[] { "0" });
	}

	/**
	 * A null selection reads every row; an empty result gives an empty list, never null, and the
	 * cursor is closed once it has been read.
	 */
	private ArrayList<BeOTask> getTasks(String selection, String[] selectionArgs) {
		ArrayList<BeOTask> lista = new ArrayList<BeOTask>();
		// Ordered by _id, which autoincrements, so rows come back in insertion order.
		Cursor c = db.query(TABLE_TASKS, COLUMNS, selection, selectionArgs, null, null, KEY_ID);
		while (c.moveToNext()) {
			BeOTask t = new BeOTask();
			t.id = c.getLong(0);
			t.content = c.getString(1);
			t.status = c.getInt(2);
			t.webID = c.getString(3);
			t.listID = c.getString(4);
			t.lastMod = c.getLong(5);
			t.notes = c.getString(6);
			t.date = c.getInt(7);
			t.deleted = c.getInt(8);
			lista.add(t);
		}
		c.close();
		return lista;
	}
}
