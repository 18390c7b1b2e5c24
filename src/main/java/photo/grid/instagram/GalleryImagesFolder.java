/*
 * Shows no layout of its own and acts as a step between a caller and the crop screen. On creation
 * it opens GalleryActivity for a single pick. When that returns RESULT_OK, it reads the picked
 * file from the application object and starts DrowImageView with the file's Uri, path and
 * rotation. It finishes after any result, so cancelling returns straight to the caller.
 */
package photo.grid.instagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import photo.grid.instagram.cropper.GalleryActivity;
import photo.grid.instagram.utlity.AppApplication;

/**
 * Opens the gallery screen for one photo and hands the confirmed photo on to the crop screen.
 */
public class GalleryImagesFolder extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult, so only the gallery's reply can start the crop
     * screen.
     */
    private static final int PICK_IMAGE_REQUEST = 301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A COMING_MODE other than 1 makes a confirmed single pick finish with RESULT_OK.
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("IS_MULTIPLE_MODE", false);
        intent.putExtra("COMING_MODE", 2);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // The picked file comes through AppApplication rather than the result Intent, which is
            // never read here.
            File file = new File(((AppApplication) getApplication()).getSingleSelectedAlbumData().getPath());
            Uri imageUri = Uri.fromFile(file);
            Intent intent = new Intent(this, DrowImageView.class);
            intent.putExtra("fileUri", imageUri.toString());
            intent.putExtra("pathimage", file.getAbsolutePath());
            intent.putExtra("rotation", DashboardActivity.getRotationFromCamera(this, imageUri));
            startActivity(intent);
        }
        // Runs for every reply, OK or not, so this screen never stays on the back stack.
        finish();
    }
}
