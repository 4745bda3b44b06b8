package com.brinovo.smartmooc;

import android.os.Parcel;

import java.util.List;

/**
 * Thin wrapper over a Parcel. Every value is written exactly as the Parcel method of the same
 * name writes it, so a bean may write through this class and read back with the raw Parcel
 * calls. Booleans are stored as an int (1 or 0), because Parcel.readBoolean needs API 29.
 */
public class ParcelCompat {

	private final Parcel parcel;

	public ParcelCompat(Parcel parcel) {
		this.parcel = parcel;
	}

	public String readString() {
		return parcel.readString();
	}

	public int readInt() {
		return parcel.readInt();
	}

	public long readLong() {
		return parcel.readLong();
	}

	public boolean readBoolean() {
		return parcel.readInt() != 0;
	}

	public void writeString(String s) {
		parcel.writeString(s);
	}

	public void writeInt(int i) {
		parcel.writeInt(i);
	}

	public void writeLong(long l) {
		parcel.writeLong(l);
	}

	public void writeDouble(double d) {
		parcel.writeDouble(d);
	}

	public void writeByte(byte b) {
		parcel.writeByte(b);
	}

	public void writeBoolean(boolean b) {
		parcel.writeInt(b ? 1 : 0);
	}

	public void writeList(List<?> list) {
		parcel.writeList(list);
	}
}
