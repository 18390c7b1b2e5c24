/*
 * Exercises DashboardActivity under Robolectric. It checks the title and button texts and their
 * typefaces, the storage permission gate in front of the gallery, the camera round trip into the
 * crop screen, and the rate popup on back. Each test launches a fresh activity and reads what it
 * started from the shadow's queues, in the order the intents were started. installCamera prepares
 * external storage and a camera handler so the capture intent can resolve.
 */
package photo.grid.instagram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import photogrid.ninecut.gridmaker.instagram.R;

/**
 * Native graphics lets bitmaps and image files be written and decoded for real rather than
 * stubbed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    private Application application;

    @Before
    public void setUp() {
        // The application's shadow holds the permissions and package manager entries that every
        // activity in a test sees.
        application = RuntimeEnvironment.getApplication();
    }

    private DashboardActivity launch() {
        // setup drives create, start and resume, so views exist and their click handlers are set
        // before a test clicks them.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void startShowsTitlesInAssetFontsAndTwoButtons() {
        DashboardActivity activity = launch();
        TextView insta1 = activity.findViewById(R.id.insta1);
        TextView insta = activity.findViewById(R.id.insta);
        assertEquals("Grid", insta1.getText().toString());
        assertEquals("Maker", insta.getText().toString());
        // Both titles must use non-default typefaces, and different ones from each other.
        assertNotEquals(Typeface.DEFAULT, insta1.getTypeface());
        assertNotEquals(Typeface.DEFAULT, insta.getTypeface());
        assertNotEquals(insta1.getTypeface(), insta.getTypeface());
        assertEquals("Gallery", ((Button) activity.findViewById(R.id.gallery_pick)).getText().toString());
        assertEquals("Camera", ((Button) activity.findViewById(R.id.camera_pick)).getText().toString());
    }

    @Test
    public void galleryOpensOnlyOnceStorageIsGranted() {
        // Denied first, so the gallery click has to ask instead of opening the gallery.
        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashboardActivity activity = launch();
        activity.findViewById(R.id.gallery_pick).performClick();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(asked[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 12 is passed as the dashboard's own; a denied answer must start nothing.
        activity.onRequestPermissionsResult(12, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A granted answer opens the gallery screen without another click.
        activity.onRequestPermissionsResult(12, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryImagesFolder.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With the permission already held, a click goes straight to the gallery with no request.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.gallery_pick).performClick();
        assertEquals(GalleryImagesFolder.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Points external storage at a fresh folder and installs a camera app; returns the folder. */
    private File installCamera() throws Exception {
        // The app's external files folder stands in as both the storage root and the public
        // folder, so DCIM lands inside it.
        File storage = application.getExternalFilesDir(null);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The DEFAULT category is needed for an implicit intent to resolve, so without it the
        // camera intent would find no handler.
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(camera, filter);
        return storage;
    }

    @Test
    public void cameraResultOpensCropScreenWithExifRotation() throws Exception {
        installCamera();
        // The folder the capture file is expected in; it is made before launch so the dashboard
        // can create the file there.
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        cameraDir.mkdirs();
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity activity = controller.get();

        activity.findViewById(R.id.camera_pick).performClick();
        // Activities started for a result sit in their own queue, separate from
        // getNextStartedActivity.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content Uri from the app's FileProvider authority, not a file Uri.
        assertEquals("content", output.getScheme());
        assertEquals(activity.getString(R.string.file_provider_authority), output.getAuthority());
        File[] taken = cameraDir.listFiles();
        // Exactly one file exists before the camera replies, so the dashboard creates it when the
        // capture starts.
        assertEquals(1, taken.length);
        assertTrue(taken[0].getName().startsWith("JPEG_"));

        // A 40 by 30 image tagged with EXIF ROTATE_90, so the expected rotation is 90.
        MediaStoreProvider.writeImage(taken[0], 40, 30);
        ExifInterface exif = new ExifInterface(taken[0].getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The reply carries no data, so the dashboard must use the path it kept when it started
        // the capture.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrowImageView.class.getName(), crop.getComponent().getClassName());
        assertEquals(taken[0].getAbsolutePath(), crop.getStringExtra("pathimage"));
        assertEquals(90, crop.getIntExtra("rotation", 0));
        assertEquals(1, crop.getIntExtra("CAMERA", 0));

        // The dashboard may be recreated while the camera app is open.
        DashboardActivity recreated = controller.recreate().get();
        // A new instance still yields the same path, so the path survives recreation.
        recreated.onActivityResult(recreated.CAMERA_REQUEST, Activity.RESULT_OK, null);
        assertEquals(taken[0].getAbsolutePath(), shadowOf(recreated).getNextStartedActivity().getStringExtra("pathimage"));
    }

    @Test
    public void cameraStartsNoCaptureWithoutAFileAndAsksForStorageBelowApi29() throws Exception {
        // DCIM/Camera is a plain file, so no photo file can be made in it.
        File dcim = new File(installCamera(), Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A plain file named Camera blocks the folder, so making the photo file fails.
        new File(dcim, "Camera").createNewFile();
        DashboardActivity activity = launch();
        activity.findViewById(R.id.camera_pick).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        int sdk = Build.VERSION.SDK_INT;
        // Fakes API 28 to reach the below-29 branch; finally restores the real value so later
        // tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            activity = launch();
            activity.findViewById(R.id.camera_pick).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 29, the camera click asks for storage access.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backShowsRatePopupUntilRated() {
        DashboardActivity activity = launch();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dialog button listeners run through posted messages, so the looper must be idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A fresh activity with the flag still unset shows the popup again and does not finish.
        activity = launch();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("locked", false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // No store app is registered in the test, so the web fallback is the link that opens.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                store.getDataString());

        // Once rated, back finishes at once without showing the popup.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
