/*
 * Platform SMS backend for API levels below DONUT, built on the older
 * android.telephony.gsm.SmsManager. It keeps the same init-then-send contract as SMSService: 0 on
 * handoff, 1 on failure, with the reason kept for getReport.
 */
package org.dalritro.service;

import android.telephony.gsm.SmsManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class SMSService34 extends Services{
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
            // Unlike SMSService, "too long" is reported for any text over 160 characters, whether
            // or not splitting is on.
            if (content.length() > 160)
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
