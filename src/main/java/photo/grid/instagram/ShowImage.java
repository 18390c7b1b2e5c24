/*
 * Cuts one photo into a grid of tiles, shows them, and lets the user save every tile to external
 * storage or send the tiles one at a time to Instagram. onCreate reads the image path and grid
 * size from the intent, decodes a downsampled bitmap and starts a chain of AsyncTasks.
 * addWaterMark stamps the app name onto a copy and writes it to Temp, ImageSpliterNew cuts that
 * copy into tiles and fills gdata, and ImageSpliterWhithoutWatermarkNew cuts the plain photo and
 * adds matching paths to the same entries. isWatermarclick holds the buttons back until the marked
 * grid is shown, isRemoved picks which tile set is used, and counter walks gdata from the last
 * tile to the first.
 */
package photo.grid.instagram;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.grid.instagram.utlity.GridData;
import photo.grid.instagram.utlity.GridDataNew;
import photo.grid.instagram.utlity.SquaredImageView;

import photogrid.ninecut.gridmaker.instagram.R;

public class ShowImage extends AppCompatActivity implements View.OnClickListener {

    private GridData data;
    /**
     * Number of tiles already handed to the share intent: listPath[counter] is the next file, and
     * gdata.size() - counter - 1 is the cell it came from. It is reset to 0 only on a share click
     * while uploadingfile is still true.
     */
    private int counter = 0;
    /**
     * Path of the full watermarked image written by addWaterMark(Bitmap, Bitmap) and decoded by
     * ImageSpliterNew; it is assigned in a finally block, so it holds the path even when the write
     * failed.
     */
    private String image_path_with_watermar;
    private Bitmap bitmapImageWithWaterMark;
    private GridView gridviewexp;
    private ScrollView scroll_up;
    private String bg_color = "#fdfdfd";
    private String text_color = "#ffffff";
    /**
     * Tiles gathered by splitBitmap before they are written; emptied at the end of each call and
     * recreated in addWaterMark.onPostExecute.
     */
    private ArrayList<Bitmap> listBitmap;
    /**
     * One GridData per tile for ImageAdapter's icons; only splitBitmap with flag 1 appends to it,
     * so ImageAdapter needs that pass to have run for every position it shows.
     */
    public List<GridData> uploadStatusData;
    private int mainImageWidth, mainImageHeight, heightRatioo;
    private Typeface pacifico;
    private Bitmap user_bitmap, waterMarkBitmap;
    private String pathWithWater, pathimage, uploadId;
    private File[] listPath;
    /**
     * True until the first hookUpload call; while true a share click rebuilds listPath and
     * restarts counter at 0, afterwards clicks continue from counter.
     */
    private boolean uploadingfile = true;
    String bitTitle;
    private String filepath;
    private Button share, save;
    private int rowheight, rowWidth;
    private int cropImgwidth, cropImgheight;
    /**
     * Tile files written by splitBitmap, last tile first.
     */
    List<File> path_with_watermark;
    List<File> path_without_watermark;
    private List<File> savefileArray;
    private Bitmap photoBitmap;
    private int deviceWidth, deviceHeight;
    private ProgressDialog dialog;
    private ImageSpliter imageSpliter;
    private GridView gridview;
    private boolean splitpathChecker = true;
    private ImageAdapter adapter;
    private ImageAdapter.ViewHolder viewHolder;
    /**
     * Chooses which path ImageAdapterNew loads into each cell it binds: the marked tile when true,
     * the plain one when false.
     */
    boolean exitTask = false, showWaterMark = true;
    /**
     * Set true in ImageSpliterNew.onPostExecute once the marked grid is shown; before that save,
     * share and the checkbox do nothing, and neither do back and home while isShowlogout holds.
     */
    private boolean isWatermarclick = false;
    private String URL_UPLOADPHOTO = "https://i.instagram.com/api/v1/upload/photo/";
    private String URL_CONFIG = "https://i.instagram.com/api/v1/media/configure/?";
    private String URL_EXPOSE = "https://i.instagram.com/api/v1/qe/expose/";
    private boolean uploadFail = false, uploadSuccess = false, configureFail = false, configureSuccess = false;
    /**
     * imageUploaded turns save into a jump to DashboardActivity and share into opening the stored
     * profile; onBackPress makes back and home open dialogBox instead of finishing.
     */
    private boolean onBackPress = false, imageUploaded = false;
    private boolean isShowlogout = true;
    private AdView adView; // Bottom banner

    /**
     * One entry per tile in row-major order, so index 0 is the top-left tile and the last index
     * the bottom-right one; each holds the marked and plain paths plus the flags ImageAdapterNew
     * reads.
     */
    List<GridDataNew> gdata;
    List<String> path_of_waterMark;
    ImageAdapterNew adapterNew;
    GridDataNew gridData;
    SpinKitView upload_progress;

    /**
     * True after removeWatermark; save and share then use each entry's plain path, and the next
     * checkbox click puts the mark back.
     */
    private boolean isRemoved = false;

    RelativeLayout adshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView because four or more rows use a layout with a bare grid,
        // while fewer rows use a grid inside a ScrollView whose height initilizeView sets.
        rowheight = getIntent().getIntExtra("row_height", 1);
        if (rowheight >= 4) {
            setContentView(R.layout.activity_show_imagefour);
        } else {
            setContentView(R.layout.activity_show_image);
        }

