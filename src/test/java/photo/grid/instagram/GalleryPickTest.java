/*
 * Robolectric tests for picking photos through GalleryActivity. Images are written into named
 * external folders and registered with MediaStoreProvider, and each folder name becomes the bucket
 * shown in the folder dialog. startGallery waits for the list adapter, tap idles the main looper
 * before clicking a row, and the album library's selected button confirms the choice. Results are
 * checked on the activity (finishing, RESULT_OK) and in the AppApplication getters that hold the
 * chosen album files. One test follows the whole path from the dashboard through
 * GalleryImagesFolder to the crop screen's extras.
 */
package photo.grid.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.FolderDialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photo.grid.instagram.cropper.GalleryActivity;
import photo.grid.instagram.utlity.AppApplication;
import photogrid.ninecut.gridmaker.instagram.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPickTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Small 60x40 images are enough, since only paths, folder names and counts are compared.
     */
    private File image(String folder, String name) throws Exception {
        return MediaStoreProvider.writeImage(new File(application.getExternalFilesDir(folder), name), 60, 40);
    }

    private GalleryActivity startGallery(Intent intent) throws Exception {
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final RecyclerView list = gallery.findViewById(R.id.recycler_view);
        MediaStoreProvider.idleUntil(() -> list.getAdapter() != null);
        return gallery;
    }

    /**
     * Idling first lets the RecyclerView bind its rows; findViewHolderForAdapterPosition returns
     * null for a row that is not laid out, and the click would then throw.
     */
    private void tap(GalleryActivity gallery, int position) {
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * IS_MULTIPLE_MODE false selects single-pick mode, whose result the tests read through
     * getSingleSelectedAlbumData.
     */
    private Intent singlePick() {
        return new Intent(application, GalleryActivity.class).putExtra("IS_MULTIPLE_MODE", false)
                .putExtra("COMING_MODE", 2);
    }

    @Test
    public void galleryButtonLeadsThroughPickToCropScreen() throws Exception {
        File photo = image("Camera", "a.jpg");
        MediaStoreProvider.install(photo);
        // Granted before the click, so the dashboard already holds the storage permission when the
        // gallery button is pressed.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.gallery_pick).performClick();
        // GalleryImagesFolder is built from the intent the dashboard started. It starts
        // GalleryActivity for a result, and that request intent is reused both to start the
        // gallery and to deliver its result.
        GalleryImagesFolder bridge = Robolectric.buildActivity(GalleryImagesFolder.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        Intent toGallery = shadowOf(bridge).getNextStartedActivityForResult().intent;

        GalleryActivity gallery = startGallery(toGallery);
        tap(gallery, 0);
        gallery.findViewById(com.yanzhenjie.album.R.id.selected).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Robolectric does not route results between built activities, so the gallery's result
        // intent is handed to the bridge by hand.
        shadowOf(bridge).receiveResult(toGallery, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());

        // The bridge is expected to open the crop screen with the picked file as both path and
        // file Uri, with rotation 0, and then finish.
        Intent crop = shadowOf(bridge).getNextStartedActivity();
        assertEquals(DrowImageView.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("pathimage"));
        assertEquals(Uri.fromFile(photo).toString(), crop.getStringExtra("fileUri"));
        assertEquals(0, crop.getIntExtra("rotation", -1));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void confirmAfterUncheckingReturnsNothing() throws Exception {
        MediaStoreProvider.install(image("Camera", "a.jpg"));
        GalleryActivity gallery = startGallery(singlePick());
        tap(gallery, 0);
        // Tapping the same row twice unchecks it; confirming with nothing checked must neither
        // finish the gallery nor store a single pick.
        tap(gallery, 0);
        gallery.findViewById(com.yanzhenjie.album.R.id.selected).performClick();
        assertFalse(gallery.isFinishing());
        assertNull(((AppApplication) application).getSingleSelectedAlbumData());
    }

    @Test
    public void multiModeCountsCurrentFolderAndStoresChecksFromAllFolders() throws Exception {
        // Two images sit in Camera and one in Trips; they are scanned in the order a, b, c.
        MediaStoreProvider.install(image("Camera", "a.jpg"), image("Camera", "b.jpg"), image("Trips", "c.jpg"));
        GalleryActivity gallery = startGallery(new Intent(application, GalleryActivity.class));
        TextView label = gallery.findViewById(R.id.selectionLabel);
        // The first list shows all 3 images. After a check, the label text gains a trailing space,
        // which the assertions match exactly.
        assertEquals("0 of 3 selected", label.getText().toString());
        tap(gallery, 0);
        assertEquals("1 of 3 selected ", label.getText().toString());

        Button switchDir = gallery.findViewById(R.id.btn_switch_dir);
        switchDir.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FolderDialog dialog = (FolderDialog) ShadowDialog.getLatestDialog();
        RecyclerView folders = dialog.findViewById(com.yanzhenjie.album.R.id.rv_content_list);
        // The folder dialog is expected to list three entries for these two folders.
        assertEquals(3, folders.getAdapter().getItemCount());
        // Entry 1 may be either folder, so the test reads the chosen folder's name from the switch
        // button and sets the expected row count from it: 1 for Trips, 2 for Camera.
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String folder = switchDir.getText().toString();
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        int size = folder.equals("Trips") ? 1 : 2;
        assertEquals(size, list.getAdapter().getItemCount());

        // Files keep the scan's order (a, b, c), so the last one here is b or c, not the checked a.
        tap(gallery, size - 1);
        // The label counts only the checks in the current folder: in Camera, a and b give 2 of 2;
        // in Trips, c gives 1 of 1.
        assertEquals(size + " of " + size + " selected ", label.getText().toString());
        gallery.findViewById(com.yanzhenjie.album.R.id.selected).performClick();
        // The stored selection still holds the earlier check of a, so two files come back from
        // either folder.
        List<AlbumFile> stored = ((AppApplication) application).getSelectedAlbumData();
        assertEquals(2, stored.size());
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    @Test
    public void singlePickSurvivesSwitchingFolders() throws Exception {
        File picked = image("Trips", "b.jpg");
        MediaStoreProvider.install(image("Camera", "a.jpg"), picked, image("Trips", "c.jpg"));
        GalleryActivity gallery = startGallery(singlePick());
        // b is the second scanned file, so it sits at index 1 in the first list, which shows all
        // three.
        tap(gallery, 1);
        gallery.findViewById(R.id.btn_switch_dir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(com.yanzhenjie.album.R.id.rv_content_list);
        // Either folder holds a different file, or none, at the picked index 1.
        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gallery.findViewById(com.yanzhenjie.album.R.id.selected).performClick();
        assertTrue(gallery.isFinishing());
        // The stored single pick is still b, so switching folders did not replace it with whatever
        // file sits at the same index in the new list.
        assertEquals(picked.getAbsolutePath(), ((AppApplication) application).getSingleSelectedAlbumData().getPath());
    }

    @Test
    public void noImagesShowsNotFoundToast() throws Exception {
        // Registers the provider with no rows, so the scan finds no images.
        MediaStoreProvider.install();
        GalleryActivity gallery = startGallery(singlePick());
        // With no folders to show, the switch button is expected to show the not-found toast.
        gallery.findViewById(R.id.btn_switch_dir).performClick();
        assertEquals(gallery.getString(R.string.album_not_found_image), ShadowToast.getTextOfLatestToast());
    }
}
