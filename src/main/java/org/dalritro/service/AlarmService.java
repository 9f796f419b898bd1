/*
 * A service started by alarms that Alarm registers. onStart reads the schedule id, message and
 * send type from the extras, loads the config, then either loads the schedule's recipients or
 * takes a single number from the intent. It sends through the platform SMS backend or the Voice
 * client. Each recipient's text comes from the group template and then the person template.
 * Results go back to the schedule row through updateData and are shown as a notification, and sent
 * texts may be copied to the SMS provider. If onStart throws, reSchedule re-arms every future
 * schedule and marks overdue unsent ones.
 */
package org.dalritro.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnezo.server.voice.Voice;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.dalritro.app.groupsms2.R;
import org.dalritro.app.groupsms2.SMSWraper;
import org.dalritro.app.groupsms2.SendActivity;
import org.dalritro.app.groupsms2.model.Config;
import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.db.DbHelper;
import org.dalritro.schedule.Alarm;
import org.dalritro.schedule.ScheduleEntry;
import org.dalritro.util.Utils;

public class AlarmService extends Service {
    /**
     * Values of the schedule status column: reSchedule turns overdue STATUS_NONE_SEND rows into
     * STATUS_PASS_NOT_SEND, and countsent_sms counts STATUS_SEND_OK rows.
     */
    public static final int STATUS_PASS_NOT_SEND = 4;
    public static final int	STATUS_SEND_OK = 2;
    public static final int	STATUS_SEND_FAILED = 3;
    public static final int	STATUS_NONE_SEND = 1;
    private static final String MSG_TOO_LONG = "message is too long";
    private static final String SUBMIT_FAIL_MSG = "can not submit SMS to Service Center";
    /**
     * Column names of the SMS content provider that saveMessage writes to.
     */
    public static final String BODY = "body";
    public static final String SEND = "send";
    public static final String DATE = "date";
    public static final String ADDRESS = "address";
    public static final String PERSON = "person";
    public static final String READ = "read";
    public static final String STATUS = "status";
    public static final String SMS_TYPE = "type";
    /**
     * Written to the provider's type column; 2 is the platform's value for a sent message.
     */
    public static final int TYPE_SENT = 2;
    public static final String SCHEDULE = "schedule";

    /**
     * Holds the status of the most recent recipient, because each loop pass overwrites it.
     */
    int sendstatus = STATUS_NONE_SEND;

    int sentOKCount = 0;
    int sentFailedCount = 0;

    int size;
    private boolean isSplit;
    private boolean isSaveSMS;
    private String username;
    private String password;
    private int mType_sent;
    private String mNumber;
    private ArrayList<ContactEntry> contacts;
    private NotificationManager mNM;
    private Config mConf;
    private Services service;
    private String template;

    Utils utils;

    SMSWraper sms = null;


