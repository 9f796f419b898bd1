/*
 * Static data access over one SQLite database. A lazily created singleton holds a single writable
 * handle, and each static method fetches it through getInstance before it runs a raw query,
 * insert, update or delete. Schedules live in one table and their recipients in another, linked by
 * schedule_id. querySchedule reads schedule rows and calls queryContact once per row to attach
 * that schedule's recipients. countsent_sms counts schedule rows of a given send type whose status
 * equals AlarmService.STATUS_SEND_OK.
 */
package org.dalritro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.schedule.ScheduleEntry;
import org.dalritro.service.AlarmService;

public class DbHelper
{
    /**
     * Alarm.setIntent and AlarmService.onStart also use SMS, _ID and TYPE_SENT as intent extra
     * keys, so renaming one changes both the column and the extra.
     */
    public static final String  _ID             = "_id";
    public static final String  SMS             = "sms";
    public static final String  SHORT_TEXT      = "shorttext";
    public static final String  SCHEDULE_ID     = "schedule_id";
    public static final String  SCHEDULE_TIME   = "schedule_time";
    public static final String  STATUS          = "status";

    public static final String NAME     = "name";
    public static final String NUMBER   = "number";
    /**
     * Holds the send type that AlarmService compares with SendActivity.SMS to choose between the
     * platform SMS path and the Voice path.
     */
    public static final String  TYPE_SENT       = "type_sent";
    public static final String CONTACT_COUNT = "count";
    public static final String DEFAULT_SORT_ORDER = "created DESC";

    public static final String CONTACTS_TABLE_NAME = "contacts";
    public static final String SCHEDULE_TABLE_NAME = "schedules";
    public static final String SENTITEM_TABLE_NAME = "sentitems";
    public static final String SCHEDULES_CONTACTS_TABLE_NAME = "schedules_contacts";

    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "groupsms.db";
        /**
         * SQLiteOpenHelper compares this number with the version stored in the file and calls
         * onCreate or onUpgrade when the two differ.
         */
        private static final int DATABASE_VERSION = 7;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * The one instance that every static method reaches through getInstance, so all of them share
     * the same database handle.
     */
    private static DbHelper mDbHelper = null;
    private Context mContext = null;

    /**
     * Opened once in the constructor and kept for the life of the singleton; none of the methods
     * below close it.
     */
    private SQLiteDatabase mDb;

    /**
     * getWritableDatabase may create or upgrade the file, so the first getInstance call does disk
     * work on the caller's thread.
     */
    private DbHelper(Context context){
        this.mContext = context;
        DatabaseHelper mOpenHelper = new DatabaseHelper(mContext);
        mDb = mOpenHelper.getWritableDatabase();
    }

    /**
     * Returns the existing instance when there is one, so only the context from the first call is
     * kept and later contexts are ignored.
     */
    public static DbHelper getInstance(Context context) {
        if(mDbHelper == null) {
            synchronized(DbHelper.class) {
                mDbHelper = new DbHelper(context);
            }
        }

        return mDbHelper;
    }

    /**
     * Concatenates both ints into the SQL. For type_sent 1 the query reads "select count(_id) from
     * schedules where type_sent = 1 and status = 2". The count is taken from column 0 of the
     * single result row, and 0 is returned when context is null.
     */
    public static int countsent_sms(Context context,int type_sent){
        Cursor cursor;

        String query = "select count("+_ID+") from " +SCHEDULE_TABLE_NAME
        + " where "   + TYPE_SENT + " = " +type_sent
        + " and "   + STATUS + " = " +AlarmService.STATUS_SEND_OK;
        final DbHelper dbHelper = DbHelper.getInstance(context);
        cursor = dbHelper.mDb.rawQuery(query, null);
        int total = 0;
        try {
            if (context != null) {
                if (cursor.moveToFirst()) {
                    do {
                        total = cursor.getInt(0);



                    } while (cursor.moveToNext());

                }
            }

        } finally {
            cursor.close();
        }
        return total;
    }

