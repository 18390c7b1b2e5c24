/*
 * Dashboard screen with two buttons: one starts GalleryImagesFolder and the other starts a camera
 * capture, each only after the needed runtime permissions are granted, with an adaptive banner ad
 * at the bottom. A click runs checkPermission or checkPermissionCamera; if anything is missing, a
 * request is made and onRequestPermissionsResult resumes the same action once every requested
 * permission comes back granted. For capture, createImageFile makes a JPEG in public DCIM/Camera
 * and records its path in mCurrentPhotoPath, which onSaveInstanceState keeps across recreation.
 * onActivityResult reads that path back, computes the EXIF rotation, scans the file and starts
 * DrowImageView with it. A second permission flow keeps denial flags in two private preference
 * files and returns from the app settings screen through onActivityResult.
 */
package photo.grid.instagram;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photo.grid.instagram.utlity.CustomDialog;

import photogrid.ninecut.gridmaker.instagram.R;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the capture intent; onActivityResult matches it to handle the photo written
     * to mCurrentPhotoPath.
     */
    int CAMERA_REQUEST = 200;
    int GALLARY_REQUEST = 201;
    /**
     * Selects the onActivityResult branch that takes a picked image URI from the returned intent's
     * data rather than from mCurrentPhotoPath.
     */
    int RESULT_LOAD_IMG = 1;


    /**
     * Passed to startActivityForResult when the app details settings screen is opened, so
     * onActivityResult knows whether to recheck camera or storage permission on return.
     */
    private static final int REQUEST_APP_SETTINGS_CAMERA = 222;
    private static final int REQUEST_APP_SETTINGS_RAW = 111;


    /**
     * Holds a "file:" URI string written by createImageFile; it stays null until a capture file
     * has been created.
     */
    String mCurrentPhotoPath;
    boolean galleryVscamera = false;
    Button cameraPick;
    Button galleryPick;
    /**
     * Request codes used by the settings-based flow in checkReadAndWritePermissions and
     * checkCameraPermissions.
     */
    final int REQUEST_RAW_PERMISSIONS = 999;
    final int REQUEST_CAMERA_PERMISSIONS = 888;
    /**
     * Set by checkCameraPermissions when storage is still missing. Once storage is granted, the
     * flow continues into the camera check instead of opening GalleryImagesFolder. The flag is
     * cleared before that continuation.
     */
    private boolean isReadWritegranted = false;
    SharedPreferences prefs;
    Typeface poiret, old;
    TextView insta1, insta;
    /**
     * Checked by checkPermission before the gallery is opened.
     */
    private String[] permission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Below API 29 the photo file in public DCIM also needs storage permission.
    private String[] permissioncamera = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.CAMERA};


    /**
     * Container into which showAdsinBottom adds the banner view built in code.
     */
    RelativeLayout adshow;
    /**
     * Each of the two preference files keeps an "IS_DENYED" flag. The flag is set when the system
     * reports that a rationale should be shown, which only happens after an earlier denial.
     */
    SharedPreferences.Editor permissionRAWPrefEditor;
    SharedPreferences permissionRAWPref;
    SharedPreferences.Editor permissionCameraPrefEditor;
    SharedPreferences permissionCameraPref;
    private AdView adView;
    int showlist = 0;

    /**
     * Request codes for the button-driven checks; onRequestPermissionsResult uses them to resume
     * either the gallery or the camera action.
     */
    int PERMISSION_REQUEST_CODE = 12;
    int PERMISSION_REQUEST_CODE_CAMERA = 14;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so the hide call is
        // guarded.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        setContentView(R.layout.dashboard);

        // Default preferences; onBackPressed reads their "locked" flag.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Starts the Mobile Ads SDK. The completion callback is empty, so loading the banner does
        // not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Both typefaces must be loaded before initilizeView applies them to the two title views.
        poiret = Typeface.createFromAsset(getAssets(), "PoiretOne-Regular_0.ttf");
        old = Typeface.createFromAsset(getAssets(), "old.ttf");
        // The editors are created once and reused by the permission checks; commit writes each
        // flag synchronously before the request is made.
        permissionRAWPref = getSharedPreferences("RAW_PERMISSIONS",
                Context.MODE_PRIVATE);
        permissionRAWPrefEditor = permissionRAWPref.edit();

        permissionCameraPref = getSharedPreferences("CAMERA_PERMISSIONS",
                Context.MODE_PRIVATE);
        permissionCameraPrefEditor = permissionCameraPref.edit();
        // Restores the capture path, so a photo taken while the activity was destroyed and
        // recreated can still be found in onActivityResult.
        if (savedInstanceState != null)
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        // Runs last because it uses the typefaces loaded above.
        initilizeView();


    }

    /* ==========================================================================
     * Initilize all views of dashboard layout
     */
    private void initilizeView() {

        insta1 = findViewById(R.id.insta1);
        insta = findViewById(R.id.insta);

        insta1.setTypeface(old);
        insta.setTypeface(poiret);
        galleryPick = findViewById(R.id.gallery_pick);
        cameraPick = findViewById(R.id.camera_pick);
        // The activity itself is the listener; onClick dispatches on the view id.
        galleryPick.setOnClickListener(this);
        cameraPick.setOnClickListener(this);
        showAdsinBottom();
    }

    /* ==========================================================================
     * Set A Ads Banner on Bottom on dasboard activity
     */
    private void showAdsinBottom() {
        adshow = findViewById(R.id.adshow);
        // The banner is built in code with the ad unit id taken from a string resource. loadBanner
        // sets its size before loading, because an AdView needs a size before loadAd.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admobBanner));
        adshow.addView(adView);
        loadBanner();
    }

    /* ==========================================================================
     * Load ads
     */
    private void loadBanner() {
        // The request carries one test device entry and no other targeting.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    /* ==========================================================================
     * Get a size of banner ads
     */
    private AdSize getAdSize() {
        // Converts the screen width from pixels to dp for the adaptive banner. For example, 1080
        // px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // The anchored adaptive size is computed for the current orientation only.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /* ==========================================================================
     * Pause banner ads
     */
    @Override
    public void onPause() {
        // The ad is paused before super.onPause, resumed after super.onResume and destroyed before
        // super.onDestroy, so it only runs while the activity is in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /* ==========================================================================
     * Resume banner ads
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /* ==========================================================================
     * Destroy banner ads
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /* ==========================================================================
     * Go to Gallery activity
     */
    private void gotoGallary() {
        // Plain start of GalleryImagesFolder with no extras; callers check storage permission
        // first.
        Intent intent = new Intent(this, GalleryImagesFolder.class);
        startActivity(intent);
    }

    /* ==========================================================================
     * Click event listener on views
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // If checkPermission returns false, a request is already in flight and
            // onRequestPermissionsResult opens the gallery later if it is granted.
            case R.id.gallery_pick:
                if (checkPermission()) {
                    gotoGallary();
                }

                break;
            // Same pattern for capture: cameraPicker runs now only if every permission in
            // permissioncamera is already held, otherwise after the request result.
            case R.id.camera_pick:
                if (checkPermissionCamera()) {
                    cameraPicker();
                }
                break;

        }
    }


    /* ==========================================================================
     * Check permission
     */
    private void checkReadAndWritePermissions() {


        // checkSelfPermission yields either granted or denied. The branches below separate three
        // denied cases using the rationale flag and the stored "IS_DENYED" flag.
        int permissionCheck = ContextCompat.checkSelfPermission(DashboardActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isPermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        boolean isPermissionDenied = permissionCheck == PackageManager.PERMISSION_DENIED;

        if (!isPermissionGranted) {
            if (isPermissionDenied) {

                // Case 1: the system asks for a rationale, which means the user denied before but
                // can still be asked. The flag is recorded and the request is made again.
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(DashboardActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    permissionRAWPrefEditor.putBoolean("IS_DENYED", true);
                    permissionRAWPrefEditor.commit();

                    ActivityCompat.requestPermissions(DashboardActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_RAW_PERMISSIONS);
                }
                // Case 2
                else if (permissionRAWPref.getBoolean("IS_DENYED", false)) {
                    dialogBox(REQUEST_APP_SETTINGS_RAW);
                }
                // Case 3
                else {

                    // Case 3 with the camera flag set shows the settings dialog. The storage
                    // request that follows this if/else runs in both branches.
                    if (permissionCameraPref.getBoolean("IS_DENYED", false)) {
                        dialogBox(REQUEST_APP_SETTINGS_RAW);

                    } else {
                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_RAW_PERMISSIONS);
                    }

                    ActivityCompat.requestPermissions(DashboardActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_RAW_PERMISSIONS);
                }
            } else {
                ActivityCompat.requestPermissions(DashboardActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_RAW_PERMISSIONS);
            }
        } else {

            // Storage is granted. If checkCameraPermissions sent the flow here, the flag is
            // cleared before calling back into it; without clearing, the two methods would keep
            // redirecting to each other. Otherwise GalleryImagesFolder is opened.
            if (isReadWritegranted) {
                isReadWritegranted = false;
                checkCameraPermissions();
            } else {

                Intent intent = new Intent(DashboardActivity.this, GalleryImagesFolder.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

            }
        }
    }

    /* ==========================================================================
     * Check permission for camera
     */
    private void checkCameraPermissions() {

        // Storage is required before camera is checked. If storage is missing, isReadWritegranted
        // is set and the storage check runs first; once it succeeds, that check calls back here.
        boolean isAllGranted = false;

        if (ContextCompat.checkSelfPermission(DashboardActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            isAllGranted = true;
        }


        if (!isAllGranted) {
            isReadWritegranted = true;

            checkReadAndWritePermissions();
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(
                    DashboardActivity.this, Manifest.permission.CAMERA);

            boolean isPermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;
            boolean isPermissionDenied = permissionCheck == PackageManager.PERMISSION_DENIED;

            // These lines print to standard output rather than to the Android log.
            System.out.println("Need TO Show : " + isPermissionGranted);
            System.out.println("Need TO Show : " + isPermissionDenied);
            if (!isPermissionGranted) {
                if (isPermissionDenied) {
                    // Same three-case logic as the storage check, using the camera preference flag
                    // and REQUEST_APP_SETTINGS_CAMERA.
                    boolean showPermission =
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                    DashboardActivity.this, Manifest.permission.CAMERA);

                    System.out.println("Need TO Show : " + showPermission);
                    if (showPermission) {

                        permissionCameraPrefEditor.putBoolean("IS_DENYED", true);
                        permissionCameraPrefEditor.commit();
                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSIONS);
                    }
                    // Case 2
                    else if (permissionCameraPref.getBoolean("IS_DENYED", false)) {
                        dialogBox(REQUEST_APP_SETTINGS_CAMERA);

                    } else if (permissionRAWPref.getBoolean("IS_DENYED", false) &&
                            permissionCameraPref.getBoolean("IS_DENYED", false)) {
                        dialogBox(REQUEST_APP_SETTINGS_CAMERA);

                    }
                    // Case 3
                    else {

                        ActivityCompat.requestPermissions(DashboardActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSIONS);
                    }
                } else {
                    ActivityCompat.requestPermissions(DashboardActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_CAMERA_PERMISSIONS);
                }
            } else {
                // Storage and camera are both granted, so capture starts directly.
                cameraPicker();
            }
        }


    }


    /* ==========================================================================
     * Camera picker for click pic
     */
    private void cameraPicker() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePicture();
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File pitureFile = null;
            try {
                // If file creation fails, pitureFile stays null and no capture is started.
                pitureFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE, in which case
            // nothing happens.
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                if (pitureFile != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pitureFile));
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);

                }
            }
        }

    }

    /* ==========================================================================
     * Take click pic
     */
    private void takePicture() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri photoURI = null;
            // Create the File where the photo should go
            try {
                File photoFile = createImageFile();

                // The authority string from resources must match a FileProvider declared for the
                // app, otherwise getUriForFile throws IllegalArgumentException, which this catch
                // does not handle.
                photoURI = FileProvider.getUriForFile(DashboardActivity.this,
                        getResources().getString(R.string.file_provider_authority)
                        , photoFile);
                System.out.println("photoURI :" + photoURI);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e("TakePicture", ex.getMessage());
            }


            // If file creation failed, photoURI stays null and no capture starts, since the
            // camera app would return nothing at mCurrentPhotoPath.
            if (photoURI != null) {
                // With EXTRA_OUTPUT the camera app writes the full image into the given file.
                // onActivityResult therefore reads the photo from mCurrentPhotoPath, not from the
                // returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, CAMERA_REQUEST);
            }

        }

    }

    /* ==========================================================================
     * Create an image file and store its path in mCurrentPhotoPath.
     */

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG_" followed by the local date and time to the second and a trailing
        // underscore.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The public DCIM/Camera directory; below API 29, writing here needs the storage
        // permission requested together with camera.
        File storageDir =
                new File(Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DCIM), "Camera");
        System.out.println("storageDir  : " + storageDir.getAbsoluteFile());
        // createTempFile appends a unique suffix after the prefix, so two captures within the same
        // second still get distinct file names; it throws IOException if the DCIM/Camera directory
        // cannot be made or written.
        storageDir.mkdirs();
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The "file:" prefix lets Uri.parse turn the string back into a file URI whose getPath is
        // the absolute path. For example "/sdcard/DCIM/Camera/x.jpg" is stored as
        // "file:/sdcard/DCIM/Camera/x.jpg".
        mCurrentPhotoPath = "file:" + imageFile.getAbsolutePath();
        System.out.println("mCurrentPhotoPath rrr:" + mCurrentPhotoPath + ":" + imageFile.exists());

        return imageFile;
    }

    /* ==========================================================================
     * Create Dialog Box
     */

    private void dialogBox(final int requestCode) {
        // requestCode is forwarded to the settings activity so onActivityResult knows which
        // permission to recheck when the user comes back.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Permission");
        builder.setMessage("InstaGrid doesn\u2019t have permission to access the gallery.");
        builder.setIcon(R.drawable.watermarkicon);
        builder.setPositiveButton("Go to Settings",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A "package:" URI with this app's package name opens its own details page
                        // in system settings, where permissions can be turned on.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, requestCode);

                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {


                        // Cancel only closes the dialog; no request is made and no flag changes.
                        dialog.cancel();
                    }
                });


        builder.show();
    }


    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Counts the denied entries in the result. The action resumes only when none are denied.
        // For example, a camera request below API 29 returning [granted, denied] gives a count of
        // 1, so no capture starts.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            int counterPermission = 0;

            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    perms.put(permissions[i], grantResults[i]);
                    counterPermission++;
                }
            }


            // The flow continues only when no permission in the request came back denied; an empty
            // result array, as delivered when the request is cancelled, does not continue.
            if (counterPermission == 0 && grantResults.length > 0) {

                gotoGallary();
            }
        }
        // The two request codes differ, so at most one of these blocks handles a given result.
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            int counterPermission = 0;

            for (int i = 0; i < grantResults.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    perms.put(permissions[i], grantResults[i]);
                    counterPermission++;
                }
            }


            // An empty result array, as delivered when the request is cancelled, is not treated as
            // granted.
            if (counterPermission == 0 && grantResults.length > 0) {

                cameraPicker();
            }
        }


    }


    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // The two branches below do the same work and differ only in order: from API 24 the file
        // is scanned before DrowImageView starts, and below that it is scanned after.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                System.out.println("mCurrentPhotoPath :" + mCurrentPhotoPath);

                // mCurrentPhotoPath is set by createImageFile and kept in the saved state, so it
                // survives the activity being recreated while the camera app is open.
                if (mCurrentPhotoPath == null)
                    return;


                // Parsing the "file:" string and taking getPath recovers the absolute file path,
                // which is used both for the EXIF read and for the scan.
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                System.out.println("imageUri :" + imageUri);
                int rotationForImage = getRotationFromCamera(this, imageUri);
                System.out.println("rotation :" + rotationForImage);
                File file = new File(imageUri.getPath());


                // Adds the taken photo to a gallery so that it shows up for the end user.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });


                // DrowImageView receives the URI string, the absolute path, the rotation in
                // degrees, and CAMERA set to 1.
                Intent intent = new Intent(DashboardActivity.this, DrowImageView.class);
                intent.putExtra("fileUri", imageUri.toString());
                intent.putExtra("pathimage", file.getAbsolutePath());
                intent.putExtra("rotation", rotationForImage);
                intent.putExtra("CAMERA", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

            } else {
                if (mCurrentPhotoPath == null)
                    return;


                Uri imageUri = Uri.parse(mCurrentPhotoPath);

                File file = new File(imageUri.getPath());


                int rotationForImage = getRotationFromCamera(this, imageUri);
                System.out.println("rotation :" + rotationForImage);
                Intent intent = new Intent(DashboardActivity.this, DrowImageView.class);

                intent.putExtra("fileUri", imageUri.toString());
                intent.putExtra("pathimage", file.getAbsolutePath());
                intent.putExtra("CAMERA", 1);
                intent.putExtra("rotation", rotationForImage);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                // Adds the taken photo to a gallery so that it shows up for the end user.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });

            }

        } else if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK) {
            // For a picked image, rotation and path both derive from the returned data URI; the
            // path comes from a MediaStore query in getRealPathFromURI.
            Uri uri = imageReturnedIntent.getData();

            int rotationForImage = getRotationFromCamera(DashboardActivity.this, uri);
            String realPath = getRealPathFromURI(DashboardActivity.this, uri);
            Intent intent = new Intent(DashboardActivity.this, DrowImageView.class);
            intent.putExtra("fileUri", uri.toString());
            intent.putExtra("pathimage", realPath);
            intent.putExtra("rotation", rotationForImage);

            startActivity(intent);

        } else if (requestCode == REQUEST_APP_SETTINGS_CAMERA) {
            // The settings screen returns no meaningful result code, so resultCode is not checked;
            // the current permission state is read directly instead.
            int permissionCheck = ContextCompat.checkSelfPermission(DashboardActivity.this,
                    Manifest.permission.CAMERA);
            boolean isPermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

            if (!isPermissionGranted) {

                // When the permission is still missing, the first_page string is shown centred as
                // a short toast and nothing else happens.
                Toast toast = Toast
                        .makeText(DashboardActivity.this, getResources().getString(R.string.first_page),
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                cameraPicker();
            }

        } else if (requestCode == REQUEST_APP_SETTINGS_RAW) {

            int permissionCheck = ContextCompat.checkSelfPermission(DashboardActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean isPermissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

            if (!isPermissionGranted) {
                Toast toast = Toast
                        .makeText(DashboardActivity.this,
                                getResources().getString(R.string.first_page),
                                Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

            } else {

                // Same continuation rule as in checkReadAndWritePermissions: a pending camera flow
                // resumes with the flag cleared first; otherwise the gallery opens.
                if (isReadWritegranted) {

                    isReadWritegranted = false;
                    checkCameraPermissions();
                } else {
                    System.out.println("isReadWritegranted :" + isReadWritegranted);

                    Intent intent = new Intent(DashboardActivity.this, GalleryImagesFolder.class);
                    startActivity(intent);

                }
            }

        }


    }

    /* ==========================================================================
     * Keep the photo path while the camera app is open
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate; without it, a recreated activity would have a null
        // path and would drop the capture result.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    /* ==========================================================================
     * get rotation of capturing pic
     */
    static int getRotationFromCamera(Context context, Uri imageUri) {
        // Returns the clockwise rotation in degrees: 90, 180 or 270 for the matching EXIF tags. It
        // returns 0 for normal, missing or flipped orientations and whenever reading fails, since
        // every exception is caught.
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageUri, null);
            // ExifInterface is opened on imageUri.getPath() as a file path. The path of a content
            // URI usually names no file, so the read throws and 0 is returned.
            ExifInterface ei = new ExifInterface(imageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);


            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
        return rotate;
    }


    /* ==========================================================================
     * Resolve the file path of a content URI
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        // Expects the query to return a cursor with at least one row. A null cursor or an empty
        // result makes the column lookup or getString throw. The finally block closes the cursor
        // on every exit path.
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /* ==========================================================================
     * check permission from here
     */
    private boolean checkPermission() {

        // Collects only the permissions not yet granted. If any remain, it requests just those and
        // returns false, and the result arrives later in onRequestPermissionsResult. If the list
        // is empty, it returns true at once.
        final List<String> permissionsList = new ArrayList<>();
        for (String aPermission : permission) {
            if (ContextCompat.checkSelfPermission(this,
                    aPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(aPermission);
            }
        }
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    PERMISSION_REQUEST_CODE);
            return false;
        } else {
            return true;
        }
    }

    /* ==========================================================================
     * Check permission for camera
     */
    private boolean checkPermissionCamera() {

        // Same pattern for permissioncamera. For example, below API 29 with camera already granted
        // but storage missing, the request contains only WRITE_EXTERNAL_STORAGE.
        final List<String> permissionsList = new ArrayList<>();
        for (String aPermission : permissioncamera) {
            if (ContextCompat.checkSelfPermission(this,
                    aPermission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(aPermission);
            }
        }
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    PERMISSION_REQUEST_CODE_CAMERA);
            return false;
        } else {
            return true;
        }
    }

    /* ==========================================================================
     * Finish if locked, otherwise show the rate popup
     */
    @Override
    public void onBackPressed() {
        // When "locked" is true, back finishes the activity. Otherwise back does not close the
        // screen here; it shows the CustomDialog rate popup with argument 1.
        if (prefs.getBoolean("locked", false)) {
            finish();
        } else {
            CustomDialog ratingDialog = new CustomDialog(this);
            ratingDialog.showRatePopup(1);

        }
    }


}
