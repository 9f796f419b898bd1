package org.dalritro.app.groupsms2;

import android.net.Uri;
import android.provider.BaseColumns;

import org.dalritro.ad.AdUtil;

/**
 * Convenience definitions for SMSUtilsProvider
 */
public final class SMSUtils {
	/**
	 * Picks one of two authority strings from the result of AdUtil.hasAd(), evaluated once when
	 * the class is first loaded. Every CONTENT_URI, every MIME type string and the provider's
	 * UriMatcher are built from this single value. It must therefore equal the authority under
	 * which the provider is registered, or resolvers will not reach it.
	 */
	public static final String AUTHORITY = AdUtil.hasAd() ? "org.dalritro.groupsmsad2" : "org.dalritro.groupsms";

	// This class cannot be instantiated
	private SMSUtils() {
	}

	/**
	 * SMSUtils table for contacts
	 * 
	 */
	public static final class ARContacts implements BaseColumns {
		// This class cannot be instantiated
		private ARContacts() {
		}

		/**
		 * An SQL ORDER BY fragment that sorts rows by the name column in ascending order.
		 */
		public static final String DEFAULT_SORT_ORDER = "name ASC";

		// SMSUtils table column name for ARContacts

		/**
		 * Name of Contact
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String NAME = "name";

		/**
		 * Number of Contact
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String NUMBER = "number";

		/**
		 * Id of the sent item
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String SENTITEM_ID = "sentitem_id"; 
		/**
		 * Id of the schedule
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String SCHEDULE_ID = "schedule_id"; 
		// UI options
		public static final int DEFAULT_IS_VALUE = 0;

		/**
		 * The content:// style URL for contacts table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/contacts");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of contact
		 * items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
				+ SMSUtils.AUTHORITY + ".contact";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * contact item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
				+ SMSUtils.AUTHORITY + ".contact";
	}

	/**
	 * SMSUtils table name for templates
	 * 
	 */
	public static final class Templates implements BaseColumns {
		// This class cannot be instantiated
		private Templates() {
		}

		/**
		 * Sorts templates alphabetically by the title column. SMSUtilsProvider.query also uses
		 * this value as its fallback order whenever the caller passes an empty sortOrder.
		 */
		public static final String DEFAULT_SORT_ORDER = "title ASC";

		// SMSUtils table column name for template
		/**
		 * Title of SMS
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TITLE = "title";

		/**
		 * Content of SMS message
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String TEMPLATE = "tempate";

		/**
		 * The timestamp for when the template was created
		 * <P>
		 * Type: INTEGER (long from System.curentTimeMillis())
		 * </P>
		 */
		public static final String CREATED_DATE = "created";

		/**
		 * The timestamp for when the template was modified
		 * <P>
		 * Type: INTEGER (long from System.curentTimeMillis())
		 * </P>
		 */
		public static final String MODIFIED_DATE = "modified";

		/**
		 * Flag use for SMS autoreply
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String IS_AUTOREPLY = "autoreply";

		/**
		 * Flag use for SMS forward
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String IS_FORWARDER = "forward";

		/**
		 * Flag use for SMS schedule
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String IS_SCHEDULER = "schedule";
		/**
		 * For reference
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String PRESERVE1 = "preserve1";

		/**
		 * For reference
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String PRESERVE2 = "preserve2";

		// UI options
		public static final int DEFAULT_IS_VALUE = 0;

		/**
		 * The content:// style URL for templates table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/templates");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * template items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
				+ SMSUtils.AUTHORITY + ".template";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * template item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
				+ SMSUtils.AUTHORITY + ".template";
	}

	/**
	 * SMSUtils table name for sent items
	 * 
	 */
	public static final class SentItems implements BaseColumns {
		// This class cannot be instantiated
		private SentItems() {
		}

		/**
		 * Sorts by the created timestamp in descending order, so the largest value in
		 * System.currentTimeMillis() terms, the most recent row, comes first.
		 */
		public static final String DEFAULT_SORT_ORDER = "created DESC";

		// SMSUtils table column name for sent item
		/**
		 * Short text of SMS message
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String SHORT_TEXT = "shorttext";

		/**
		 * full SMS
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String SMS = "sms";

		/**
		 * The timestamp for when the item was created
		 * <P>
		 * Type: INTEGER (long from System.curentTimeMillis())
		 * </P>
		 */
		public static final String CREATED_DATE = "created";

		/**
		 * Number sent messages to contacts
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String CONTACT_COUNT = "count";

		/**
		 * The content:// style URL for sentitems table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/sentitems");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of SMS
		 * items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
				+ SMSUtils.AUTHORITY + ".sentitem";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single SMS
		 * item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
				+ SMSUtils.AUTHORITY + ".sentitem";
	}
	
	/**
	 * SMSUtils table name for schedules
	 * 
	 */
	public static final class Schedules implements BaseColumns {
		// This class cannot be instantiated
		private Schedules() {
		}

		/**
		 * Same ordering rule as for sent items: newest first by the created column.
		 */
		public static final String DEFAULT_SORT_ORDER = "created DESC";

		// SMSUtils table column name for schedule
		/**
		 * Short text of SMS message
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String SHORT_TEXT = "shorttext";

		/**
		 * full SMS
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String SMS = "sms";
		/**
		 * Number of recipient
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String NUMBER = "number";
		/**
		 * Name of recipient
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String NAME = "name";

		/**
		 * Repeat period
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String PERIOD = "period";

		/**
		 * Scheduled time
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String TIME_SCHEDULE = "time_schedule";
		/**
		 * Schedule type
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String TYPE_SCHEDULE = "type_schedule";

		/**
		 * Repeat flag
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String REPEAT = "isRepeat";

		
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/schedules");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of SMS
		 * items.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
				+ SMSUtils.AUTHORITY + ".schedules";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single SMS
		 * item.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
				+ SMSUtils.AUTHORITY + ".schedules";
	}
}