    /**
     * where is appended verbatim after WHERE and params fill its ? placeholders in order; a null
     * or empty where returns every row. The rows are sorted by _id, ascending when asc is true.
     */
    public static ArrayList<ScheduleEntry> querySchedule(Context context, String where,String[] params,boolean asc){
        Cursor cursor;

        String query = "select "
        + DbHelper._ID + ","
        + DbHelper.SMS + ","
        + DbHelper.SCHEDULE_TIME + ","
        + DbHelper.STATUS + ","
        + TYPE_SENT

        + " from " + DbHelper.SCHEDULE_TABLE_NAME;

        if (!TextUtils.isEmpty(where)) {
            query += " WHERE " + where;

        }
        if (asc){
            query += " ORDER BY (" + DbHelper._ID + ") ASC ";
        }else{
            query += " ORDER BY (" + DbHelper._ID + ") DESC ";
        }

        final DbHelper dbHelper = DbHelper.getInstance(context);
        cursor = dbHelper.mDb.rawQuery(query,params);
        ArrayList<ScheduleEntry> result = new ArrayList<ScheduleEntry>();
        try {
            // When context is null the rows are not read and an empty list is returned.
            if (context != null) {
                if (cursor.moveToFirst()) {
                    do {

                        ScheduleEntry item = new ScheduleEntry();
                        // The getter indexes 0 to 4 follow the column order of the select list
                        // above, so both must change together.
                        item.setId( cursor.getLong(0));
                        item.setMessage(cursor.getString(1));
                        item.setSchedule_time(cursor.getLong(2));
                        item.setStatus(cursor.getInt(3));
                        item.setType_sent(cursor.getInt(4));

                        // Runs one extra query per schedule row to load its recipients in
                        // ascending id order.
                        ArrayList<ContactEntry> contact = queryContact(context, DbHelper.SCHEDULE_ID + "= ?", new String[]{String.valueOf(item.getId())}, true);
                        item.setContacts(contact);

                        result.add(item);

                    } while (cursor.moveToNext());

                }
            }

        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Follows the same where, params and ordering rules as querySchedule, but reads the recipients
     * table. Indexes 0 to 3 match the select list, and schedule_id is read as an int.
     */
    public static ArrayList<ContactEntry> queryContact(Context context, String where,String[] params,boolean asc){
        Cursor cursor;

        String query = "select "
        + DbHelper._ID + ","
        + DbHelper.SCHEDULE_ID + ","
        + DbHelper.NUMBER + ","
        + DbHelper.NAME
        + " from " + DbHelper.SCHEDULES_CONTACTS_TABLE_NAME;

        if (!TextUtils.isEmpty(where)) {
            query += " WHERE " + where;

        }
        if (asc){
            query += " ORDER BY (" + DbHelper._ID + ") ASC ";
        }else{
            query += " ORDER BY (" + DbHelper._ID + ") DESC ";
        }

        final DbHelper dbHelper = DbHelper.getInstance(context);
        cursor = dbHelper.mDb.rawQuery(query,params);
        ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
        try {
            if (context != null) {
                if (cursor.moveToFirst()) {
                    do {

                        ContactEntry item = new ContactEntry();
                        item.setId(cursor.getLong(0));
                        item.setSchedule_id(cursor.getInt(1));
                        item.setNumber(cursor.getString(2));
                        item.setName(cursor.getString(3));
                        result.add(item);

                    } while (cursor.moveToNext());

                }
            }

        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The item's id is not written; SQLite assigns one, and insert returns it or -1 on error.
     * Recipients must then be added through addContact with that id as their schedule_id.
     */
    public static long addSchedule(Context context, ScheduleEntry item) {

        ContentValues values= new ContentValues();
        values.put(SCHEDULE_TIME, item.getSchedule_time());
        values.put(SMS, item.getMessage());
        values.put(STATUS, item.getStatus());
        values.put(TYPE_SENT, item.getType_sent());

        final DbHelper dbHelper= DbHelper.getInstance(context);
        long id = dbHelper.mDb.insert(SCHEDULE_TABLE_NAME, null, values);
        return id;
    }

    public static long addContact(Context context, ContactEntry item) {

        ContentValues values= new ContentValues();
        values.put(SCHEDULE_ID, item.getSchedule_id());
        values.put(NUMBER, item.getNumber());
        values.put(NAME, item.getName());

        final DbHelper dbHelper= DbHelper.getInstance(context);
        long id = dbHelper.mDb.insert(SCHEDULES_CONTACTS_TABLE_NAME, null, values);
        return id;

    }

    /**
     * Removes only the schedule row; its recipients are removed separately through deleteContact.
     */
    public static void deleteSchedule(Context context,String id) {

        final DbHelper dbHelper= DbHelper.getInstance(context);

        dbHelper.mDb.delete(
        DbHelper.SCHEDULE_TABLE_NAME,
        DbHelper._ID + "=?",
        new String[] {id});

    }

    /**
     * Matches on schedule_id, so id is a schedule id and every recipient of that schedule is
     * removed at once.
     */
    public static void deleteContact(Context context,String id) {

        final DbHelper dbHelper= DbHelper.getInstance(context);
        dbHelper.mDb.delete(
        DbHelper.SCHEDULES_CONTACTS_TABLE_NAME,
        DbHelper.SCHEDULE_ID + "=?",
        new String[] {id});

    }

    /**
     * Changes only the status column, which takes one of AlarmService's STATUS_* codes; an id with
     * no matching row changes nothing.
     */
    public static void updateSchedule(Context context, String id, int code) {
        ContentValues values = new ContentValues();
        values.put(STATUS, code);
        final DbHelper dbHelper= DbHelper.getInstance(context);
        dbHelper.mDb.update(SCHEDULE_TABLE_NAME, values, DbHelper._ID+" =?", new String[]{id});
    }

}