    /**
     * One SMS backend shared across service instances; getInstance creates it.
     */
    private static Services sInstance;
    long mId;
    int mCount;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId){
    	String action = intent.getAction();
        try {

            loadConfig();
    
            Bundle bundle = intent.getExtras();
    
            mId = bundle.getLong(DbHelper._ID);
            String message = bundle.getString(DbHelper.SMS);
            mType_sent = bundle.getInt(DbHelper.TYPE_SENT);
            // reSchedule and Alarm.setIntent use this same formatted action, so a match means the
            // alarm came from a stored schedule and its recipients are loaded by mId. Any other
            // action falls back to the single NUMBER extra.
            if (action.equals(String.format(getString(R.string.action_schedule_none), mId))){
            	contacts = DbHelper.queryContact(this, DbHelper.SCHEDULE_ID +" =? ", new String[]{String.valueOf(mId)}, true);
            }
            else
            	mNumber = bundle.getString(DbHelper.NUMBER);
    
            // anything but a plain SMS goes through Google Voice
            if (mType_sent != SendActivity.SMS){
                sendGV(message);
            }else{
                send(message);
            }
        }catch (Exception e) {

        	// Any exception here, including a missing action or missing extras, re-arms the stored
        	// schedules.
        	reSchedule();
        }
        // The intent targets this service, so this stops it after a single run.
        stopService(intent);
    }

    /**
     * Must run before send or sendGV, because both use utils, and the credentials and isSaveSMS
     * flag are read here.
     */
    private void loadConfig() {
        utils = new Utils(this);
        mConf =  Config.getInstance();
        mConf.init(this);
        username = mConf.mGv_username;
        password = mConf.mGv_password;
        isSaveSMS = mConf.isSaveSMS;
    }

    
    /**
     * Reuses one Alarm object; each setIntent call rebuilds its PendingIntent before schedule
     * reads it. With now at 1000, a schedule at 1500 is re-armed, and its same action replaces any
     * alarm already set for it. A schedule at 900 that still has status 1 is set to 4 by the
     * second query.
     */
    private void reSchedule(){
    	Alarm al = new Alarm(this);
        AlarmManager am = (AlarmManager)	this.getSystemService(ALARM_SERVICE);

    	
    	ArrayList<ScheduleEntry> schedules = DbHelper.querySchedule(this, DbHelper.SCHEDULE_TIME +" >=? ", new String[]{String.valueOf(System.currentTimeMillis())}, true);
    	for (int i = 0; i < schedules.size(); i++) {
			ScheduleEntry schedule = schedules.get(i);
			al.setType_sent(schedule.getType_sent());
			al.setCalendar(schedule.getSchedule_time());
			al.setContent(schedule.getId(), schedule.getMessage());
			al.setIntent(String.format(getString(R.string.action_schedule_none), schedule.getId()));
			al.setAlarm(am);
			al.schedule();
		}
    	
    	// Mark past schedules that were never sent
    	schedules = DbHelper.querySchedule(this, DbHelper.SCHEDULE_TIME +" <? and "+DbHelper.STATUS + " = ?", new String[]{String.valueOf(System.currentTimeMillis()),String.valueOf(STATUS_NONE_SEND)}, true);
    	for (int i = 0; i < schedules.size(); i++) {
			ScheduleEntry schedule = schedules.get(i);
			DbHelper.updateSchedule(this, String.valueOf(schedule.getId()), STATUS_PASS_NOT_SEND);
		}    	
    }
    
    @Override
    public void onDestroy(){    	
    	stopSelf();
        super.onDestroy();
    }

    /**
     * $name becomes the contact's name, or its number when the name is empty. $first_name becomes
     * the first space-separated word when there are several, otherwise the whole string.
     * quoteReplacement keeps any $ or \ in names literal. For "Ann Lee", $name gives "Ann Lee" and
     * $first_name gives "Ann".
     */
    public String processPersonTemplate(String template, ContactEntry contact) {
        String longstring = contact.name;
        if (TextUtils.isEmpty(longstring))
            longstring = contact.number;
        template = template.replaceAll("\\$name", Matcher.quoteReplacement(longstring));
        if (!TextUtils.isEmpty(longstring)) {
            String[] names = longstring.split(" +");
            if (names.length > 1)
                template = template.replaceAll("\\$first_name", Matcher.quoteReplacement(names[0]));
            else
                template = template.replaceAll("\\$first_name", Matcher.quoteReplacement(longstring));
        }
        return template;
    }

    /**
     * The group template is applied once, using the current time, and the person template once per
     * recipient. Nothing is sent when init returns 3. When contacts is null or empty, the raw
     * message goes to mNumber instead.
     */
    private void send(String message) {
    	String errmessage = "";
        service = AlarmService.getInstance(this);
        service.setDeliveryReport(false);
        service.setSplitLongSMS(true);
        template = message;
        long now = System.currentTimeMillis();
        template = utils.processGroupTemplate(template, now);
        if (service.init() != 3) {

        	try {
        		size = contacts.size();
			} catch (Exception e) {
				size = 0;
			}
        	if (size != 0){
                for (int i=0;i< contacts.size();i++){
                    ContactEntry ce =  contacts.get(i);      
                    // sendstatus is reset for each recipient, so only the last one's result
                    // reaches updateData. If the first fails and the last succeeds, status 2 is
                    // written.
                    sendstatus = STATUS_SEND_OK;
                    String result = utils.processPersonTemplate(template, ce);
                    try {
                        if ((isSplit)&&(result.length()>160)){
                            sms.sendMultiparSMS(ce.number, result);
                        }else{
                            // The int returned by send is not read; this branch counts the
                            // recipient as sent unless an exception escapes.
                            service.send(ce.number,  result);
                        }
                        sendstatus = STATUS_SEND_OK;
                        sentOKCount++;
                        
                    } catch (Throwable e) {
                        // The length test picks the error text: over 160 characters reports the
                        // message as too long, otherwise as a submission failure.
                        if (result.length() > 160) 
                            errmessage = MSG_TOO_LONG;
                        else
                            errmessage = SUBMIT_FAIL_MSG;
                        sendstatus = STATUS_SEND_FAILED;
                        sentFailedCount++;
                        // Skips saveMessage, so failed texts are never copied to the SMS provider.
                        continue;
                    }
                    try {
                        saveMessage(getContentResolver(), ce.number, System.currentTimeMillis(), TYPE_SENT, result);
                    } catch (Throwable e) {
                    	
                    }
                }            
        		// The schedule row and the notification are each updated once, after every
        		// recipient has been tried.
        		updateData(sendstatus) ; 	
                showNotification(sendstatus, errmessage);
        	} else {
        		 // The single-number path records no schedule status and shows no notification;
        		 // only the toast reports it.
        		 try {
                     service.send(mNumber,  message);
                     sentOKCount = 1;
                     try {
                         saveMessage(getContentResolver(), mNumber, System.currentTimeMillis(), TYPE_SENT, message);
                     } catch (Throwable e) {
                     }
                 } catch (Throwable e) {
                     sentFailedCount = 1;
                 }
                 
			}
    		Toast.makeText(this,
        			  String.format("%d sent OK and %d failed\n", sentOKCount, sentFailedCount), Toast.LENGTH_SHORT).show();            	        	
        }
    }

   /**
    * Logs in once before the loop. If login fails, errmessage is set but the loop still runs, and
    * each send that throws counts as failed. Unlike send, this path writes status and posts a
    * notification after every recipient.
    */
   private void sendGV(String message){
	   String errmessage = "";
       service = AlarmService.getInstance(this);
       service.setDeliveryReport(false);
       service.setSplitLongSMS(true);
       Voice voice  = null;
       template = message;
       long now = System.currentTimeMillis();
       template = utils.processGroupTemplate(template, now);
       try {
           size = contacts.size();
           voice  = new Voice(username,password);
           if (!voice.isLoggedIn())
               voice.login();
           
        } catch (Exception e) {
           errmessage = getString(R.string.googleVoice_preview); 	
        }

       if (size != 0){
           for (int i=0;i< contacts.size();i++){
               ContactEntry ce =  contacts.get(i);      
               sendstatus = STATUS_SEND_OK;
               String result = utils.processPersonTemplate(template, ce);
               try {
                   if ((isSplit)&&(result.length()>160)){
                       List<String> msglist = sms.divideSMS(result);
                       for(String msg: msglist){
                           voice.sendSMS(ce.number, msg);
                       }
                       sendstatus = STATUS_SEND_OK;
                       sentOKCount++;
                   }else{
                       voice.sendSMS(ce.number,  result);
                       sendstatus = STATUS_SEND_OK;
                       
                   }

                   try {
                      saveMessage(getContentResolver(), ce.number, System.currentTimeMillis(), TYPE_SENT, result);
                   } catch (Throwable e) {
                   }
                   
               } catch (Throwable e) {
                   if (result.length() > 160) 
                       errmessage = MSG_TOO_LONG;
                   sentFailedCount++;
                   sendstatus = STATUS_SEND_FAILED;
               }
               // Each recipient's result overwrites the same schedule row. The notification uses
               // the same id each time, so each one replaces the previous.
               updateData(sendstatus) ;

               showNotification(sendstatus, errmessage);
           }		
       
       } else {
           try {
               // The single-number fallback uses the platform SMS backend, not Voice.
               service.send(mNumber,  message);
               sentOKCount = 1;
               
           } catch (Throwable e) {
               sentFailedCount = 1;
               // Returns before saveMessage, so a failed send is never copied to the provider.
               return;
           }
           try {
               saveMessage(getContentResolver(), mNumber, System.currentTimeMillis(), TYPE_SENT, message);
           } catch (Throwable e) {
           }
           
	   }
   }

	/**
	 * Must run before showNotification, because it refreshes mCount, which that method reads for
	 * the title.
	 */
	private void updateData(int sendstatus) {
		DbHelper.updateSchedule(this, String.valueOf(mId), sendstatus) ; 
        mCount = DbHelper.countsent_sms(this, mType_sent);
		
	}
    
    @Override
    public void onCreate(){
        mNM = (NotificationManager)	 getSystemService(Context.NOTIFICATION_SERVICE);
        super.onCreate();
    }

    /**
     * The backend class is chosen by the SDK string: below DONUT it is SMSService34, otherwise
     * SMSService. It is built by reflection and cached. If that fails, sInstance stays null and
     * the next call tries again.
     */
    public static Services getInstance(Context ctx){
        String classname ="";
        if (sInstance == null) {
            if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
                classname = "org.dalritro.service.SMSService34";
            }else  {
                classname = "org.dalritro.service.SMSService";
            }
            try {
                Class<? extends Services>  clazz = Class.forName(classname).asSubclass(Services.class);
                sInstance = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return sInstance;
    }

    /**
     * Does nothing unless the config enables saving; otherwise it inserts a row marked read with
     * status -1.
     */
    private void saveMessage(ContentResolver cr,String number, long date, int type, String message){
        ContentValues values = new ContentValues();
        if(isSaveSMS){
            values.put(ADDRESS, number);
            values.put(DATE, date);
            values.put(READ, 1);
            values.put(STATUS, -1);
            values.put(SMS_TYPE, type);
            values.put(BODY, message);
            cr.insert(Uri.parse("content://sms"), values);
        }
    }

    /**
     * The icon depends on the send type and doubles as notification id and request code, so each
     * send type keeps one notification that new ones replace. A failure shows msg. A success with
     * mCount above 1 adds the count to the title, as in "(5)".
     */
    private void showNotification(int status,String msg) {
        int icon = R.drawable.ic_sms;
        CharSequence	title = getString(R.string.group_sms);
        CharSequence details = getString(R.string.sms_sent);
        if(mType_sent != SendActivity.SMS)
            icon = R.drawable.ic_gv;

        if (status == STATUS_SEND_FAILED)
            details = msg;
        else
        if(status==STATUS_SEND_OK)
            if (mCount>1) 
                title = title + " (" + mCount + ")";
        
        Notification notification = new Notification(icon, details, System.currentTimeMillis());

        if (mConf.isVibrate)
            notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        PendingIntent contentIntent = PendingIntent.getActivity(this, icon, new Intent(this, org.dalritro.app.groupsms2.ScheduleActivity.class), 0);
        notification.setLatestEventInfo(this, title, details, contentIntent);
        mNM.notify(icon, notification);
    }

}
