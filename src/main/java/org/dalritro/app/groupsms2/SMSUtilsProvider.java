/*
 * Serves the SQLite-backed templates and contacts tables through content URIs, creating and
 * migrating the database file via the nested DatabaseHelper. A static UriMatcher maps each
 * incoming URI to an integer code, and query, insert, update, delete and getType all switch on
 * that code. Codes ending in _ID take the row id from the second path segment and turn it into an
 * _id clause. Inserts fill in defaults before writing. Writes call notifyChange on the affected
 * URI, and query registers its cursor on the queried URI, so cursors built by query are told when
 * data changes. The sentitems and schedules tables are created here but are not routed by the
 * matcher.
 */
package org.dalritro.app.groupsms2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import org.dalritro.app.groupsms2.SMSUtils.ARContacts;
import org.dalritro.app.groupsms2.SMSUtils.Schedules;
import org.dalritro.app.groupsms2.SMSUtils.SentItems;
import org.dalritro.app.groupsms2.SMSUtils.Templates;
import org.dalritro.app.groupsms2.model.Config;
import org.dalritro.app.groupsms2.model.ContactEntry;

/**
 * The database opens lazily: onCreate only builds the helper, and the first getReadableDatabase or
 * getWritableDatabase call triggers the helper's onCreate or onUpgrade.
 */
public class SMSUtilsProvider extends ContentProvider {

	private static final String TEMPLATES_TABLE_NAME = "templates";
	public static final String CONTACTS_TABLE_NAME = "contacts";
	public static final String SENTITEM_TABLE_NAME = "sentitems";
	public static final String SCHEDULE_TABLE_NAME = "schedules";

	public static final String CREATED = "created";
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String SMS = "sms";

	/**
	 * Identity maps from requested column names to table columns. Handing them to
	 * SQLiteQueryBuilder limits a caller's projection to the columns listed in the static block
	 * below.
	 */
	private static HashMap<String, String> sTempatesProjectionMap;
	private static HashMap<String, String> sContactsProjectionMap;

