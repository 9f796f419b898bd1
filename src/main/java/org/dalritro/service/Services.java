/*
 * Declares one way to send an SMS: init prepares it, send delivers one message to one number, and
 * getReport explains the last failure; split and delivery-report options are set beforehand.
 */
package org.dalritro.service;

import android.app.PendingIntent;

/**
 * A way of sending one SMS. init prepares the sender, send returns 0 on success or 1 with the
 * reason in getReport.
 */
public abstract class Services {
    protected boolean splitLongSMS;
    protected boolean deliveryReport;
    /**
     * Pending intents kept here for subclasses; nothing in this class sets them.
     */
    protected PendingIntent sentPI;
    protected PendingIntent deliveredPI;

    public abstract int send(String phoneNumber, String content);

    public abstract String getReport();

    public abstract int init();

    public void setSplitLongSMS(boolean splitLongSMS) {
        this.splitLongSMS = splitLongSMS;
    }

    public void setDeliveryReport(boolean deliveryReport) {
        this.deliveryReport = deliveryReport;
    }
}
