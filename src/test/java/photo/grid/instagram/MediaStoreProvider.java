/*
 * A ContentProvider under the media authority that answers image queries from a static list of
 * files. Each row's _ID is its list index plus one, so rows that are queried or inserted can be
 * opened again by id. install resets the list and registers the provider, and must run before the
 * code under test reads the media store. Because the list is static, it keeps its contents until
 * the next install. writeImage makes test photos with a known colour split, and idleUntil gives
 * work on other threads time to post back to the main looper.
 */
package photo.grid.instagram;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper standing in for the device's MediaStore (authority "media"): one image row per
 * real file, with inserts and file access; plus image writing and a bounded wait on the main
 * looper.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Row order is list order. insert only appends, so the ids of earlier rows never shift until
     * install clears the list.
     */
    static final List<File> files = new ArrayList<>();

    public static void install(File... images) throws IOException {
        files.clear();
        for (File image : images) {
            files.add(image);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Writes a JPEG whose left half is red and right half blue. */
    public static File writeImage(File file, int width, int height) throws IOException {
        // Creates missing parent folders; the last folder's name later becomes the bucket name in
        // query results.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // After clipping to the right half, the second drawColor paints only that half, e.g. x 300
        // to 599 of a 600-wide image. JPEG at quality 95 blurs the border a little, hence the
        // loose colour thresholds in the tests.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times with 20 ms sleeps, about 4 seconds, idling the main looper each
        // time so posted callbacks run. It returns silently on timeout, so the caller's assertions
        // report any failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Columns follow the caller's projection, and any column not handled below is filled with
        // 0.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Any selection is treated as a match on the file path in the first argument, whatever
            // the selection text says; with no arguments every file is returned.
            if (selectionArgs != null && !file.getAbsolutePath().equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    // Ids start at 1: the third file gets _ID 3, which openFile maps back to index
                    // 2.
                    case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                    case MediaStore.Images.Media.DATA: row[c] = file.getAbsolutePath(); break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[c] = file.getParentFile().getName(); break;
                    case MediaStore.Images.Media.MIME_TYPE: row[c] = "image/jpeg"; break;
                    case MediaStore.Images.Media.SIZE: row[c] = file.length(); break;
                    default: row[c] = 0;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.Images.Media.DATA);
        try {
            // Without a DATA path, a new empty temp file backs the row, so the caller can write
            // the image through openFile.
            files.add(path != null ? new File(path) : File.createTempFile("media", ".jpg"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The new id equals the list size, which is the new file's index plus one, matching the
        // ids from query.
        return ContentUris.withAppendedId(uri, files.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // parseId reads the id from the last path segment; subtracting 1 turns it back into a list
        // index.
        File file = files.get((int) ContentUris.parseId(uri) - 1);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates report one row changed and deletes none; neither touches the list.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
