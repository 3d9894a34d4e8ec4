/*
 * Shows a rating dialog on the activity's UI thread; its one positive button opens the app's Play
 * Store details page, built from the package name.
 */
package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obtavan.room.door.word.prison.puzzle.adventure.R;

public abstract class RateHelper {

    /**
     * Asks for a rating; the button opens the game's page in the store.
     */
    public static void showRateDialog(final Activity activity) {
        // runOnUiThread lets callers on any thread ask for the dialog, which must be built and
        // shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No negative button is set, so the dialog closes only through the positive
                // button, back or an outside tap.
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.rate_title)
                        .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                            }
                        })
                        .show();
            }
        });
    }
}
