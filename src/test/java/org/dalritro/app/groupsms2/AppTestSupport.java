/*
 * Gives the Robolectric tests one way to set up the app and drive it as a user would. reset must
 * run first in each test: it clears static singletons, points AsyncTask work at one background
 * thread, empties the message outboxes and installs a fresh contacts provider, which addPerson and
 * addGroup then fill. The launch helpers open Main through the real launcher intent, follow and
 * choose walk from screen to screen and dialog to dialog, and idle and fireAlarms run queued
 * background and alarm work, since neither runs on its own.
 */
package org.dalritro.app.groupsms2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dalritro.ad.AdUtil;
import org.dalritro.db.DbHelper;
import org.dalritro.service.AlarmService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.contacts.ContactsProvider;

/** Shared set-up: resets the app's static singletons and launches screens as a user would. */
public final class AppTestSupport {
    /**
     * One thread runs every AsyncTask in order, which lets idle wait for all earlier tasks by
     * queueing an empty one behind them.
     */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

    private AppTestSupport() {
    }

    /** Static state outlives a Robolectric test while the app, its files and providers are new. */
    public static void reset() {
        // Fields are found by name through setStatic, so a renamed field fails the test with an
        // AssertionError rather than leaving the last test's instance in place.
        setStatic(DbHelper.class, "mDbHelper", null);
        setStatic(SMSWraper.class, "sInstance", null);
        setStatic(AlarmService.class, "sInstance", null);
        // From here on AsyncTask work runs on BACKGROUND and not inline, so tests must call idle
        // before they look at its results.
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        // Every test starts in touch mode, whatever an earlier test switched to.
        touchMode(true);
        AdUtil.setHasAd(true);
        // Both outboxes are emptied so assertions see only the messages sent in the current test.
        com.ixnezo.server.voice.Voice.outbox.clear();
        SmsOutbox.SENT.clear();
        // Contacts queries made by the app under the contacts authority now reach this provider,
        // which starts empty.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
            // getDeclaredField sees only fields declared in cls itself, not inherited ones;
            // passing null to set works because the field is static.
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void pref(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context()).edit();
        // Booleans are stored as booleans and any other value is cast to String, so a number must
        // be passed as text, as "2" for recent_number.
        if (value instanceof Boolean)
            e.putBoolean(key, (Boolean) value);
        else
            e.putString(key, (String) value);
        // commit writes synchronously, so the app sees the value on its next read.
        e.commit();
    }

