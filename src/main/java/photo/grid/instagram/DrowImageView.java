/*
 * Loads a picture named by the intent's "pathimage" extra into a crop view, lets the user choose a
 * grid of one to five rows by three columns, crops to that shape and opens ShowImage with the
 * result. The grid buttons set rowHeight and rowWidth and the crop aspect ratio; the menu crop
 * action starts an asynchronous crop whose result comes back to handleCropResult, and BitmapWriter
 * then saves it off the main thread. The clickcrop and isFinalized flags block grid changes and
 * second crops until the current crop ends. The onBack flag stops any pending callback from
 * opening ShowImage once the user has left. Banner and interstitial ads are loaded alongside.
 */
package photo.grid.instagram;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import photo.grid.instagram.cropper.CropImageView;
import photo.grid.instagram.cropper.VCallback;

import photogrid.ninecut.gridmaker.instagram.R;

public class DrowImageView extends AppCompatActivity implements View.OnClickListener,
	ActivityCompat.OnRequestPermissionsResultCallback,
	CropImageView.OnCropImageCompleteListener, CropImageView.OnSetImageUriCompleteListener, VCallback {

private CropImageView cropImageView;
private Toolbar toolbar;
private Bitmap cropedImage;
private int RESULT_LOAD_IMG = 155;
/**
 * isFinalized and clickcrop start true and are set false together when a crop starts; they return
 * to true once the crop has been written, or has failed, so they act as a single in-progress
 * latch.
 */
private boolean isFinalized = true, clickcrop = true, onBack = false;
private RelativeLayout cropper_progress;
private String imageString,pathimage;
private Uri imageUri;
private Button three_one, three_two, three_three, three_four, three_five,bt_crop;
private Uri uriToSend;
/**
 * rowWidth is 3 for every grid button, and rowHeight ranges from 1 to 5. A value of 0 is replaced
 * by 3 before it is used. CAMERA comes from the intent and defaults to 0.
 */
private int rowWidth, rowHeight,CAMERA;
private static final int REQUEST_WRITE_PERMISSION = 786;
private InterstitialAd mInterstitialAd;
private AdView adView;
private Bitmap selectedImage;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.drawimage_view);

	MobileAds.initialize(this, new OnInitializationCompleteListener() {
		@Override
		public void onInitializationComplete(InitializationStatus initializationStatus) {
		}
	});
	this.toolbar = findViewById(R.id.toolbar);
	CAMERA=getIntent().getIntExtra("CAMERA",0);
	if (null != toolbar) {
		toolbar.setTitle(getResources().getString(R.string.toolbar_drow));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// The intent values and views must be set up before sendUriForCrop, because it reads pathimage
	// and cropImageView.
	getIntentValue();
	getViewId();
	loadIntestial();

	sendUriForCrop(imageUri);


}

/**
 * When the interstitial is closed, ShowImage is opened only if getCroppedPath has already stored
 * imagepath.
 */
private void loadIntestial() {
	mInterstitialAd = new InterstitialAd(this);
	mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobIntestial));
	mInterstitialAd.loadAd(new AdRequest.Builder().build());
	mInterstitialAd.setAdListener(new AdListener() {
		@Override
		public void onAdClosed() {
			if (imagepath != null) {
				startNewActivity(imagepath);
            }
        }
    });
}

private void getIntentValue() {

	pathimage=getIntent().getStringExtra("pathimage");

	imageString = getIntent().getStringExtra("fileUri");
	imageUri = Uri.parse(imageString);
	System.out.println("imageUri : " + imageUri);
}

private void getViewId() {
	cropper_progress = findViewById(R.id.cropper_progress);


	cropImageView = findViewById(R.id.cropImageView);
	// Registering this activity as vCallback is how getCroppedPath gets called.
	cropImageView.setvCallback(this);
	cropImageView.setActivityContext(DrowImageView.this);
	cropImageView.setOnSetImageUriCompleteListener(DrowImageView.this);
	cropImageView.setOnCropImageCompleteListener(DrowImageView.this);

	three_one = findViewById(R.id.three_one);
	three_two = findViewById(R.id.three_two);
	three_three = findViewById(R.id.three_three);
	three_four = findViewById(R.id.three_four);
	three_five = findViewById(R.id.three_five);


	cropImageView.setGuidelines(CropImageView.Guidelines.ON);

	// Both fields start at 0, so the default grid is 3 by 3.
	if (rowHeight == 0 || rowWidth == 0) {
		rowHeight = 3;
		rowWidth = 3;
	}

	three_five.setOnClickListener(this);
	three_four.setOnClickListener(this);
	three_two.setOnClickListener(this);
	three_three.setOnClickListener(this);
	three_one.setOnClickListener(this);
	// Show banner ad at the bottom
	showAdsinBottom();

}

