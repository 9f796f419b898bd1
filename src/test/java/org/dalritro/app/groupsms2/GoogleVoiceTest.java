/*
 * Checks sending through Google Voice with the gvenable preference on before the home screen
 * starts. It covers sending at once from compose, a missing login, and a scheduled send fired by
 * the alarm service. Messages land in the static Voice.outbox as number and text pairs, which
 * outbox flattens for comparison. Credentials are set as preferences inside each test, so the
 * empty case gets none. The scheduled case reuses ScheduleTest's helpers and also checks that
 * nothing goes through the normal SMS outbox.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.server.voice.Voice;

import java.util.ArrayList;
import java.util.List;

import org.dalritro.ad.AdUtil;
import org.dalritro.db.DbHelper;
import org.dalritro.service.AlarmService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleVoiceTest {
    private ActivityController<Main> home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        AppTestSupport.pref("gvenable", true);
        // A controller is kept, not just the activity, so tests can pause and resume home to
        // reload its history list.
        home = AppTestSupport.homeWithAnnAndBob();
    }

    @After
    public void tearDown() {
        AdUtil.setHasAd(true);
    }

    private static List<String> outbox() {
        List<String> sent = new ArrayList<String>();
        // Entry 0 is read as the number and entry 1 as the text, as the expected strings show.
        for (String[] m : Voice.outbox)
            sent.add(m[0] + ": " + m[1]);
        return sent;
    }

    private SendActivity sendNow() {
        SendActivity send = AppTestSupport.compose(home.get());
        // The Google Voice button is shown because setUp turned on gvenable.
        assertEquals(View.VISIBLE, send.findViewById(R.id.btnGoogleVoiceSend).getVisibility());
        ((EditText) send.findViewById(R.id.txtMessage)).setText("Hi $first_name");
        AppTestSupport.typeAndPick(send, "Ann");
        AppTestSupport.typeAndPick(send, "Bob");
        send.findViewById(R.id.btnGoogleVoiceSend).performClick();
        AppTestSupport.idle();
        return send;
    }

    @Test
    public void sendNowThroughGoogleVoiceIsOneBatch() {
        AppTestSupport.pref("gvusername", "me@example.com");
        AppTestSupport.pref("gvpassword", "secret");
        SendActivity send = sendNow();
        String report = ((TextView) send.findViewById(R.id.txtInfo)).getText().toString();
        assertTrue(report, report.contains("Ann Lee... sent") && report.contains("Bob Stone... sent"));
        assertTrue(report, report.contains("2 sent OK and 0 failed"));
        assertEquals(List.of("5550101: Hi Ann", "5550202: Hi Bob"), outbox());

        // Reloading home adds one history row for the whole send, counted as "(2 contacts)", which
        // shows the two messages went as one batch.
        home.pause().resume();
        List<String> rows = AppTestSupport.rows(home.get().getListAdapter());
        assertEquals(4, rows.size());
        assertTrue(rows.get(3), rows.get(3).contains("(2 contacts)"));
    }

    @Test
    public void emptyCredentialsSendNothing() {
        SendActivity send = sendNow();
        // With no credentials, the send stops at creating the voice client. The result is a toast,
        // an error in the report, zero counts, and no history row.
        assertEquals("Please set up Google Voice Account", ShadowToast.getTextOfLatestToast());
        String report = ((TextView) send.findViewById(R.id.txtInfo)).getText().toString();
        assertTrue(report, report.contains("IO error creating voice"));
        assertTrue(report, report.contains("0 sent OK and 0 failed"));
        assertTrue(outbox().isEmpty());
        home.pause().resume();
        assertTrue(AppTestSupport.rows(home.get().getListAdapter()).get(3).startsWith("No recent sent item"));
    }

    @Test
    public void scheduledThroughGoogleVoice() {
        AppTestSupport.pref("gvusername", "me@example.com");
        AppTestSupport.pref("gvpassword", "secret");
        AdUtil.setHasAd(false);
        // The send is set one day ahead, with $name expanded to the full name; it needs the ad
        // flag off like any schedule.
        SendActivity send = ScheduleTest.schedule(AppTestSupport.compose(home.get()), "Hi $name", 1, R.id.btnScheduleGV);
        assertEquals(1, AppTestSupport.liveAlarms().size());

        AppTestSupport.fireAlarms();
        assertEquals(List.of("5550101: Hi Ann Lee", "5550202: Hi Bob Stone"), outbox());
        assertTrue(SmsOutbox.SENT.isEmpty());
        // The stored row is marked sent once the alarm fires.
        assertEquals(AlarmService.STATUS_SEND_OK, DbHelper.querySchedule(send, null, null, true).get(0).getStatus());

        ListView list = ScheduleTest.scheduleList(home.get());
        assertEquals(home.get().getString(R.string.sent), ScheduleTest.rowText(list, 0, R.id.textStatus));
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.image);
        // The schedule list marks this row with the Google Voice icon, where a plain SMS row gets
        // ic_sms.
        assertEquals(R.drawable.ic_gv, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
