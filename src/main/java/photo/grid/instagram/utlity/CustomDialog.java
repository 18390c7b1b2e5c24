/*
 * Builds and shows an AlertDialog on the given activity with the app's name, icon and a request to
 * rate it. Rate saves the "locked" preference and opens the store page for this package, falling
 * back to the web store when no app handles the market link. Exit finishes the activity. Nothing
 * is kept after show, so each call builds a new dialog.
 */
package photo.grid.instagram.utlity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import photogrid.ninecut.gridmaker.instagram.R;

/**
 * The popup that asks the user to rate the app before leaving it.
 */
public class CustomDialog {

    /**
     * Owner of the dialog; it also supplies the strings, the preferences, the package name and the
     * screen that Exit finishes.
     */
    private final Activity activity;

    public CustomDialog(Activity activity) {
        this.activity = activity;
    }

    /* ==========================================================================
     * Rate opens the app's store page and stops the popup from coming back; Exit leaves the screen
     */
    public void showRatePopup(int mode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage("Enjoying the app? Please take a moment to rate it.");
        builder.setIcon(R.drawable.watermarkicon);
        builder.setPositiveButton("Rate",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Saved in the activity's default preferences before leaving; apply
                        // updates the in-memory value at once and writes to disk in the
                        // background.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("locked", true).apply();
                        String packageName = activity.getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        // Without a store app the store's web page is opened instead.
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            intent.setData(Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + packageName));
                        }
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton("Exit",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                    }
                });
        // Dialog buttons dismiss it after their listener runs, so neither listener closes it.
        builder.show();
    }
}
