/*
 * Carries a picked date and time as plain fields, month zero-based as the pickers give it.
 */
package org.dalritro.schedule;

/**
 * A date and time of day as the pickers give it. monthOfYear counts from 0 (January).
 */
public class Time {
    public int year;
    public int monthOfYear;
    public int dayOfMonth;
    public int hourOfDay;
    public int minute;

    public Time(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }
}
