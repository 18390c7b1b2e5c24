/*
 * Declares a callback with one method that receives a String.
 */
package photo.grid.instagram.cropper;

public interface VCallback {

    public void getCroppedPath(String temp);
}
