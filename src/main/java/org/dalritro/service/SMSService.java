/*
 * Platform SMS backend for API levels from DONUT on. init fetches the default SmsManager, which
 * send needs, so init must be called first. send returns 0 after handing the text to the platform
 * and 1 on any Throwable, and it keeps a reason for getReport.
 */
package org.dalritro.service;

import android.telephony.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class SMSService  extends Services  {

    String message;
    SmsManager smsManager;
    String username;
    String password;
    int status;
    
    @Override
    public int send(String phoneNumber, String content) {
        try {
            if (splitLongSMS && content.length()>160){
                ArrayList<String> messages = smsManager.divideMessage(content);
                smsManager.sendMultipartTextMessage(phoneNumber, null, messages, null, null);
            }else{
                smsManager.sendTextMessage(phoneNumber, null, content, sentPI, deliveredPI);
            }
            return 0;
        } catch (Throwable e) {
        	// "too long" is reported only when splitting is off; otherwise the exception's message
        	// is used, or "Unknown" when it has none.
        	if (!splitLongSMS && content.length() > 160)
        	message  = "Message is too long";
			else
			if (e==null||TextUtils.isEmpty(e.getMessage()))
				message = "Unknown";
			else
				message = e.getMessage()+"";
			return 1;
        }
    }

    @Override
    public String getReport() {
        return message;
    }

    @Override
    public int init() {
        smsManager  = SmsManager.getDefault();
        return 2;
    }
}
