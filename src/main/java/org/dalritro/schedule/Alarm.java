/*
 * Builds a one-shot wall-clock alarm that starts AlarmService with a schedule's message, id and
 * send type as extras. A caller sets the time with a setCalendar overload, then the content and
 * send type, then setIntent, which copies those values and creates the PendingIntent, then
 * setAlarm, and finally schedule. schedule only reads fields stored by the earlier calls, so this
 * order is required. cancel rebuilds a PendingIntent for the same action and cancels it.
 */
package org.dalritro.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.dalritro.db.DbHelper;

public class Alarm {
    private Calendar mCal;
    private String message;
    private long id;
    Intent intent;
    private PendingIntent mPending;
    /**
     * Wall-clock time that wakes the device.
     */
    public static final int MASK = AlarmManager.RTC_WAKEUP;
    private Context mContext;
    private AlarmManager alarm;
    private int type_sent;

    public Alarm(String name) {

    }
    public Alarm(Context context) {
        this.mContext = context;
    }

    /**
     * The calendar, PendingIntent and AlarmManager must all have been set first; otherwise this
     * throws NullPointerException.
     */
    public void schedule(){
        Calendar cal = getCalendar();
        PendingIntent pending = getPending();
        AlarmManager alarm = getAlarm();

        schedule_none(cal, alarm, pending);
    }

    private void schedule_none(Calendar cal,AlarmManager alarm,PendingIntent pending){
        // Under the AlarmManager contract, a new alarm with an equal PendingIntent replaces the
        // earlier one.
        alarm.set(MASK, cal.getTimeInMillis(), pending);

    }


    /**
     * Keeps today's date and the current seconds and milliseconds, replacing only hour and minute.
     * At 10:15:42, a time of 9:30 gives 9:30:42 today, which is already in the past.
     */
    public void setCalendar(Time time){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, time.minute);
        cal.set(Calendar.HOUR_OF_DAY, time.hourOfDay);

        setCalendar(cal);
    }

    /**
     * Calendar.MONTH is zero-based, so monthOfYear must already count January as 0.
     */
    public void setCalendar2(Time time){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, time.minute);
        cal.set(Calendar.HOUR_OF_DAY, time.hourOfDay);
        cal.set(Calendar.DATE, time.dayOfMonth);
        cal.set(Calendar.MONTH, time.monthOfYear);
        cal.set(Calendar.YEAR, time.year);

        setCalendar(cal);
    }

    public void setCalendar(long time){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        setCalendar(cal);
    }
    public void setCalendar(Calendar cal){
        this.mCal = cal;
    }
    public Calendar getCalendar() {
        return mCal;
    }

    public Intent getIntent() {
        return intent;
    }
    public int getType_sent() {
        return type_sent;
    }
    public void setType_sent(int type_sent) {
        this.type_sent = type_sent;
    }

    public void setContent( String num,String message){
        this.message = message;
    }

    public void setContent(long id,String message){
        this.id = id;
        this.message = message;
    }

    /**
     * The extras are copied here, so setContent and setType_sent must be called before this. The
     * action is what tells alarms for different schedules apart.
     */
    public void setIntent(String action){
        Intent intent = new Intent(mContext, org.dalritro.service.AlarmService.class);
        intent.setAction(action);
        intent.putExtra( DbHelper.SMS,message);
        intent.putExtra( DbHelper._ID, id);
        intent.putExtra(DbHelper.TYPE_SENT, getType_sent());

        setPending(intent);

        this.intent = intent;
    }

    private void setPending(Intent intent){

        // Every alarm uses request code 0, and extras play no part in intent matching, so only the
        // action separates schedules. FLAG_CANCEL_CURRENT drops any existing match and creates a
        // PendingIntent with the new extras.
        mPending = PendingIntent.getService(mContext, 0,	intent,	PendingIntent.FLAG_CANCEL_CURRENT);
    }
    public PendingIntent getPending() {
        return mPending;
    }
    public AlarmManager getAlarm() {
        return alarm;
    }
    public void setAlarm(AlarmManager am) {
        this.alarm = am;
    }

    /**
     * Intent matching ignores extras, so the action alone finds the PendingIntent registered by
     * setIntent. FLAG_CANCEL_CURRENT cancels that one, and the fresh one is then cancelled too.
     */
    public void cancel(String action){
        Intent intent = new Intent(mContext,org.dalritro.service.AlarmService.class);
        intent.setAction(action);
        PendingIntent pending = PendingIntent.getService(mContext, 0,	intent,	PendingIntent.FLAG_CANCEL_CURRENT);
        pending.cancel();
    }
}
