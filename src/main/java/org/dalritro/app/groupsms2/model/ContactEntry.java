/*
 * Holds one recipient and moves it between activities as a Parcelable; parceling writes and reads
 * its five fields in one fixed order, while equality and hashing use only name and number.
 */
package org.dalritro.app.groupsms2.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One recipient: a name and a number, with the number type from the contacts provider. Two
 * entries are equal when their names and numbers are.
 */
public class ContactEntry implements Parcelable
{
	public String name;
	public String number;
	public int type;

	/**
	 * id and schedule_id are carried through parcels but take no part in equals or hashCode.
	 */
	private long id;
	private long schedule_id;

	public ContactEntry()
	{
	}

	public ContactEntry(String name, String number)
	{
		this.name = name;
		this.number = number;
	}

	private ContactEntry(Parcel in)
	{
		// These reads must keep the exact order of writeToParcel, since a parcel holds values
		// without names.
		name = in.readString();
		number = in.readString();
		type = in.readInt();
		id = in.readLong();
		schedule_id = in.readLong();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getSchedule_id() {
		return schedule_id;
	}

	public void setSchedule_id(long schedule_id) {
		this.schedule_id = schedule_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ContactEntry))
			return false;
		ContactEntry ce = (ContactEntry) o;
		// TextUtils.equals treats two nulls as equal, so two entries with no name and the same
		// number are equal; type, id and schedule_id are ignored.
		return TextUtils.equals(name, ce.name) && TextUtils.equals(number, ce.number);
	}

	@Override
	public int hashCode()
	{
		// Nulls count as 0, so an entry with null name and number "1" hashes to "1".hashCode(),
		// and equal entries always get equal hashes.
		return (name == null ? 0 : name.hashCode()) * 31 + (number == null ? 0 : number.hashCode());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel par, int flags)
	{
		par.writeString(name);
		par.writeString(number);
		par.writeInt(type);
		par.writeLong(id);
		par.writeLong(schedule_id);
	}

	public static final Parcelable.Creator<ContactEntry> CREATOR = new Parcelable.Creator<ContactEntry>()
	{
		public ContactEntry createFromParcel(Parcel in)
		{
			return new ContactEntry(in);
		}

		public ContactEntry[] newArray(int size)
		{
			return new ContactEntry[size];
		}
	};
}