RelativeLayout adshow;

private void showAdsinBottom() {
	adshow = findViewById(R.id.adshow);
	adView = new AdView(this);
	adView.setAdUnitId(getString(R.string.admobBanner));
	adshow.addView(adView);
	loadBanner();

}

private void loadBanner() {
	AdRequest adRequest =
		new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
			.build();
	AdSize adSize = getAdSize();
	// Set the adaptive ad size on the ad view.
	adView.setAdSize(adSize);

	// Start loading the ad in the background.
	adView.loadAd(adRequest);
}

/**
 * Converts the screen width from pixels to density-independent units for the adaptive banner. For
 * example, 1080 px at density 2.625 gives (int) 411.43, which is 411.
 */
private AdSize getAdSize() {
	// Determine the screen width to use for the ad width.
	Display display = getWindowManager().getDefaultDisplay();
	DisplayMetrics outMetrics = new DisplayMetrics();
	display.getMetrics(outMetrics);
	
	float widthPixels = outMetrics.widthPixels;
	float density = outMetrics.density;
	
	int adWidth = (int) (widthPixels / density);

	// Get adaptive ad size and return for setting on the ad view.
	return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	
}

/**
 * {@inheritDoc}
 */
@Override
public void onResume() {
	super.onResume();

	// Resume the AdView.
	if (adView != null) {
		adView.resume();
	}
}

/**
 * {@inheritDoc}
 */
@Override
public void onDestroy() {
	// Destroy the AdView.
	if (adView != null) {
		adView.destroy();
	}
	super.onDestroy();
}

/**
 * Shows the progress overlay, runs sendUriForCrop on a worker thread, then hides the overlay
 * again.
 */
private class SetImageAsync extends AsyncTask<Void, Void, Void> {

	@Override
	protected void onPreExecute() {
		cropper_progress.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... voids) {

		sendUriForCrop(imageUri);
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		cropper_progress.setVisibility(View.INVISIBLE);
		super.onPostExecute(aVoid);
	}
}

/**
 * The picture is loaded from pathimage, turned into a MediaStore content URI. After that, the
 * "rotation" extra is applied, defaulting to 0 degrees.
 */
private void sendUriForCrop(Uri selectedImase) {


	cropImageView.setImageUriAsync(getImageContentUri(DrowImageView.this, new File(pathimage)));
	int rotation = getIntent().getIntExtra("rotation",0);
	cropImageView.rotateImage(rotation);
	cropImageView.setGuidelines(CropImageView.Guidelines.ON);
}

/**
 * Finds the MediaStore row whose DATA column equals the absolute path. If no row exists but the
 * file does, a new row is inserted and its URI returned. If the file does not exist either, it
 * returns null. The cursor is closed on every branch.
 */
public static Uri getImageContentUri(Context context, File imageFile) {
	String filePath = imageFile.getAbsolutePath();
	Cursor cursor = context.getContentResolver().query(
		MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		new String[]{MediaStore.Images.Media._ID},
		MediaStore.Images.Media.DATA + "=? ",
		new String[]{filePath}, null);

	if (cursor != null && cursor.moveToFirst()) {
		int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		cursor.close();
		// For example, an id of 42 gives the EXTERNAL_CONTENT_URI with "/42" appended.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
	} else {
		if (cursor != null)
			cursor.close();
		if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.main, menu);
	return true;
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	// The crop item is only enabled here, while no crop is running; nothing here disables it.
	if (isFinalized) {
		menu.findItem(R.id.main_action_crop).setEnabled(true);

	}
	return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();

	switch (id) {
	case R.id.main_action_crop:
		// A crop started while another is still running is ignored.
		if (clickcrop) {
			clickcrop = false;
			isFinalized = false;

			cropper_progress.setVisibility(View.VISIBLE);
			if (rowHeight == 0 || rowWidth == 0) {
				rowHeight = 3;
				rowWidth = 3;
			}

			// The ratio is columns to rows, so a 3-by-4 grid crops at 3:4.
			cropImageView.setAspectRatio(rowWidth, rowHeight);
			cropImageView.setGuidelines(CropImageView.Guidelines.ON);
			// The result arrives asynchronously in onCropImageComplete.
			cropImageView.getCroppedImageAsync();

		}

		return true;

	case android.R.id.home:
		// Setting onBack keeps a crop that finishes later from opening ShowImage.
		onBack = true;
		finish();
		break;
	}

	return super.onOptionsItemSelected(item);
}

