/*
 * Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), over SQLite in memory.
 * It answers the Phone, Data and Groups queries of ContactHelper and ContactPicker5 and takes rows
 * through insert. Tests and the start register it with Robolectric; a device has its own.
 */
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsProvider extends ContentProvider {
    private static final int DATA = 1;
    private static final int PHONES = 2;
    private static final int GROUPS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
                        + " contact_id INTEGER, mimetype TEXT, display_name TEXT, data1, data2 INTEGER,"
                        + " data3 TEXT, is_primary INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT,"
                        + " group_visible INTEGER DEFAULT 1, system_id TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
        case DATA:
        case PHONES:
            return "data";
        case GROUPS:
            return "groups";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        if (MATCHER.match(uri) == PHONES) {
            qb.appendWhere("mimetype=");
            qb.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
        }
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null,
                null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row is stored exactly as given, whereas the device's provider fills contact_id and
        // display_name itself from the raw contact.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing changes and the answer is always 0, whereas the device's provider applies the
        // update and counts the rows it changed.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and the answer is 0, unlike the device's provider, which removes the
        // matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // This is always null here, whereas the device's provider answers MIME types such as
        // Phone.CONTENT_TYPE.
        return null;
    }
}
