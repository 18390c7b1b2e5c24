package photo.grid.instagram.utlity;

import android.app.Application;

import com.yanzhenjie.album.AlbumFile;

import java.util.List;

/**
 * The application; it hands the files picked in the gallery screen on to the screen that asked
 * for them.
 */
public class AppApplication extends Application {

    /**
     * Held only in memory, so both values are null after the process restarts and until a setter
     * runs.
     */
    private List<AlbumFile> selectedAlbumData;
    private AlbumFile singleSelectedAlbumData;

    public List<AlbumFile> getSelectedAlbumData() {
        return selectedAlbumData;
    }

    public void setSelectedAlbumData(List<AlbumFile> selectedAlbumData) {
        this.selectedAlbumData = selectedAlbumData;
    }

    public AlbumFile getSingleSelectedAlbumData() {
        return singleSelectedAlbumData;
    }

    public void setSingleSelectedAlbumData(AlbumFile singleSelectedAlbumData) {
        this.singleSelectedAlbumData = singleSelectedAlbumData;
    }
}
