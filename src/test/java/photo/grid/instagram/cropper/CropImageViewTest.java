/*
 * Tests for CropImageView on its own, with no activity: the view is built in the test and fed a
 * 600x400 red and blue photo by Uri. Crop results are collected through the listeners set in load.
 * load registers both listeners before loading and asks for the rotation at once, so the request
 * arrives while the image is still loading. crop clears the last result, starts an asynchronous
 * crop and waits for the listener. One test lays the view out at 600x400, so the drag coordinates
 * below line up with photo pixels.
 */
package photo.grid.instagram.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import photo.grid.instagram.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final CropImageView view = new CropImageView(application, null);
    private boolean loaded;
    private Exception loadError;
    private CropImageView.CropResult result;

    /** Loads a 600x400 photo, red on the left half and blue on the right. */
    private void load(Uri uri, int rotation) throws Exception {
        // Completion sets loaded even on failure, and keeps the error for the last test.
        view.setOnSetImageUriCompleteListener((v, u, error) -> {
            loaded = true;
            loadError = error;
        });
        view.setOnCropImageCompleteListener((v, cropResult) -> result = cropResult);
        view.setImageUriAsync(uri);
        view.rotateImage(rotation);
        MediaStoreProvider.idleUntil(() -> loaded);
    }

    private Bitmap crop() throws Exception {
        result = null;
        view.getCroppedImageAsync();
        MediaStoreProvider.idleUntil(() -> result != null);
        // Every crop is expected to succeed; the bitmap is read only after the error check.
        assertNull(result.getError());
        return result.getBitmap();
    }

    private Uri photo() throws Exception {
        return Uri.fromFile(MediaStoreProvider.writeImage(new File(application.getFilesDir(), "p.jpg"), 600, 400));
    }

    /**
     * Down, one move and up share a timestamp, so the whole drag is applied as a single jump.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void windowFollowsRatioMoveAndCornerDrag() throws Exception {
        load(photo(), 0);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);

        // A 1:1 window on a 600x400 photo is 400x400, centred over x 100 to 500. The red and blue
        // border at x 300 therefore falls at crop x 200: x 180 is red and x 220 is not.
        view.setAspectRatio(1, 1);
        Bitmap centred = crop();
        assertEquals(400, centred.getWidth());
        assertEquals(400, centred.getHeight());
        assertEquals(true, isRed(centred.getPixel(180, 200)));
        assertEquals(false, isRed(centred.getPixel(220, 200)));

        // Moving 250 px right would put the window at x 350 to 750; it stops at the edge, at x 200
        // to 600. That moves the border to crop x 100, hence red at 80 and not at 120.
        drag(300, 200, 550, 200);
        Bitmap moved = crop();
        assertEquals(400, moved.getWidth());
        assertEquals(true, isRed(moved.getPixel(80, 200)));
        assertEquals(false, isRed(moved.getPixel(120, 200)));

        // Dragging the top-left corner, now at (200, 0), to (350, 150) shrinks the square to 600 -
        // 350 = 250 px, and its top-left pixel lies in the blue half.
        drag(200, 0, 350, 150);
        Bitmap resized = crop();
        assertEquals(250, resized.getWidth());
        assertEquals(250, resized.getHeight());
        assertEquals(false, isRed(resized.getPixel(5, 5)));
    }

    @Test
    public void rotationAskedWhileLoadingIsAppliedOnArrival() throws Exception {
        load(photo(), 90);
        // The 90 degree turn swaps the drawable's sides to 400x600.
        assertEquals(400, view.getDrawable().getIntrinsicWidth());
        assertEquals(600, view.getDrawable().getIntrinsicHeight());
        view.setAspectRatio(1, 1);
        Bitmap cropped = crop();
        // The 1:1 crop of the 400x600 image spans y 100 to 500, so the border at y 300 falls at
        // crop y 200: red above it (150) and not below it (250).
        assertEquals(true, isRed(cropped.getPixel(200, 150)));
        assertEquals(false, isRed(cropped.getPixel(200, 250)));
    }

    @Test
    public void unreadableUriReachesListenerAsError() throws Exception {
        // A file Uri to a file never written makes the load fail; the listener still fires, with
        // the error, and no drawable is set.
        load(Uri.fromFile(new File(application.getFilesDir(), "missing.jpg")), 0);
        assertNotNull(loadError);
        assertNull(view.getDrawable());
    }
}
