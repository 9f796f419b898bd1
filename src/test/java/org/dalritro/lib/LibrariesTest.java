/*
 * Checks the bundled helper libraries in isolation, each test building widgets or helpers on a
 * bare Activity. Widget tests size views by hand with measure and layout, since nothing renders
 * them. Small fakes take the place of real listeners and a real canvas: Recorder logs listener
 * calls and WedgeCanvas logs arcs. The other tests feed fixed inputs and compare the resulting
 * strings, dialogs, started intents, inserted rows or parcelled copies.
 */
package org.dalritro.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.ixnezo.server.voice.datatypes.ActiveForwardingId;
import com.mivavan.common.activity.anttekapps.CONFIG;
import com.mivavan.common.dialog.Toast;
import com.mivavan.common.licensing.DefaultLicenseCheckerCallback;

import gvjava.org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dalritro.app.groupsms2.model.MessageEntry;
import org.dalritro.util.FileComparator;
import org.dalritro.util.TemplateUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;
import vn.bribevik.lib.widget.gesture.GestureTempView;
import vn.bribevik.lib.widget.gesture.listener.GestureInOutListener;
import vn.bribevik.lib.widget.gesture.listener.GestureListener;
import vn.bribevik.lib.widget.gesture.widget.GestureButton;
import vn.bribevik.lib.widget.gesture.widget.GestureImageView;
import vn.bribevik.lib.widget.magazinelayout.MagazineLayout;
import vn.bribevik.lib.widget.time.TimeArc;
import vn.bribevik.lib.widget.time.TimeArc.BasicTime;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own set-up
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records what the widgets tell their listeners. */
    private static class Recorder implements GestureListener, GestureInOutListener {
        final List<String> events = new ArrayList<String>();

        public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, View target) {
            // Only execute records coordinates; every event names its target by the view id the
            // test assigns, 1 for the button and 2 for the image.
            events.add("execute " + x + "," + y + " on " + target.getId());
        }

        public void onEnter(GestureSource s, View target, int x, int y, int ox, int oy, GestureTempView t, GestureArgs a) {
            events.add("enter " + target.getId());
        }

        public void onOver(GestureSource s, View target, int x, int y, int ox, int oy, GestureTempView t, GestureArgs a) {
            events.add("over " + target.getId());
        }

        public void onExit(GestureSource s, View target, int x, int y, int ox, int oy, GestureTempView t, GestureArgs a) {
            events.add("exit " + target.getId());
        }
    }

    @Test
    public void gestureWidgetsAreSourcesAndTargets() {
        GestureButton button = new GestureButton(activity);
        button.setText("Drop here");
        GestureImageView image = new GestureImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        int id = 1;
        // Ids are handed out in order, and each widget gets 40 by 30 pixels in a 200 by 200 frame.
        // Manual measure and layout give them real sizes for genGestureShadow.
        for (View widget : new View[] { button, image }) {
            widget.setId(id++);
            root.addView(widget, new ViewGroup.LayoutParams(40, 30));
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);

        Recorder recorder = new Recorder();
        button.setGestureListener(recorder);
        button.setGestureInOutListener(recorder);
        image.setGestureListener(recorder);
        image.setGestureInOutListener(recorder);
        GestureArgs args = new GestureArgs();
        for (GestureTarget target : new GestureTarget[] { button, image }) {
            GestureSource source = target == button ? image : button;
            // Each widget is tried as the target with the other as source; the calls are made
            // directly in enter, over, exit, execute order, so the recorder's list mirrors that
            // order per target.
            assertTrue(target.acceptGesture(source, 5, 6, 0, 0, null, args));
            target.onEnter(source, 5, 6, 0, 0, null, args);
            target.onOver(source, 5, 6, 0, 0, null, args);
            target.onExit(source, 5, 6, 0, 0, null, args);
            target.onExcute(source, 5, 6, 0, 0, null, args);
        }
        assertEquals(Arrays.asList("enter 1", "over 1", "exit 1", "execute 5,6 on 1",
                "enter 2", "over 2", "exit 2", "execute 5,6 on 2"), recorder.events);

        Bitmap shadow = button.genGestureShadow();
        // The drag shadow bitmap takes the laid-out size of the view, 40 by 30.
        assertEquals(40, shadow.getWidth());
        assertEquals(30, shadow.getHeight());
        assertNotNull(image.genGestureShadow());

        button.setVisibility(View.GONE);
        root.setVisibility(View.INVISIBLE);
        assertFalse(button.acceptGesture());
        // Acceptance depends on visibility: the button refuses because it is GONE, and the image
        // refuses although only its parent is INVISIBLE, so visibility up the view tree counts
        // too.
        assertFalse(image.acceptGesture(button, 1, 1, 0, 0, null, args));
    }

    @Test
    public void magazineLayoutBuildsTheAskedNumberOfLeaves() {
        MagazineLayout page = new MagazineLayout(activity);
        // Building again on the same layout (1 leaf, then 7) must yield exactly the new count of
        // distinct, empty leaves; the HashSet catches a leaf returned twice.
        for (int count : new int[] { 1, 7 }) {
            page.build(count);
            HashSet<LinearLayout> leaves = new HashSet<LinearLayout>();
            for (int i = 0; i < count; i++) {
                LinearLayout leaf = page.getFragment(i);
                assertEquals(0, leaf.getChildCount());
                leaves.add(leaf);
            }
            assertEquals(count, leaves.size());
        }
    }

    /** A canvas that keeps each wedge drawn as "start+sweep". */
    private static class WedgeCanvas extends Canvas {
        final List<String> wedges = new ArrayList<String>();
        int color;

        @Override
        public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
            // Angles are truncated to int and the style is noted, wedge when drawn through the
            // center; color keeps only the paint of the last arc drawn.
            wedges.add((int) start + "+" + (int) sweep + (useCenter ? " wedge" : " arc"));
            color = paint.getColor();
        }
    }

    @Test
    public void timeArcKeepsTheHalfOfTheDayItShows() {
        TimeArc am = new TimeArc(activity);
        am.setTime(new BasicTime(10, 30), new BasicTime(14, 0)); // kept as 10:30 to 12:00
        am.addTime(new BasicTime(15, 0), new BasicTime(16, 0)); // all afternoon: left out
        am.addTime(new BasicTime(20, 0), new BasicTime(0, 0)); // the evening to midnight: left out
        TimeArc pm = new TimeArc(activity);
        pm.setIsAM(false);
        pm.setTime(new BasicTime(9, 0), new BasicTime(15, 30)); // kept as 0:00 to 3:30
        pm.addTime(new BasicTime(23, 0), new BasicTime(1, 0)); // over midnight: 23:00 to 12:00, hours kept
        pm.addTime(new BasicTime(9, 0), new BasicTime(12, 0)); // the morning to noon: left out
        List<String> drawn = new ArrayList<String>();
        for (TimeArc arc : new TimeArc[] { am, pm }) {
            arc.layout(0, 0, 300, 200);
            WedgeCanvas canvas = new WedgeCanvas();
            arc.draw(canvas);
            drawn.addAll(canvas.wedges);
        }
        // toDegree puts 30 degrees per hour from 12 o'clock, and the canvas starts at 3 o'clock,
        // so 90 is subtracted. For example, 10:30 becomes 315 minus 90, which is 225, and the 1.5
        // hours to 12:00 sweep 45. In the PM arc, 0:00 starts at -90 and sweeps 105 for 3.5 hours.
        // The 23:00 slot keeps its hour, so it starts at 690 minus 90, which is 600, and sweeps
        // 30.
        assertEquals(Arrays.asList("225+45 wedge", "-90+105 wedge", "600+30 wedge"), drawn);
        am.setMarkColor(0xff00aa00);
        WedgeCanvas recoloured = new WedgeCanvas();
        am.draw(recoloured);
        // The mark color set afterwards is the paint of the arc drawn next.
        assertEquals(0xff00aa00, recoloured.color);
        assertEquals(105f, TimeArc.toDegree(new BasicTime(3, 30)), 0f);
    }

    @Test
    public void licenceCallbackDialog() {
        List<String> outcomes = new ArrayList<String>();
        // Three ways out of the dialog: positive, negative, and 0 meaning cancel. A fresh activity
        // is needed each round, because every outcome finishes it.
        for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0 }) {
            Activity app = Robolectric.buildActivity(Activity.class).setup().get();
            DefaultLicenseCheckerCallback callback = new DefaultLicenseCheckerCallback(app);
            callback.allow();
            callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.CHECK_IN_PROGRESS);
            // Neither allow nor a CHECK_IN_PROGRESS error may finish the activity or show a
            // dialog; only dontAllow does.
            assertFalse(app.isFinishing());
            assertNull(ShadowDialog.getLatestDialog());
            callback.dontAllow();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
            if (button == 0)
                dialog.cancel();
            else
                dialog.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            android.content.Intent store = shadowOf(app).getNextStartedActivity();
            outcomes.add(app.isFinishing() + " " + (store == null ? "-" : store.getDataString()));
            // Cleared so the next round's null-dialog check is not tripped by this round's dialog.
            ShadowDialog.reset();
        }
        String pkg = activity.getPackageName();
        // Only the positive button opens the store page for the running package; all three ways
        // finish the activity.
        assertEquals(Arrays.asList("true market://details?id=" + pkg, "true -", "true -"), outcomes);
    }

    @Test
    public void activeForwardingIdsFromJsonAndFromAPartString() throws Exception {
        ActiveForwardingId one = new ActiveForwardingId(new JSONObject().put("id", "7").put("disabled", true));
        assertEquals("7", one.getId());
        assertTrue(one.isDisabled());
        // Round-tripping through getAsJsonObject keeps both the id and the disabled flag.
        ActiveForwardingId back = new ActiveForwardingId(one.getAsJsonObject());
        assertEquals("7", back.getId());
        assertTrue(back.isDisabled());

        // The partial response is bare "id":bool pairs with no braces; uppercase TRUE still reads
        // as true, and null input gives an empty list rather than an exception.
        List<ActiveForwardingId> ids =
                ActiveForwardingId.createActiveForwardingIdListFromJsonPartResponse("\"1\":true,\"2\":false,\"3\":TRUE");
        assertEquals("[{\"id\":\"1\",\"disabled\":true}, {\"id\":\"2\",\"disabled\":false}, {\"id\":\"3\",\"disabled\":true}]",
                ids.toString());
        assertTrue(ActiveForwardingId.createActiveForwardingIdListFromJsonPartResponse(null).isEmpty());
    }

    @Test
    public void templateUtilMacrosAndSave() {
        TemplateUtil util = new TemplateUtil(activity);
        MessageEntry me = new MessageEntry();
        me.name = "Cher";
        me.message = "$name/$first_name in $city on $tomorrow";
        me.date = System.currentTimeMillis();
        // Group macros, person macros, then the custom map are applied in turn. For the
        // single-word name Cher, $name and $first_name both give the whole name, and $tomorrow
        // comes out as the word "tomorrow".
        util.processGroupTemplate(me);
        util.processPersonTemplate(me);
        Map<String, String> custom = new LinkedHashMap<String, String>();
        custom.put("$city", "Hanoi");
        util.processCustomTemplate(me, custom);
        assertEquals("Cher/Cher in Hanoi on tomorrow", me.message);

        me.name = "Ann Lee";
        me.message = "$first_name";
        util.processPersonTemplate(me);
        // For a two-word name, $first_name keeps only the part before the space.
        assertEquals("Ann", me.message);

        me.number = "5550101";
        me.type = MessageEntry.TYPE_SENT;
        util.saveMessage(activity.getContentResolver(), me, new ContentValues());
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("content://sms", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri().toString());
        // The row goes to the SMS provider with the number as address, the processed text as body,
        // type 2 from TYPE_SENT and read set to 1.
        assertEquals("5550101 Ann 2 1", saved.get("address") + " " + saved.get("body") + " " + saved.get("type") + " " + saved.get("read"));

        me.name = null; // a number with no name, a price with a dollar sign
        me.message = "$name pays $price";
        util.processPersonTemplate(me);
        util.processCustomTemplate(me, Map.of("$price", "$5 \\ 2"));
        // With no name, $name falls back to the number. The custom value's dollar sign and
        // backslash come through literally, so they are not read as regex replacement syntax.
        assertEquals("5550101 pays $5 \\ 2", me.message);

        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(org.dalritro.app.groupsms2.R.string.future_time_format), "1").commit();
        me.message = "$next1hour";
        me.date = new java.util.GregorianCalendar(2026, 0, 2, 9, 30).getTimeInMillis(); // a scheduled time
        util.processGroupTemplate(me);
        // The hour is counted from the message's own date, not from now: 9:30 plus one hour gives
        // 10:30 under the format setting stored above.
        assertEquals("10:30", me.message);
    }

    @Test
    public void fileComparatorConfigAndMessageParcel() throws IOException {
        File dir = Files.createTempDirectory("cmp").toFile();
        File b = new File(dir, "b");
        File z = new File(dir, "Z");
        File a = new File(dir, "a.txt");
        b.mkdir();
        z.mkdir();
        a.createNewFile();
        List<File> files = new ArrayList<File>(Arrays.asList(a, b, z));
        files.sort(new FileComparator());
        // Directories sort before files, so a.txt is last. Names compare by character code, so the
        // uppercase Z precedes b.
        assertEquals(Arrays.asList(z, b, a), files);

        assertEquals("Call & SMS", CONFIG.getName(CONFIG.CATEGORY_CALL));
        assertEquals("Plugin/Themes", CONFIG.getName(CONFIG.CATEGORY_PLUGIN_THEME));
        // ALL names no single category, so it has no display name.
        assertNull(CONFIG.getName(CONFIG.ALL));

        MessageEntry me = new MessageEntry();
        me.name = "Ann";
        me.number = "5550101";
        me.message = "Hi";
        me.date = 5;
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(me, 0);
        parcel.setDataPosition(0);
        MessageEntry copy = parcel.readParcelable(MessageEntry.class.getClassLoader());
        // After the round trip, toString gives "number : message" and the date reads back as 0
        // although 5 was written, so the date does not travel through the parcel.
        assertEquals("Ann 5550101 : Hi 0", copy.name + " " + copy + " " + copy.date);
    }

    @Test
    public void commonToast() {
        Toast.showToast(null, com.mivavan.common.R.string.go_to_parent);
        // A null context makes showToast return without showing anything and without throwing.
        assertNull(ShadowToast.getLatestToast());
        Toast.showToast(activity, com.mivavan.common.R.string.go_to_parent);
        assertEquals("..", ShadowToast.getTextOfLatestToast());
    }
}
