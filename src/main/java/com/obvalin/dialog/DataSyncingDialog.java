/*
 * Shows a non-cancellable progress dialog with a title, a message and a ProgressBar that the
 * caller advances with setProgress() and closes with dismiss(). The Builder collects the texts and
 * build() runs init(), which creates the Dialog and keeps a reference to the ProgressBar. show(),
 * setProgress() and dismiss() have effect only after build(); dismiss() drops the Dialog, so a
 * dismissed instance cannot be shown again.
 */
package com.obvalin.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class DataSyncingDialog {
    private static final String TAG = DataSyncingDialog.class.getSimpleName();
    private Activity activity;
    private String title;
    private String message;
    private int purpose;
    private String actionButton;
    private Dialog alertDialog;
    private Listener listener;
    private Bundle backpack;
    /**
     * Kept from init() so setProgress() can animate it without another lookup; it stays set after
     * dismiss().
     */
    private ProgressBar progressBar;

    private DataSyncingDialog init() {
        try {
            final Handler handler = new Handler();
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.dialog_data_sync);

            // setting the properties of the dialog
            Window dialogWindow = alertDialog.getWindow();
            // With dimAmount 0.0 the FLAG_DIM_BEHIND below gives no visible darkening.
            dialogWindow.getAttributes().dimAmount = 0.0f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Neither back press nor outside taps close it; closing is left to dismiss().
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            // setting text values
            TextView tvTitle = alertDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
            progressBar = alertDialog.findViewById(R.id.progressBar);
            tvMessage.setTypeface(Font.getRegular(activity));
            tvTitle.setTypeface(Font.getMedium(activity));
            // title gets no value in build(), so an unset title leaves tvTitle empty.
            tvTitle.setText(title);
            tvMessage.setText(message);


        } catch (Exception e) {
            // A failure is only printed; alertDialog may then be null or half set up, and show()
            // checks only for null.
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Exceptions from alertDialog.show() are printed and swallowed, so callers never see a failure
     * to display.
     */
    public void show() {
        if (activity != null && alertDialog != null) {
            try {
                alertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void dismiss() {
        // isShowing() guards the call, so dismissing a dialog that was never shown keeps
        // alertDialog and a later show() still works; after a real dismiss alertDialog is null and
        // show() does nothing.
        if (activity != null && alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void setProgress(int progress) {
        Log.i("Progress", "==" + progress);
        if (progressBar != null) {
            // ObjectAnimator drives ProgressBar.setProgress from the current value to progress;
            // going from 40 to 70, it moves quickly at first and slows as it nears 70 within the
            // 300 ms. ProgressBar keeps the value within its own min and max.
            ObjectAnimator animation = ObjectAnimator.ofInt (progressBar, "progress", progress);
            animation.setDuration (300); // 0.3 second
            animation.setInterpolator (new DecelerateInterpolator());
            animation.start ();
        }
    }

    public static class Builder {
        private DataSyncingDialog alertDialog;

        public Builder(Activity activity) {
            alertDialog = new DataSyncingDialog();
            alertDialog.activity = activity;
            if (activity instanceof Listener) {
                alertDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            alertDialog = new DataSyncingDialog();
            alertDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                alertDialog.listener = (Listener) fragment;
            }
        }

        public Builder purpose(int purpose) {
            alertDialog.purpose = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            alertDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            alertDialog.backpack = backpack;
            return this;
        }

        /**
         * The int overloads resolve the resource through activity at once, so the builder's
         * activity must be non-null before they are called.
         */
        public Builder title(int resourceId) {
            return title(alertDialog.activity.getString(resourceId));
        }

        public Builder title(String title) {
            alertDialog.title = title;
            return this;
        }

        public Builder message(int resourceId) {
            return message(alertDialog.activity.getString(resourceId));
        }

        public Builder message(String message) {
            alertDialog.message = message;
            return this;
        }

        public Builder button(int resourceId) {
            return button(alertDialog.activity.getString(resourceId));
        }

        public Builder button(String button) {
            alertDialog.actionButton = button;
            return this;
        }

        /**
         * message and actionButton go through Utils.assign with a resource string as the second
         * argument; title is left as given.
         */
        public DataSyncingDialog build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int resourceId) {
            return alertDialog.activity.getString(resourceId);
        }
    }

    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);
    }
}