// For Crop Image
String imagepath;




@Override
public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {

	handleCropResult(result);
}

/**
 * On success, the bitmap is handed to BitmapWriter through the cropedImage field. On failure, the
 * in-progress latch is released and the progress overlay is hidden so the user can try again.
 */
private void handleCropResult(CropImageView.CropResult result) {

	if (rowHeight == 0 || rowWidth == 0) {

		rowHeight = 3;
		rowWidth = 3;

	}

	if (result.getError() == null) {

		cropedImage = result.getBitmap();

		new BitmapWriter().execute();

	} else {
		Log.e("AIC", "Failed to crop image", result.getError());
		isFinalized = true;
		clickcrop = true;
		cropper_progress.setVisibility(View.INVISIBLE);
		Toast.makeText(DrowImageView.this, "Image crop failed: " + result.getError().getMessage(),
			Toast.LENGTH_LONG).show();
	}
}

@Override
public void onClick(View view) {
	// Each button highlights itself, resets the other four and sets the row count and aspect
	// ratio. For example, three_two gives 2 rows and a 3:2 crop. Taps are ignored while a crop is
	// running.
	switch (view.getId()) {

	case R.id.three_five:


		if (clickcrop) {
			three_five.setBackgroundResource(R.drawable.drawable_photofoldergridclick);
			three_two.setBackgroundResource(R.drawable.drawable_photofolder);
			three_three.setBackgroundResource(R.drawable.drawable_photofolder);
			three_four.setBackgroundResource(R.drawable.drawable_photofolder);
			three_one.setBackgroundResource(R.drawable.drawable_photofolder);
			rowHeight = 5;
			rowWidth = 3;
			cropImageView.setAspectRatio(3, 5);
		}


		break;

	case R.id.three_four:


		if (clickcrop) {
			three_four.setBackgroundResource(R.drawable.drawable_photofoldergridclick);
			three_two.setBackgroundResource(R.drawable.drawable_photofolder);
			three_three.setBackgroundResource(R.drawable.drawable_photofolder);
			three_one.setBackgroundResource(R.drawable.drawable_photofolder);
			three_five.setBackgroundResource(R.drawable.drawable_photofolder);
			rowHeight = 4;
			rowWidth = 3;
			cropImageView.setAspectRatio(3, 4);

		}


		break;

	case R.id.three_two:


		if (clickcrop) {
			three_two.setBackgroundResource(R.drawable.drawable_photofoldergridclick);
			three_one.setBackgroundResource(R.drawable.drawable_photofolder);
			three_three.setBackgroundResource(R.drawable.drawable_photofolder);
			three_four.setBackgroundResource(R.drawable.drawable_photofolder);
			three_five.setBackgroundResource(R.drawable.drawable_photofolder);
			rowHeight = 2;
			rowWidth = 3;
			cropImageView.setAspectRatio(3, 2);
		}


		break;

	case R.id.three_three:


		if (clickcrop) {
			three_three.setBackgroundResource(R.drawable.drawable_photofoldergridclick);
			three_two.setBackgroundResource(R.drawable.drawable_photofolder);
			three_one.setBackgroundResource(R.drawable.drawable_photofolder);
			three_four.setBackgroundResource(R.drawable.drawable_photofolder);
			three_five.setBackgroundResource(R.drawable.drawable_photofolder);
			rowHeight = 3;
			rowWidth = 3;
			cropImageView.setAspectRatio(3, 3);

		}


		break;


	case R.id.three_one:


		if (clickcrop) {
			three_one.setBackgroundResource(R.drawable.drawable_photofoldergridclick);
			three_two.setBackgroundResource(R.drawable.drawable_photofolder);
			three_three.setBackgroundResource(R.drawable.drawable_photofolder);
			three_four.setBackgroundResource(R.drawable.drawable_photofolder);
			three_five.setBackgroundResource(R.drawable.drawable_photofolder);
			rowHeight = 1;
			rowWidth = 3;
			cropImageView.setAspectRatio(3, 1);


		}


		break;
	}
}

// store Bitmap as file and return Path
class BitmapWriter extends AsyncTask<Void, Void, String> {


