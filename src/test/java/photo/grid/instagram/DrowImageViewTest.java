/*
 * Robolectric tests for the DrowImageView crop screen, driving it as a user would. Each test
 * writes a photo, registers it with MediaStoreProvider under the media authority and launches the
 * screen. They then press grid buttons, drag the crop window and pick the crop menu item.
 * launchWithPhoto waits until the CropImageView has a drawable, so every test starts with the
 * image decoded. After a crop, idleUntil polls the main looper until the preview intent, a toast
 * or the hidden progress view appears. The assertions fix the link between crop and preview: the
 * chosen grid becomes the row_height and row_width extras, and the cropped file keeps that grid's
 * ratio.
 */
package photo.grid.instagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import photo.grid.instagram.cropper.CropImageView;
import photogrid.ninecut.gridmaker.instagram.R;

/**
 * NATIVE graphics mode makes Bitmap encoding, decoding and getPixel work on real pixels, which the
 * size and colour checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrowImageViewTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** Opens the crop screen, laid out on the screen, with a 600x400 red and blue photo. */
    private DrowImageView launchWithPhoto(int rotation) throws Exception {
        // The file goes under the app's external Camera folder and is registered as the only media
        // row, so both the path extra and the file Uri extra resolve to it.
        File photo = MediaStoreProvider.writeImage(new File(application.getExternalFilesDir("Camera"), "p.jpg"), 600, 400);
        MediaStoreProvider.install(photo);
        Intent intent = new Intent(application, DrowImageView.class)
                .putExtra("fileUri", Uri.fromFile(photo).toString())
                .putExtra("pathimage", photo.getAbsolutePath())
                .putExtra("rotation", rotation);
        // visible() attaches the window so the views get a real layout; the first test checks a
        // non-zero height and that the image fits inside it.
        DrowImageView activity = Robolectric.buildActivity(DrowImageView.class, intent).setup().visible().get();
        final CropImageView cropImageView = activity.findViewById(R.id.cropImageView);
        // Decoding finishes asynchronously, so the helper polls until the drawable is set.
        // idleUntil gives up quietly after about 4 seconds, leaving a load that never finished to
        // fail a later assertion.
        MediaStoreProvider.idleUntil(() -> cropImageView.getDrawable() != null);
        return activity;
    }

    /**
     * Reads the top-left pixel of a button's background bitmap. Tests compare these colours to
     * tell which grid button is highlighted, without depending on the colour values themselves.
     */
    private static int backgroundColor(DrowImageView activity, int id) {
        return ((BitmapDrawable) activity.findViewById(id).getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void gridButtonAndCropMenuOpenPreviewWithThatGrid() throws Exception {
        final DrowImageView activity = launchWithPhoto(0);
        CropImageView cropImageView = activity.findViewById(R.id.cropImageView);
        assertTrue(cropImageView.getHeight() > 0);
        // Maps the photo's 600x400 bounds through the image matrix into view coordinates, to check
        // the shown image has width and ends within the view's height.
        RectF shown = new RectF(0, 0, 600, 400);
        cropImageView.getImageMatrix().mapRect(shown);
        assertTrue(shown.width() > 0 && shown.bottom <= cropImageView.getHeight());
        // three_three is expected to start highlighted, so its colour serves as the reference for
        // the selected state.
        int highlighted = backgroundColor(activity, R.id.three_three);
        assertNotEquals(highlighted, backgroundColor(activity, R.id.three_five));

        activity.findViewById(R.id.three_five).performClick();
        assertEquals(highlighted, backgroundColor(activity, R.id.three_five));
        assertNotEquals(highlighted, backgroundColor(activity, R.id.three_three));

        shadowOf(activity).clickMenuItem(R.id.main_action_crop);
        MediaStoreProvider.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImage.class.getName(), preview.getComponent().getClassName());
        // A grid 3 across and 5 down: row_height carries the row count 5 and row_width the column
        // count 3.
        assertEquals(5, preview.getIntExtra("row_height", 0));
        assertEquals(3, preview.getIntExtra("row_width", 0));
        Bitmap cropped = BitmapFactory.decodeFile(preview.getStringExtra("pathimage"));
        // The crop keeps the 3:5 ratio at the largest size the 600x400 photo allows: the full
        // height of 400, and a width of 400 * 3 / 5 = 240.
        assertEquals(240, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        // The progress view must be hidden again once the preview has started.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cropper_progress).getVisibility());
    }

    @Test
    public void failedCropOrWriteOpensNoPreviewAndFreesTheCrop() throws Exception {
        final DrowImageView activity = launchWithPhoto(0);
        final View progress = activity.findViewById(R.id.cropper_progress);
        int highlighted = backgroundColor(activity, R.id.three_three);
        // A directory at the path the crop output takes makes writing that file fail, so no
        // preview may start and the progress view must still end up INVISIBLE.
        new File(activity.getFilesDir(), "Temp/Croppedimage0.jpg").mkdirs();
        shadowOf(activity).clickMenuItem(R.id.main_action_crop);
        MediaStoreProvider.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no image shown (it is cleared after a crop) the crop itself fails.
        ((CropImageView) activity.findViewById(R.id.cropImageView)).clearImage();
        shadowOf(activity).clickMenuItem(R.id.main_action_crop);
        MediaStoreProvider.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image crop failed"));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        // After both failures the grid buttons still respond: tapping three_one moves the
        // highlight to it.
        activity.findViewById(R.id.three_one).performClick();
        assertEquals(highlighted, backgroundColor(activity, R.id.three_one));
    }

    @Test
    public void cropCutsTheWindowWhereTheUserDraggedIt() throws Exception {
        // Turned a quarter, the photo is 400x600: red above, blue below.
        final DrowImageView activity = launchWithPhoto(90);
        CropImageView cropImageView = activity.findViewById(R.id.cropImageView);
        activity.findViewById(R.id.three_one).performClick();
        // {200, 300} is the centre of the rotated 400x600 image; mapping it gives the view point
        // to press.
        float[] centre = {200, 300};
        cropImageView.getImageMatrix().mapPoints(centre);
        long now = SystemClock.uptimeMillis();
        // Dragging from the centre straight up to y = 0 pushes the window toward the top, into the
        // red half.
        cropImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        cropImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, centre[0], 0, 0));
        cropImageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, centre[0], 0, 0));

        shadowOf(activity).clickMenuItem(R.id.main_action_crop);
        MediaStoreProvider.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("pathimage"));
        // Grid three_one is 3:1, so the window spans the full width of 400 and is 400 / 3 = 133
        // rows tall.
        assertEquals(400, cropped.getWidth());
        assertEquals(133, cropped.getHeight());
        // Both the first and last rows are red, so the whole window lies in the top red half
        // rather than at the centre, where it would straddle the blue.
        for (int y : new int[]{0, cropped.getHeight() - 1}) {
            int pixel = cropped.getPixel(10, y);
            assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        }
    }
}
