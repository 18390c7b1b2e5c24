package photo.grid.instagram.utlity;

/**
 * Upload state of one tile for the old ImageAdapter path of ShowImage.
 */
public class GridData {

    /**
     * Set once in the constructor and never changed.
     */
    private boolean fileUploaded;
    private boolean photolayerEnabled;
    private boolean progressEnabled;

    public GridData(boolean fileUploaded, boolean photolayerEnabled, boolean progressEnabled) {
        this.fileUploaded = fileUploaded;
        this.photolayerEnabled = photolayerEnabled;
        this.progressEnabled = progressEnabled;
    }

    public boolean isFileUploaded() {
        return fileUploaded;
    }

    public boolean isPhotolayerEnabled() {
        return photolayerEnabled;
    }
}
