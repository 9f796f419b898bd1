/*
 * Calls the Utils template expansion directly, with only a Robolectric context and no screens.
 * Person macros are expanded per recipient from a ContactEntry, and group macros from a send time.
 * at builds the expected strings by formatting the current time plus an offset in milliseconds
 * with a given pattern, in the default time zone.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.util.Utils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The macros compose and the alarm service expand for each message. */
@RunWith(RobolectricTestRunner.class)
public class MacrosTest {
    private Utils utils;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        utils = new Utils(AppTestSupport.context());
    }

    private static String at(String pattern, long offset) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + offset));
    }

    @Test
    public void personMacrosUseTheNameOrFallBackToTheNumber() {
        // A one-word name makes $first_name the whole name; an empty name makes both macros fall
        // back to the number.
        String t = "$name/$first_name";
        assertEquals("Ann Lee/Ann", utils.processPersonTemplate(t, new ContactEntry("Ann Lee", "1")));
        assertEquals("Cher/Cher", utils.processPersonTemplate(t, new ContactEntry("Cher", "1")));
        assertEquals("5550101/5550101", utils.processPersonTemplate(t, new ContactEntry("", "5550101")));
    }

    @Test
    public void dateMacrosFollowTheFormatSettings() {
        // With default settings, $now uses MM/dd/yyyy while $tomorrow and $nextweek stay as the
        // words "tomorrow" and "next week".
        assertEquals(at("MM/dd/yyyy", 0) + " tomorrow next week",
                utils.processGroupTemplate("$now $tomorrow $nextweek", System.currentTimeMillis()));

        AppTestSupport.pref(AppTestSupport.context().getString(R.string.PREF_DATE_FORMAT), "yyyy-MM-dd");
        // After these two settings, the asserted output renders $tomorrow and $nextweek as dates
        // in the set date format.
        AppTestSupport.pref(AppTestSupport.context().getString(R.string.future_time_format), "1");
        // The offsets are one hour (3600000), one day (86400000) and a week (7 × 86400000).
        // Expected strings are built both before and after the call, so a minute or day that rolls
        // over during the call still matches one of them.
        String before = at("HH:mm", 3600000) + " " + at("yyyy-MM-dd", 86400000L) + " " + at("yyyy-MM-dd", 7 * 86400000L);
        String got = utils.processGroupTemplate("$next1hour $tomorrow $nextweek", System.currentTimeMillis());
        String after = at("HH:mm", 3600000) + " " + at("yyyy-MM-dd", 86400000L) + " " + at("yyyy-MM-dd", 7 * 86400000L);
        assertTrue(got, Arrays.asList(before, after).contains(got));
    }
}
