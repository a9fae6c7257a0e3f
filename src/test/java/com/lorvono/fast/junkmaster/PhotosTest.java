/*
 * Robolectric tests that write real PNG and JPEG files into external storage and check how the
 * similar-photo screen, the repeat-photo screen and the photo scanner group, select, delete and
 * report them. Each test writes its files with photos() before it opens a screen or asks for the
 * scanner, then calls flush() so background scanning and the main-thread work it posts finish
 * before anything is asserted. PhotoCleanManager, PhotoScanner and Prefs are singletons that the
 * screens and the assertions share, so a test reads the same scan results the screen shows.
 */
package com.lorvono.fast.junkmaster;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;
import app.notify.*;
import com.brivetix.app.view.FeedBackItemView;
import com.lorvono.fast.junkmaster.m.m.MainActivity;
import com.lorvono.fast.junkmaster.m.p.r.RPActivity;
import com.lorvono.fast.junkmaster.m.p.s.SPActivity;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import lib.SimilarGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import static com.lorvono.fast.junkmaster.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives bitmaps real pixels and real PNG/JPEG encoding, which photo() and
 * centre() depend on when they write and read pixel values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
    /**
     * All fixture images go into this folder, and the assertions expect the scanner to find them
     * here.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");

    /**
     * A grey gradient, brightening or darkening to the right, as PNG or JPEG.
     */
    private File photo(String name, boolean rising) throws IOException {
        // The image is 64 by 48 pixels, so x*4 stays within 0..252 and 255 - x*4 within 3..255.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            // At x = 63 a rising image is 252 and a falling one is 3, so the two directions give
            // opposite gradients and b.png looks unlike the rest.
            int v = rising ? x * 4 : 255 - x * 4;
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        // DCIM may not exist yet in a fresh emulated storage.
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality of 90, but JPEG is lossy, so a.jpg differs in bytes from
            // a.png while looking almost the same.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Two near-identical photos (a.png, a.jpg), two exact copies of a.png and one unlike the rest.
     */
    private void photos() throws IOException {
        // Files.copy makes copy1 and copy2 byte-identical to a.png, while a.jpg is only similar.
        // The tests expect the four a-images to form one similar group and b.png to stay out of
        // it.
        File a = photo("a.png", true);
        photo("a.jpg", true);
        Files.copy(a.toPath(), new File(dir, "copy1.png").toPath());
        Files.copy(a.toPath(), new File(dir, "copy2.png").toPath());
        photo("b.png", false);
    }

    /**
     * setup() takes the screen through its whole start-up, and flush() then waits for the scan it
     * triggers.
     */
    private static SPActivity similar() throws InterruptedException {
        SPActivity screen = Robolectric.buildActivity(SPActivity.class).setup().get();
        flush();
        return screen;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The thumbnails of the first group's row.
     */
    private static List<CheckBox> row(SPActivity screen) {
        // getView inflates a fresh row that is not attached to the list, and position 1 is read as
        // the first group's row. Attached children are read directly with getChildAt.
        ListView list = screen.findViewById(R.id.ko);
        return find(list.getAdapter().getView(1, null, list), CheckBox.class);
    }

    @Test
    public void drawerOpensSimilarPhotosWhichGroupsTheLookAlikes() throws Exception {
        photos();
        MainActivity home = HomeCardTest.launch(null).get();
        ((DrawerLayout) home.findViewById(R.id.i0)).openDrawer(Gravity.START, false);
        find(home.findViewById(R.id.ia), FeedBackItemView.class).get(0).performClick();
        // Robolectric only records started activities, so the test builds SPActivity itself from
        // the recorded intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SPActivity.class.getName(), open.getComponent().getClassName());
        SPActivity screen = Robolectric.buildActivity(SPActivity.class, open).setup().get();
        flush();
        // Four photos: a.png, a.jpg and the two copies, without b.png.
        assertEquals("4 photos", text(screen, R.id.gb));
        List<SimilarGroup> groups = PhotoCleanManager.getInstance().getScanner().getGroups();
        assertEquals(1, groups.size());
        long checked = 0;
        PhotoItem largest = groups.get(0).getItems().get(0);
        for (PhotoItem photo : groups.get(0).getItems()) {
            assertFalse(photo.getPath().endsWith("b.png"));
            // Exactly the preselected photos start unchecked. With equal sizes among the exact
            // copies, largest keeps the first of them, and that one must be preselected.
            assertEquals(!photo.isPreselected(), photo.isChecked());
            checked += photo.isChecked() ? photo.getSize() : 0;
            largest = photo.getSize() > largest.getSize() ? photo : largest;
        }
        assertTrue(largest.isPreselected());
        String[] total = SizeFormatter.formatParts(groups.get(0).getSize());
        // The group total is shown split across two views, and together they must read the same as
        // formatParts' two pieces.
        assertEquals(total[0] + total[1], text(screen, R.id.g9) + text(screen, R.id.g_));
        assertEquals("Clean " + SizeFormatter.format(checked), text(screen, R.id.g7));
        // getChildAt reads the laid-out row, so the thumbnails have measured widths to compare.
        List<CheckBox> row = find(((ListView) screen.findViewById(R.id.ko)).getChildAt(1), CheckBox.class);
        assertEquals(4, row.size());
        for (CheckBox box : row) {
            assertEquals(row.get(0).getWidth(), box.getWidth());
            boolean was = box.isChecked();
            box.performClick();
            assertNotEquals(was, box.isChecked());
        }
        View clean = screen.findViewById(R.id.g7);
        // Both checks together ensure the clean button is actually on screen and not merely set
        // visible.
        assertTrue(clean.isShown() && clean.getGlobalVisibleRect(new Rect()));
        clean.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeleteConfirmDialog);
    }

    @Test
    public void togglingAndSelectAllChangeTheSelection() throws Exception {
        photos();
        SPActivity screen = similar();
        // Holds the label for the initial selection. The test expects select-all to bring back
        // this same total.
        String all = text(screen, R.id.g7);
        CheckBox first = row(screen).get(0);
        first.performClick();
        assertNotEquals(all, text(screen, R.id.g7));
        CheckBox selectAll = screen.findViewById(R.id.xa);
        selectAll.setChecked(true);
        assertEquals(all, text(screen, R.id.g7));
        selectAll.setChecked(false);
        // This is the zero total as the label formats it.
        assertEquals("Clean 0.00 B", text(screen, R.id.g7));
        screen.findViewById(R.id.g7).performClick();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingTheCheckedPhotosFreesTheirSpace() throws Exception {
        photos();
        SPActivity screen = similar();
        // Read before deletion, so the drop in the stored total can be compared with the deleted
        // bytes.
        long stored = Prefs.getLong("duplicate_photo_size", 0L);
        List<PhotoItem> checked = new ArrayList<>();
        for (PhotoItem photo : PhotoCleanManager.getInstance().getScanner().getGroups().get(0).getItems()) {
            if (photo.isChecked()) {
                checked.add(photo);
            }
        }
        long size = 0;
        for (PhotoItem photo : checked) {
            size += photo.getSize();
        }
        screen.findViewById(R.id.g7).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Four group members minus the one preselected leave three checked photos.
        assertEquals("3 photos, " + SizeFormatter.format(size), text2(dialog));
        dialog.findViewById(R.id.po).performClick();
        for (PhotoItem photo : checked) {
            assertFalse(new File(photo.getPath()).exists());
        }
        assertTrue(PhotoCleanManager.getInstance().getScanner().getGroups().isEmpty());
        assertTrue(PhotoScanner.getInstance(screen).getItems().isEmpty());
        // The stored total must drop by exactly the bytes deleted.
        assertEquals(stored - size, Prefs.getLong("duplicate_photo_size", 0L));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yx).getVisibility());
        assertEquals(SizeFormatter.format(size) + " freed", text(screen, R.id.zd));
        screen.onBackPressed();
        // After a deletion, leaving the screen must report 10001 as the result code.
        assertEquals(10001, shadowOf(screen).getResultCode());
    }

    private static String text2(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.ey)).getText().toString();
    }

    @Test
    public void noPhotosShowsTheEmptyLayout() throws Exception {
        SPActivity screen = similar();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.yx).getVisibility());
        // A second screen is built and destroyed while the first stays alive. Only the first
        // should remain registered with the scanner, which gives a count of one.
        Robolectric.buildActivity(SPActivity.class).setup().destroy();
        assertEquals(1, ((List<?>) org.robolectric.util.ReflectionHelpers.getField(PhotoCleanManager.getInstance().getScanner(), "listeners")).size());
    }

    @Test
    public void repeatPhotosCleanOrRemoveTheExactCopies() throws Exception {
        photos();
        SPActivity screen = similar();
        screen.findViewById(R.id.yz).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        RPActivity repeats = Robolectric.buildActivity(RPActivity.class, open).setup().get();
        GridView grid = repeats.findViewById(R.id.jm);
        // Two entries, matching the two repeats the scan test expects.
        assertEquals(2, grid.getAdapter().getCount());
        ImageView selectAll = repeats.findViewById(R.id.jl);
        repeats.findViewById(R.id.jn).performClick();
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        selectAll.performClick();
        // Select-all's icon turns green when everything is selected and grey once both boxes are
        // cleared. centre() reads its middle pixel.
        assertEquals(Color.rgb(0x2E, 0x7D, 0x32), centre(selectAll));
        ((CheckBox) grid.getAdapter().getView(1, null, grid)).performClick();
        ((CheckBox) grid.getAdapter().getView(0, null, grid)).performClick();
        assertEquals(Color.rgb(0xBD, 0xBD, 0xBD), centre(selectAll));

        PhotoItem cleaned = (PhotoItem) grid.getAdapter().getItem(0);
        PhotoItem removed = (PhotoItem) grid.getAdapter().getItem(1);
        ((CheckBox) grid.getAdapter().getView(0, null, grid)).performClick();
        // The first entry is the only one checked, so clean deletes just that file after
        // confirmation.
        repeats.findViewById(R.id.jn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.po).performClick();
        assertFalse(new File(cleaned.getPath()).exists());
        ((CheckBox) grid.getAdapter().getView(0, null, grid)).performClick();
        // The remaining entry is checked again. Confirming jo empties the grid but leaves its file
        // on disk.
        repeats.findViewById(R.id.jo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.po).performClick();
        assertTrue(new File(removed.getPath()).exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(PhotoScanner.getInstance(repeats).getItems().isEmpty());
        assertEquals(View.VISIBLE, repeats.findViewById(R.id.yx).getVisibility());
    }

    private static int centre(ImageView view) {
        // The cast fails if the icon is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void scanGroupsNearAndExactCopiesRecordsRepeatsAndReloadsAfterDeletion() throws Exception {
        photos();
        PhotoScanTask scan = PhotoCleanManager.getInstance().getScanner();
        flush();
        assertTrue(scan.isScanFinished());
        // Four, although five files exist: b.png is not counted.
        assertEquals(4, scan.getPhotoCount());
        List<PhotoItem> repeats = PhotoScanner.getInstance(RuntimeEnvironment.getApplication()).getItems();
        assertEquals(2, repeats.size());
        for (PhotoItem photo : repeats) {
            assertTrue(photo.getPath().contains("copy") || photo.getPath().endsWith("a.png"));
        }
        new File(dir, "copy1.png").delete();
        // After copy1 is deleted, reloadGroups rescans and the group shrinks from four to three.
        assertEquals(3, scan.reloadGroups().get(0).getItems().size());
        new File(dir, "copy2.png").delete();
        new File(dir, "a.jpg").delete();
        // With only a.png left of the look-alikes, no group remains.
        assertTrue(scan.reloadGroups().isEmpty());
    }
}
