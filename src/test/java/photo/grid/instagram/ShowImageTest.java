/*
 * Robolectric tests for the ShowImage preview screen. Each writes a red and blue photo, 900 px
 * wide and 300 px per row, to Temp/Croppedimage0.jpg under the app's files folder. It then opens
 * the screen with 3 columns and waits until the save button is enabled. Saving is checked through
 * the tile files written to Temp and the files in the Instagrid folder under external storage,
 * which setUp points into the app's own external files folder. Sharing is checked through the
 * started intents, which change with whether the Instagram package is installed and whether a
 * network is active.
 */
package photo.grid.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import photogrid.ninecut.gridmaker.instagram.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowImageTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private File temp;

    @Before
    public void setUp() {
        temp = new File(application.getFilesDir(), "Temp");
        // Pointing external storage at the app's own folder keeps the Instagrid output where the
        // test can list it.
        ShadowEnvironment.setExternalStorageDirectory(application.getExternalFilesDir(null).toPath());
    }

    /** Opens the preview as the crop screen does, for a red and blue photo 900 px wide. */
    private ShowImage launch(int rows) throws Exception {
        // With 3 columns, each tile is 900 / 3 = 300 px wide and 300 px tall, for any row count.
        File cropped = MediaStoreProvider.writeImage(new File(temp, "Croppedimage0.jpg"), 900, 300 * rows);
        Intent intent = new Intent(application, ShowImage.class).putExtra("pathimage", cropped.getAbsolutePath())
                .putExtra("row_height", rows).putExtra("row_width", 3);
        final ShowImage activity = Robolectric.buildActivity(ShowImage.class, intent).setup().visible().get();
        // The save button is expected to enable once the tiles are ready; waiting on it keeps the
        // clicks from running before the tiles exist.
        MediaStoreProvider.idleUntil(() -> activity.findViewById(R.id.save).isEnabled());
        return activity;
    }

    /**
     * Counts near-white pixels. Red and blue tiles have none, so a non-zero count shows that
     * something white was drawn on the tile.
     */
    private static int whitePixels(File file) {
        Bitmap tile = BitmapFactory.decodeFile(file.getAbsolutePath());
        int count = 0;
        for (int y = 0; y < tile.getHeight(); y++) {
            for (int x = 0; x < tile.getWidth(); x++) {
                int pixel = tile.getPixel(x, y);
                if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                    count++;
                }
            }
        }
        return count;
    }

    private File[] save(ShowImage activity) throws Exception {
        // Counting toasts before the click lets the wait end on the new toast, not on one left
        // from an earlier save.
        final int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.save).performClick();
        MediaStoreProvider.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        File folder = new File(Environment.getExternalStorageDirectory(), "Instagrid");
        // The confirmation toast ends with the folder's absolute path.
        assertEquals(activity.getString(R.string.toast_show_2) + folder.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        return folder.listFiles();
    }

    private File saved(File[] files, int index) {
        for (File file : files) {
            // Saved names are digits, the source name and the tile index, e.g.
            // 1234_Croppedimage0_8.jpg; the leading digits are not fixed, so a pattern is matched.
            if (file.getName().matches("\\d+_Croppedimage0_" + index + "\\.jpg")) {
                return file;
            }
        }
        throw new AssertionError("tile " + index + " not saved");
    }

    @Test
    public void tilesCarryWatermarkUntilCheckboxAndSaveWritesThem() throws Exception {
        ShowImage activity = launch(3);
        GridView grid = activity.findViewById(R.id.gridview);
        // 3 rows by 3 columns gives 9 tiles, and the grid is expected to lay out all of them and
        // be at least 3 cells tall.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(9, grid.getChildCount());
        assertTrue(grid.getHeight() >= 3 * grid.getChildAt(0).getHeight());
        assertTrue(activity.findViewById(R.id.share).isEnabled());

        File[] files = save(activity);
        assertEquals(9, files.length);
        for (int i = 1; i <= 9; i++) {
            // Temp holds tiles numbered 1 to 9, each 300x300.
            Bitmap tile = BitmapFactory.decodeFile(new File(temp, "image_with_watermar_" + i + "_.jpg").getAbsolutePath());
            assertEquals(300, tile.getWidth());
            assertEquals(300, tile.getHeight());
        }
        // Only the ninth tile is expected to carry the white mark; its unmarked copy and the
        // eighth tile have no white pixels.
        assertTrue(whitePixels(new File(temp, "image_with_watermar_9_.jpg")) > 50);
        assertEquals(0, whitePixels(new File(temp, "image_without_watermar_9_.jpg")));
        assertEquals(0, whitePixels(new File(temp, "image_with_watermar_8_.jpg")));
        // The saved file with index 8 is expected to be the marked tile.
        assertTrue(whitePixels(saved(files, 8)) > 50);

        // Deleting the first batch lets the second save be counted on its own as 9 files.
        for (File file : files) {
            file.delete();
        }
        // After ticking checkbox_meat, the same tile is saved without the mark.
        activity.findViewById(R.id.checkbox_meat).performClick();
        files = save(activity);
        assertEquals(9, files.length);
        assertEquals(0, whitePixels(saved(files, 8)));
    }

    @Test
    public void shareSendsLastTileFirstOrOpensStoreOrToastsOffline() throws Exception {
        // Starts with no media rows; sharing adds rows through insert, and the stream Uri's
        // authority is checked below.
        MediaStoreProvider.install();
        ShowImage activity = launch(4);
        GridView grid = activity.findViewById(R.id.gridview);
        // 4 rows by 3 columns gives 12 tiles, so the grid is taller than one cell.
        assertEquals(12, grid.getAdapter().getCount());
        assertTrue(grid.getChildCount() > 0 && grid.getHeight() > grid.getChildAt(0).getHeight());
        View share = activity.findViewById(R.id.share);
        int[] place = new int[2];
        share.getLocationInWindow(place);
        // The share button must lie fully within the window's height.
        assertTrue(share.getHeight() > 0 && place[1] + share.getHeight() <= share.getRootView().getHeight());

        // With no Instagram app installed, share opens the store page. The last tile (position 11)
        // is then marked uploaded but position 10 is not, so tiles are shared from last to first.
        activity.findViewById(R.id.share).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.instagram.android", store.getDataString());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(11, null, grid).findViewById(R.id.status_uploaded).getVisibility());
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(10, null, grid).findViewById(R.id.status_uploaded).getVisibility());

        // Registers a launcher activity for the Instagram package so the screen finds it
        // installed.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        // A second share now sends a JPEG to that package with a stream under the media authority,
        // and marks tile 10, the next one back, as uploaded.
        activity.findViewById(R.id.share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("image/jpeg", send.getType());
        assertEquals("media", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(10, null, grid).findViewById(R.id.status_uploaded).getVisibility());

        // With no active network, share starts nothing and shows the offline toast instead.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_show), ShadowToast.getTextOfLatestToast());
    }
}