	/**
	 * Saves cropedImage into a "Temp" folder under the app's internal files directory and returns
	 * the absolute path of the saved file.
	 */
	@Override
	protected String doInBackground(Void... params) {

		File extDir = new File(DrowImageView.this.getFilesDir(), "Temp");
		if (!extDir.exists()) {
			extDir.mkdirs();
		} else {
			extDir.delete();
			extDir.mkdirs();
		}
		Integer fileNumber;
		File croppedFile;
		fileNumber = 0;
		// fileNumber is always 0, so each crop replaces the previous file of the same name.
		croppedFile = new File(extDir, "Croppedimage" + fileNumber + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(croppedFile);
			cropedImage
				.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			// After recycle, the bitmap can no longer be drawn or written, so cropedImage must not
			// be used again.
			cropedImage.recycle();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}


		// The path is returned only when writing succeeded; on failure null keeps onPostExecute
		// from opening ShowImage.
		return croppedFile.getAbsolutePath();
	}


	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);

		// The latch is released whether or not the write succeeded.
		isFinalized = true;
		cropper_progress.setVisibility(View.INVISIBLE);
		clickcrop = true;

		// After the user leaves with back or home, the written crop opens no new screen.
		if (result != null && !onBack) {

			System.gc();

			Intent intent = new Intent(DrowImageView.this, ShowImage.class);
			intent.putExtra("row_height", rowHeight);
			intent.putExtra("row_width", rowWidth);

			intent.putExtra("pathimage", result);
			startActivity(intent);

			// The crop view is cleared 2000 ms after ShowImage is started, not immediately.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					cropImageView.clearImage();

				}
			}, 2000);

		}

	}


}

/**
 * Nothing is done when the image finishes loading or fails to load.
 */
@Override
public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {


}

/**
 * This is the VCallback hook from the crop view. If the interstitial has loaded, it is shown and
 * its close listener opens ShowImage with the stored imagepath. Otherwise ShowImage opens at once.
 * Nothing happens once the user has left.
 */
@Override
public void getCroppedPath(String path) {
	System.out.println("Bitmap Path : " + path);
	System.gc();
	if (!onBack) {
		imagepath = path;
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
	} else {
		startNewActivity(imagepath);
	 }
 }
}

/**
 * Releases the latch, passes the grid size and path to ShowImage, and finishes this activity.
 */
private void startNewActivity(String path){
	isFinalized = true;
	clickcrop = true;
	cropper_progress.setVisibility(View.INVISIBLE);

	Intent intent = new Intent(DrowImageView.this, ShowImage.class);
	intent.putExtra("row_height", rowHeight);
	intent.putExtra("row_width", rowWidth);
	intent.putExtra("pathimage", path);
	startActivity(intent);
	finish();
}

/**
 * Returns the largest power of two that keeps both halved dimensions, divided by it, at or above
 * the requested size. For example, a 4000x3000 image with a 1000x750 request gives halves of 2000
 * and 1500. Those pass at 1 and at 2, but at 4 they give 500 and 375, which fail, so the result is
 * 4.
 */
public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
{
  // Raw height and width of image
  final int height = options.outHeight;
  final int width = options.outWidth;
  int inSampleSize = 1;

  if (height > reqHeight || width > reqWidth)
  {

	// Half of the raw height and width
	final int heightRatio = height / 2;
	final int widthRatio = width / 2;

	// Double inSampleSize while both halved dimensions, scaled down,
	// stay larger than or equal to the requested height and width.
	while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth)
	{
	  inSampleSize *= 2;
	}
  }

  return inSampleSize;
}

/**
 * API level 19 and up reports the allocated size, API 12 and up reports getByteCount, and older
 * versions compute row bytes times height.
 */
public static long byteSizeOf(Bitmap bitmap) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		return bitmap.getAllocationByteCount();
	}
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
		return bitmap.getByteCount();
	}
	return bitmap.getRowBytes() * bitmap.getHeight();
}


/**
 * The 1024-based power is found with logarithms. For example, 1536 gives (int) 1.058, which is 1,
 * so the result is "1.5 KB". Sizes of zero or less give "0".
 */
public static String getFileSize(long size) {
	if (size <= 0)
		return "0";

	final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

	int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

	return new DecimalFormat("#,##0.#").format(size / Math.pow(1024,
		digitGroups))
		+ " " + units[digitGroups];
}


/**
 * The factor is 1 below 3; otherwise it is 2 divided by size, so a size of 4 gives 0.5.
 */
private double sizefactor(double size) {
	double factor = 1;

	System.out.println("size-->" + size);

	if (size >= 3) {
		factor = 1 / (size / 2);
		System.out.println("size-->" + factor + ":" + (size / 2));
	}

	return factor;
}

@Override
protected void onPause() {
	// Pause the AdView.
	if (adView != null) {
		adView.pause();
	}

	super.onPause();
}

@Override
public void onBackPressed() {
	super.onBackPressed();
	// Setting onBack stops a crop or ad callback that arrives later from opening ShowImage.
	onBack = true;
	finish();
}
}
