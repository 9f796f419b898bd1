/*
 * Fills message templates and stores texts in the SMS content provider. processGroupTemplate swaps
 * time macros for text built by the private getters, each reading its format choice from default
 * shared preferences with a resource default. processPersonTemplate swaps name macros using a
 * ContactEntry. saveMessage writes a MessageEntry through a ContentResolver. The template methods
 * need the prefs and context set by a constructor.
 */
package org.dalritro.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

import org.dalritro.app.groupsms2.R;
import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.app.groupsms2.model.MessageEntry;

public class Utils {
	/**
	 * Default shared preferences of the given context, read by every formatting getter.
	 */
	SharedPreferences prefs;
	Context context;
	public Utils(Activity act) {
		prefs = PreferenceManager.getDefaultSharedPreferences(act);
		context = act;
	}
	
	/**
	 * Any exception from the preference lookup is caught here, which leaves both prefs and context
	 * unset.
	 */
	public Utils(Context act) {
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(act);
			context = act;
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}
		
	}

    static public final String ADDRESS = "address";
    static public final String PERSON = "person";
    static public final String DATE = "date";
    static public final String READ = "read";
    static public final String STATUS = "status";
    static public final String TYPE = "type";
    static public final String BODY = "body";
    
    
	
	/**
	 * expr is read as a regex and substitute as a replacement string, so '$' and '\' in it are
	 * treated specially.
	 */
	public String replaceAll(String source, String expr, String substitute) {
		return source.replaceAll(expr, substitute);
	}
	

	/**
	 * Formats the given date with the user's date pattern, or with the date_format_default
	 * resource when the key is unset.
	 */
	private String getDate(Date now) {
		String format = prefs.getString(context.getString(R.string.PREF_DATE_FORMAT),
				context.getString(R.string.date_format_default));
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(now);
	}

	/**
	 * The offset comes from the current clock; the now argument is not used. "0" selects "hh:mm
	 * a", the 12-hour clock with AM/PM, anything else selects "HH:mm".
	 */
	private String getNext5Min(Date now) {
		String format = prefs.getString(context.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		// 5*60*1000 = 300,000 ms, so at 14:05 this gives "02:10 PM" or "14:10", depending on the
		// preference.
		return sdf.format(new Date(System.currentTimeMillis()+5*60*1000));
	}

	/**
	 * Uses the same pattern choice as getNext5Min, 15*60*1000 = 900,000 ms ahead of the current
	 * clock.
	 */
	private String getNext15Min(Date now) {
		String format = prefs.getString(context.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(System.currentTimeMillis()+15*60*1000));
	}

	/**
	 * Adds 30*60*1000 = 1,800,000 ms to the current clock.
	 */
	private String getNext30Min(Date now) {
		String format = prefs.getString(context.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(System.currentTimeMillis()+30*60*1000));
	}

	/**
	 * Adds 60*60*1000 = 3,600,000 ms to the current clock.
	 */
	private String getNext1hour(Date now) {
		String format = prefs.getString(context.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(System.currentTimeMillis()+60*60*1000));
	}

	/**
	 * Adds 2*60*60*1000 = 7,200,000 ms to the current clock.
	 */
	private String getNext2hours(Date now) {
		String format = prefs.getString(context.getString(R.string.future_time_format),
				"0");
		SimpleDateFormat sdf;
		if ("0".equals(format)) {
			sdf = new SimpleDateFormat("hh:mm a");
		}
		else {
			sdf = new SimpleDateFormat("HH:mm");
		}
		
		return sdf.format(new Date(System.currentTimeMillis()+2*60*60*1000));
	}

	/**
	 * Preference "0" gives the fixed future_tomorrow resource word. Any other value formats the
	 * current clock plus 86,400,000 ms with the same date pattern getDate uses.
	 */
	private String getTomorrow(Date now) {
		String format = prefs.getString(context.getString(R.string.future_time_format),
				"0");
		String result;
		if ("0".equals(format)) {
			result = context.getString(R.string.future_tomorrow);
		}
		else {
			// The format variable is reused here and now holds the date pattern instead of the
			// time-format choice.
			format = prefs.getString(context.getString(R.string.PREF_DATE_FORMAT),
					context.getString(R.string.date_format_default));
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			result = sdf.format(new Date(System.currentTimeMillis()+24*60*60*1000));
		}
		
		return result;
	}

	/**
	 * Works like getTomorrow, but with future_nextweek or 7*24*60*60*1000 = 604,800,000 ms, which
	 * still fits in an int.
	 */
	private String getNextWeek(Date now) {
		String format = prefs.getString(context.getString(R.string.future_time_format),
				"0");
		String result;
		if ("0".equals(format)) {
			result = context.getString(R.string.future_nextweek);
		}
		else {
			format = prefs.getString(context.getString(R.string.PREF_DATE_FORMAT),
					context.getString(R.string.date_format_default));
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			result = sdf.format(new Date(System.currentTimeMillis()+7*24*60*60*1000));
		}
		
		return result;
	}
	
	/**
	 * Replaces each time macro in turn. d only feeds $now, while the relative macros count from
	 * the current clock.
	 */
	public String processGroupTemplate(String message, long d) {
        String res = message;
                
        Date date = new Date(d);
        
        res = res.replaceAll("\\$now", getDate(date));
        res = res.replaceAll("\\$next5min", getNext5Min(date));
        res = res.replaceAll("\\$next15min", getNext15Min(date));
        res = res.replaceAll("\\$next30min", getNext30Min(date));
        res = res.replaceAll("\\$next1hour", getNext1hour(date));
        // The pattern is $next2hour, so the text "$next2hours" becomes the time followed by "s".
        res = res.replaceAll("\\$next2hour", getNext2hours(date));
        res = res.replaceAll("\\$tomorrow", getTomorrow(date));
        res = res.replaceAll("\\$nextweek", getNextWeek(date));
		
		return res;
	}

	public String processPersonTemplate(String message, ContactEntry ce) {
        String res = message;
		String name = ce.name;
		// fall back to the phone number when the contact has no name
		if (TextUtils.isEmpty(name)) {
			name = ce.number;
		}
		// quoteReplacement keeps any '$' or '\' in the name literal in the output.
		res = res.replaceAll("\\$name", Matcher.quoteReplacement(name));
		
		// After the fallback, name is empty only when the number is empty too, and then
		// $first_name is left in the text.
		if (!TextUtils.isEmpty(name)) {
			// " +" splits on runs of spaces: "Ann  Lee" gives ["Ann","Lee"] and $first_name
			// becomes "Ann". A single word is used whole.
			String[] names = name.split(" +");
			if (names.length > 1) {
				res = res.replaceAll("\\$first_name", Matcher.quoteReplacement(names[0]));
			} else {
				res = res.replaceAll("\\$first_name", Matcher.quoteReplacement(name));
			}
		}
		
		return res;
	}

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
