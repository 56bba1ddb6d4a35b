/*
 * Drives one running CalendarA through its jobs in a headless MicroEmulator. JUnit sorts the tests
 * by name, so each job starts from the state the one before left: selection, notes and screen
 * carry over, and job9 restarts the MIDlet. Helpers send keys and actions on the display's event
 * thread and wait by polling. They paint the canvas into a 128x160 off-screen image and count
 * pixels of a colour, and they read the month record stores directly to check what was saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// The jobs of ../shared/JOBS.md, in their order, on one CalendarA started by MicroEmulator without a window.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CalendarATest {
    /**
     * Negative codes handed straight to keyPressed for the arrow, fire and soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Plain 0xRRGGBB values, since pixels and colourOf strip the alpha before any comparison.
     */
    static final int YELLOW = 0xFFCC00, WHITE = 0xFFFFFF;
    /**
     * The running MIDlet, replaced by restart.
     */
    static CalendarA app;

    @BeforeClass
    public static void startHost() throws Exception {
        // Loads CalendarA with the system class loader, the one the test's classes come from,
        // which the cast below needs.
        Headless.main(new String[] {"--usesystemclassloader", "CalendarA"});
        app = (CalendarA) MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void fontAnchorsStylesAndErrors() throws Exception {
        BitmapFont font = app.fontSet;
        font.setStyle(0);
        // Anchors are Graphics bits. 17 is HCENTER|TOP, so "AB" (12 wide) at x 64 starts at 58. 33
        // and 36 add BOTTOM, moving y 50 up by the 10-pixel height to 40. 40 is RIGHT|BOTTOM, and
        // 100 - 12 = 88.
        assertBox(font, 17, 64, 10, 58, 10);
        assertBox(font, 20, 5, 10, 5, 10);
        assertBox(font, 33, 64, 50, 58, 40);
        assertBox(font, 36, 5, 50, 5, 40);
        assertBox(font, 40, 100, 50, 88, 40);
        // a character the font lacks takes its place and draws nothing
        int[] box = box(drawn(font, "\u00e9A", 20, 10, 20));
        assertTrue("skipped character", box[0] >= 26 && box[2] < 32);
        // style 0: yellow glyphs, style 1: white, both with the palette's black for the other pixels
        int[] rgb = drawn(font, "Yes", 20, 10, 20);
        // Black reads as 0 once alpha is masked; the grey background keeps it apart from untouched
        // space.
        assertTrue(count(rgb, YELLOW) > 0 && count(rgb, WHITE) == 0 && count(rgb, 0) > 0);
        font.setStyle(1);
        rgb = drawn(font, "Yes", 20, 10, 20);
        assertTrue(count(rgb, WHITE) > 0 && count(rgb, YELLOW) == 0);
        try {
            // A resource that is not there makes Image.createImage throw before any palette is
            // applied.
            BitmapFont.load("/missing.fnt", new int[][] {{WHITE, 0}});
            fail("a font that cannot be read throws");
        } catch (Exception expected) {
        }
    }

    @Test
    public void job1StartReadsTheTwelveStoresThenIntro() throws Exception {
        assertSame(app.screen, app.display.getCurrent());
        waitFor("intro", () -> CalendarA.appState == 1);
        // Each month's first entry is "|1" and its last is "|" plus the month's length, so every
        // month was read. Index 28 of February is past its entries.
        for (int month = 0; month < 12; month++) {
            int days = CalendarCanvas.daysInMonths[month];
            assertEquals("|1", app.screen.notes[month][0]);
            assertEquals("|" + days, app.screen.notes[month][days - 1]);
        }
        assertNull("February has 28 days", app.screen.notes[1][28]);
    }

    @Test
    public void job2OpenCalendarOnTodayBehindTheBanner() throws Exception {
        Calendar today = Calendar.getInstance();
        press(FIRE);
        waitFor("month view", () -> CalendarA.appState == 2 && app.screen.rebuild == 0);
        assertEquals(today.get(Calendar.MONTH) + 1, app.screen.month);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), day());
        press(LEFT);
        // The banner is yellow in rows 136 to 159; a key pressed while it shows leaves the
        // selection on today.
        waitFor("banner", () -> count(shot(), 0, 136, 128, 160, YELLOW) > 20);
        assertEquals("keys wait for the banner", today.get(Calendar.DAY_OF_MONTH), day());
        settle();
        // Once settle sees inputReady at 1, the banner rows hold no yellow.
        assertEquals(0, count(shot(), 0, 136, 128, 160, YELLOW));
    }

    @Test
    public void job3MoveSelectionAcrossDaysWeeksAndMonths() throws Exception {
        // Day keys step one day, wrapping from 12/31 to 1/1 and back. UP steps a week, 15 to 8 to
        // 1.
        select(3, 10);
        press(RIGHT);
        assertSelected(3, 11);
        press(LEFT);
        assertSelected(3, 10);
        select(12, 31);
        press(RIGHT);
        assertSelected(1, 1);
        press(LEFT);
        assertSelected(12, 31);
        select(3, 15);
        press(UP);
        assertSelected(3, 8);
        press(UP);
        assertSelected(3, 1);
        press(UP); // onto the month selector
        press(LEFT);
        // With the month selector focused, LEFT changes the month and the test expects 2/28. DOWN
        // returns to the days on the 1st.
        assertSelected(2, 28);
        press(DOWN); // back to the days
        assertSelected(2, 1);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // 1 plus three weeks is 22. A DOWN past the last week and an UP back end on 28.
        assertSelected(2, 22);
        press(DOWN); // past the last week
        press(UP);
        assertSelected(2, 28);
    }

    @Test
    public void job4WriteNoteSavesItToTheMonthStore() throws Exception {
        select(5, 12);
        press(FIRE);
        waitFor("note form", () -> app.display.getCurrent() == app.noteForm);
        // The form opens empty for a day with no note, and OK on an empty field shows an alert
        // instead of saving.
        assertEquals("", app.noteForm.noteField.getString());
        answer("okCommand");
        waitFor("alert", () -> app.display.getCurrent() instanceof Alert);
        Alert alert = (Alert) app.display.getCurrent();
        assertEquals("Please fill the fields", alert.getString());
        app.noteForm.noteField.setString("Pick up the parcel at the post office");
        answer("okCommand");
        waitFor("calendar", () -> app.display.getCurrent() == app.screen);
        assertEquals("Pick up the parcel at the post office", app.screen.notes[4][11]);
        // Month 5, day 12 is notes[4][11] in memory and entry 11 of the "CalendarA5" record.
        assertEquals("Pick up the parcel at the post office", stored(5, 12));
        settle();
        // The marker pixel sits at x = column * 18 + 17 and y = 80 + (row - 1) * 12 - 1 of the
        // 128-wide shot. It must match pixel (1,1) of /slt.png.
        int x = app.screen.selectedColumn * 18 + 17, y = 80 + (app.screen.selectedRow - 1) * 12 - 1;
        assertEquals("marker", colourOf("/slt.png", 1, 1), shot()[y * 128 + x]);
        press(FIRE);
        assertEquals("Pick up the parcel at the post office", app.noteForm.noteField.getString());
        app.noteForm.noteField.setString("changed");
        // Cancel keeps the stored note although the field was changed.
        answer("cancelCommand");
        waitFor("calendar", () -> app.display.getCurrent() == app.screen);
        assertEquals("Pick up the parcel at the post office", app.screen.notes[4][11]);
        // a store that cannot be opened loses the save, and the calendar comes back
        Common host = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager real = host.getRecordStoreManager();
        // A dynamic proxy around the host's RecordStoreManager throws on every openRecordStore and
        // passes other calls to the real one. The finally puts the real one back before the test
        // waits.
        host.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("openRecordStore")) {
                    throw new RecordStoreException("cannot open");
                }
                return method.invoke(real, args);
            }));
        try {
            select(8, 3);
            press(FIRE);
            app.noteForm.noteField.setString("not saved");
            answer("okCommand");
        } finally {
            host.setRecordStoreManager(real);
        }
        waitFor("calendar", () -> app.display.getCurrent() == app.screen);
        // August's record still holds its default entry for day 3.
        assertEquals("|3", stored(8, 3));
        // Leaves 5/12 selected for job5 and job6.
        select(5, 12);
    }

    @Test
    public void job5ReadNoteWrappedInItsBox() throws Exception {
        settle();
        int[] rgb = shot();
        // A white pixel at (2,30) and white in rows 10-19 and 20-29 show the box and two lines of
        // text, the second from wrapping. Yellow in rows 45-64 is the delete hint.
        assertEquals(WHITE, rgb[30 * 128 + 2]);
        assertTrue("first line", count(rgb, 5, 10, 123, 20, WHITE) > 20);
        assertTrue("wrapped line", count(rgb, 5, 20, 123, 30, WHITE) > 20);
        assertTrue("delete hint", count(rgb, 4, 45, 124, 65, YELLOW) > 40);
        press(RIGHT);
        assertSelected(5, 13);
        assertEquals("no box without a note", 0, count(shot(), 2, 5, 126, 65, WHITE));
        press(LEFT);
    }

    @Test
    public void job6DeleteNoteAsksFirst() throws Exception {
        assertSelected(5, 12);
        // KEY_NUM0 shows a yellow question in rows 115-139. RIGHT_SOFT dismisses it and keeps the
        // note; LEFT_SOFT after another KEY_NUM0 clears the entry to "|" in memory and in the
        // store.
        press(Canvas.KEY_NUM0);
        assertTrue("question", count(shot(), 0, 115, 128, 140, YELLOW) > 40);
        press(RIGHT_SOFT);
        assertEquals(0, count(shot(), 0, 115, 128, 140, YELLOW));
        assertEquals("Pick up the parcel at the post office", app.screen.notes[4][11]);
        press(Canvas.KEY_NUM0);
        press(LEFT_SOFT);
        assertEquals("|", app.screen.notes[4][11]);
        assertEquals("|", stored(5, 12));
    }

    @Test
    public void job7WallpaperOnKeyOne() throws Exception {
        // Read from the picture file, so the shot can be compared with the picture at the same
        // point.
        int picture = colourOf("/pics/5.png", 64, 100);
        press(Canvas.KEY_NUM1);
        assertEquals(picture, shot()[100 * 128 + 64]);
        press(Canvas.KEY_NUM1);
        // A second press must leave rows 68-79 free of that colour.
        assertEquals("calendar over the picture", 0, count(shot(), 0, 68, 128, 80, picture));
    }

    @Test
    public void job8AboutScrollsCreditsAndExits() throws Exception {
        press(RIGHT_SOFT);
        // appState 4 is the about screen. Two shots taken one after the other must differ as the
        // credits move.
        assertEquals(4, CalendarA.appState);
        int[] first = shot();
        assertTrue("ABOUT", count(first, 40, 10, 88, 20, WHITE) > 10);
        assertTrue("exit question", count(first, 0, 130, 128, 150, YELLOW) > 40);
        int[] later = shot();
        assertFalse("credits scroll", Arrays.equals(first, later));
        press(RIGHT_SOFT);
        assertEquals(2, CalendarA.appState);
        // RIGHT_SOFT then FIRE answer the exit question; screen becomes null and MIDletBridge no
        // longer holds this MIDlet.
        press(RIGHT_SOFT);
        press(FIRE);
        assertNull(app.screen);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void job9NotesLastAcrossStarts() throws Exception {
        // Starts again after job8's exit; the note deleted in job6 is still "|".
        restart();
        assertEquals("|", app.screen.notes[4][11]);
        // Writes notes in four months, deletes June's again, then leaves the app. The second
        // restart must read every month from its store.
        int[] months = {1, 6, 10, 11};
        for (int month : months) {
            select(month, 5);
            press(FIRE);
            app.noteForm.noteField.setString("note " + month);
            answer("okCommand");
        }
        select(6, 5);
        press(Canvas.KEY_NUM0);
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        assertNull(app.screen);
        restart();
        assertEquals("note 1", app.screen.notes[0][4]);
        assertEquals("|", app.screen.notes[5][4]);
        assertEquals("note 10", app.screen.notes[9][4]);
        assertEquals("note 11", app.screen.notes[10][4]);
    }

    // Starts CalendarA again as a phone would, its classes loaded anew, and opens the calendar.
    static void restart() throws Exception {
        for (int month = 1; month <= 12; month++) {
            // Without clearing it, loadText would keep returning the cache from the earlier start
            // instead of reading the record store.
            for (Field field : Class.forName("CalendarStore" + month).getDeclaredFields()) {
                if (field.getType() == boolean.class) { // the store's loaded flag
                    field.setAccessible(true);
                    field.setBoolean(null, false);
                }
            }
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (CalendarA) MIDletBridge.getCurrentMIDlet();
        waitFor("intro", () -> CalendarA.appState == 1);
        press(FIRE);
        settle();
    }

    static void answer(String command) throws Exception {
        // The commands are private fields of NoteForm; commandAction is called the way the display
        // would on a command key.
        Field field = NoteForm.class.getDeclaredField(command);
        field.setAccessible(true);
        app.noteForm.commandAction((Command) field.get(app.noteForm), app.noteForm);
    }

    static String stored(int month, int day) throws Exception {
        // Opened without creating, so a month with no store throws. split drops trailing empty
        // strings: for "|1~~|2~~|3~~", day 3 is index 2, "|3".
        RecordStore store = RecordStore.openRecordStore("CalendarA" + month, false);
        String text = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
        store.closeRecordStore();
        return text.split("~~")[day - 1];
    }

    static int day() {
        return app.screen.dayGrid[app.screen.selectedRow][app.screen.selectedColumn];
    }

    static void assertSelected(int month, int day) throws Exception {
        settle();
        assertEquals(month + "/" + day, app.screen.month + "/" + day());
    }

    // Puts the selection on a day, as the keys would after some presses.
    static void select(final int month, final int day) throws Exception {
        // Sets the canvas fields on the event thread so no paint sees them half set. rebuild 1
        // makes the grid be built again, which assertSelected waits out, and monthFocus 0 puts the
        // keys back on the days.
        onEventThread(() -> {
            app.screen.month = month;
            canvasField("day").setInt(app.screen, day);
            canvasField("monthFocus").setInt(app.screen, 0);
            app.screen.rebuild = 1;
        });
        assertSelected(month, day);
    }

    // Waits for the month's grid and for the banner to have gone, when the calendar takes keys again.
    static void settle() throws Exception {
        waitFor("calendar ready", () -> app.screen.rebuild == 0 && canvasField("inputReady").getInt(app.screen) == 1);
    }

    static Field canvasField(String name) throws Exception {
        Field field = CalendarCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // Presses a key, then waits as a user does until the screen has answered it
    static void press(final int keyCode) throws Exception {
        onEventThread(() -> app.screen.keyPressed(keyCode));
        // The key counts as handled once the screen is gone, another Displayable is current, or
        // rebuild is back to 0.
        waitFor("key handled", () -> app.screen == null || app.display.getCurrent() != app.screen || app.screen.rebuild == 0);
    }

    static int[] shot() throws Exception {
        // A fresh 128x160 image painted by the canvas itself, so the test reads what paint draws
        // without the real display.
        final Image image = Image.createImage(128, 160);
        onEventThread(() -> app.screen.paint(image.getGraphics()));
        return pixels(image);
    }

    interface Action {
        void run() throws Exception;
    }

    // Runs the action on the host's event thread, between two paints, as a key press runs on a phone
    static void onEventThread(Action action) throws Exception {
        // callSerially runs the action on the event thread. The latch makes the test wait up to 5
        // seconds, and the array carries an exception back to be rethrown here.
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        app.display.callSerially(() -> {
            try {
                action.run();
            } catch (Exception e) {
                error[0] = e;
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        if (error[0] != null) {
            throw error[0];
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static int colourOf(String image, int x, int y) throws Exception {
        int[] rgb = new int[1];
        Image.createImage(image).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & WHITE;
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            // Drops alpha so colours compare as 0xRRGGBB.
            rgb[i] &= WHITE;
        }
        return rgb;
    }

    static int count(int[] rgb, int colour) {
        // Rows assume a 128-pixel-wide image; the height comes from the array length.
        return count(rgb, 0, 0, 128, rgb.length / 128, colour);
    }

    /**
     * x1 and y1 are exclusive.
     */
    static int count(int[] rgb, int x0, int y0, int x1, int y1, int colour) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (rgb[y * 128 + x] == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    // A string drawn on grey, so that every colour of the font shows
    static int[] drawn(BitmapFont font, String text, int x, int y, int anchor) {
        Image image = Image.createImage(128, 60);
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        g.fillRect(0, 0, 128, 60);
        font.drawString(g, text, x, y, anchor);
        return pixels(image);
    }

    // minX, minY, maxX, maxY of what was drawn
    static int[] box(int[] rgb) {
        // Starts inverted, so an image with nothing drawn keeps {128, 60, -1, -1}.
        int[] box = {128, 60, -1, -1};
        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] != 0x808080) {
                box[0] = Math.min(box[0], i % 128);
                box[1] = Math.min(box[1], i / 128);
                box[2] = Math.max(box[2], i % 128);
                box[3] = Math.max(box[3], i / 128);
            }
        }
        return box;
    }

    // "AB" drawn with the anchor stays in the two 6x10 cells starting at (left, top)
    static void assertBox(BitmapFont font, int anchor, int x, int y, int left, int top) {
        int[] box = box(drawn(font, "AB", x, y, anchor));
        // box[2] past left + 6 shows the second glyph was drawn, not just the first cell.
        assertTrue("anchor " + anchor, box[0] >= left && box[2] < left + 12 && box[1] >= top && box[3] < top + 10
                && box[2] > left + 6);
    }
}
