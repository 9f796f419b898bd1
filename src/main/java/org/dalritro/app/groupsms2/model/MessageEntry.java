/*
 * ContactEntry plus a message body, a timestamp and an SMS box type. The TYPE_ constants give the
 * values for type, which stays null when unknown. Parceling writes and reads name, number and
 * message in the same order. date and type are not parceled, so they come back as 0 and null.
 */
package org.dalritro.app.groupsms2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageEntry extends ContactEntry
{
	public static final int TYPE_INBOX = 1;
	public static final int TYPE_SENT = 2;
	public static final int TYPE_DRAFT = 3;
	public static final int TYPE_OUTBOX = 4;

	public String message;
	public long date;
	public Integer type = null;

	public MessageEntry()
	{
	}

	/**
	 * Copies only name and number; message, date and type keep their defaults.
	 */
	public MessageEntry(ContactEntry ce)
	{
		this.name = ce.name;
		this.number = ce.number;
	}

	// Parcelling part
	private MessageEntry(Parcel in)
	{
		name = in.readString();
		number = in.readString();
		message = in.readString();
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
		par.writeString(message);
	}

	public static final Parcelable.Creator<MessageEntry> CREATOR = new Parcelable.Creator<MessageEntry>()
	{
		public MessageEntry createFromParcel(Parcel in)
		{
			return new MessageEntry(in);
		}

		public MessageEntry[] newArray(int size)
		{
			return new MessageEntry[size];
		}
	};
	
	/**
	 * Renders as "number : message".
	 */
	public String toString()
	{
		return number + " : " + message;
	}
}