        // Initialize the Google Mobile Ads SDK once and retrieve the singleton SDK instance
        // with the MobileAds.initialize method.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus status) {
            }
        });
        // Lifts every StrictMode check for this thread, so the file reads and writes done on the
        // main thread, such as getPhotoBitmap below and the share path, raise no StrictMode
        // penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Must follow setContentView, since it looks up the banner container in the inflated
        // layout.
        showAdsinBottom();

        savefileArray = new ArrayList<>();
        path_with_watermark = new ArrayList<>();
        path_without_watermark = new ArrayList<>();
        pacifico = Typeface.createFromAsset(getAssets(), "Pacifico.ttf");

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.toolbar_show));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Raw display size in pixels; initilizeView needs deviceWidth to size the grid, so this
        // comes first.
        Display display = getWindowManager().getDefaultDisplay();
        deviceWidth = display.getWidth();
        deviceHeight = display.getHeight();

        // getIntentValue sets rowheight, rowWidth, photoBitmap and the crop sizes that grid sizing
        // and the watermark task both read, so it must run before either.
        getIntentValue();
        initilizeView();

        heightRatioo = mainImageHeight / 10;
        System.out.println("heightRatioo :mainImageHeight" + heightRatioo + ":" + mainImageHeight);

        // Starts the background chain; filling gdata and enabling the buttons both follow from
        // this task's completion.
        new addWaterMark().execute();

    }

    /**
     * Per-tile progress callback; both adapters implement it with empty bodies, and ImageAdapter
     * registers itself through setprogrssInstance.
     */
    public interface ProgressUpdate {
        void onUploadProgress(int counter);
    }

    private ProgressUpdate progressUpdate;

    /**
     * Keeps one listener; a later call replaces the earlier one.
     */
    public void setprogrssInstance(ProgressUpdate progressUpdate) {
        this.progressUpdate = progressUpdate;
    }

    public ProgressUpdate getprogrssInstance() {
        return progressUpdate;
    }

    /**
     * Write new image.
     *
     * @param bitResult the bit result
     */
    private void bitmapToCut(Bitmap bitResult) {
        // Writes bitResult as a quality-85 JPEG to test/new.jpg under the external storage root.
        // File.delete only removes an empty directory, so a folder that still has files stays, and
        // mkdirs recreates it when it is gone; write errors are printed, not rethrown.
        File direct = new File(Environment.getExternalStorageDirectory() + "/test/");
        direct.delete();
        if (!direct.exists()) {
            direct.mkdirs();
        }
        String file_path = Environment.getExternalStorageDirectory()
                + "/test/new.jpg";
        File file = new File(file_path);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitResult.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adding water mark on selected image
     */
    private void addingwaterMark() {

        // Runs on the addWaterMark task's background thread. The second decode is scaled to the
        // first one's size; drawWaterMark reads only the config of user_bitmap and ignores
        // bmpMaster, then addWaterMark(Bitmap, Bitmap) paints the result over photoBitmap and
        // saves it, and only after both return is bmpMaster recycled.
        Bitmap bmpMaster = BitmapFactory.decodeResource(getResources(), R.drawable.watermarkicon);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.watermarkicon);
        if (b != null) {
            user_bitmap = Bitmap
                    .createScaledBitmap(b,
                            bmpMaster.getWidth(), bmpMaster.getHeight(),
                            false);
        } else {
            user_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermarkicon);
        }
        addWaterMark(photoBitmap, drawWaterMark(user_bitmap, bmpMaster, getResources().getString(R.string.app_name)));
        bmpMaster.recycle();
    }

    /**
     * For fewer than four rows the grid gets a third of the screen width per row: a 1080-pixel
     * screen with 3 rows gives 360 * 3 = 1080 pixels, so the whole grid is laid out inside the
     * ScrollView. Save and share start disabled until ImageSpliterNew enables them.
     */
    private void initilizeView() {
        if (rowheight >= 4) {
            gridview = findViewById(R.id.gridview);
        } else {
            scroll_up = findViewById(R.id.scroll_above);
            gridviewexp = findViewById(R.id.gridview);
            int gridViewHeight = deviceWidth / 3;
            float heightNew = gridViewHeight;
            heightNew = heightNew * rowheight;
            ViewGroup.LayoutParams params = gridviewexp.getLayoutParams();
            params.height = (int) heightNew;
            System.out.println("deviceWidth :heightNew" + deviceWidth + ":" + heightNew);
            gridviewexp.setLayoutParams(params);
        }
        share = findViewById(R.id.share);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        share.setOnClickListener(this);
        share.setEnabled(false);
        save.setEnabled(false);
        upload_progress = findViewById(R.id.upload_progress);
    }

    /**
     * Get data value from EDIT page intent data
     */
    private void getIntentValue() {
        // bitTitle is the file name up to its first dot, e.g. IMG_12.final.jpg gives IMG_12, and
        // it appears in the names saveCutPictures writes. The crop sizes come from the decoded,
        // possibly downsampled bitmap, so the watermark geometry matches the bitmap it is drawn
        // on.
        pathimage = getIntent().getStringExtra("pathimage");
        System.out.println("pathimage :" + pathimage);
        rowheight = getIntent().getIntExtra("row_height", 1);
        rowWidth = getIntent().getIntExtra("row_width", 1);
        File file = new File(pathimage);
        bitTitle = file.getName().split("\\.")[0];
        photoBitmap = getPhotoBitmap(pathimage);

        cropImgheight = photoBitmap.getHeight();
        cropImgwidth = photoBitmap.getWidth();
    }

    /**
     * Separating image to chunk pieces and putting there path location to List
     */
    private void splitBitmapNew(Bitmap bitmap, int xCount, int yCount) {
        // Tile size uses integer division, so leftover pixels on the right and bottom are dropped:
        // 1000 pixels over 3 columns gives 333-pixel tiles covering 999. Rows are the outer loop,
        // so gdata and the file numbers 1 to n run row-major from the top-left. Each tile becomes
        // a quality-100 JPEG in Temp and is recycled; a tile whose write throws gets no gdata
        // entry.
        Bitmap[][] bitmaps = new Bitmap[xCount][yCount];
        Bitmap bitMapNew;
        int width, height;
        width = bitmap.getWidth() / xCount;
        height = bitmap.getHeight() / yCount;
        int counter = 0;
        for (int yIndex = 0; yIndex < yCount; yIndex++) {
            for (int xIndex = 0; xIndex < xCount; xIndex++) {
                bitMapNew = Bitmap.createBitmap(bitmap, xIndex * width, yIndex * height, width, height);
                bitmaps[xIndex][yIndex] = bitMapNew;
                File file;
                String imageFilePath = getFilesDir().getAbsolutePath() + File.separator + "Temp";
                counter++;
                file = new File(imageFilePath, "image_with_watermar_" + counter + "_.jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    bitMapNew.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    path_of_waterMark.add(file.getAbsolutePath());
                    bitMapNew.recycle();

                    GridDataNew gridDataNew = new GridDataNew();
                    gridDataNew.setFileUploaded(false);
                    gridDataNew.setPhotolayerEnabled(false);
                    gridDataNew.setProgressEnabled(false);
                    gridDataNew.setPath_of_waterMark(file.getAbsolutePath());
                    gdata.add(gridDataNew);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Separating image to chunk pieces and putting there path location to List
     */
    private Bitmap[][] splitBitmap(Bitmap bitmap, int xCount, int yCount, int flag) {
        // flag 1 splits the plain photo, adds a GridData per tile and writes
        // image_without_watermar files; any other flag writes image_with_watermar files. The list
        // is reversed before writing, so file 0 is the bottom-right tile, unlike splitBitmapNew,
        // which numbers from 1 at the top-left in the same folder and with the same
        // image_with_watermar prefix. The matching path list is cleared before writing and
        // listBitmap emptied afterwards.
        Bitmap[][] bitmaps = new Bitmap[xCount][yCount];
        Bitmap bitMapNew;
        int width, height;
        width = bitmap.getWidth() / xCount;
        height = bitmap.getHeight() / yCount;

        for (int yIndex = 0; yIndex < yCount; yIndex++) {
            for (int xIndex = 0; xIndex < xCount; xIndex++) {
                System.out.println("bitmap loop size : ");
                bitMapNew = Bitmap.createBitmap(bitmap, xIndex * width, yIndex * height, width, height);
                bitmaps[xIndex][yIndex] = bitMapNew;
                listBitmap.add(bitMapNew);
                if (flag == 1) {
                    uploadStatusData.add(new GridData(false, false, false));
                }
            }
        }
        File file;
        String imageFilePath = getFilesDir().getAbsolutePath() + File.separator + "Temp";
        if (flag == 1) {  //  Without Watermark

            List<Bitmap> listBitmapInverce = new ArrayList<Bitmap>();
            listBitmapInverce.addAll(listBitmap);
            Collections.reverse(listBitmapInverce);

            if (null != path_without_watermark)
                path_without_watermark.clear();
            for (int index = 0; index < listBitmapInverce.size(); index++) {

                Bitmap loadedImage = listBitmapInverce.get(index);
                String path_without_watermark_name = "image_without_watermar_" + index + "_.jpg";
                file = new File(imageFilePath, path_without_watermark_name);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Added even when the write failed, so list positions stay aligned with tiles.
                path_without_watermark.add(file);
            }
            listBitmap.clear();
        } else {   //  With watermark
            List<Bitmap> listWaterMark = new ArrayList<Bitmap>();
            listWaterMark.addAll(listBitmap);
            Collections.reverse(listWaterMark);
            if (null != path_with_watermark)
                path_with_watermark.clear();

            for (int index = 0; index < listWaterMark.size(); index++) {
                Bitmap loadedImage = listWaterMark.get(index);

                String path_with_watermark_name = "image_with_watermar_" + index + "_.jpg";
                file = new File(imageFilePath, path_with_watermark_name);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                path_with_watermark.add(file);
            }
            listBitmap.clear();
        }
        return bitmaps;
    }

    /**
     * True only for an active network that reports itself connected; no active network gives null
     * and so false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Share works in steps: the first click resets counter and lets saveImageForUpload build
     * listPath and share its first file; each later online click shares listPath[counter] and
     * hookUpload advances counter, until it reaches listPath.length and clicks do nothing. Offline
     * clicks only show a centred toast and leave counter unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                if (!isWatermarclick) return;
                if (imageUploaded) {
                    Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole task, so back from the dashboard
                    // does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    saveCutPictures();
                }
                break;
            case R.id.share:
                if (!isWatermarclick) return;
                if (imageUploaded) {
                    openInstagram();
                } else {
                    boolean isConnected = isOnline();
                    if (uploadingfile) {
                        if (isConnected) {
                            counter = 0;
                            saveImageForUpload();
                        } else {
                            Toast toast = Toast.makeText(this, getResources().getString(
                                    R.string.toast_show), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        if (isConnected) {
                            if (counter < listPath.length)
                                hookUpload(listPath[counter].getAbsolutePath());
                        } else {
                            Toast toast = Toast.makeText(this, getResources().getString(
                                    R.string.toast_show), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    }
                }
                break;
        }
    }


    /**
     * Method for saving the resize images to Instagram folder
     */
    private void saveCutPictures() {
        // Copies every tile, plain when isRemoved and marked otherwise, into the Instagrid folder
        // in gdata order from the top-left. Each is decoded and re-encoded as a quality-85 JPEG
        // named seconds_title_index.jpg, e.g. seconds 100 and title IMG_12 give 100_IMG_12_0.jpg;
        // the seconds are read per file, and each file is passed to the media scanner so galleries
        // list it.
        new AsyncTask<Void, Void, File>() {

            @Override
            protected File doInBackground(Void... params) {
                List<File> finalSaveFileArray = new ArrayList<File>();
                if (!finalSaveFileArray.isEmpty())
                    finalSaveFileArray.clear();

                if (isRemoved) {
                    for (int i = 0; i < gdata.size(); i++) {
                        String path_without_watermark_name = gdata.get(i).getPath_without_waterMark();
                        finalSaveFileArray.add(new File(path_without_watermark_name));
                    }
                } else {
                    for (int i = 0; i < gdata.size(); i++) {
                        String path_of_waterMark_name = gdata.get(i).getPath_of_waterMark();
                        finalSaveFileArray.add(new File(path_of_waterMark_name));
                    }
                }

                FileOutputStream out = null;
                File sd = new File(Environment.getExternalStorageDirectory() + "/Instagrid/");
                if (!sd.exists()) {
                    sd.mkdirs();
                }

                for (int index = 0; index < finalSaveFileArray.size(); index++) {
                    // If decoding fails, the null bitmap makes compress throw inside the try, the
                    // error is printed and the loop goes on.
                    Bitmap loadedImage = BitmapFactory.decodeFile(finalSaveFileArray.get(index).getAbsolutePath());
                    Long tsLong = System.currentTimeMillis() / 1000;
                    String ts = tsLong.toString();
                    String newFileName = ts + "_" + bitTitle + "_" + index + ".jpg";
                    File dest = new File(Environment.getExternalStorageDirectory() + "/Instagrid/" + newFileName);
                    out = null;
                    try {
                        out = new FileOutputStream(dest);
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 85, out);
                        out.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    MediaScannerConnection.scanFile(ShowImage.this, new String[]{dest.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
                return sd;
            }

            @Override
            protected void onPostExecute(File sd) {
                super.onPostExecute(sd);
                // The toast shows the target folder that the background step wrote into.
                Toast.makeText(ShowImage.this, getResources().
                        getString(R.string.toast_show_2) +
                        sd.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            }
        }.execute();

    }

    /**
     * looping through temporary path location to for Saving original image to Instagram Folder
     */
    private void saveImageForUpload() {
        // Builds listPath from gdata read backwards, so for a 3 by 3 grid it starts gdata[8],
        // gdata[7] down to gdata[0]. After each tile the whole path_without_watermark list is
        // appended too; while that list is empty listPath holds just the nine tiles. It then
        // shares the entry at counter, which onClick has just set to 0.
        List<File> finalsaveFileArray = new ArrayList<File>();

        if (isRemoved) {
            for (int i = 0; i < gdata.size(); i++) {
                String path_without_watermark_name = gdata.get(gdata.size() - i - 1).getPath_without_waterMark();
                finalsaveFileArray.add(new File(path_without_watermark_name));
                finalsaveFileArray.addAll(path_without_watermark);
            }
            listPath = new File[finalsaveFileArray.size()];
            listPath = finalsaveFileArray.toArray(listPath);
        } else {
            for (int i = 0; i < gdata.size(); i++) {
                String path_of_waterMark_name = gdata.get(gdata.size() - i - 1).getPath_of_waterMark();
                finalsaveFileArray.add(new File(path_of_waterMark_name));
                finalsaveFileArray.addAll(path_without_watermark);
            }
            listPath = new File[finalsaveFileArray.size()];
            listPath = finalsaveFileArray.toArray(listPath);

        }

        if (listPath != null) {
            String uploadPath = finalsaveFileArray.get(counter).getAbsolutePath();
            if (uploadPath != null) {
                hookUpload(uploadPath);
            }
        }
    }

    /**
     * Marks the current tile as uploaded and shares it to Instagram, or opens the store page if Instagram is missing.
     */
    public void hookUpload(final String photoPath) {

        // counter is the number of files shared before this one, so in a 3 by 3 grid the first
        // call marks gdata[8] and the second gdata[7]. The flag in gdata is what keeps the tick:
        // for an off-screen cell the lookup returns a detached view, and the next getView shows
        // the tick from the flag.
        gdata.get(gdata.size() - counter - 1).setFileUploaded(true);
        View view;
        if (rowheight >= 4) {

            view = getViewByPositionGrid(gdata.size() - counter - 1, gridview);
            if (view != null) {
                ImageView status_uploaded = view.findViewById(R.id.status_uploaded);
                status_uploaded.setVisibility(View.VISIBLE);
            }
        } else {

            view = getViewByPositionGrid(gdata.size() - counter - 1, gridviewexp);
            if (view != null) {
                ImageView status_uploaded = view.findViewById(R.id.status_uploaded);
                status_uploaded.setVisibility(View.VISIBLE);
            }
        }
        // counter advances and uploadingfile turns false before the share screen opens, so this
        // tile counts as sent even if the user backs out.
        counter++;
        uploadingfile = false;
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");
            try {
                // insertImage copies the file into MediaStore and returns a content URI string for
                // the intent; if the file is missing the exception is printed and the intent
                // starts without a stream.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photoPath, "I am Happy", "Share happy !")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            share.setType("image/jpeg");
            startActivity(share);
        } else {
            // Without a launchable Instagram package the store listing opens instead, and the tile
            // still counts as sent.
            final String instagramPackageName = "com.instagram.android";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + instagramPackageName));
            startActivity(intent);
        }
    }

    /**
     * The toolbar up arrow behaves like onBackPressed: dialogBox when onBackPress is set,
     * otherwise finish once the grid is ready and isShowlogout holds.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            if (onBackPress) {
                dialogBox();
            } else {
                if (isShowlogout) {
                    if (!isWatermarclick) return super.onOptionsItemSelected(item);
                    finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * add water mark on selected image
     *
     * @param bitmap1 is the original bitmap
     * @param bitmap2 is the watermark image bitmap
     */
    private void addWaterMark(Bitmap bitmap1, Bitmap bitmap2) {
        // Draws the photo onto a new bitmap of the same size and config, then the watermark with
        // its left edge two thirds across plus the watermark's height and its top one watermark
        // height above the bottom. For a 900 by 900 photo in 3 rows the mark is 300 by 84 and
        // lands at x 684, y 816. The PNG bytes go to using_water_mark.jpg; BitmapFactory detects
        // the format from the content, so ImageSpliterNew still decodes it.
        Bitmap result = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap1, 0f, 0f, null);

        if (bitmap2 != null) {
            int bitmap2_width = bitmap2.getWidth();
            int bitmap2_height = bitmap2.getHeight();

            canvas.drawBitmap(bitmap2, ((2 * (cropImgwidth / 3)) + bitmap2_height), (cropImgheight - bitmap2_height), null);
        }
        File file;
        String imageFilePath = getFilesDir().getAbsolutePath() + File.separator + "Temp";
        file = new File(imageFilePath, "using_water_mark.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            image_path_with_watermar = file.getAbsolutePath();
        }

    }

    /**
     * Create the watermark bitmap: the text on a transparent ground
     * @param bmpbase        supplies the bitmap config
     * @param texInfo        is not used
     * @param watermark_text is drawn in the Pacifico font and text_color
     * @return Created bitmap as watermark image
     */
    private Bitmap drawWaterMark(Bitmap bmpbase, Bitmap texInfo, String watermark_text) {
        // Sizes follow the photo: width is a third of its width, the unit cHeight is a seventh of
        // its height divided by the row count, the bitmap is two units tall and the text one unit
        // high. A 900 by 900 photo in 3 rows gives cHeight 128 / 3 = 42, a 300 by 84 bitmap and
        // 42-pixel text, about a seventh of a tile's height; text wider than the bitmap is cut off
        // at its right edge.
        int cWidth = (cropImgwidth / 3);
        int cHeight = (cropImgheight / 7) / rowheight;
        Rect src = new Rect(0, 0, cWidth, (2 * cHeight));
        Paint canvaseRectangelPaint = new Paint();
        // A fully transparent fill, so only the text drawn below shows over the photo.
        canvaseRectangelPaint.setColor(Color.parseColor("#00000000"));
        canvaseRectangelPaint.setStyle(Paint.Style.FILL);
        Bitmap watermark_canvas = Bitmap.createBitmap((cropImgwidth / 3), (cropImgheight / 7) / rowheight * 2, bmpbase.getConfig());
        Canvas c = new Canvas(watermark_canvas);
        c.drawRect(src, canvaseRectangelPaint);

        Paint watermarkRectanglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        watermarkRectanglePaint.setStyle(Paint.Style.FILL);
        watermarkRectanglePaint.setColor(Color.parseColor(text_color));
        watermarkRectanglePaint.setTextSize((cropImgheight / 7) / rowheight);

        watermarkRectanglePaint.setTypeface(pacifico);
        // The baseline sits half a unit above the bottom, leaving room for descenders.
        c.drawText(watermark_text, 0, cHeight * 3 / 2, watermarkRectanglePaint);
        return watermark_canvas;
    }

    /**
     * For Deleting the resize temporary image into Temp Folder
     * @param fileOrDirectory is directory to delete
     */
    public void deleteRecursive(File fileOrDirectory) {
        // Depth first: children go before their directory, since File.delete only removes an empty
        // one; each delete's result is ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * Method for separating images without watermark
     * @param bitmap comes from original bitmap
     * @param xCount is column count
     * @param yCount is row count
     */
    private void splitBitmapWithoutWaterMark(Bitmap bitmap, int xCount, int yCount) {
        // Same geometry and row-major loop as splitBitmapNew, so tile k here matches gdata[k - 1]
        // and its plain path is stored in that existing entry. It relies on gdata already holding
        // every tile, which the task order provides; an index past the end throws and is caught
        // per tile. Tiles are quality-85 JPEGs, recycled once written.
        System.out.println("Without watermark Path : ");
        Bitmap[][] bitmaps = new Bitmap[xCount][yCount];
        Bitmap bitMapNew;
        int width, height;

        width = bitmap.getWidth() / xCount;
        height = bitmap.getHeight() / yCount;
        int counter = 0;
        for (int yIndex = 0; yIndex < yCount; yIndex++) {
            for (int xIndex = 0; xIndex < xCount; xIndex++) {
                System.out.println("bitmap loop size : ");
                bitMapNew = Bitmap.createBitmap(bitmap, xIndex * width, yIndex * height, width, height);
                bitmaps[xIndex][yIndex] = bitMapNew;

                File file;
                String imageFilePath = getFilesDir().getAbsolutePath() + File.separator + "Temp";
                counter++;
                file = new File(imageFilePath, "image_without_watermar_" + counter + "_.jpg");
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    bitMapNew.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    out.close();
                    bitMapNew.recycle();

                    gdata.get(counter - 1).setPath_without_waterMark(file.getAbsolutePath());
                    System.out.println("Without Path : " + gdata.get(counter - 1).getPath_without_waterMark());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     *
     * open instagram in your mobile
     */
    private void openInstagram() {
        // Opens the profile named under USER_NAME, first in the Instagram app through the _u path
        // and, if no activity handles that, in a browser. A missing preference gives null, which
        // string concatenation turns into the text null.
        String packageName = getSharedPreferences("USER_NAME", Context.MODE_PRIVATE).getString("USER_NAME", null);
        Uri uri = Uri.parse("http://instagram.com/_u/" + packageName);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + packageName)));
        }
    }

    /**
     * Close sets exitTask and returns to DashboardActivity through quit, Cancel only dismisses,
     * and Run in Background moves the task behind others; when moveTaskToBack returns false
     * because it could not move the task, the home screen is started instead.
     */
    private void dialogBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShowImage.this);
        alertDialogBuilder.setTitle(getResources().getString(
                R.string.app_name));

        alertDialogBuilder.setMessage(getResources().getString(
                R.string.toast_show_Message));
        alertDialogBuilder.setCancelable(true);
        // set dialog icon
        alertDialogBuilder.setIcon(R.drawable.watermarkicon);
        alertDialogBuilder.setNegativeButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitTask = true;
                        dialog.cancel();
                        quit();
                    }
                });

        alertDialogBuilder.setNeutralButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialogBuilder.setPositiveButton("Run in Background",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (!moveTaskToBack(true)) {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_MAIN);
                            i.addCategory(Intent.CATEGORY_HOME);
                            startActivity(i);
                        }
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * CLEAR_TOP removes the activities above an existing DashboardActivity in this task, this one
     * included; the EXIT extra is left for DashboardActivity to read.
     */
    public void quit() {
        Intent i = new Intent(getApplicationContext(),
                DashboardActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        startActivity(i); // start main activity.
    }

    /**
     * With isShowlogout true, back is ignored while the grid is being built; with it false,
     * neither finish nor the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (onBackPress) {
            dialogBox();
        } else {
            if (isShowlogout) {
                if (!isWatermarclick) return;
                finish();
            }
        }
    }

    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();

        // Check which checkbox was clicked
        switch (view.getId()) {
            // Unchecking restores the watermarked last tile and checking removes it. Either only
            // happens once the grid is ready.
            case R.id.checkbox_meat:
                // This branch does not look at checked: any click while isRemoved restores the
                // mark, and isRemoved is cleared only when the grid is ready.
                if (isRemoved) {
                    if (isWatermarclick) {
                        showWaterMark = true;
                        View viewGird = null;
                        if (rowheight >= 4) {
                            // Only this cell's view is swapped here; showWaterMark also makes
                            // ImageAdapterNew load marked paths whenever it next binds a cell.
                            viewGird = getViewByPositionGrid(gdata.size() - 1, gridview);
                            if (viewGird != null) {
                                ImageView iv_image = viewGird.findViewById(R.id.iv_imagegrid);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                iv_image.setImageBitmap(BitmapFactory.decodeFile(
                                        gdata.get(gdata.size() - 1).getPath_of_waterMark(), options));
                            }

                        } else {
                            viewGird = getViewByPositionGrid(gdata.size() - 1, gridviewexp);
                            if (viewGird != null) {
                                ImageView iv_image = viewGird.findViewById(R.id.iv_imagegrid);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                iv_image.setImageBitmap(BitmapFactory.decodeFile(
                                        gdata.get(gdata.size() - 1).getPath_of_waterMark(), options));
                            }

                            // The last tile sits in the bottom row, so the ScrollView is scrolled
                            // to its end; post runs this after the click handling returns.
                            scroll_up.post(new Runnable() {
                                @Override
                                public void run() {
                                    scroll_up.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            });
                        }
                        isRemoved = false;

                    }
                } else {
                    if (checked) {
                        if (isWatermarclick) {
                            removeWatermark();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Method  for vanishing the watermark
     */
    private void removeWatermark() {
        // Swaps only the last cell, the bottom-right tile: the mark starts two thirds across the
        // bottom row, which with three columns lies inside that tile alone. showWaterMark false
        // makes later binds load plain paths, isRemoved true makes save and share use them, and
        // savefileArray now refers to the same list object as path_without_watermark.
        savefileArray = path_without_watermark;
        showWaterMark = false;
        View viewGird = null;
        if (rowheight >= 4) {
            viewGird = getViewByPositionGrid(gdata.size() - 1, gridview);
            if (viewGird != null) {
                ImageView iv_image = viewGird.findViewById(R.id.iv_imagegrid);
                BitmapFactory.Options options = new BitmapFactory.Options();
                iv_image.setImageBitmap(BitmapFactory.decodeFile(
                        gdata.get(gdata.size() - 1).getPath_without_waterMark(), options));
            }
        } else {
            viewGird = getViewByPositionGrid(gdata.size() - 1, gridviewexp);
            if (viewGird != null) {
                ImageView iv_image = viewGird.findViewById(R.id.iv_imagegrid);
                BitmapFactory.Options options = new BitmapFactory.Options();
                iv_image.setImageBitmap(BitmapFactory.decodeFile(
                        gdata.get(gdata.size() - 1).getPath_without_waterMark(), options));
            }
            scroll_up.post(new Runnable() {
                @Override
                public void run() {
                    scroll_up.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        isRemoved = true;
    }

    /**
     * A visible pos returns the on-screen child: with first visible 3 and six children the range
     * is 3 to 8, and pos 5 gives child 2. Otherwise the adapter builds a view not attached to the
     * grid, so changes to it are not shown and lasting changes must go through the adapter's data.
     */
    public View getViewByPositionGrid(final int pos, GridView gridview) {
        final int firstListItemPosition = gridview.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + gridview.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return gridview.getAdapter().getView(pos, null, gridview);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return gridview.getChildAt(childIndex);
        }
    }


    /**
     * Draws the watermark off the main thread, then on the main thread swaps in new empty tile
     * lists before the split starts, so gdata and path_of_waterMark hold only tiles from this run.
     */
    public class addWaterMark extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            addingwaterMark();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            listBitmap = new ArrayList<Bitmap>();
            uploadStatusData = new ArrayList<GridData>();
            gdata = new ArrayList<GridDataNew>();
            path_of_waterMark = new ArrayList<String>();
            new ImageSpliterNew().execute();
        }
    }

    /**
     * isWatermarclick is cleared before splitting so the handlers wait. On completion the plain
     * split starts, the adapter is attached, the ScrollView scrolls to its end after 200 ms, the
     * spinner hides and the buttons enable; the plain split runs on after that, so an entry gets
     * its plain path only once that task reaches it.
     */
    private class ImageSpliterNew extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            isWatermarclick = false;
            bitmapImageWithWaterMark = BitmapFactory.decodeFile(image_path_with_watermar);
            splitBitmapNew(bitmapImageWithWaterMark, rowWidth, rowheight);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapterNew = new ImageAdapterNew();
            new ImageSpliterWhithoutWatermarkNew().execute();

            if (rowheight >= 4) {
                gridview.setAdapter(adapterNew);
            } else {
                gridviewexp.setAdapter(adapterNew);
                scroll_up.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll_up.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 200L);
            }
            upload_progress.setVisibility(View.INVISIBLE);
            isWatermarclick = true;
            share.setEnabled(true);
            save.setEnabled(true);

        }
    }

    /**
     * Reads gdata live, so count and flag changes show on the next bind; getItem returns the entry
     * and the id is the position.
     */
    private class ImageAdapterNew extends BaseAdapter implements ProgressUpdate {

        @Override
        public int getCount() {
            return gdata.size();
        }

        @Override
        public Object getItem(int i) {
            return gdata.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView through its tagged ViewHolder, sets the three overlay icons from the
         * entry's flags and loads the marked or plain tile with Glide, skipping both caches so
         * each bind rereads the file and a rewritten file at the same path shows its new content.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.show_imagegrid, viewGroup, false);

                holder.iv_image = convertView.findViewById(R.id.iv_imagegrid);
                holder.upload_progress = convertView.findViewById(R.id.upload_progress);
                holder.status_uploaded = convertView.findViewById(R.id.status_uploaded);
                holder.iv_layer = convertView.findViewById(R.id.iv_layer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (gdata.get(position).isFileUploaded()) {
                holder.status_uploaded.setVisibility(View.VISIBLE);
            } else {
                holder.status_uploaded.setVisibility(View.INVISIBLE);
            }

            if (gdata.get(position).isPhotolayerEnabled()) {
                holder.iv_layer.setVisibility(View.VISIBLE);
            } else {
                holder.iv_layer.setVisibility(View.INVISIBLE);
            }

            if (gdata.get(position).isProgressEnabled()) {
                holder.upload_progress.setVisibility(View.VISIBLE);
            } else {
                holder.upload_progress.setVisibility(View.INVISIBLE);
            }

            if (showWaterMark) {
                Glide.with(ShowImage.this)
                        .load(gdata.get(position).getPath_of_waterMark())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)//skipping the memory reduce memory uses.
                        .into(holder.iv_image);
            } else {
                Glide.with(ShowImage.this)
                        .load(gdata.get(position).getPath_without_waterMark())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)//skipping the memory reduce memory uses.
                        .into(holder.iv_image);
            }
            return convertView;
        }

        /**
         * The holder last bound; every getView overwrites it, so it is only meaningful within one
         * call.
         */
        ViewHolder holder;

        private class ViewHolder {
            SquaredImageView iv_image;
            ImageView status_uploaded;
            SpinKitView upload_progress;
            ImageView iv_layer;
        }

        @Override
        public void onUploadProgress(int counter) {

        }


    }

    /**
     * Fills gdata's plain paths off the main thread; with no onPostExecute the grid is not rebound
     * when it finishes.
     */
    private class ImageSpliterWhithoutWatermarkNew extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            splitBitmapWithoutWaterMark(photoBitmap, rowWidth, rowheight);
            return null;
        }
    }

    /**
     * Splits the watermarked image and shows the pieces in the grid
     */
    private class ImageSpliter extends AsyncTask<Void, Void, Void> {
        /**
         * Decodes and splits like ImageSpliterNew, filling gdata and path_of_waterMark, but leaves
         * isWatermarclick and the buttons as they were.
         */
        @Override
        protected Void doInBackground(Void... params) {
            bitmapImageWithWaterMark = BitmapFactory.decodeFile(image_path_with_watermar);
            splitBitmapNew(bitmapImageWithWaterMark, rowWidth, rowheight);
            return null;
        }

        /**
         * Builds ImageAdapter over path_with_watermark, which splitBitmap fills, makes
         * savefileArray that same list, then starts the plain split that fills uploadStatusData
         * for ImageAdapter.getView.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            adapter = new ImageAdapter(ImageSpliter.this, path_with_watermark);
            savefileArray = path_with_watermark;
            if (rowheight >= 4) {
                gridview.setAdapter(adapter);
            } else {
                gridviewexp.setAdapter(adapter);
                scroll_up.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll_up.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 200L);
            }
            new ImageSpliterWhithoutWatermark().execute();
        }
    }


    /**
     * Splits the original image into pieces without watermark
     */
    private class ImageSpliterWhithoutWatermark extends AsyncTask<Void, Void, Void> {
        /**
         * flag 1 makes splitBitmap write the plain tiles and add a GridData per tile to
         * uploadStatusData.
         */
        @Override
        protected Void doInBackground(Void... params) {

            splitBitmap(photoBitmap, rowWidth, rowheight, 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    /**
     * This Adapter for the displaying the image from the separated bitmap
     */
    private class ImageAdapter extends BaseAdapter implements ProgressUpdate {
        List<File> showFile;

        /**
         * Stores imageSpliter in the activity and registers this adapter as the progress listener,
         * replacing any earlier one.
         */
        public ImageAdapter(ImageSpliter imageSpliter, List<File> path_with_watermark) {
            ShowImage.this.imageSpliter = imageSpliter;
            showFile = path_with_watermark;
            setprogrssInstance(this);

        }

        @Override
        public int getCount() {
            return showFile.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Position p shows showFile[size - p - 1], undoing the reversal in splitBitmap: in a 3 by
         * 3 grid position 0 reads file 8, the top-left tile. Icons come from uploadStatusData at
         * the same position, so that list needs at least getCount entries; each bind decodes the
         * file in full on the main thread.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ShowImage.this).inflate(R.layout.show_imagegrid, parent, false);

                viewHolder.iv_image = convertView.findViewById(R.id.iv_imagegrid);
                viewHolder.status_uploaded = convertView.findViewById(R.id.status_uploaded);
                viewHolder.upload_progress = convertView.findViewById(R.id.upload_progress);
                viewHolder.iv_layer = convertView.findViewById(R.id.iv_layer);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (uploadStatusData.get(position).isFileUploaded()) {
                viewHolder.status_uploaded.setVisibility(View.VISIBLE);
            } else {
                viewHolder.status_uploaded.setVisibility(View.INVISIBLE);
            }

            if (uploadStatusData.get(position).isPhotolayerEnabled()) {
                viewHolder.iv_layer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_layer.setVisibility(View.INVISIBLE);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(showFile.get((showFile.size() - (position + 1))).getAbsolutePath());
            viewHolder.iv_image.setImageBitmap(bitmap);
            return convertView;
        }

        @Override
        public void onUploadProgress(int counter) {

        }

        private class ViewHolder {
            SquaredImageView iv_image;
            ImageView status_uploaded;
            SpinKitView upload_progress;
            ImageView iv_layer;
        }
    }

    /**
     * Two passes: the first, with inJustDecodeBounds, reads only the size and returns no bitmap;
     * the second decodes RGB_565 pixels, two bytes each with no alpha. Sampling applies only when
     * a side exceeds 2000: 4000 by 3000 gets inSampleSize 4 and decodes to 1000 by 750, while 1900
     * by 1900 decodes at full size. An exception before the second decode leaves null as the
     * result.
     */
    public Bitmap getPhotoBitmap(String path) {
        Bitmap bitmap = null;
        try {
            System.out.println("bitmap size :");
            final int THUMBNAIL_SIZE = 500;
            File f = new File(path);
            System.out.println("longsize :" + f.getTotalSpace() + ":"
                    + f.getFreeSpace() + ":" + f.getUsableSpace() + ","
                    + f.length());
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in,
                    null, opts);
            in.close();
            if (opts.outWidth > 2000 || opts.outHeight > 2000) {

                opts.inSampleSize = calculateInSampleSize(opts, THUMBNAIL_SIZE,
                        THUMBNAIL_SIZE);
            }

            opts.inJustDecodeBounds = false;
            in = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(in, null,
                    opts);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(" e.getMessage:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Returns 1 when the image already fits the request. Otherwise, for 2500 by 2500 and 500 the
     * halves are 1250, so the loop goes from 1 to 2 (625 still fits) to 4 (312 does not) and
     * returns 4; the result is a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int req_width, int req_height) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > req_height || width > req_width) {

            final int height_ratio = height / 2;
            final int width_ratio = width / 2;

            // Largest power of two that keeps both dimensions at least
            // the requested height and width.
            while (height_ratio / inSampleSize >= req_height
                    && width_ratio / inSampleSize >= req_width) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Google SDK fetch the ads for bottom
     */
    private void showAdsinBottom() {
        // Builds the banner in code and adds it to the startAppBanner container, so the layout
        // must already be set; the ad unit id comes from string resources.
        adshow = findViewById(R.id.startAppBanner);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admobBanner));
        adshow.addView(adView);
        loadBanner();
    }

    /**
     * The request registers one test device; the size is set before loadAd, which the Mobile Ads
     * SDK requires for a banner built in code.
     */
    private void loadBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        AdSize adSize = getAdSize();
        // Set the adSize (width) on the ad.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units, e.g. 1080 pixels at
     * density 2.75 gives 392, and asks for the anchored adaptive banner that fits that width in
     * the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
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
     * The banner pauses before the activity's own pause and resumes after its resume, so it runs
     * only while the activity is in front.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Ads destroy while close the app
     */
    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
