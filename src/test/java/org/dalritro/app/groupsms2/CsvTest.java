/*
 * Covers sending messages from a CSV file, from the home menu through the file browser and file
 * picker to the sending screen. It works against a real folder on Robolectric's external storage.
 * setUp writes a three-line file, one line of which has an empty number, plus a text file and a
 * subfolder, so listings, filters and folder mode have something to sort. sendFromFile walks the
 * whole chain and hands the picked file back to the browser by hand. waitForReport then polls
 * until the send button reads Close, because the report arrives asynchronously.
 */
package org.dalritro.app.groupsms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavan.common.activity.FilePickerActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dalritro.ad.AdUtil;
import org.dalritro.core.FileBrowser2;
import org.dalritro.csv.SendCSVFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CsvTest {
    private Main home;
    private File folder;
    private File csv;

    @Before
    public void setUp() throws IOException {
        AppTestSupport.reset();
        home = AppTestSupport.launchHome().get();
        shadowOf(home).getNextStartedActivity(); // the change log
        // Every test here works inside this folder; all the picker listings below are of it.
        folder = new File(Environment.getExternalStorageDirectory(), "lists");
        folder.mkdirs();
        csv = new File(folder, "party.csv");
        try (FileWriter w = new FileWriter(csv)) {
            // Fields are quoted. The first number has a dash, which the sent text shows dropped as
            // 5550101. The second line has an empty number, so it is counted as a line but never
            // parsed into an SMS.
            w.write("\"555-0101\",\"Hello Ann\"\n\"\",\"No number\"\n\"5550202\",\"Hello Bob\"\n");
        }
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "old").mkdir();
    }

    @After
    public void tearDown() {
        // AdUtil's flag is static, so it is put back to true; a test that clears it to unlock pro
        // features then cannot leak into the next one.
        AdUtil.setHasAd(true);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.name)).getText().toString());
        return names;
    }

    private static void open(ListView list, String name) {
        List<String> names = names(list);
        // The name must be in the listing, since indexOf gives -1 otherwise; the same index is
        // passed as both the position and the id.
        int i = names.indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Home, Menu, Send from file; the picker opens the lists folder and picks the file. */
    private ActivityController<SendCSVFile> sendFromFile() {
        // Reaches the browser only when the ad flag is off; sendFromFileIsAProFeature shows the
        // dialog raised instead when it is on.
        shadowOf(home).clickMenuItem(Main.MENU_ITEM_SEND_FROM_FILE);
        FileBrowser2 browser = AppTestSupport.follow(home, FileBrowser2.class).get();
        // The intent is peeked and kept so receiveResult can match it after the picker finishes.
        Intent pick = shadowOf(browser).peekNextStartedActivity();
        FilePickerActivity picker = AppTestSupport.follow(browser, FilePickerActivity.class).get();
        ListView list = picker.findViewById(R.id.list);
        assertEquals("..", names(list).get(0));
        open(list, "lists");
        // Shows the listing order: the parent entry, then folders, then files by name.
        assertEquals(List.of("..", "old", "notes.txt", "party.csv"), names(list));
        open(list, "party.csv");
        // Picking a file finishes the picker straight away, with no confirm step.
        assertTrue(picker.isFinishing());
        shadowOf(browser).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return AppTestSupport.follow(browser, SendCSVFile.class);
    }

    private static String waitForReport(Activity csv) {
        Button send = csv.findViewById(R.id.cmdSend);
        // Allows up to 300 rounds of 10 ms, about three seconds. The report is read afterwards
        // either way, so a timeout shows up as a mismatched report.
        for (int i = 0; i < 300 && !"Close".contentEquals(send.getText()); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ((TextView) csv.findViewById(R.id.csvReport)).getText().toString();
    }

    @Test
    public void sendFromFileIsAProFeature() {
        shadowOf(home).clickMenuItem(Main.MENU_ITEM_SEND_FROM_FILE);
        AlertDialog goPro = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.pro_version), shadowOf(goPro).getTitle().toString());
        // With the ad flag at its default, only the pro dialog appears and no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pickedFileIsSentLineByLine() {
        AdUtil.setHasAd(false);
        ActivityController<SendCSVFile> screen = sendFromFile();
        SendCSVFile send = screen.get();
        String report = waitForReport(send);
        // Lines counts all three lines of the file; Parsed and Sent count only the two with a
        // number.
        assertEquals("File: " + csv.getPath() + "\nLines: 3\nParsed SMS: 2\nSent SMS: 2", report);
        assertEquals(List.of("5550101: Hello Ann", "5550202: Hello Bob"), SmsOutbox.SENT);
        screen.recreate(); // the phone is turned
        // The rebuilt screen shows its report again but must not send again, so the outbox still
        // holds two.
        waitForReport(screen.get());
        assertEquals(2, SmsOutbox.SENT.size());
        long copies = shadowOf(send.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().toString().equals("content://sms")).count();
        assertEquals(2, copies);
    }

    @Test
    public void previewSendsOnlyTheCheckedLines() {
        AdUtil.setHasAd(false);
        AppTestSupport.pref(AppTestSupport.context().getString(R.string.csv_preview), true);
        SendCSVFile send = sendFromFile().get();
        ListView lines = send.getListView();
        // The preview lists only the parsed lines, all checked at first; clicking row 0 unchecks
        // Ann's line before sending.
        assertEquals(2, lines.getCount());
        assertTrue(lines.isItemChecked(0) && lines.isItemChecked(1));
        lines.performItemClick(lines.getAdapter().getView(0, null, lines), 0, 0);
        send.findViewById(R.id.cmdSend).performClick();
        assertTrue(waitForReport(send).endsWith("Sent SMS: 1"));
        assertEquals(List.of("5550202: Hello Bob"), SmsOutbox.SENT);
    }

    @Test
    public void unreadableFileIsReported() {
        // The path goes in EXTRA_STREAM as a plain string, and the file does not exist, so the
        // report carries the error in place of the counts.
        Intent intent = new Intent(home, SendCSVFile.class).putExtra(Intent.EXTRA_STREAM, new File(folder, "gone.csv").getPath());
        SendCSVFile send = Robolectric.buildActivity(SendCSVFile.class, intent).setup().get();
        assertEquals("Error while parsing uri: " + new File(folder, "gone.csv").getPath(), waitForReport(send));
        assertTrue(SmsOutbox.SENT.isEmpty());
    }

    @Test
    public void filePickerFolderModeAndFilter() {
        Intent folderMode = new Intent(FilePickerActivity.ACTION_PICK_FOLDER).setClass(home, FilePickerActivity.class);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, folderMode).setup().get();
        ListView list = picker.findViewById(R.id.list);
        open(list, "lists");
        // Folder mode lists only the parent entry and the folders, so notes.txt and party.csv are
        // hidden.
        assertEquals(List.of("..", "old"), names(list));
        // The pick button returns the folder currently open, as an absolute path.
        picker.findViewById(R.id.button_pick).performClick();
        assertEquals(folder.getAbsolutePath(),
                shadowOf(picker).getResultIntent().getStringExtra(FilePickerActivity.EXTRA_SELECTED_FILE));

        // With EXTRA_USE_LAST_FOLDER the picker reopens where the previous one ended, which is
        // inside lists.
        Intent last = new Intent(folderMode).putExtra(FilePickerActivity.EXTRA_USE_LAST_FOLDER, true);
        picker = Robolectric.buildActivity(FilePickerActivity.class, last).setup().get();
        list = picker.findViewById(R.id.list);
        assertEquals(List.of("..", "old"), names(list)); // where the last one left off
        open(list, "old");
        // Once the remembered folder is deleted, the pick button no longer finishes the picker.
        new File(folder, "old").delete(); // gone by the next time
        picker = Robolectric.buildActivity(FilePickerActivity.class, last).setup().get();
        picker.findViewById(R.id.button_pick).performClick();
        assertFalse(picker.isFinishing());

        Intent filtered = new Intent(FilePickerActivity.ACTION_PICK_FILE).setClass(home, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_FILE_FILTER, "lists|.*\\.csv");
        picker = Robolectric.buildActivity(FilePickerActivity.class, filtered).setup().get();
        list = picker.findViewById(R.id.list);
        open(list, "lists");
        assertEquals(List.of("..", "party.csv"), names(list));
    }
}
