package red.green.tech.ads;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import red.green.tech.brazilianmusic.R;

public class AlertHelper {

    /**
     * Shows an alert with the given title and message; its button only dismisses it.
     */
    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
