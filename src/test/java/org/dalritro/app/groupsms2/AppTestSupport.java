package org.dalritro.app.groupsms2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dalritro.ad.AdUtil;
import org.dalritro.db.DbHelper;
import org.dalritro.service.AlarmService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.contacts.ContactsProvider;

/** Shared set-up: resets the app's static singletons and launches screens as a user would. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Static state outlives a Robolectric test while the app, its files and providers are new. */
    public static void reset() {
        setStatic(DbHelper.class, "mDbHelper", null);
        setStatic(SMSWraper.class, "sInstance", null);
        setStatic(AlarmService.class, "sInstance", null);
        AdUtil.setHasAd(true);
        com.ixnezo.server.voice.Voice.outbox.clear();
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private static void setStatic(Class<?> cls, String name, Object value) {
        try {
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
        if (value instanceof Boolean)
            e.putBoolean(key, (Boolean) value);
        else
            e.putString(key, (String) value);
        e.commit();
    }

    /** Launches the activity the launcher's MAIN/LAUNCHER intent resolves to. */
    public static ActivityController<Main> launchHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        List<ResolveInfo> found = context().getPackageManager().queryIntentActivities(launch, 0);
        if (found.size() != 1 || !Main.class.getName().equals(found.get(0).activityInfo.name))
            throw new AssertionError("launcher does not resolve to Main: " + found);
        launch.setClassName(context(), found.get(0).activityInfo.name);
        return Robolectric.buildActivity(Main.class, launch).setup();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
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
            rows.add(row.get("text1") + (row.get("text2") == null ? "" : " | " + row.get("text2")));
        }
        return rows;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
        Robolectric.flushBackgroundThreadScheduler();
        ShadowLooper.idleMainLooper();
    }

    /** Adds one person with the given phone numbers ({number, type} pairs), returns its raw id. */
    public static long addPerson(long rawId, String name, String[][] numbers, long... groups) {
        for (int i = 0; i < numbers.length; i++) {
            ContentValues v = new ContentValues();
            v.put(Phone.RAW_CONTACT_ID, rawId);
            v.put(Phone.CONTACT_ID, rawId);
            v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.DISPLAY_NAME, name);
            v.put(Phone.NUMBER, numbers[i][0]);
            v.put(Phone.TYPE, Integer.parseInt(numbers[i][1]));
            v.put(Phone.IS_PRIMARY, i == 0 ? 1 : 0);
            context().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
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
        return Long.parseLong(context().getContentResolver()
                .insert(ContactsContract.Groups.CONTENT_URI, v).getLastPathSegment());
    }
}
