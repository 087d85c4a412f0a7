package com.misavan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while the bundled web resources are unpacked.
 */
public class PDialogUtil {

    private static ProgressDialog dialog;

    public static void startProgress(Context context) {
        // Any dialog still open is dismissed first, so a second start never leaves an earlier one
        // on screen that nothing can close.
        stopProgress();
        // Inside a tab the activity's window belongs to its parent, the TabActivity.
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            context = ((Activity) context).getParent();
        }
        dialog = new ProgressDialog(context);
        // The back key cannot close it. Only stopProgress does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void stopProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // dialog is cleared even when it was not showing, so no finished activity's dialog is
        // kept.
        dialog = null;
    }
}
