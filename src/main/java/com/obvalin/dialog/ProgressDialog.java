/*
 * Keeps one app-wide blocking progress overlay in static fields, with a spinning wheel and a
 * message line. show either builds and shows a new overlay or, if one is already up, only replaces
 * its message text. dismiss hides the overlay and clears the reference, so the next show builds a
 * fresh one.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.plugin.ProgressWheel;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;

public class ProgressDialog {

    private final static String TAG = ProgressDialog.class.getSimpleName();

    private static Dialog progressDialog;
    private static TextView tvProgress;
    /**
     * Last activity passed to show; dismiss does nothing until one has been recorded.
     */
    private static Activity activity;

    public static void show(Activity activity) {
        show(activity, activity.getString(R.string.loading_text));
    }

    public static void show(Activity activity, String message) {
        ProgressDialog.activity = activity;
        try {
            // A repeated show while the overlay is visible reuses it and updates only the text, so
            // overlapping loads never stack dialogs.
            if (progressDialog != null && progressDialog.isShowing()) {
                tvProgress.setText(message);
            } else {
                progressDialog = new Dialog(ProgressDialog.activity, android.R.style.Theme_Translucent_NoTitleBar);
                progressDialog.setContentView(R.layout.dialog_progress);

                tvProgress = (TextView) progressDialog.findViewById(R.id.tvProgress);
                tvProgress.setTypeface(Font.getRegular(activity));
                tvProgress.setText(message);
                ((ProgressWheel) progressDialog.findViewById(R.id.progress_wheel)).spin();

                Window dialogWindow = progressDialog.getWindow();
                // Dims the content behind to 60% and ignores back presses and outside taps, so
                // only dismiss can close the overlay.
                dialogWindow.getAttributes().dimAmount = 0.6f;
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    public static void dismiss() {
        if (activity != null)
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                    // Cleared so that show's isShowing check fails next time and a new dialog is
                    // built.
                    progressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }
}
