/*
 * Lets the user pick one or more images from the device's media folders and hands the choice back
 * through AppApplication, not through the result Intent. onCreate reads the mode extras, sets up
 * the toolbar views and starts a MediaReadTask, whose onScanCallback stores the folders, shows
 * folder 0 in a three-column grid and wires tap handlers that toggle the checked flag on each
 * AlbumFile. The folder button changes which folder the grid shows through selectedFolderPos, and
 * the toolbar's confirm view gathers the checked files and finishes with RESULT_OK. Until the scan
 * callback has filled mAlbumFolders and mAdapter, the tap handlers have nothing to work on.
 */
package photo.grid.instagram.cropper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumFolder;
import com.yanzhenjie.album.api.widget.Widget;
import com.yanzhenjie.album.app.Contract;
import com.yanzhenjie.album.app.album.FolderDialog;
import com.yanzhenjie.album.app.album.data.MediaReadTask;
import com.yanzhenjie.album.app.album.data.MediaReader;
import com.yanzhenjie.album.impl.OnItemClickListener;
import com.yanzhenjie.album.widget.divider.Api21ItemDivider;

import java.util.ArrayList;
import java.util.List;

import photo.grid.instagram.utlity.Adapter;
import photo.grid.instagram.utlity.AppApplication;
import photo.grid.instagram.utlity.OnItemLongClickListener;

import photogrid.ninecut.gridmaker.instagram.R;

/**
 * Implements the Album library's presenter contract only to satisfy its interface; each
 * Contract.AlbumPresenter method here is empty or only logs, and the real work runs through the
 * scan callback and the click listeners.
 */
public class GalleryActivity extends AppCompatActivity implements MediaReadTask.Callback , Contract.AlbumPresenter , View.OnClickListener {
    AppCompatButton btn_switch_dir;
    /**
     * Created on the first folder-button tap and reused afterwards, so its title and folder list
     * are the ones at that moment.
     */
    private FolderDialog mFolderDialog;
    /**
     * Null until onScanCallback runs; the tap handlers index into it without a null check, except
     * the folder button's listener.
     */
    private List<AlbumFolder> mAlbumFolders;
    /**
     * Index into mAlbumFolders of the folder the grid shows; starts at 0 to match the folder the
     * scan callback displays first.
     */
    int selectedFolderPos = 0;
    /**
     * Position of the single-mode pick inside folder selectedFileFolderPos, or -1 when nothing is
     * picked.
     */
    int selectedFilePos = -1;
    // The folder that selectedFilePos indexes, since the user may switch folders after the tap.
    int selectedFileFolderPos = 0;
    /**
     * The multi-select mode, set from the "IS_MULTIPLE_MODE" extra,
     * and the selectionBack button clears it.
     */
    boolean isMultipleMode = false;
    /**
     * Set while a confirm tap is handled and reset on every path through that handling.
     */
    boolean isSelectionInProcess = false;
    /**
     * Read from the COMING_MODE extra; at 1 a single-mode confirm stores the file but leaves the
     * screen open, while any other value also finishes with RESULT_OK.
     */
    int comingMode = 1;

    ImageView selectionBack;
    TextView selectionLabel;
    ImageView selected;

    Toolbar toolbar;
    Adapter mAdapter;
    LinearLayout multiSelectionToolbarContainer;

    /**
     * Request codes compared in onActivityResult; a RESULT_OK under either one is passed on by
     * finishing this screen with RESULT_OK too.
     */
    private static int EXTRACTED_MULTIPLE_FLAG_GALLERY = 3232;
    private static int EXTRACTED_SINGLE_FLAG = 333;

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // The up arrow closes the gallery as a cancel and writes nothing to AppApplication.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallarygrid);
        // Mode flags and views are set up before the scan starts, because its callback reads
        // isMultipleMode and writes to btn_switch_dir and selectionLabel.
        parseComingIntent();
        setupToolbarConstants();
        initViews();

