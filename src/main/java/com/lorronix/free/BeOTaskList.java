/*
 * Id and display name of one web task list, made Parcelable so a list of them can travel in an
 * intent extra to the task form.
 */
package com.lorronix.free;

import android.os.Parcel;
import android.os.Parcelable;

//One task list of the web service
public class BeOTaskList implements Parcelable {
	public String id;
	public String name;

	public BeOTaskList() {
	}

	/**
	 * Reads id then name, the order writeToParcel writes them.
	 */
	private BeOTaskList(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
	}

	public static final Parcelable.Creator<BeOTaskList> CREATOR = new Parcelable.Creator<BeOTaskList>() {
		public BeOTaskList createFromParcel(Parcel in) {
			return new BeOTaskList(in);
		}

		public BeOTaskList[] newArray(int size) {
			return new BeOTaskList[size];
		}
	};
}
