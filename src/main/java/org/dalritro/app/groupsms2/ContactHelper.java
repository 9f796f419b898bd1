/*
 * Queries the contacts provider for phone rows, either all of them or those whose name begins with
 * typed text, both sorted by display name with the same column layout.
 */
package org.dalritro.app.groupsms2;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Reads the device's phone numbers for the recipient box. Both cursors have _id first, the number
 * in column 3 and the display name in column 5.
 */
public class ContactHelper {
	/**
	 * Both queries share this projection, so callers can read any cursor from this class by the
	 * same column indexes.
	 */
	private static final String[] PROJECTION = new String[] { Phone._ID, Phone.CONTACT_ID,
			Phone.TYPE, Phone.NUMBER, Phone.LABEL, Phone.DISPLAY_NAME };
	private static final String SORT_ORDER = Phone.DISPLAY_NAME + " ASC";

	private final Context context;

	private ContactHelper(Context context) {
		this.context = context;
	}

	public static ContactHelper getInstance(Context context) {
		// Each call makes a new helper around the given context; nothing is cached between calls.
		return new ContactHelper(context);
	}

	public Cursor getContactCursor() {
		return context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null,
				SORT_ORDER);
	}

	/**
	 * Numbers whose display name starts with the typed text.
	 */
	public Cursor queryFilter(CharSequence constraint) {
		// A null constraint becomes "", and the pattern "" || '%' matches every name, so clearing
		// the box lists all numbers.
		String prefix = constraint == null ? "" : constraint.toString();
		// The typed text is passed as a bound argument and the wildcard is appended inside SQL, so
		// the text itself never becomes part of the query string.
		return context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION,
				Phone.DISPLAY_NAME + " LIKE ? || '%'", new String[] { prefix }, SORT_ORDER);
	}
}
