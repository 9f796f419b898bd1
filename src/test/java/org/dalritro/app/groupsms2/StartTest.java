/*
 * Launches Main on a freshly reset app and checks the first home screen. It expects the three
 * sample templates followed by the recent-batches placeholder and no toast. The first launch must
 * open the raw change log in the HTML viewer, while a second launch in the same test starts
 * nothing. This shows that the first launch leaves state behind that later launches read.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mivavan.common.activity.HtmlViewerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: Main launched from the launcher lists the home screen. Prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void launcherOpensHomeWithTemplatesAndChangeLogOnce() {
        Main home = AppTestSupport.launchHome().get();
        List<String> rows = AppTestSupport.rows(home.getListAdapter());
        // The printout is only for reading the test log; no assertion depends on it.
        System.out.println("Home screen (" + home.getTitle() + "):");
        for (String row : rows)
            System.out.println("  " + row);

        assertNull(ShadowToast.getLatestToast());
        // Exact text and order of the default rows; with recent_sms_first unset the placeholder
        // comes last, and its hint follows after " | ".
        assertEquals(Arrays.asList(
                "Hi $first_name, David's anniversary party starts @ 10PM in Holado bar. See you",
                "Click menu button to add, edit, delete template",
                "Dear $name, We have a rock party tonight. Thanks.",
                "No recent sent item | Press menu/settings to set up recent sent options"), rows);

        Intent changeLog = shadowOf(home).getNextStartedActivity();
        assertEquals(HtmlViewerActivity.class.getName(), changeLog.getComponent().getClassName());
        // The viewer gets a raw resource id as an extra; the default 0 would mean no extra was
        // sent.
        assertEquals(R.raw.change_logs, changeLog.getIntExtra(HtmlViewerActivity.EXTRA_RAW_ID, 0));

        Main second = AppTestSupport.launchHome().get();
        // Nothing is started the second time, so the change log is shown once per reset and not on
        // every launch.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
