/*
 * Implements SMSWraper on the older android.telephony.gsm.SmsManager, obtained once in the
 * constructor. Multipart sending splits the text with divideMessage and sends all parts to the one
 * number without sent or delivery intents.
 */
package org.dalritro.app.groupsms2;

import android.app.PendingIntent;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

public class SMSWraper3 extends SMSWraper {

	private SmsManager sms;

	public SMSWraper3() {
		sms = SmsManager.getDefault();
	}

	@Override
	public void sendMultiparSMS(String number, String sms) throws Throwable {
		ArrayList<String> smses = this.sms.divideMessage(sms);
		this.sms.sendMultipartTextMessage(number, null, smses, null, null);
	}

	@Override
	public ArrayList<String> divideSMS(String text) throws Throwable {
		return sms.divideMessage(text);
	}

	@Override
	public void sendSMS(String smsNumber, String smsText,
			PendingIntent sentIntent, PendingIntent deliveryIntent)
			throws Throwable {
		sms.sendTextMessage(smsNumber, null, smsText, sentIntent,
				deliveryIntent);
	}

}
