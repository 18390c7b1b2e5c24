package photo.grid.instagram.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import photo.grid.instagram.DrowImageView;

/**
 * Shows a photo fitted in the view with a crop window of a fixed ratio over it. Dragging inside
 * the window moves it and dragging a corner resizes it, both kept inside the image. The window is
 * held in image pixels, so the crop cuts exactly the region that is shown.
 */
public class CropImageView extends AppCompatImageView {

    /**
     * ON is the only value; any other argument to setGuidelines, null included, hides the lines.
     */
    public enum Guidelines {
        ON
    }

    /**
     * The cropped bitmap, or the error that stopped the crop.
     */
    public static class CropResult {
        /**
         * As built in getCroppedImageAsync, either the bitmap is set and the error is null, or the
         * other way round.
         */
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    // A photo is decoded at no less than this size on each side, and below twice it.
    private static final int DECODE_SIZE = 1024;
    /**
     * Given in dp and turned into image pixels on each touch: density 2 at fit scale 0.5 gives 24
     * * 2 / 0.5 = 96 image pixels.
     */
    private static final float TOUCH_RADIUS_DP = 24;
    /**
     * In image pixels, not screen pixels. resizeTo applies the room to the image edge after this
     * floor, so near an edge the window can end up smaller.
     */
    private static final float MIN_WINDOW_PX = 32;
    private static final int DRAG_NONE = 0, DRAG_MOVE = 1, DRAG_CORNER = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The crop window in bitmap pixels. window is the same rectangle mapped to view pixels on each
     * draw and is reused so onDraw allocates nothing.
     */
    private final RectF cropRect = new RectF();
    private final RectF window = new RectF();
    private Bitmap bitmap;
    /**
     * Degrees summed until the next showBitmap, which applies them and sets them back to 0.
     */
    private int pendingRotation;
    /**
     * Both must stay positive; the window maths divides by each of them.
     */
    private int aspectX = 1, aspectY = 1;
    private boolean showGuidelines;
    private int dragMode = DRAG_NONE;
    /**
     * The corner nearest the touch-down; resizeTo keeps the opposite corner fixed.
     */
    private boolean dragLeft, dragTop;
    private float lastX, lastY;
    private VCallback vCallback;
    private Context activityContext;
    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onTouchEvent reads one scale and the translation from the image matrix. That works
        // because FIT_CENTER scales both axes alike and never rotates.
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setvCallback(VCallback vCallback) {
        this.vCallback = vCallback;
    }

    public void setActivityContext(Context activityContext) {
        this.activityContext = activityContext;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        onSetImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        onCropImageCompleteListener = listener;
    }

    /**
     * Decodes the image off the UI thread, shows it and then tells the listener, with the error
     * when the Uri is null or cannot be read.
     */
    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            Exception error;