	/**
	 * Codes returned by sUriMatcher.match. Any URI not registered below yields UriMatcher.NO_MATCH
	 * and reaches the default branches, which throw IllegalArgumentException.
	 */
	private static final int TEMPLATES = 1;
	private static final int TEMPLATE_ID = 2;
	private static final int CONTACTS = 3;
	private static final int CONTACT_ID = 4;
	private static final int TEMPLATE_CONTACT = 5;

	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Besides opening the groupsms.db file at DATABASE_VERSION, the constructor stores the
		 * context in the outer class's static field c and initialises the shared Config singleton.
		 * Every construction of a helper therefore re-runs conf.init.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			c = context;
			conf = Config.getInstance();
			conf.init(c);
		}

		/**
		 * Runs only when the database file does not exist yet. Templates come first so that
		 * createExample, which inserts into the templates table, runs after that table exists.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTemplateTable(db);
			onCreateRecentContact(db);
			onCreateRecentSchedule(db);
			createExample(db);
		}

		private void createTemplateTable(SQLiteDatabase db) {
			// Dropping first lets the same method serve both a fresh database and the version 7
			// upgrade. Any existing templates are lost when it runs.
			db.execSQL("DROP TABLE IF EXISTS " + TEMPLATES_TABLE_NAME);
			db.execSQL("CREATE TABLE " + TEMPLATES_TABLE_NAME + " ("
					+ Templates._ID + " INTEGER PRIMARY KEY," + Templates.TITLE
					+ " TEXT," + Templates.TEMPLATE + " TEXT,"
					+ Templates.CREATED_DATE + " INTEGER,"
					+ Templates.MODIFIED_DATE + " INTEGER," + Templates.IS_AUTOREPLY
					+ " INTEGER," + Templates.IS_FORWARDER + " INTEGER," + Templates.IS_SCHEDULER
					+ " INTEGER," + Templates.PRESERVE1 + " INTEGER," + Templates.PRESERVE2
					+ " INTEGER" + ");");
		}

		/**
		 * Seeds three starter templates, pairing titles[i] with templates[i] by index. Both arrays
		 * must keep the same length. The flag and preserve columns are left unset here, so they
		 * stay NULL rather than taking the defaults insertTemplate applies.
		 */
		private void createExample(SQLiteDatabase db) {
			final String[] titles = { "Product Info", "Buddy Foot Match", "Help" };
			String[] templates = {
					"Dear $name, We have a rock party tonight. Thanks.",
					"Hi $first_name, David's anniversary party starts @ 10PM in Holado bar. See you",
					"Click menu button to add, edit, delete template" };

			for (int i = 0, n = titles.length; i < n; i++) {
				ContentValues initialValues = new ContentValues();
				initialValues.put(Templates.TITLE, titles[i]);
				initialValues.put(Templates.TEMPLATE, templates[i]);
				initialValues.put(Templates.CREATED_DATE, Long.valueOf(System.currentTimeMillis()));
				initialValues.put(Templates.MODIFIED_DATE, Long.valueOf(System.currentTimeMillis()));

				db.insert(TEMPLATES_TABLE_NAME, null, initialValues);
			}
		}

		/**
		 * Recreates both the contacts table and the sentitems table, and discards their existing
		 * rows. Contacts rows point at a parent row through sentitem_id.
		 */
		private void onCreateRecentContact(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
			db.execSQL("CREATE TABLE " + CONTACTS_TABLE_NAME + " (" + ARContacts._ID
					+ " INTEGER PRIMARY KEY," + ARContacts.SENTITEM_ID + " INTEGER,"
					+ ARContacts.NAME + " TEXT," + ARContacts.NUMBER + " TEXT" + ");");

			db.execSQL("DROP TABLE IF EXISTS " + SENTITEM_TABLE_NAME);
			db.execSQL("CREATE TABLE " + SENTITEM_TABLE_NAME + " (" + SentItems._ID
					+ " INTEGER PRIMARY KEY," + SentItems.CREATED_DATE + " INTEGER,"
					+ SentItems.CONTACT_COUNT + " INTEGER," + SentItems.SHORT_TEXT + " TEXT,"
					+ SentItems.SMS + " TEXT" + ");");
		}
		
		/**
		 * Creates the schedules table and a schedules_contacts table whose rows refer to a
		 * schedule through schedule_id. Only schedules is dropped first, so an existing
		 * schedules_contacts table keeps its rows.
		 */
		private void onCreateRecentSchedule(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + SCHEDULE_TABLE_NAME);
			db.execSQL("CREATE TABLE IF NOT EXISTS " + SCHEDULE_TABLE_NAME + " (" + Schedules._ID
					+ " INTEGER PRIMARY KEY," + Schedules.SMS + " TEXT,"
					+ "schedule_time INTEGER," + "schedule_type INTEGER,"
					+ "status INTEGER," + "type_sent INTEGER" + ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "schedules_contacts" + " (" + ARContacts._ID
                    + " INTEGER PRIMARY KEY," + ARContacts.SCHEDULE_ID + " INTEGER,"
                    + ARContacts.NUMBER + " TEXT," + ARContacts.NAME + " TEXT"
                    + ");");
		}

		/**
		 * The version checks are cumulative, not exclusive. A database at version 4 runs all three
		 * blocks. One at version 6 only recreates and reseeds templates. Any failure is printed
		 * and rethrown as SQLException, so the open fails instead of leaving a half-migrated
		 * schema marked as current.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				if(oldVersion < 5){
					onCreateRecentContact(db);
				} 
				if(oldVersion < 6){
					onCreateRecentSchedule(db);
				}
				if(oldVersion < 7){
					createTemplateTable(db);
					createExample(db);
				}
			} catch (Throwable e) {
				e.printStackTrace();
				throw new SQLException("Failed to upgrade " + DATABASE_NAME, e);
			}
		}
	}

	private DatabaseHelper mOpenHelper;

	private static final UriMatcher sUriMatcher;
	/**
	 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the stored old version
	 * on the next open. A new migration step needs a matching oldVersion check there.
	 */
	public static final String DATABASE_NAME = "groupsms.db";
	public static final int DATABASE_VERSION = 7;
	public static final String CONTACTS_TABLE_NAME2 = "contacts2";
	private static Context c;
	static Config conf;

	@Override
	public boolean onCreate() {
		// Only constructs the helper. No database work happens until the first read or write.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Each table case only configures the builder and falls through to the shared query below.
		// TEMPLATE_CONTACT instead runs and returns its own raw query.
		switch (sUriMatcher.match(uri)) {
		case TEMPLATES:
			qb.setTables(TEMPLATES_TABLE_NAME);
			qb.setProjectionMap(sTempatesProjectionMap);
			break;
		case TEMPLATE_ID:
			qb.setTables(TEMPLATES_TABLE_NAME);
			qb.setProjectionMap(sTempatesProjectionMap);
			// The "templates/#" pattern only matches a numeric segment, so segment 1 is a number.
			// For example, templates/12 yields the restriction _id=12, which is ANDed with any
			// caller selection.
			qb.appendWhere(Templates._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		case CONTACTS:
			qb.setTables(CONTACTS_TABLE_NAME);
			qb.setProjectionMap(sContactsProjectionMap);
			break;
		case CONTACT_ID:
			qb.setTables(CONTACTS_TABLE_NAME);
			qb.setProjectionMap(sContactsProjectionMap);
			qb.appendWhere(ARContacts._ID + "="
					+ uri.getPathSegments().get(1));
			break;
		// Joins templates to contacts on templates._id = contacts.sentitem_id. A non-empty
		// selection is appended after WHERE, and selectionArgs bind into it. The projection and
		// sortOrder arguments are ignored here, and this cursor gets no notification URI.
		case TEMPLATE_CONTACT:
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			Cursor c;
			c = db.rawQuery("SELECT * FROM " + TEMPLATES_TABLE_NAME
					+ " INNER JOIN " + CONTACTS_TABLE_NAME + " ON "
					+ TEMPLATES_TABLE_NAME + "." + Templates._ID + "="
					+ CONTACTS_TABLE_NAME + "." + ARContacts.SENTITEM_ID
					+ (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection), selectionArgs);
			return c;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// A null or empty sortOrder falls back to Templates.DEFAULT_SORT_ORDER, whichever table
		// was matched.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = Templates.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// With a null projection, the builder selects every column listed in the projection map.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Only the four table and row codes have MIME types. TEMPLATE_CONTACT and unknown URIs
		// both throw.
		switch (sUriMatcher.match(uri)) {
		case TEMPLATES:
			return Templates.CONTENT_TYPE;
		case TEMPLATE_ID:
			return Templates.CONTENT_ITEM_TYPE;
		case CONTACTS:
			return ARContacts.CONTENT_TYPE;
		case CONTACT_ID:
			return ARContacts.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri tempateUri;
		// Only directory URIs accept inserts. A row URI such as templates/5 does not match either
		// case and throws.
		int ttype = sUriMatcher.match(uri);
		switch (ttype) {
		case TEMPLATES:
			tempateUri = insertTemplate(uri, initialValues);
			break;
		case CONTACTS:
			tempateUri = insertContact(uri, initialValues);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return tempateUri;
	}

	private void insertSchdedule(Context context , ContactEntry e){
		
	}
	
	/**
	 * The caller's values are copied, so the defaults and checks below never modify the caller's
	 * object. A null argument becomes an empty set, which then fails the required-field check.
	 */
	private Uri insertContact(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Make sure that the fields are all set
		if (values.containsKey(ARContacts.SENTITEM_ID)== false
				|| values.containsKey(ARContacts.NUMBER) == false) {
			throw new SQLException("Template ID, Name, or Number can not be null "
					+ uri);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(CONTACTS_TABLE_NAME, ARContacts.NAME, values);
		if (rowId > 0) {
			Uri tempateUri = ContentUris.withAppendedId(
					ARContacts.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(tempateUri, null);
			return tempateUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Copies the caller's values and then fills in every column the caller left out. Both
	 * timestamps share one reading of now, so a new row has created equal to modified. The flag
	 * and preserve columns default to 0.
	 */
	private Uri insertTemplate(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		Long now = Long.valueOf(System.currentTimeMillis());

		// Make sure that the fields are all set
		if (values.containsKey(Templates.CREATED_DATE) == false) {
			values.put(Templates.CREATED_DATE, now);
		}

		if (values.containsKey(Templates.MODIFIED_DATE) == false) {
			values.put(Templates.MODIFIED_DATE, now);
		}

		if (values.containsKey(Templates.TITLE) == false) {
			// The default title is the platform's own "untitled" string, read from the system
			// resources.
			Resources r = Resources.getSystem();
			values.put(Templates.TITLE,
					r.getString(android.R.string.untitled));
		}

		if (values.containsKey(Templates.TEMPLATE) == false) {
			values.put(Templates.TEMPLATE, "");
		}

		if (values.containsKey(Templates.IS_AUTOREPLY) == false) {
			values.put(Templates.IS_AUTOREPLY, Templates.DEFAULT_IS_VALUE);
		}
		
		if (values.containsKey(Templates.IS_FORWARDER) == false) {
			values.put(Templates.IS_FORWARDER, Templates.DEFAULT_IS_VALUE);
		}
		
		if (values.containsKey(Templates.IS_SCHEDULER) == false) {
			values.put(Templates.IS_SCHEDULER, Templates.DEFAULT_IS_VALUE);
		}
		
		if (values.containsKey(Templates.PRESERVE1) == false) {
			values.put(Templates.PRESERVE1, Templates.DEFAULT_IS_VALUE);
		}
		
		if (values.containsKey(Templates.PRESERVE2) == false) {
			values.put(Templates.PRESERVE2, Templates.DEFAULT_IS_VALUE);
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Passing the template column as the null-column hack only matters for an empty value set,
		// which cannot happen here because the defaults above always add columns.
		long rowId = db.insert(TEMPLATES_TABLE_NAME, Templates.TEMPLATE, values);
		if (rowId > 0) {
			Uri tempateUri = ContentUris.withAppendedId(
					Templates.CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(tempateUri, null);
			return tempateUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case TEMPLATES:
			count = db.delete(TEMPLATES_TABLE_NAME, where, whereArgs);
			break;
		case TEMPLATE_ID:
			// Combines the id restriction with the caller's clause. For example, templates/5 with
			// where "title=?" deletes with "_id=5 AND (title=?)". The parentheses keep an OR
			// inside the caller's clause from escaping the id restriction.
			String tempateId = uri.getPathSegments().get(1);
			count = db.delete(TEMPLATES_TABLE_NAME,
					Templates._ID
							+ "="
							+ tempateId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case CONTACTS:
			count = db.delete(CONTACTS_TABLE_NAME, where, whereArgs);
			break;
		case CONTACT_ID:
			String contactId = uri.getPathSegments().get(1);
			count = db.delete(CONTACTS_TABLE_NAME,
					ARContacts._ID
							+ "="
							+ contactId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the URI that was passed in, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// Mirrors delete: directory URIs apply the caller's where clause as given, and row URIs
		// prefix it with an _id restriction taken from path segment 1.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case TEMPLATES:
			count = db.update(TEMPLATES_TABLE_NAME, values, where, whereArgs);
			break;

		case TEMPLATE_ID:
			String tempateId = uri.getPathSegments().get(1);
			count = db.update(TEMPLATES_TABLE_NAME, values,
					Templates._ID
							+ "="
							+ tempateId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		case CONTACTS:
			count = db.update(CONTACTS_TABLE_NAME, values, where, whereArgs);
			break;
		case CONTACT_ID:
			String contactId = uri.getPathSegments().get(1);
			count = db.update(CONTACTS_TABLE_NAME, values,
					ARContacts._ID
							+ "="
							+ contactId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies on the request URI after every successful match, whether or not any rows
		// changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	static {
		// Registers the paths under SMSUtils.AUTHORITY. The "#" wildcard only matches digits, so a
		// path such as templates/abc falls to NO_MATCH.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(SMSUtils.AUTHORITY, "templates", TEMPLATES);
		sUriMatcher.addURI(SMSUtils.AUTHORITY, "templates/#", TEMPLATE_ID);
		sUriMatcher.addURI(SMSUtils.AUTHORITY, "contacts", CONTACTS);
		sUriMatcher.addURI(SMSUtils.AUTHORITY, "contacts/#", CONTACT_ID);
		sUriMatcher.addURI(SMSUtils.AUTHORITY, "templates_contacts",
				TEMPLATE_CONTACT);

		// Any column a caller may request from templates must be listed here, including newly
		// added ones.
		sTempatesProjectionMap = new HashMap<String, String>();
		sTempatesProjectionMap.put(Templates._ID, Templates._ID);
		sTempatesProjectionMap.put(Templates.TITLE, Templates.TITLE);
		sTempatesProjectionMap.put(Templates.TEMPLATE, Templates.TEMPLATE);
		sTempatesProjectionMap.put(Templates.CREATED_DATE,
				Templates.CREATED_DATE);
		sTempatesProjectionMap.put(Templates.MODIFIED_DATE,
				Templates.MODIFIED_DATE);
		sTempatesProjectionMap.put(Templates.IS_AUTOREPLY,
				Templates.IS_AUTOREPLY);
		
		sTempatesProjectionMap.put(Templates.IS_FORWARDER,
				Templates.IS_FORWARDER);
		
		sTempatesProjectionMap.put(Templates.IS_SCHEDULER,
				Templates.IS_SCHEDULER);
		
		sTempatesProjectionMap.put(Templates.PRESERVE1, Templates.PRESERVE1);
		sTempatesProjectionMap.put(Templates.PRESERVE2, Templates.PRESERVE2);

		sContactsProjectionMap = new HashMap<String, String>();
		sContactsProjectionMap.put(ARContacts._ID, ARContacts._ID);
		sContactsProjectionMap.put(ARContacts.SENTITEM_ID,
				ARContacts.SENTITEM_ID);
		sContactsProjectionMap.put(ARContacts.NAME, ARContacts.NAME);
		sContactsProjectionMap.put(ARContacts.NUMBER, ARContacts.NUMBER);

	}
}
