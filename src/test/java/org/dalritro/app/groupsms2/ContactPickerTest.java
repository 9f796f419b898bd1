/*
 * Drives the contact picker under Robolectric over a seeded contact store of four groups and three
 * people with five numbers between them. openPicker goes from home to compose, picks Ann, then
 * taps the phone-book button and follows the intent it started. It keeps both the compose screen
 * and that request, so a test can hand the picker's result back by hand. The tab, row and click
 * helpers read each list through its adapter. selected reads the picker's own intent extra, which
 * the assertions show changing as rows are picked.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dalritro.app.groupsms2.model.ContactEntry;
import org.dalritro.core.ContactPicker5;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    @Before
    public void setUp() {
        AppTestSupport.reset();
        // addGroup returns the new group's id, kept here so people can be put in it;
        // hiddenSystemAndInvisibleGroups expects only two of these four groups to remain once both
        // hide preferences are on.
        long friends = AppTestSupport.addGroup("Friends", true, null);
        long work = AppTestSupport.addGroup("Work", true, null);
        AppTestSupport.addGroup("My Contacts", true, "Contacts");
        AppTestSupport.addGroup("Hidden", false, null);
        // Each number is a pair of number and type code; the asserted rows show the codes drawn as
        // labels: 2 Mobile, 1 Home, 3 Work, 7 Other.
        AppTestSupport.addPerson(1, "Ann Lee", new String[][] { { "5550101", "2" }, { "5550102", "1" } }, friends);
        // Bob is given both group ids, so he shows up under Friends and under Work.
        AppTestSupport.addPerson(2, "Bob Stone", new String[][] { { "5550202", "3" }, { "5550203", "2" } }, friends, work);
        // Cara has a single number, which is why the selector "1" run asks only about Bob.
        AppTestSupport.addPerson(3, "Cara Diaz", new String[][] { { "5550301", "7" } }, work);
    }

    /**
     * Set by openPicker and read by tests that feed the picker's result back into compose with
     * receiveResult.
     */
    private SendActivity compose;
    private Intent request;

    private ContactPicker5 openPicker() {
        Main home = AppTestSupport.launchHome().get();
        // Drops the activity the home screen started on launch, so the later peek sees only the
        // picker request.
        shadowOf(home).getNextStartedActivity();
        compose = AppTestSupport.compose(home);
        // Ann is picked before the picker opens, so her first number starts checked, as the first
        // row assertion shows.
        AppTestSupport.typeAndPick(compose, "Ann");
        compose.findViewById(R.id.btnPhoneNo).performClick();
        // Peeking leaves the intent queued for follow; the same intent is needed later to match
        // receiveResult.
        request = shadowOf(compose).peekNextStartedActivity();
        return AppTestSupport.follow(compose, ContactPicker5.class).get();
    }

    private static ListView tab(ContactPicker5 picker, int index) {
        TabHost tabs = picker.findViewById(android.R.id.tabhost);
        // The tab has to be switched first, because getCurrentView returns only the current tab's
        // content; index 0 is contacts and 1 is groups.
        tabs.setCurrentTab(index);
        return (ListView) tabs.getCurrentView();
    }

    /** Each contact row as "name number type [x]". */
    private static List<String> contactRows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes a fresh row each time, so the checkbox reflects the
            // adapter's data at the moment of the call.
            View row = adapter.getView(i, null, list);
            CheckBox name = row.findViewById(R.id.chkName);
            // Gives rows such as "Ann Lee 5550101 Mobile [x]", with the mark only when the name
            // box is checked.
            rows.add(name.getText() + " " + ((TextView) row.findViewById(R.id.txtNumber)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtNumberType)).getText() + (name.isChecked() ? " [x]" : ""));
        }
        return rows;
    }

    private static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Fires the list's item click listener with the row, its position and its adapter id; idle
        // then runs the posted work so the selection and redraw land before any assertion.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        AppTestSupport.idle();
    }

    @SuppressWarnings("deprecation")
    private static List<ContactEntry> selected(Activity picker) {
        return picker.getIntent().getParcelableArrayListExtra(ContactPicker5.CONTACT);
    }

    private static List<String> numbers(List<ContactEntry> entries) {
        List<String> numbers = new ArrayList<String>();
        for (ContactEntry e : entries)
            numbers.add(e.number);
        return numbers;
    }

    @Test
    public void contactTabPicksAndReturnsToCompose() {
        ContactPicker5 picker = openPicker();
        // A cancelled result must leave compose exactly as it was, still holding only Ann.
        shadowOf(compose).receiveResult(request, Activity.RESULT_CANCELED, null); // left with no result
        assertEquals("To (1): Ann Lee(5550101), ",
                ((TextView) compose.findViewById(R.id.txtSelectedContact)).getText().toString());
        ListView contacts = tab(picker, 0);
        assertEquals(List.of("Ann Lee 5550101 Mobile [x]", "Ann Lee 5550102 Home", "Bob Stone 5550202 Work",
                "Bob Stone 5550203 Mobile", "Cara Diaz 5550301 Other"), contactRows(contacts));

        // Row 4 is Cara and row 0 is Ann, so this checks Cara and unchecks Ann. The back press is
        // what returns the picks, and compose then shows only Cara.
        contacts.getAdapter().getView(4, null, contacts).findViewById(R.id.chkName).performClick();
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.chkName).performClick();
        picker.onBackPressed();
        shadowOf(compose).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("To (1): Cara Diaz(5550301), ",
                ((TextView) compose.findViewById(R.id.txtSelectedContact)).getText().toString());
    }

    @Test
    public void groupTabAddsNumbersBySelectorAndRemovesThem() {
        ContactPicker5 picker = openPicker();
        ListView contacts = tab(picker, 0);
        // A one-element array lets the anonymous observer set a flag that the test can read
        // afterwards.
        boolean[] redrawn = { false };
        contacts.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true; // the rows shown are bound again
            }
        });
        ListView groups = tab(picker, 1);
        clickRow(groups, 0); // Friends, mobile numbers
        // Under the default selector, Friends adds the type-2 numbers of Ann and Bob. The second
        // click on the same group takes them out again, leaving an empty list.
        assertEquals(List.of("5550101", "5550203"), numbers(selected(picker)));
        assertTrue(redrawn[0]);
        clickRow(groups, 0);
        assertEquals(List.of(), numbers(selected(picker)));

        // A fresh picker is built after each preference change so the new selector is in force.
        AppTestSupport.pref(picker.getString(R.string.PREF_CONTACT_SELECTOR), "3");
        picker = Robolectric.buildActivity(ContactPicker5.class).setup().get();
        clickRow(tab(picker, 1), 0); // Friends, primary numbers
        // This time Friends yields each member's first-listed number: Ann's 5550101 and Bob's
        // 5550202.
        assertEquals(List.of("5550101", "5550202"), numbers(selected(picker)));

        AppTestSupport.pref(picker.getString(R.string.PREF_CONTACT_SELECTOR), "1");
        picker = Robolectric.buildActivity(ContactPicker5.class).setup().get();
        clickRow(tab(picker, 1), 3); // Work: Bob has two numbers, Cara one
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bob Stone", shadowOf(ask).getTitle().toString());
        // Cara's only number is added without asking and so comes first; Bob's choice from the
        // dialog is appended after it.
        ask.getListView().performItemClick(ask.getListView(), 0, 0); // the first number, after both are drawn
        assertEquals(List.of("5550301", "5550202"), numbers(selected(picker)));
    }

    @Test
    public void loadGroupsShowsOnlyTheirMembers() {
        ContactPicker5 picker = openPicker();
        ListView contacts = tab(picker, 0);
        // Menu item 4 raises the group chooser dialog, and menu item 3 below brings back the full
        // list.
        shadowOf(picker).clickMenuItem(4);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(3); // Work
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the filtered reload finish before the rows are read.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Bob Stone 5550202 Work", "Bob Stone 5550203 Mobile", "Cara Diaz 5550301 Other"),
                contactRows(contacts));
        // The section index is kept after filtering: Cara in row 2 falls in section 3.
        assertEquals(3, ((SectionIndexer) contacts.getAdapter()).getSectionForPosition(2)); // C

        shadowOf(picker).clickMenuItem(3);
        // All five numbers are back.
        assertEquals(5, contacts.getAdapter().getCount());
    }

    @Test
    public void hiddenSystemAndInvisibleGroups() {
        // Both preferences are set before the picker is built, so they are in place when it
        // creates its group list.
        AppTestSupport.pref("contact_hide_system_group", true);
        AppTestSupport.pref("contact_hide_invisible_group", true);
        ContactPicker5 picker = Robolectric.buildActivity(ContactPicker5.class).setup().get();
        ListAdapter groups = tab(picker, 1).getAdapter();
        assertEquals(2, groups.getCount());
        View first = groups.getView(0, null, tab(picker, 1));
        assertEquals("Friends", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
    }
}