    /** Launches the activity the launcher's MAIN/LAUNCHER intent resolves to. */
    public static ActivityController<Main> launchHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(launch, 0);
        // The test fails unless exactly one activity of this package answers MAIN/LAUNCHER and it
        // is Main, so a manifest change that moves the launcher shows up here.
        if (found.size() != 1 || !Main.class.getName().equals(found.get(0).activityInfo.name))
            throw new AssertionError("launcher does not resolve to Main: " + found);
        // The resolved class makes the launch intent explicit, and buildActivity receives the same
        // action and category a launcher sends.
        launch.setClassName(context(), found.get(0).activityInfo.name);
        return Robolectric.buildActivity(Main.class, launch).setup();
    }

    /** Ann Lee and Bob Stone, one mobile number each, then the home screen, its change log seen. */
    public static ActivityController<Main> homeWithAnnAndBob() {
        // Type "2" is Phone.TYPE_MOBILE; raw ids 1 and 2 also serve as contact ids.
        addPerson(1, "Ann Lee", new String[][] { { "5550101", "2" } });
        addPerson(2, "Bob Stone", new String[][] { { "5550202", "2" } });
        ActivityController<Main> home = launchHome();
        // Taking the change log's start request off the queue here means a later follow sees the
        // next screen the test opens, not this one.
        shadowOf(home.get()).getNextStartedActivity(); // the change log
        return home;
    }

    /** Home, Compose. */
    public static SendActivity compose(Main home) {
        home.findViewById(R.id.btn_compose).performClick();
        return follow(home, SendActivity.class).get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getName() + " to start, got " + next);
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** The two texts of each row of a list. */
    public static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) adapter.getItem(i);
            // Each row is a map with keys text1 and text2, for example {text1: "Sent @ …", text2:
            // "Ann Lee"} gives "Sent @ … | Ann Lee", and a row with no text2 gives only its text1.
            rows.add(row.get("text1") + (row.get("text2") == null ? "" : " | " + row.get("text2")));
        }
        return rows;
    }

    /** Resolves an implicit intent, with its type from the content provider, as the system does. */
    public static Intent resolve(Intent intent) {
        // resolveType asks the content provider for the data uri's MIME type so filters on type
        // can match; setDataAndType is used because setType alone would clear the data.
        Intent typed = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(context()));
        ResolveInfo info = context().getPackageManager().resolveActivity(typed, 0);
        if (info == null)
            throw new AssertionError("nothing handles " + typed);
        // The caller gets a copy of its own intent, without the resolved type, aimed at the
        // matching activity.
        return new Intent(intent).setClassName(context(), info.activityInfo.name);
    }

    /** Long-presses a row and picks the context menu item with the given title. */
    public static void longPressChoose(ListView list, int position, String title) {
        // A fresh row view is built with no convertView, as the long press needs a view for the
        // row.
        View row = list.getAdapter().getView(position, null, list);
        try {
            // performLongPress is not public in AbsListView, so it is reached by reflection; it
            // opens the row's context menu, which choose then reads as the latest AlertDialog.
            java.lang.reflect.Method press = android.widget.AbsListView.class.getDeclaredMethod(
                    "performLongPress", View.class, int.class, long.class);
            press.setAccessible(true);
            press.invoke(list, row, position, list.getAdapter().getItemId(position));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        choose(title);
    }

    /** Picks the item with the given title in the menu or list dialog shown last. */
    public static void choose(String title) {
        // The cast fails if the dialog shown last is not an AlertDialog with a list.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their toString, and the first item equal to the title is
            // clicked.
            if (title.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                // Idling the main looper runs whatever the click posted before the caller checks
                // the result.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** Touch mode, as on a touch screen, where no list row is selected; off, as with a keypad. */
    public static void touchMode(boolean on) {
        try {
            // The instrumentation registry is found by class name and called through reflection; a
            // missing class fails the test.
            Object instrumentation = Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null);
            ((android.app.Instrumentation) instrumentation).setInTouchMode(on);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Types into the recipient box and picks the first suggestion, as from the drop-down. */
    public static void typeAndPick(Activity compose, String typed) {
        AutoCompleteTextView box = compose.findViewById(R.id.txtContact);
        // Setting the text starts the box's filter, whose query runs off the main thread, so
        // results arrive later.
        box.setText(typed);
        ListAdapter suggestions = box.getAdapter();
        // Polls up to 200 times with 10 ms sleeps, about two seconds, until every suggestion
        // starts with the typed text; after picking Ann, typing "Bob" can still show Ann Lee's row
        // until the new query arrives.
        for (int i = 0; i < 200 && !onlyStartWith(suggestions, typed); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!onlyStartWith(suggestions, typed))
            throw new AssertionError("no suggestions for " + typed);
        // Calling the listener directly at position 0 stands for tapping the first drop-down row;
        // parent and view are passed as null.
        box.getOnItemClickListener().onItemClick(null, null, 0, suggestions.getItemId(0));
    }

    private static boolean onlyStartWith(ListAdapter suggestions, String typed) {
        for (int i = 0; i < suggestions.getCount(); i++) {
            // Column 5 is the display name in ContactHelper's projection; startsWith compares case
            // by case.
            if (!((android.database.Cursor) suggestions.getItem(i)).getString(5).startsWith(typed))
                return false;
        }
        // An empty list counts as not ready, so waiting goes on until at least one suggestion
        // exists.
        return suggestions.getCount() > 0;
    }

    /** The alarms set so far whose PendingIntent was not cancelled. */
    public static List<ShadowAlarmManager.ScheduledAlarm> liveAlarms() {
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> live = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            if (!shadowOf(a.operation).isCanceled())
                live.add(a);
        return live;
    }

    /** Fires every live alarm, running the service each one starts, as AlarmManager would. */
    public static void fireAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : liveAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Each alarm starts its own AlarmService with the saved intent, which is created,
            // given one start command and destroyed; alarms fire in list order, not by trigger
            // time.
            Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1).destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets AsyncTask work run on its background thread and its results reach the main thread. */
    public static void idle() {
        // Three rounds let work that the main thread posts start another background task and still
        // finish; longer chains stay pending.
        for (int i = 0; i < 3; i++) {
            try {
                // The empty task completes only after every task queued before it, because
                // BACKGROUND has one thread.
                BACKGROUND.submit(() -> { }).get();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Adds one person with the given phone numbers ({number, type} pairs), returns its raw id. */
    public static long addPerson(long rawId, String name, String[][] numbers, long... groups) {
        for (int i = 0; i < numbers.length; i++) {
            ContentValues v = new ContentValues();
            v.put(Phone.RAW_CONTACT_ID, rawId);
            // Contact id equals the raw id, so each person is one contact with one raw contact.
            v.put(Phone.CONTACT_ID, rawId);
            v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.DISPLAY_NAME, name);
            v.put(Phone.NUMBER, numbers[i][0]);
            v.put(Phone.TYPE, Integer.parseInt(numbers[i][1]));
            // The first number listed is the primary one.
            v.put(Phone.IS_PRIMARY, i == 0 ? 1 : 0);
            context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
        // One membership row is added per group id, so the person appears in each group given, for
        // example an id from addGroup.
        for (long g : groups) {
            ContentValues v = new ContentValues();
            v.put(GroupMembership.RAW_CONTACT_ID, rawId);
            v.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            v.put(GroupMembership.DISPLAY_NAME, name);
            v.put(GroupMembership.GROUP_ROW_ID, g);
            context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
        return rawId;
    }

    public static long addGroup(String title, boolean visible, String systemId) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Groups.TITLE, title);
        v.put(ContactsContract.Groups.ACCOUNT_NAME, "me@example.com");
        v.put(ContactsContract.Groups.GROUP_VISIBLE, visible ? 1 : 0);
        v.put(ContactsContract.Groups.SYSTEM_ID, systemId);
        // The new group's id is read from the last segment of the returned uri, ready to pass to
        // addPerson.
        return Long.parseLong(context().getContentResolver()
                .insert(ContactsContract.Groups.CONTENT_URI, v).getLastPathSegment());
    }
}
