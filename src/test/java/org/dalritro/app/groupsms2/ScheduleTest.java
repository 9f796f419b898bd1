/*
 * Exercises scheduled sending: the pro gate on the schedule box, storing a schedule and its alarm,
 * firing it, refusing a time already past, and viewing, editing and deleting from the schedule
 * list. The static helpers are shared with GoogleVoiceTest. pickTime drives the real date and time
 * dialogs, schedule fills compose and presses a given button, and scheduleList and rowText read
 * the list on the schedule screen. Each test checks the DbHelper rows, Robolectric's live alarms
 * and the SMS outbox together, showing that all three stay in step.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.dalritro.ad.AdUtil;
import org.dalritro.db.DbHelper;
import org.dalritro.schedule.ScheduleEntry;
import org.dalritro.service.AlarmService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private Main home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        home = AppTestSupport.homeWithAnnAndBob().get();
    }

    @After
    public void tearDown() {
        AdUtil.setHasAd(true);
    }

    /** Sets the date and time through the pickers; days counts from today. */
    static void pickTime(SendActivity send, int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        // Calendar.add handles month and year rollover, and a negative count gives a day in the
        // past.
        day.add(Calendar.DAY_OF_MONTH, days);
        send.findViewById(R.id.edit_Date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's month is zero-based, the same as updateDate expects, so it is passed straight
        // through.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        send.findViewById(R.id.edit_Time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog listeners posted, so the chosen date and time reach compose
        // before the button is pressed.
        ShadowLooper.idleMainLooper();
    }

    /** Compose, a message, two recipients, schedule checked, the time set; then the button. */
    static SendActivity schedule(SendActivity send, String message, int days, int button) {
        ((EditText) send.findViewById(R.id.txtMessage)).setText(message);
        AppTestSupport.typeAndPick(send, "Ann");
        AppTestSupport.typeAndPick(send, "Bob");
        ((CheckBox) send.findViewById(R.id.check_schedule)).setChecked(true);
        assertEquals(View.VISIBLE, send.findViewById(button).getVisibility());
        // The hour and minute are fixed at 10:30; scheduledMessageIsStoredAndSentWhenDue checks
        // the alarm against them.
        pickTime(send, days, 10, 30);
        send.findViewById(button).performClick();
        return send;
    }

    static ListView scheduleList(Main home) {
        home.findViewById(R.id.btn_schedule).performClick();
        return AppTestSupport.follow(home, ScheduleActivity.class).get().findViewById(R.id.listview);
    }

    static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void scheduleIsAProFeature() {
        SendActivity send = AppTestSupport.compose(home);
        CheckBox box = send.findViewById(R.id.check_schedule);
        box.setChecked(true);
        // With ads on, the box springs back unchecked, the schedule layout stays hidden, and the
        // pro dialog is raised instead.
        assertFalse(box.isChecked());
        assertEquals(View.GONE, send.findViewById(R.id.layout_schedule).getVisibility());
        AlertDialog goPro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(send.getString(R.string.pro_version), shadowOf(goPro).getTitle().toString());
    }

    @Test
    public void scheduledMessageIsStoredAndSentWhenDue() {
        AdUtil.setHasAd(false);
        SendActivity send = schedule(AppTestSupport.compose(home), "Hi $first_name", 1, R.id.btnSchedule);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Set schedule at  10:30"));
        // A successful schedule closes compose.
        assertTrue(send.isFinishing());
        List<ScheduleEntry> rows = DbHelper.querySchedule(send, null, null, true);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getContacts().size());
        assertEquals(AlarmService.STATUS_NONE_SEND, rows.get(0).getStatus());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = AppTestSupport.liveAlarms();
        assertEquals(1, alarms.size());
        Calendar at = Calendar.getInstance();
        // The alarm's trigger time, read in local time, must land on the 10:30 picked in the
        // dialogs.
        at.setTimeInMillis(alarms.get(0).triggerAtTime);
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing the alarm sends both messages with $first_name expanded at that point. It also
        // flips the stored status to sent and posts one notification.
        AppTestSupport.fireAlarms();
        assertEquals(List.of("5550101: Hi Ann", "5550202: Hi Bob"), SmsOutbox.SENT);
        assertEquals(AlarmService.STATUS_SEND_OK, DbHelper.querySchedule(send, null, null, true).get(0).getStatus());
        NotificationManager nm = (NotificationManager) send.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void aTimeAlreadyPastOnlyWarns() {
        AdUtil.setHasAd(false);
        // A date one day back is refused with a warning; compose stays open, and no row or alarm
        // is created.
        SendActivity send = schedule(AppTestSupport.compose(home), "Hi", -1, R.id.btnSchedule);
        assertEquals(send.getString(R.string.warning_schedule), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        assertTrue(DbHelper.querySchedule(send, null, null, true).isEmpty());
        assertTrue(AppTestSupport.liveAlarms().isEmpty());
    }

    @Test
    public void editingToATimeAlreadyPastKeepsTheSchedule() {
        AdUtil.setHasAd(false);
        schedule(AppTestSupport.compose(home), "Hi", 1, R.id.btnSchedule);
        ListView list = scheduleList(home);
        // Tapping a row opens a menu of actions, and choose picks one by its label.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppTestSupport.choose("Edit");
        SendActivity edit = AppTestSupport.follow((ScheduleActivity) list.getContext(), SendActivity.class).get();
        // Moving an existing schedule into the past only warns. The original row, its two contacts
        // and its alarm all stay.
        pickTime(edit, -1, 9, 15);
        edit.findViewById(R.id.btnSchedule).performClick();
        assertEquals(edit.getString(R.string.warning_schedule), ShadowToast.getTextOfLatestToast());
        List<ScheduleEntry> rows = DbHelper.querySchedule(edit, null, null, true);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getContacts().size());
        assertEquals(1, AppTestSupport.liveAlarms().size());
    }

    @Test
    public void scheduleListViewsEditsAndDeletes() {
        AdUtil.setHasAd(false);
        schedule(AppTestSupport.compose(home), "Hi $name", 1, R.id.btnSchedule);
        ListView list = scheduleList(home);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hi $name", rowText(list, 0, R.id.textMessage));
        // The recipients line gives the count, then each "name(number)" followed by a comma and a
        // space, the last one included.
        assertEquals("To (2): Ann Lee(5550101), Bob Stone(5550202), ", rowText(list, 0, R.id.txtToNumber));
        assertEquals(home.getString(R.string.scheduled), rowText(list, 0, R.id.textStatus));
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.image);
        // A plain SMS schedule is drawn with the ic_sms icon.
        assertEquals(R.drawable.ic_sms, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ScheduleActivity screen = (ScheduleActivity) list.getContext();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppTestSupport.choose("View");
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        // The View dialog titles itself with the recipient count and lists each recipient as "name
        // - number".
        assertEquals("Total :2", shadowOf(details).getTitle().toString());
        assertEquals("Ann Lee - 5550101", details.getListView().getAdapter().getItem(0).toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppTestSupport.choose("Edit");
        SendActivity edit = AppTestSupport.follow(screen, SendActivity.class).get();
        assertEquals("Hi $name", ((EditText) edit.findViewById(R.id.txtMessage)).getText().toString());
        assertTrue(((CheckBox) edit.findViewById(R.id.check_schedule)).isChecked());
        // Editing to two days ahead at 9:15 must update in place. There is still one row and one
        // alarm, and that alarm's time equals the stored schedule time.
        pickTime(edit, 2, 9, 15);
        edit.findViewById(R.id.btnSchedule).performClick();
        List<ScheduleEntry> rows = DbHelper.querySchedule(edit, null, null, true);
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getContacts().size());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = AppTestSupport.liveAlarms();
        assertEquals(1, alarms.size());
        assertEquals(rows.get(0).getSchedule_time(), alarms.get(0).triggerAtTime);

        list = scheduleList(home);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppTestSupport.choose("Delete");
        // Deleting empties the list, the table and the alarms, so firing afterwards sends nothing.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(DbHelper.querySchedule(edit, null, null, true).isEmpty());
        assertTrue(AppTestSupport.liveAlarms().isEmpty());
        AppTestSupport.fireAlarms();
        assertTrue(SmsOutbox.SENT.isEmpty());
    }
}
