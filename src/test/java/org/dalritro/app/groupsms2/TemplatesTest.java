/*
 * Exercises the template list on the home screen through every path that changes or uses it: the
 * editor, the context menu, plain taps, the menu with nothing selected, a database upgrade and the
 * templates_contacts join. The home screen is kept as an ActivityController so tests can pause and
 * resume it, which makes it reload its list after the editor or the database has changed. The
 * editor is never started for real: its intent is taken from the home screen's started activities
 * and built by hand. leave() then replays the lifecycle of returning from it.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    private ActivityController<Main> home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        home = AppTestSupport.launchHome();
        shadowOf(home.get()).getNextStartedActivity(); // the change log
    }

    private List<String> rows() {
        return AppTestSupport.rows(home.get().getListAdapter());
    }

    private ActivityController<TemplateEditor> editor() {
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        // Consumes the last intent the home screen started, so a menu click or Edit choice must
        // come just before each call.
        return Robolectric.buildActivity(TemplateEditor.class, AppTestSupport.resolve(intent)).setup();
    }

    private void leave(ActivityController<TemplateEditor> editor) {
        home.pause();
        // Home is paused before the editor is torn down and resumed after, as when returning from
        // the editor. The typed fields reach the list only through this teardown, since no save
        // button is pressed.
        editor.pause().stop().destroy();
        home.resume();
    }

    @Test
    public void insertThenEditThroughTheEditor() {
        shadowOf(home.get()).clickMenuItem(Main.MENU_ITEM_INSERT);
        ActivityController<TemplateEditor> insert = editor();
        ((EditText) insert.get().findViewById(R.id.title)).setText("Aaa meeting");
        ((EditText) insert.get().findViewById(R.id.template)).setText("Meet at 9, $name");
        leave(insert);
        assertEquals("Meet at 9, $name", rows().get(0));
        // The list grows from four rows to five, so the insert added one template.
        assertEquals(5, rows().size());

        // Edit on row 0 must open the editor already filled with that template's body.
        AppTestSupport.longPressChoose(home.get().getListView(), 0, "Edit");
        ActivityController<TemplateEditor> edit = editor();
        EditText body = edit.get().findViewById(R.id.template);
        assertEquals("Meet at 9, $name", body.getText().toString());
        body.setText("Meet at 10, $name");
        leave(edit);
        assertEquals("Meet at 10, $name", rows().get(0));
        // The count stays at 5 after editing, so the edit updated the row in place rather than
        // adding a copy.
        assertEquals(5, rows().size());
    }

    @Test
    public void contextDeleteAndSendAndTap() {
        String first = rows().get(0);
        AppTestSupport.longPressChoose(home.get().getListView(), 0, "Send");
        Intent send = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SendActivity.class.getName(), send.getComponent().getClassName());
        // The extra key is spelled "tempate", like the column of that name created below; it
        // carries the row's text.
        assertEquals(first, send.getStringExtra("tempate"));

        String second = rows().get(1);
        shadowOf(home.get().getListView()).performItemClick(1);
        // A plain tap on a row sends the same extra as the Send context action.
        assertEquals(second, shadowOf(home.get()).getNextStartedActivity().getStringExtra("tempate"));

        AppTestSupport.longPressChoose(home.get().getListView(), 0, "Delete");
        assertFalse(rows().contains(first));
        // Four rows minus the deleted template leaves three, the placeholder included.
        assertEquals(3, rows().size());
    }

    @Test
    public void editOrDeleteWithNoRowSelectedOnlyWarns() {
        // Lets pending work finish before the snapshot, so "before" is not compared against a list
        // that was still loading.
        AppTestSupport.idle();
        List<String> before = rows();
        shadowOf(home.get()).clickMenuItem(Main.MENU_ITEM_DELETE);
        assertEquals(home.get().getString(R.string.main__list_warning), ShadowToast.getTextOfLatestToast());
        // Cleared so the Edit check below sees its own toast, not the one Delete left.
        ShadowToast.reset();
        shadowOf(home.get()).clickMenuItem(Main.MENU_ITEM_EDIT);
        assertEquals(home.get().getString(R.string.main__list_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(home.get()).getNextStartedActivity() == null);
        assertEquals(before, rows());
    }

    @Test
    public void aVersion5DatabaseIsUpgradedToTheTemplateTable() {
        // Rebuilds the templates table in the old three-column form and stamps the file as version
        // 5. Opening a new helper then runs its upgrade from 5 before the home list reads the
        // table again.
        SQLiteDatabase db = new SMSUtilsProvider.DatabaseHelper(home.get()).getWritableDatabase();
        db.execSQL("DROP TABLE templates");
        db.execSQL("CREATE TABLE templates (_id INTEGER PRIMARY KEY, title TEXT, tempate TEXT)");
        db.setVersion(5);
        db.close();
        new SMSUtilsProvider.DatabaseHelper(home.get()).getReadableDatabase().close();
        home.pause().resume();
        // After the upgrade and a resume that reloads the list, it shows four rows again, the same
        // as a fresh install.
        assertEquals(4, rows().size());
    }

    @Test
    public void templatesContactsJoinsATemplateWithItsContacts() {
        ContentValues v = new ContentValues();
        // Links a contact to sent item id 3. The join must match this SENTITEM_ID to the seeded
        // template titled Help, so exactly one row comes back.
        v.put(SMSUtils.ARContacts.SENTITEM_ID, 3);
        v.put(SMSUtils.ARContacts.NUMBER, "5550101");
        home.get().getContentResolver().insert(SMSUtils.ARContacts.CONTENT_URI, v);
        Cursor c = home.get().getContentResolver().query(Uri.parse("content://" + SMSUtils.AUTHORITY
                + "/templates_contacts"), null, "title = ?", new String[] { "Help" }, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
