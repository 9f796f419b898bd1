/*
 * Captures every outgoing SMS as a shadow of SmsManager, appending each one to the static SENT
 * list. Multipart sends are joined back into one entry. The service center and pending intents are
 * ignored, so no sent or delivery callbacks fire. Nothing in this class clears SENT.
 */
package org.dalritro.app.groupsms2;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/** SmsManager's shadow, keeping every message sent (the stock one keeps only the last). */
@Implements(SmsManager.class)
public class SmsOutbox extends ShadowSmsManager {
    /** Each message as "number: text", oldest first. */
    public static final List<String> SENT = new ArrayList<String>();

    @Implementation
    @Override
    protected void sendTextMessage(String destination, String center, String text,
            PendingIntent sent, PendingIntent delivered) {
        SENT.add(destination + ": " + text);
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destination, String center, ArrayList<String> parts,
            ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
        // Parts are joined with no separator, so ["Hello ", "world"] sent to 5550101 is stored as
        // "5550101: Hello world", the same as a single-part send.
        SENT.add(destination + ": " + String.join("", parts));
    }
}
