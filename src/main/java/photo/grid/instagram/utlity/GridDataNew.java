/*
 * Holds one tile's state in plain mutable fields that are set one by one after the default
 * constructor. No constructor sets them, so every flag starts false and both paths start null
 * until their setters run. Each getter and setter pairs with one field and does no checking.
 */
package photo.grid.instagram.utlity;

/**
 * One tile of the grid in ShowImage: its state flags and the files of its watermarked and plain
 * versions.
 */
public class GridDataNew {

    private boolean fileUploaded;
    private boolean photolayerEnabled;
    private boolean progressEnabled;
    /**
     * Paths are stored as given, with no check that the files exist.
     */
    private String path_of_waterMark;
    private String path_without_waterMark;

    public boolean isFileUploaded() {
        return fileUploaded;
    }

    public void setFileUploaded(boolean fileUploaded) {
        this.fileUploaded = fileUploaded;
    }

    public boolean isPhotolayerEnabled() {
        return photolayerEnabled;
    }

    public void setPhotolayerEnabled(boolean photolayerEnabled) {
        this.photolayerEnabled = photolayerEnabled;
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    public String getPath_of_waterMark() {
        return path_of_waterMark;
    }

    public void setPath_of_waterMark(String path_of_waterMark) {
        this.path_of_waterMark = path_of_waterMark;
    }

    public String getPath_without_waterMark() {
        return path_without_waterMark;
    }

    public void setPath_without_waterMark(String path_without_waterMark) {
        this.path_without_waterMark = path_without_waterMark;
    }
}
