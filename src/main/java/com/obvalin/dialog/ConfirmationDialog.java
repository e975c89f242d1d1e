/*
 * Shows a yes/no confirmation that the user can close only through its two buttons, then reports
 * the choice to a Listener together with the caller's purpose code and Bundle. The Builder
 * collects texts, purpose, Bundle and listener, and build() fills the texts and runs init(), which
 * creates the Dialog, sets the views and wires both buttons. show() works only after build(); each
 * button dismisses first and then calls the matching listener method.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class ConfirmationDialog {
    private static final String TAG = ConfirmationDialog.class.getSimpleName();
    private Activity activity;
    private String title;
    private String message;
    /**
     * Returned unchanged to the listener so one screen can tell several confirmations apart; 0
     * when purpose() was never called.
     */
    private int purposeCode;
    private String positiveButton;
    private String negativeButton;
    private Listener listener;
    private Dialog optionsDialog;
    /**
     * Passed back as-is to either callback; null unless backpack() was called.
     */
    private Bundle backpack;

    /**
     * Any exception is logged and the partly built object is still returned; show() then skips
     * only when no Dialog was created.
     */
    private ConfirmationDialog init() {
        try {
            optionsDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            optionsDialog.setContentView(R.layout.dialog_confirmation);

            // setting the properties of the dialog

            Window dialogWindow = optionsDialog.getWindow();
            dialogWindow.getAttributes().dimAmount = 0.6f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // With both set to false, back press and outside taps are ignored, so the user ends
            // the dialog only by a button click, each of which reaches the listener when one is
            // set.
            optionsDialog.setCancelable(false);
            optionsDialog.setCanceledOnTouchOutside(false);

            // setting text values
            TextView tvTitle = optionsDialog.findViewById(R.id.tvTitle);
            TextView tvMessage = optionsDialog.findViewById(R.id.tvMessage);
            Font.bind(activity, 0, tvTitle, tvMessage);

            // The title is set as plain text while the message goes through Utils.fromHtml first.
            tvTitle.setText(title);
            tvMessage.setText(Utils.fromHtml(message));


            Button btnConfirm = optionsDialog.findViewById(R.id.btnConfirm);
            Button btnCancel = optionsDialog.findViewById(R.id.btnCancel);
            Font.bind(activity, 0, btnConfirm, btnCancel);
            btnConfirm.setText(positiveButton);
            btnCancel.setText(negativeButton);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal comes before the callback, so the dialog is already closing when
                    // the listener runs, even if that listener opens another dialog.
                    optionsDialog.dismiss();
                    if (listener != null) {
                        listener.performPositiveAction(purposeCode, backpack);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionsDialog.dismiss();
                    if (listener != null) {
                        listener.performNegativeAction(purposeCode, backpack);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    public void show() {
        if (activity != null && optionsDialog != null) {
            optionsDialog.show();
        }
    }

    public static class Builder {
        private ConfirmationDialog optionsDialog;

        /**
         * An Activity implementing Listener is picked up automatically; a later listener() call
         * overrides it.
         */
        public Builder(Activity activity) {
            optionsDialog = new ConfirmationDialog();
            optionsDialog.activity = activity;
            if (activity instanceof Listener) {
                optionsDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            optionsDialog = new ConfirmationDialog();
            // fragment.getActivity() is read once here and build() uses it for its strings, so the
            // fragment must be attached at this point.
            optionsDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener) {
                optionsDialog.listener = (Listener) fragment;
            }
        }

        public Builder purpose(int purpose) {
            optionsDialog.purposeCode = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            optionsDialog.backpack = backpack;
            return this;
        }

        public Builder title(String title) {
            optionsDialog.title = title;
            return this;
        }

        public Builder message(String message) {
            optionsDialog.message = message;
            return this;
        }

        public Builder positiveButton(String positiveButton) {
            optionsDialog.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(String negativeButton) {
            optionsDialog.negativeButton = negativeButton;
            return this;
        }

        /**
         * Passes title, message and both button labels to Utils.assign with a resource string as
         * the second argument, then runs init() and returns the result.
         */
        public ConfirmationDialog build() {
            optionsDialog.title = Utils.assign(optionsDialog.title, getString(R.string.confirmation_required_text));
            optionsDialog.message = Utils.assign(optionsDialog.message, getString(R.string.are_you_sure_text));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, getString(R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, getString(R.string.no_text));
            return optionsDialog.init();
        }

        private String getString(int resourceId) {
            return optionsDialog.activity.getString(resourceId);
        }
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }
}
