/*
 * Finishes the referenced SplashScreen activity when any button of a dialog that uses this
 * listener is clicked.
 */
package red.green.tech.brazilianmusic;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    SplashScreen activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