            @Override
            protected Bitmap doInBackground(Void... voids) {
                try {
                    return decodeSampled(uri);
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // On failure the previous image and window stay as they were, and only the
                // listener learns of the error.
                if (result != null) {
                    showBitmap(result);
                }
                if (onSetImageUriCompleteListener != null) {
                    onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, error);
                }
            }
        }.execute();
    }

    private Bitmap decodeSampled(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = DrowImageView.calculateInSampleSize(options, DECODE_SIZE, DECODE_SIZE);
        options.inJustDecodeBounds = false;
        // A stream cannot be rewound after the bounds pass, so the Uri is opened a second time.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null rather than throwing for data it cannot read, so this
            // turns that case into the listener's error.
            if (decoded == null) {
                throw new IOException("Not an image: " + uri);
            }
            return decoded;
        }
    }

    /**
     * Rotates the shown image; a rotation asked for while the image is loading is applied when it
     * arrives.
     */
    public void rotateImage(int degrees) {
        // Calls made during loading add up: 90 and then 90 give one 180° turn when the image
        // arrives.
        pendingRotation += degrees;
        if (bitmap != null) {
            // Rotating re-fits the window, so any move or resize the user made is lost.
            showBitmap(bitmap);
        }
    }

    private void showBitmap(Bitmap source) {
        // Multiples of 360, negative ones included, skip the copy.
        if (pendingRotation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(pendingRotation);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        pendingRotation = 0;
        bitmap = source;
        setImageBitmap(source);
        resetCropRect();
    }

    /**
     * Re-fits the window only when the ratio changes, so the same ratio keeps the window where the
     * user left it.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Compares the ratios by cross-multiplying: going from 2:1 to 4:2 gives 4 * 1 == 2 * 2, so
        // the window stays put.
        boolean changed = aspectRatioX * aspectY != aspectRatioY * aspectX;
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        if (changed) {
            resetCropRect();
        }
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        showGuidelines = guidelines == Guidelines.ON;
        invalidate();
    }

    /**
     * The largest rectangle of the ratio that fits the image, centred.
     */
    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        // A 1000x600 image at 1:1 gives min(1000, 600) = 600 wide, so left = 200 and top = 0.
        float width = Math.min(bitmap.getWidth(), (float) bitmap.getHeight() * aspectX / aspectY);
        float height = width * aspectY / aspectX;
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * cropRect is kept; the next image resets it, and touches and drawing are ignored until then.
     */
    public void clearImage() {
        bitmap = null;
        setImageDrawable(null);
    }

    /**
     * Cuts the window's region out of the shown image off the UI thread and hands the result, or
     * the error, to the crop listener.
     */
    public void getCroppedImageAsync() {
        // Taken on the UI thread, so moving the window or loading a new image afterwards does not
        // change this crop.
        final Bitmap source = bitmap;
        final Rect region = new Rect();
        // Each edge is rounded on its own: top 133.33 and bottom 466.67 become 133 and 467, 334
        // rows in all.
        cropRect.round(region);
        new AsyncTask<Void, Void, CropResult>() {
            @Override
            protected CropResult doInBackground(Void... voids) {
                try {
                    // Drawn into a new bitmap, so the result never shares pixels with the shown one.
                    Bitmap cropped = Bitmap.createBitmap(region.width(), region.height(), Bitmap.Config.ARGB_8888);
                    // The negative offset moves the region's corner to the origin, and the canvas
                    // clips everything outside it.
                    new Canvas(cropped).drawBitmap(source, -region.left, -region.top, null);
                    return new CropResult(cropped, null);
                } catch (Exception e) {
                    return new CropResult(null, e);
                }
            }

            @Override
            protected void onPostExecute(CropResult result) {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        }.execute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        getImageMatrix().mapRect(window, cropRect);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // The four bands are: above, below, and left and right of the window within its rows. No
        // pixel is darkened twice.
        canvas.drawRect(0, 0, getWidth(), window.top, paint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);
        if (showGuidelines) {
            // The lines cut the window into the ratio's cells, where the tiles will be cut.
            for (int i = 1; i < aspectX; i++) {
                // For 3 columns on a window 300 wide, the lines fall at left + 100 and left + 200.
                float x = window.left + window.width() * i / aspectX;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
            }
            for (int i = 1; i < aspectY; i++) {
                float y = window.top + window.height() * i / aspectY;
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
        paint.setStrokeWidth(3);
        canvas.drawRect(window, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // View to image pixels: with translation (0, 50) and scale 0.5, a touch at (100, 150) maps
        // to (200, 200).
        float x = (event.getX() - values[Matrix.MTRANS_X]) / scale;
        float y = (event.getY() - values[Matrix.MTRANS_Y]) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float radius = TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density / scale;
                dragLeft = Math.abs(x - cropRect.left) < Math.abs(x - cropRect.right);
                dragTop = Math.abs(y - cropRect.top) < Math.abs(y - cropRect.bottom);
                float cornerX = dragLeft ? cropRect.left : cropRect.right;
                float cornerY = dragTop ? cropRect.top : cropRect.bottom;
                // The corner test comes first, so a grab just inside a corner resizes instead of
                // moving.
                if (Math.abs(x - cornerX) < radius && Math.abs(y - cornerY) < radius) {
                    dragMode = DRAG_CORNER;
                } else if (cropRect.contains(x, y)) {
                    dragMode = DRAG_MOVE;
                } else {
                    dragMode = DRAG_NONE;
                    // Returning false on down means the rest of this gesture goes elsewhere.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_CORNER) {
                    resizeTo(x, y);
                } else if (dragMode == DRAG_MOVE) {
                    // The step is clamped so the window stays inside the image: dx lies between
                    // -left and width - right.
                    float dx = Math.max(-cropRect.left, Math.min(x - lastX, bitmap.getWidth() - cropRect.right));
                    float dy = Math.max(-cropRect.top, Math.min(y - lastY, bitmap.getHeight() - cropRect.bottom));
                    cropRect.offset(dx, dy);
                    // Updated to the finger even when the step was clamped, so pulling back from
                    // an edge moves the window at once.
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            default:
                // Any other action, a second finger included, ends the drag until the next down.
                dragMode = DRAG_NONE;
                return true;
        }
    }

    /**
     * Moves the dragged corner towards the point while the opposite corner stays, keeping the
     * ratio and the image's edges.
     */
    private void resizeTo(float x, float y) {
        float anchorX = dragLeft ? cropRect.right : cropRect.left;
        float anchorY = dragTop ? cropRect.bottom : cropRect.top;
        // The room from the anchor to the image edge on each axis, with the vertical room turned
        // into a width through the ratio.
        float maxWidth = Math.min(dragLeft ? anchorX : bitmap.getWidth() - anchorX,
                (dragTop ? anchorY : bitmap.getHeight() - anchorY) * aspectX / aspectY);
        // The larger axis distance wins, so dragging along either axis grows the window. Because
        // of abs, the corner never crosses the anchor.
        float width = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY) * aspectX / aspectY);
        width = Math.min(Math.max(width, MIN_WINDOW_PX), maxWidth);
        float height = width * aspectY / aspectX;
        cropRect.set(dragLeft ? anchorX - width : anchorX, dragTop ? anchorY - height : anchorY,
                dragLeft ? anchorX : anchorX + width, dragTop ? anchorY : anchorY + height);
    }
}
