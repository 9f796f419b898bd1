/*
 * Provides one process-wide SMS sender, picking the concrete subclass by the platform API level on
 * the first call and caching it. Callers use only the abstract methods, which send and split
 * messages.
 */
package org.dalritro.app.groupsms2;

import android.app.PendingIntent;
import android.os.Build;

import java.util.ArrayList;

abstract public class SMSWraper {
	private static SMSWraper sInstance = null;

	public static SMSWraper getInstance() {
		if (sInstance == null) {
			Class<? extends SMSWraper> clazz;
			String clazzName;
			// Build.VERSION.SDK is parsed as an integer. Loading the subclass by name means only
			// the chosen class, with its version-specific SmsManager, is loaded. If creating it
			// fails, sInstance stays null, so this call returns null and the next call tries
			// again.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
				clazzName =  "org.dalritro.app.groupsms2.SMSWraper3";
			} else {

				clazzName = "org.dalritro.app.groupsms2.SMSWraper4";
			}
			try {
				clazz = Class.forName(clazzName).asSubclass(SMSWraper.class);
				sInstance = clazz.newInstance();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return sInstance;
	}
	
	abstract public void sendMultiparSMS(String number, String sms)
			throws Throwable;


	abstract public void sendSMS(String smsNumber, String smsText,
			PendingIntent sentIntent, PendingIntent deliveryIntent)
			throws Throwable;

	abstract public ArrayList<String> divideSMS(String text) throws Throwable;
}
