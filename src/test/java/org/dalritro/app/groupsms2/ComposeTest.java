/*
 * Tests compose and the home list's recent batches end to end: each test resets the app, adds Ann
 * and Bob and opens home, then drives screens through AppTestSupport. Results are checked in
 * toasts, the report and To texts, the outbox filled once alarms fire, sms inserts and the rows
 * home lists after a pause and resume.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    private ActivityController<Main> home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        home = AppTestSupport.homeWithAnnAndBob();
    }

    private static String text(SendActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<String> homeRows() {
        // Pausing and resuming home makes it rebuild its list, so rows read afterwards include
        // batches stored since launch.
        home.pause().resume();
        return AppTestSupport.rows(home.get().getListAdapter());
    }

    @Test
    public void sendToTwoPickedContactsPersonalisesEachAndRecordsTheBatch() {
        SendActivity send = AppTestSupport.compose(home.get());
        ((EditText) send.findViewById(R.id.txtMessage)).setText("Hi $first_name, see you $tomorrow");
        AppTestSupport.typeAndPick(send, "Ann");
        AppTestSupport.typeAndPick(send, "Bob");
        // Each picked recipient appends "Name(number), " to the To line, whose count follows the
        // picks.
        assertEquals("To (2): Ann Lee(5550101), Bob Stone(5550202), ", text(send, R.id.txtSelectedContact));

        send.findViewById(R.id.btnSend).performClick();
        // Idle runs the background send task and delivers its report to the screen.
        AppTestSupport.idle();
        String report = text(send, R.id.txtInfo);
        assertTrue(report, report.contains("Ann Lee... sent") && report.contains("Bob Stone... sent"));
        assertTrue(report, report.contains("2 sent OK and 0 failed"));
        // After the send task nothing is in the outbox yet; messages reach it only when the
        // scheduled alarms fire.
        assertTrue(SmsOutbox.SENT.isEmpty());

        AppTestSupport.fireAlarms();
        List<String> sent = SmsOutbox.SENT;
        // Sorting makes the check independent of the order in which the alarms fire.
        Collections.sort(sent);
        assertEquals(Arrays.asList("5550101: Hi Ann, see you tomorrow", "5550202: Hi Bob, see you tomorrow"), sent);
        List<ShadowContentResolver.InsertStatement> copies =
                shadowOf(send.getContentResolver()).getInsertStatements();
        copies.removeIf(c -> !c.getUri().toString().equals("content://sms"));
        assertEquals(2, copies.size());
        assertTrue(copies.get(0).getContentValues().getAsString("body").startsWith("Hi "));

        // The batch just sent is the row at index 3 of home's list.
        String batch = homeRows().get(3);
        assertTrue(batch, batch.matches("Sent @ .* \\(2 contacts\\) \\| Ann Lee, Bob Stone"));
    }

    @Test
    public void sendWithoutMessageOrRecipientsOnlyWarns() {
        SendActivity send = AppTestSupport.compose(home.get());
        send.findViewById(R.id.btnSend).performClick();
        // The message is checked before the recipients, so an empty form warns about the message
        // first.
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.txtMessage)).setText("Hello");
        send.findViewById(R.id.btnSend).performClick();
        assertEquals("Please select contacts", ShadowToast.getTextOfLatestToast());
        AppTestSupport.idle();
        AlarmManager alarms = (AlarmManager) send.getSystemService(Context.ALARM_SERVICE);
        // A send stopped by a warning schedules no alarms.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void previewInsertMacroAndClear() {
        SendActivity send = AppTestSupport.compose(home.get());
        EditText message = send.findViewById(R.id.txtMessage);
        message.setText("Dear ");
        // The cursor sits after the five characters of "Dear ", so the macro is inserted there.
        message.setSelection(5);
        // Options item 3 opens the macro list; its first entry inserts $name.
        shadowOf(send).clickMenuItem(3);
        AlertDialog macros = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(macros).clickOnItem(0);
        assertEquals("Dear $name", message.getText().toString());

        AppTestSupport.typeAndPick(send, "Ann");
        AppTestSupport.typeAndPick(send, "Bob");
        send.findViewById(R.id.btnPreview).performClick();
        // Preview expands the message for the first recipient only.
        assertEquals("Dear Ann Lee", text(send, R.id.txtInfo));

        send.findViewById(R.id.btnClear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("To (1): Ann Lee(5550101), ", text(send, R.id.txtSelectedContact));
        send.findViewById(R.id.btnClear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("To (0): ", text(send, R.id.txtSelectedContact));
    }

    @Test
    public void recentBatchResendsAndDeletes() {
        // With content saving on, the batch keeps its message, which the resend below must
        // restore.
        AppTestSupport.pref("recent_save_content", true);
        RecentContactAdapter recent = new RecentContactAdapter(home.get());
        recent.open();
        // The batch is stored directly through the adapter, without sending anything.
        recent.insertRecentSentItem("Ann Lee, Bob Stone", "See you",
                new java.util.ArrayList<>(Arrays.asList(new org.dalritro.app.groupsms2.model.ContactEntry("Ann Lee", "5550101"),
                        new org.dalritro.app.groupsms2.model.ContactEntry("Bob Stone", "5550202"))));
        recent.close();
        assertTrue(homeRows().get(3).contains("(2 contacts)"));

        AppTestSupport.touchMode(false); // a keypad selects the recent row; template actions only warn
        Main keypad = AppTestSupport.launchHome().get();
        keypad.getListView().setSelection(3);
        // With a row selected from the keypad, both delete and send from the options menu only
        // warn, start nothing and leave all four rows.
        for (int action : new int[] { Main.MENU_ITEM_DELETE, Main.MENU_ITEM_SEND }) {
            ShadowToast.reset();
            shadowOf(keypad).clickMenuItem(action);
            assertEquals(keypad.getString(R.string.main__list_warning), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(keypad).getNextStartedActivity());
        assertEquals(4, homeRows().size());
        AppTestSupport.touchMode(true);

        // Tapping the batch opens compose filled with its saved message and both recipients.
        shadowOf(home.get().getListView()).performItemClick(3);
        SendActivity resend = AppTestSupport.follow(home.get(), SendActivity.class).get();
        assertEquals("See you", text(resend, R.id.txtMessage));
        assertEquals("To (2): Ann Lee(5550101), Bob Stone(5550202), ", text(resend, R.id.txtSelectedContact));

        AppTestSupport.longPressChoose(home.get().getListView(), 3, "Send");
        Intent again = shadowOf(home.get()).getNextStartedActivity();
        // Long-press Send starts compose with both entries in the "contactlist" extra.
        assertEquals(2, again.getParcelableArrayListExtra("contactlist").size());

        AppTestSupport.longPressChoose(home.get().getListView(), 3, "Delete");
        // After delete, row 3 shows the empty-list placeholder instead of the batch.
        assertTrue(AppTestSupport.rows(home.get().getListAdapter()).get(3).startsWith("No recent sent item"));
    }

    @Test
    public void recentBatchesArePrunedToTheSetNumber() throws InterruptedException {
        // recent_number is stored as text, so "2" keeps only two batches.
        AppTestSupport.pref("recent_number", "2");
        RecentContactAdapter recent = new RecentContactAdapter(home.get()).open();
        for (String name : new String[] { "First", "Second", "Third" }) {
            recent.insertRecentSentItem(name, "text " + name,
                    new java.util.ArrayList<>(Arrays.asList(new org.dalritro.app.groupsms2.model.ContactEntry(name, "1"))));
            // The short sleep keeps each insert's time apart, so the newest-first order checked
            // below is never a tie.
            Thread.sleep(5);
        }
        List<org.dalritro.app.groupsms2.model.RecentSentItem> kept = recent.getRecentSentItems();
        assertEquals(2, kept.size());
        assertEquals("Third", kept.get(0).shortText);
        assertEquals("Second", kept.get(1).shortText);
        // A second read gives the same two batches.
        assertEquals(2, recent.getRecentSentItems().size());
        assertEquals(1, recent.getContactList(kept.get(1).id).size());
        // The id just below Second's has no stored contacts, while Second keeps its one.
        assertEquals(0, recent.getContactList(kept.get(1).id - 1).size());
        recent.close();
    }

    @Test
    public void composeFromTheShortcutHasTheMainMenu() {
        // Compose opened with FROM_SHORTCUT adds an options item 0 titled "Main" that starts Main;
        // compose opened from home has no item 0.
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(home.get(), SendActivity.class)
                .putExtra(SendActivity.FROM_SHORTCUT, true);
        SendActivity send = Robolectric.buildActivity(SendActivity.class, shortcut).setup().get();
        RoboMenu menu = new RoboMenu(send);
        send.onCreateOptionsMenu(menu);
        assertEquals("Main", menu.findItem(0).getTitle());
        assertTrue(send.onOptionsItemSelected(menu.findItem(0)));
        assertEquals(Main.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());

        RoboMenu plain = new RoboMenu(send);
        AppTestSupport.compose(home.get()).onCreateOptionsMenu(plain);
        assertNull(plain.findItem(0));
    }
}
