/*
 * Mutable value for one task, passed between components as a Parcelable. The private Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * connects the two for Android's unparceling. The date and status fields use the encodings noted
 * beside them.
 */
package com.lorronix.free;

import android.os.Parcel;
import android.os.Parcelable;

//One task, as kept in the local database and sent between the service and the screens
public class BeOTask implements Parcelable {
	public long id;
	public String content;
	public int status;		// 1 completed, 0 not
	public String webID;
	/**
	 * Web list id, or "to_main" for a new task placed in the first list.
	 */
	public String listID;
	public long lastMod;	// ms
	public String notes;
	public int date;		// yyyyMMdd, 0 when the task has no date
	public int deleted;		// 1 when marked for deletion on the web

	public BeOTask() {
	}

	/**
	 * Must mirror writeToParcel field for field: a new field goes in both places at the same
	 * position, or every later field is read wrong.
	 */
	private BeOTask(Parcel in) {
		id = in.readLong();
		content = in.readString();
		status = in.readInt();
		webID = in.readString();
		listID = in.readString();
		lastMod = in.readLong();
		notes = in.readString();
		date = in.readInt();
		deleted = in.readInt();
	}

	public int getDate() {
		return date;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Leaves notes, lastMod and deleted out.
		return id + " " + content + " status:" + status + " date:" + date + " web:" + webID + " list:" + listID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(content);
		out.writeInt(status);
		out.writeString(webID);
		out.writeString(listID);
		out.writeLong(lastMod);
		out.writeString(notes);
		out.writeInt(date);
		out.writeInt(deleted);
	}

	public static final Parcelable.Creator<BeOTask> CREATOR = new Parcelable.Creator<BeOTask>() {
		public BeOTask createFromParcel(Parcel in) {
			return new BeOTask(in);
		}

		public BeOTask[] newArray(int size) {
			return new BeOTask[size];
		}
	};
}
