package org.dalritro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.dalritro.app.groupsms2.R;
import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.app.groupsms2.model.MessageEntry;

/**
 * Expands "$" placeholders in message text using the user's date preferences, and stores messages
 * in the SMS content provider.
 */
public class TemplateUtil {
	SharedPreferences prefs;
	Activity activity;
	/**
	 * The activity supplies both the default preferences and the string resources used for
	 * preference keys and defaults.
	 */
	public TemplateUtil(Activity act) {
		prefs = PreferenceManager.getDefaultSharedPreferences(act);
		activity = act;
	}
	
    /**
     * Column names of the SMS content provider, used as keys by saveMessage.
     */
    static public final String ADDRESS = "address";
    static public final String PERSON = "person";
    static public final String DATE = "date";
    static public final String READ = "read";
    static public final String STATUS = "status";
    static public final String TYPE = "type";
    static public final String BODY = "body";
    
	
	/**
	 * expr is a regex. In substitute, '$' and '\' are read as group references and escapes, not as
	 * literal text.
	 */
	public String replaceAll(String source, String expr, String substitute) {
		return source.replaceAll(expr, substitute);
	}
	

	/**
	 * The pattern comes from the date-format preference. The default locale and time zone apply.
	 */
	public String getDate(Date now) {
		String format = prefs.getString(activity.getString(R.string.PREF_DATE_FORMAT),
				activity.getString(R.string.date_format_default));
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(now);
	}

	/**
	 * The offset is taken from now. Preference "0" selects "hh:mm a", the 12-hour clock with an
	 * AM/PM marker, e.g. "02:05 PM" in an English locale. Any other value gives "14:05".
	 */
	public String getNext5Min(Date now) {
		String format = prefs.getString(activity.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(now.getTime()+5*60*1000));
	}

	/**
	 * Same format rule as getNext5Min. 15*60*1000 = 900,000 ms ahead of now.
	 */
	public String getNext15Min(Date now) {
		String format = prefs.getString(activity.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(now.getTime()+15*60*1000));
	}

	public String getNext30Min(Date now) {
		String format = prefs.getString(activity.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(now.getTime()+30*60*1000));
	}

	public String getNext1hour(Date now) {
		String format = prefs.getString(activity.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(now.getTime()+60*60*1000));
	}

	/**
	 * 2*60*60*1000 = 7,200,000 ms, computed in int arithmetic.
	 */
	public String getNext2hours(Date now) {
		String format = prefs.getString(activity.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(now.getTime()+2*60*60*1000));
	}

	/**
	 * With preference "0" this returns a fixed resource word. Otherwise it returns the date
	 * 86,400,000 ms after now, in the date-format pattern.
	 */
	public String getTomorrow(Date now) {
		String format = prefs.getString(activity.getString(R.string.future_time_format),
				"0");
		String result;
		if ("0".equals(format)) {
			result = activity.getString(R.string.future_tomorrow);
		}
		else {
			format = prefs.getString(activity.getString(R.string.PREF_DATE_FORMAT),
					activity.getString(R.string.date_format_default));
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			result = sdf.format(new Date(now.getTime()+24*60*60*1000));
		}
		
		return result;
	}

	public String getNextWeek(Date now) {
		String format = prefs.getString(activity.getString(R.string.future_time_format),
				"0");
		String result;
		if ("0".equals(format)) {
			result = activity.getString(R.string.future_nextweek);
		}
		else {
			format = prefs.getString(activity.getString(R.string.PREF_DATE_FORMAT),
					activity.getString(R.string.date_format_default));
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// 7*24*60*60*1000 = 604,800,000 ms is computed as an int. It fits below 2,147,483,647,
			// but a span of 25 days or more would overflow before widening to long.
			result = sdf.format(new Date(now.getTime()+7*24*60*60*1000));
		}
		
		return result;
	}
	
	/**
	 * Rewrites me.message in place. Each token is replaced everywhere it occurs. The token is
	 * "$next2hour", so "$next2hours" keeps a trailing "s".
	 */
	public void processGroupTemplate(MessageEntry me) {
        String res = me.message;
                
        Date date = new Date(me.date);
        
        // No token is a prefix of a later one. If one were, replacing the shorter token first
        // would break the longer token.
        res = res.replaceAll("\\$now", getDate(date));
        res = res.replaceAll("\\$next5min", getNext5Min(date));
        res = res.replaceAll("\\$next15min", getNext15Min(date));
        res = res.replaceAll("\\$next30min", getNext30Min(date));
        res = res.replaceAll("\\$next1hour", getNext1hour(date));
        res = res.replaceAll("\\$next2hour", getNext2hours(date));
        res = res.replaceAll("\\$tomorrow", getTomorrow(date));
        res = res.replaceAll("\\$nextweek", getNextWeek(date));
		
		me.message = res;
	}
	
	/**
	 * Same expansion as processGroupTemplate, but it returns the result and leaves the caller's
	 * string as it was.
	 */
	public String processTemplateForDate(String msg, long now) {
        String res = msg;
                
        Date date = new Date(now);
        
        res = res.replaceAll("\\$now", getDate(date));
        res = res.replaceAll("\\$next5min", getNext5Min(date));
        res = res.replaceAll("\\$next15min", getNext15Min(date));
        res = res.replaceAll("\\$next30min", getNext30Min(date));
        res = res.replaceAll("\\$next1hour", getNext1hour(date));
        res = res.replaceAll("\\$next2hour", getNext2hours(date));
        res = res.replaceAll("\\$tomorrow", getTomorrow(date));
        res = res.replaceAll("\\$nextweek", getNextWeek(date));
		
		return res;
	}

	/**
	 * The same person macros as Utils.processPersonTemplate, which this hands on to: $name falls
	 * back to the number when the name is empty, and $first_name is the first word of the name.
	 */
	public void processPersonTemplate(MessageEntry me) {
		me.message = new Utils(activity).processPersonTemplate(me.message,
				new ContactEntry(me.name, me.number));
	}

	/**
	 * Keys are replaced in map iteration order, so with overlapping keys the map's order decides
	 * the result. Only the first character of a key is escaped; the rest is still read as a regex.
	 * Values are inserted literally.
	 */
	public void processCustomTemplate(MessageEntry me, Map<String, String> keywords) {
        String res = me.message;
        Set<String> keys = keywords.keySet();
        // keys start with a regex meta character (e.g. '$'), so it is escaped
        for (String key : keys) {
        	res = res.replaceAll("\\"+key, Matcher.quoteReplacement(keywords.get(key)));
        }
		me.message = res;
	}

	/**
	 * Fills the caller's values, overwriting these columns, and inserts the entry into the SMS
	 * provider as read with status -1.
	 */
	public void saveMessage(ContentResolver cr, MessageEntry me, ContentValues values) {
        values.put(ADDRESS, me.number);
        values.put(DATE, me.date);
        values.put(READ, 1);
        values.put(STATUS, -1);
        values.put(TYPE, me.type);
        values.put(BODY, me.message);
        cr.insert(Uri.parse("content://sms"), values);
	}
	
}
