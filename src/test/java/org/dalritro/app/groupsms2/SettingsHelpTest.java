/*
 * Drives the home activity Main under Robolectric to check where its settings, help, shortcut and
 * store actions lead. Each test clicks a menu item, list row or view, then reads the next intent
 * the home screen started. Where the target screen itself must be inspected, the test builds it
 * with AppTestSupport.follow. setUp resets the app, launches a fresh home screen and consumes the
 * change-log intent that the first launch always starts, so getNextStartedActivity in a test
 * returns only the intent that test caused.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceScreen;
import android.webkit.WebView;

import com.mivavan.common.activity.HtmlViewerActivity;
import com.mivavan.common.activity.anttekapps.MivaVanAppsActivity;

import java.util.Arrays;
import java.util.List;

import org.dalritro.core.Preferences;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
    /**
     * Rebuilt in setUp before every test, so no test sees another's clicks or started intents.
     */
    private Main home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        home = AppTestSupport.launchHome().get();
        shadowOf(home).getNextStartedActivity(); // the change log
    }

    @SuppressWarnings("deprecation")
    @Test
    public void settingsHoldEveryKeyTheAppReads() {
        shadowOf(home).clickMenuItem(Main.MENU_ITEM_PREFERENCE);
        Preferences settings = AppTestSupport.follow(home, Preferences.class).get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        List<String> keys = Arrays.asList("recent_number", "recent_save_content", "recent_sms_first",
                "Save sent SMS to Inbox", "Split Long SMS", "DELIVERY_REPORT", "vibrate", "gvenable",
                "gvusername", "gvpassword", "contact_hide_system_group", "contact_hide_invisible_group");
        for (String key : keys)
            assertNotNull(key, screen.findPreference(key));
        // These keys live in string resources and are resolved through the Preferences activity at
        // run time, so the check follows the resource value rather than a copied literal.
        for (int id : new int[] { R.string.PREF_DATE_FORMAT, R.string.future_time_format, R.string.PREF_CONTACT_SELECTOR,
                R.string.csv_separator, R.string.csv_quote, R.string.csv_sender_position, R.string.csv_content_position,
                R.string.csv_skip_lines, R.string.encoding, R.string.csv_preview, R.string.PREF_SAVE_SMS,
                R.string.PREF_DELIVERY_REPORT })
            assertNotNull(settings.getString(id), screen.findPreference(settings.getString(id)));

        // With the default order the no-recent placeholder is the fourth row (index 3), after the
        // three sample templates as StartTest shows; tapping it opens Preferences rather than a
        // compose screen.
        shadowOf(home.getListView()).performItemClick(3); // "No recent sent item"
        assertEquals(Preferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentBatchesFirstWhenSet() {
        // The preference is written before a second home screen is launched, so that screen is
        // built with it and the placeholder row moves from last to first.
        AppTestSupport.pref("recent_sms_first", true);
        Main first = AppTestSupport.launchHome().get();
        assertTrue(AppTestSupport.rows(first.getListAdapter()).get(0).startsWith("No recent sent item"));
    }

    @Test
    public void helpShowsTheGuideFromHomeAndCompose() {
        shadowOf(home).clickMenuItem(Main.MENU_ITEM_HELP);
        HtmlViewerActivity help = AppTestSupport.follow(home, HtmlViewerActivity.class).get();
        // The help viewer puts its HTML into the WebView with loadDataWithBaseURL, so the shadow's
        // last loaded data is the guide text; it must mention the $first_name and $nextweek
        // macros.
        String html = shadowOf(findWebView(help)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("$first_name") && html.contains("$nextweek"));

        SendActivity compose = AppTestSupport.compose(home);
        // Menu position 2 on the compose screen; it must start the viewer with the raw guide
        // resource, where 0 as the default means the extra was absent.
        shadowOf(compose).clickMenuItem(2);
        Intent guide = shadowOf(compose).getNextStartedActivity();
        assertEquals(R.raw.guide, guide.getIntExtra(HtmlViewerActivity.EXTRA_RAW_ID, 0));
    }

    /**
     * Assumes the viewer's content root holds the WebView as its first child; any other layout
     * makes the cast fail with ClassCastException.
     */
    private static WebView findWebView(HtmlViewerActivity viewer) {
        return (WebView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launcherShortcutOpensCompose() throws Exception {
        Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Resolving ACTION_CREATE_SHORTCUT through the package manager proves the manifest routes
        // that action to LauncherShortcuts, not just that the class exists.
        ResolveInfo handler = home.getPackageManager().resolveActivity(create, 0);
        assertEquals(LauncherShortcuts.class.getName(), handler.activityInfo.name);
        LauncherShortcuts shortcuts = Robolectric.buildActivity(LauncherShortcuts.class,
                create.setClassName(home, handler.activityInfo.name)).setup().get();
        // LauncherShortcuts answers as soon as it is set up, through its result intent: the
        // shortcut name, icon resource and the intent the launcher will fire.
        Intent result = shadowOf(shortcuts).getResultIntent();
        assertEquals(home.getString(R.string.send_shortcuts), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(home.getResources().getResourceName(R.drawable.icon), icon.resourceName);
        Intent open = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SendActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(SendActivity.FROM_SHORTCUT, false));
        // The launcher starts the shortcut intent from outside the app, so SendActivity must be
        // exported for the shortcut to work.
        assertTrue(home.getPackageManager().getActivityInfo(open.getComponent(), 0).exported);
    }

    @Test
    public void moreAppsAndGoPro() {
        home.findViewById(R.id.btn_market).performClick();
        MivaVanAppsActivity apps = AppTestSupport.follow(home, MivaVanAppsActivity.class).get();
        // Row 1 of the apps list is the call-and-SMS category name, the same text CONFIG.getName
        // gives for CATEGORY_CALL in LibrariesTest.
        assertEquals("Call & SMS", apps.getListAdapter().getItem(1));

        // Sending from a file shows a dialog here instead of a file picker; its positive button is
        // expected to open a VIEW intent on the app's own store page.
        shadowOf(home).clickMenuItem(Main.MENU_ITEM_SEND_FROM_FILE);
        AlertDialog goPro = (AlertDialog) ShadowDialog.getLatestDialog();
        goPro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper, so the store intent has been started
        // before it is read.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.dalritro.app.groupsms2", store.getDataString());
    }
}
