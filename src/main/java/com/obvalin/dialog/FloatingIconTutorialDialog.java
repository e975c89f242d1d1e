/*
 * Shows a cancellable tutorial dialog with a composed message, a note and two actions, and reports
 * the user's choice to a Listener with the caller's purpose code and Bundle. The Builder sets
 * purpose, Bundle and listener, and build() runs init(), which builds the views and wires the
 * positive layout and the negative text. Below API 23 only the positive action remains,
 * relabelled, so performNegativeAction is reachable here only on newer versions. show() and
 * dismiss() have effect only after build().
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

public class FloatingIconTutorialDialog {
    private static final String TAG = FloatingIconTutorialDialog.class.getSimpleName();
    private Activity activity;
    private String title;
    private String message;
    private int purpose;
    private String actionButton;
    private Dialog alertDialog;
    private Listener listener;
    private Bundle backpack;
    private ProgressBar progressBar;

    /**
     * Any exception is printed and this is still returned; show() skips only when no Dialog was
     * created.
     */
    private FloatingIconTutorialDialog init() {
        try {
            alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            alertDialog.setContentView(R.layout.dialog_floating_icons_tutorial);

            // setting the properties of the dialog
            Window dialogWindow = alertDialog.getWindow();
            dialogWindow.getAttributes().dimAmount = 0.0f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Back press or an outside tap closes the dialog without calling either Listener
            // method.
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);

            // setting text values
            TextView tvMessage = alertDialog.findViewById(R.id.tvMessage);
            // The text is joined as part one, a space, the app name, then part two with no
            // separator, so part two must carry its own leading space or punctuation.
            tvMessage.setText(activity.getString(R.string.floating_icon_tutorial_message_1) + " " + activity.getString(R.string.app_name) + activity.getString(R.string.floating_icon_tutorial_message_2));

            TextView tvNote = alertDialog.findViewById(R.id.tvNote);

            TextView tvPositiveAction = alertDialog.findViewById(R.id.tvPositiveAction);
            // Clicks are taken on the whole llPositiveAction layout; tvPositiveAction itself only
            // gets text and a font.
            LinearLayout llPositiveAction = alertDialog.findViewById(R.id.llPositiveAction);
            llPositiveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each action dismisses before calling back, passing purpose and backpack
                    // unchanged: 0 and null when the builder never set them.
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.performPostAlertAction(purpose, backpack);
                    }
                }
            });
            TextView tvNegativeAction = alertDialog.findViewById(R.id.tvNegativeAction);
            tvNegativeAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (listener != null) {
                        listener.performNegativeAction(purpose, backpack);
                    }
                }
            });


            // Fonts are bound before the version check, and the setText there leaves the typeface
            // as bound.
            Font.bind(activity, 2, tvNote, tvPositiveAction, tvNegativeAction);
            Font.bind(activity, 0, tvMessage);

            // Below API 23 the negative action, the message and the note are hidden and the
            // positive text becomes ok_got_it, leaving one action that calls
            // performPostAlertAction.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                tvNegativeAction.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                tvNote.setVisibility(View.GONE);
                tvPositiveAction.setText(R.string.ok_got_it);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void show() {
        if (activity != null && alertDialog != null) {
            try {
                alertDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The button handlers dismiss the Dialog directly and keep alertDialog, so after a button
     * click show() can open it again; after this method alertDialog is null and show() does
     * nothing.
     */
    public void dismiss() {
        if (activity != null && alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
                alertDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class Builder {
        private FloatingIconTutorialDialog alertDialog;

        public Builder(Activity activity) {
            alertDialog = new FloatingIconTutorialDialog();
            alertDialog.activity = activity;
            if (activity instanceof Listener) {
                alertDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            alertDialog = new FloatingIconTutorialDialog();
            // build() reads strings through this activity, so the fragment must be attached when
            // this builder is made.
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
         * The int overloads resolve the resource through the builder's activity immediately, so it
         * must be non-null by then.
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
         * argument before init() runs.
         */
        public FloatingIconTutorialDialog build() {
            alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
            alertDialog.actionButton = Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
            return alertDialog.init();
        }

        private String getString(int resourceId) {
            return alertDialog.activity.getString(resourceId);
        }
    }

    /**
     * performPostAlertAction answers the positive layout and performNegativeAction the negative
     * text.
     */
    public interface Listener {
        void performPostAlertAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }
}
