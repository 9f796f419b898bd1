/*
 * Holds one schedule row and its recipients; DbHelper.querySchedule fills it, and
 * DbHelper.addSchedule and AlarmService.reSchedule read it.
 */
package org.dalritro.schedule;

import java.util.ArrayList;

import org.dalritro.app.groupsms2.model.ContactEntry;

public class ScheduleEntry {

    private long id ;
    private String message ;
    /**
     * Epoch milliseconds; reSchedule compares it with System.currentTimeMillis and passes it to
     * Alarm.setCalendar(long).
     */
    private long schedule_time ;
    /**
     * One of AlarmService's STATUS_* codes.
     */
    private int status ;
    private int type_sent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType_sent() {
        return type_sent;
    }

    public void setType_sent(int type_sent) {
        this.type_sent = type_sent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(long schedule_time) {
        this.schedule_time = schedule_time;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<ContactEntry> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<ContactEntry> contacts) {
        this.contacts = contacts;
    }

    /**
     * Null until setContacts is called; querySchedule always sets it, possibly to an empty list.
     */
    public ArrayList<ContactEntry> contacts;

}