        // Null when the caller sent no such extra; it goes to the scan task as it is.
        final ArrayList<AlbumFile> checkedList = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        MediaReader mediaReader = new MediaReader(this, null, null, null, true);
        // Results arrive later in onScanCallback; until then mAlbumFolders and mAdapter stay null.
        new MediaReadTask(0, checkedList, mediaReader, this).execute();


    }

    // receives flag based on which we can understand does user is looking for multiple or single album file
    private void parseComingIntent() {
        // When the extras are missing, the defaults are multi-select and mode 1.
        isMultipleMode = getIntent().getBooleanExtra("IS_MULTIPLE_MODE", true);
        comingMode = getIntent().getIntExtra("COMING_MODE", 1);
    }

    // handles multi selection mode action when "IS_MULTIPLE_MODE" flag received from previous activity is true
    private void enterMultiSelectionMode() {
        int count = 0;
        // Example: with 3 of a folder's 12 files checked, the label reads "3 of 12 selected".
        for (int i = 0; i < mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size(); i++)
            if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked())
                count++;
        // Both the count and the total refer to the current folder.
        String label = String.valueOf(count) + " of " + mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() + " selected";
        selectionLabel.setText(label);
        multiSelectionToolbarContainer.setVisibility(View.VISIBLE);
    }

    // handles single selection mode action when "IS_MULTIPLE_MODE" flag received from previous activity is false
    private void enterSingleSelectionMode() {
        // INVISIBLE rather than GONE keeps the back arrow's space, so the label does not shift;
        // the label still shows the "Gallery" text set in initViews.
        multiSelectionToolbarContainer.setVisibility(View.VISIBLE);
        selectionBack.setVisibility(View.INVISIBLE);
        selectionLabel.setVisibility(View.VISIBLE);

    }

    // initialises toolbar related constants
    private void setupToolbarConstants() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Gallery");
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // initialises top side toolbar views
    private void initViews() {
        multiSelectionToolbarContainer = findViewById(R.id.multiSelectionToolbarContainer);
        multiSelectionToolbarContainer.setVisibility(View.VISIBLE);

        selectionBack = findViewById(R.id.selectionBack);
        selectionBack.setOnClickListener(this);

        selectionLabel = findViewById(R.id.selectionLabel);
        selectionLabel.setText("Gallery");

        // The confirm view's id comes from the Album library's resources, and onClick matches on
        // that same id.
        selected = findViewById(com.yanzhenjie.album.R.id.selected);
        selected.setOnClickListener(this);

        btn_switch_dir = findViewById(R.id.btn_switch_dir);
        btn_switch_dir.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Covers taps that come before the scan finishes or after it found
                        // nothing; both failure branches show the same vertically centred toast.
                        if (mAlbumFolders != null && mAlbumFolders.size() > 0) {
                            System.out.println("mAlbumFolders.size() : " + mAlbumFolders.size());
                            if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() > 0) {
                                // Built once, so the dialog title stays the toolbar title from the
                                // first tap.
                                if (mFolderDialog == null) {
                                    mFolderDialog = new FolderDialog(
                                            GalleryActivity.this,
                                            Widget.newDarkBuilder(GalleryActivity.this).title(
                                                    toolbar.getTitle().toString()).build(),
                                            mAlbumFolders,
                                            new OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view, int position) {
                                                    // Only the view changes here: checks made in the
                                                    // previous folder stay on their AlbumFile objects,
                                                    // and a single-mode pick keeps pointing at its own
                                                    // folder through selectedFileFolderPos.
                                                    selectedFolderPos = position;
                                                    AlbumFolder albumFolder = mAlbumFolders.get(selectedFolderPos);
                                                    mAdapter.notifyDataSetChanged(albumFolder.getAlbumFiles());
                                                    btn_switch_dir.setText(albumFolder.getName());
                                                }
                                            });
                                }
                                // show() is skipped while the dialog is already on screen, so a
                                // second tap does not open it again.
                                if (!mFolderDialog.isShowing()) {
                                    mFolderDialog.show();
                                }
                            } else {
                                String tst = getResources().getString(R.string.album_not_found_image);
                                Toast toast = Toast.makeText(GalleryActivity.this, tst, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();
                            }
                        } else {
                            String tst = getResources().getString(R.string.album_not_found_image);
                            Toast toast = Toast.makeText(GalleryActivity.this, tst, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                });
    }

    // receive all the selected folders and files along with already selected files(if any) which needs to be highlighted
    @Override
    public void onScanCallback(ArrayList<AlbumFolder> folders, ArrayList<AlbumFile> checkedFiles) {
        // Kept for all later taps and the confirm handler.
        mAlbumFolders = folders;
        // Throws if the scan returns no folders; folder 0 is the one shown first.
        AlbumFolder albumFolder = folders.get(0);

        // Debug output only; these loops change no state.
        for (int i = 0; i < albumFolder.getAlbumFiles().size(); i++) {
            System.out.println("albumFolder.getAlbumFiles() : " + albumFolder.getAlbumFiles().get(i).getPath());
        }

        System.out.println("Size of all photo : " + albumFolder.getAlbumFiles().size());
        btn_switch_dir.setText(albumFolder.getName());

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new Api21ItemDivider(0, 10, 10));

        System.out.println("checkedFiles.size() : " + checkedFiles.size());

        // Taps index the current folder's list by adapter position, so the adapter must hold that
        // same list; every notifyDataSetChanged call here passes it.
        mAdapter = new Adapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultipleMode) {
                    // Toggles the tapped file, then recounts the whole folder instead of keeping a
                    // running total, so the label is rebuilt from the flags on each tap.
                    mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(position).setChecked(!mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(position).isChecked());
                    mAdapter.notifyDataSetChanged(mAlbumFolders.get(selectedFolderPos).getAlbumFiles());
                    int count = 0;
                    for (int i = 0; i < mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size(); i++)
                        if (mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked())
                            count++;
                    String label = String.valueOf(count) + " of " + mAlbumFolders.get(selectedFolderPos).getAlbumFiles().size() + " selected ";
                    selectionLabel.setText(label);

                } else {
                    // Single mode: tapping the checked file unchecks it, and selectedFilePos then
                    // goes back to -1, so confirming returns nothing.
                    selectedFilePos = position;
                    selectedFileFolderPos = selectedFolderPos;
                    // Works like a radio group within the shown folder: each other file is
                    // unchecked and the tapped one toggles. Example: with file 4 checked, tapping
                    // 2 checks 2 and clears 4; tapping 2 again clears it.
                    List<AlbumFile> albumFileList = mAlbumFolders.get(selectedFolderPos).getAlbumFiles();
                    for (int i = 0; i < albumFileList.size(); i++) {
                        if (i == position) {
                            mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).setChecked(!mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).isChecked());
                        } else {
                            mAlbumFolders.get(selectedFolderPos).getAlbumFiles().get(i).setChecked(false);
                        }
                    }
                    if (!albumFileList.get(position).isChecked())
                        selectedFilePos = -1;
                    mAdapter.notifyDataSetChanged(mAlbumFolders.get(selectedFolderPos).getAlbumFiles());
                }
            }
        }, new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Fills the grid with folder 0's files, the same list the tap handlers reach while
        // selectedFolderPos is 0.
        mAdapter.notifyDataSetChanged(albumFolder.getAlbumFiles());

        // The toolbar is set up only now, because the multi-select count reads mAlbumFolders.
        if (isMultipleMode)
            enterMultiSelectionMode();
        else
            enterSingleSelectionMode();

    }

    @Override
    public void clickCamera(@NonNull View v) {

    }

    @Override
    public void clickFolderSwitch() {

        // Only logs; folder switching is handled by btn_switch_dir's own listener.
        System.out.println("clickFolderSwitch");
    }

    @Override
    public void tryPreviewItem(int position) {

    }

    @Override
    public void tryPreviewChecked() {

    }

    @Override
    public void tryCheckItem(CompoundButton button, int position) {

    }

    @Override
    public void complete() {

    }

    @Override
    public void bye() {

    }

    // on click listener of all the items from top toolbar of gallery
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches to single-select for the rest of this screen and hides the selection
            // toolbar; files already checked stay checked.
            case R.id.selectionBack: {
                multiSelectionToolbarContainer.setVisibility(View.GONE);
                isMultipleMode = false;
            }
            break;
            case com.yanzhenjie.album.R.id.selected: {

                if (isMultipleMode) {
                    // Example: with files 1 and 5 checked, both go into AppApplication and the
                    // screen finishes with RESULT_OK and an empty Intent; the list travels only
                    // through the application object.
                    if (!isSelectionInProcess) {
                        isSelectionInProcess = true;
                        List<AlbumFile> selectedAlbumFileList = new ArrayList<>();
                        // Multi-select collects checked files from folder 0, Album's all-images
                        // folder, which holds the same AlbumFile objects as the other folders, so
                        // checks made in any folder are gathered.
                        AlbumFolder albumFolder = mAlbumFolders.get(0);
                        int albumFileSize = albumFolder.getAlbumFiles().size();

                        for (int i = 0; i < albumFileSize; i++) {
                            AlbumFile albumFile = albumFolder.getAlbumFiles().get(i);
                            if (albumFile.isChecked()) {
                                selectedAlbumFileList.add(albumFile);
                            }
                        }

                        // An empty selection leaves the screen open.
                        if (selectedAlbumFileList.size() > 0) {
                            System.out.println("selectedAlbumFileList size : " + selectedAlbumFileList.size());
                            // The application object is cast to the app's own Application class,
                            // and the null check covers only a null application.
                            AppApplication appApplication = ((AppApplication) getApplication());
                            if (appApplication != null) {
                                appApplication.setSelectedAlbumData(selectedAlbumFileList);
                            }
                            isSelectionInProcess = false;
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            isSelectionInProcess = false;
                        }
                    }

                } else {
                    if (!isSelectionInProcess) {
                        isSelectionInProcess = true;
                        // A confirm with no picked file does nothing; the size check guards
                        // against a position that no longer fits the folder it was taken from.
                        if (selectedFilePos != -1 && selectedFolderPos != -1) {
                            if (selectedFilePos < mAlbumFolders.get(selectedFileFolderPos).getAlbumFiles().size()) {
                                AlbumFile albumFile = mAlbumFolders.get(selectedFileFolderPos).getAlbumFiles().get(selectedFilePos);
                                AppApplication appApplication = ((AppApplication) getApplication());
                                if (appApplication != null) {
                                    appApplication.setSingleSelectedAlbumData(albumFile);
                                }

                                if (comingMode != 1) {
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                }
                            }
                        }
                        isSelectionInProcess = false;
                    }
                }
            }
            break;
            default:
                break;
        }

    }


    @Override
    public void onBackPressed() {
        // Closes the gallery without writing anything to AppApplication.
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == EXTRACTED_MULTIPLE_FLAG_GALLERY && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == EXTRACTED_SINGLE_FLAG && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

    }
}
