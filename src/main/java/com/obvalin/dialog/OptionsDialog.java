/*
 * Wraps the app's ConfirmationDialog together with the activity it belongs to. The Builder
 * forwards each call to a ConfirmationDialog.Builder, turning string resource ids into text
 * through the activity first, and build pairs the result with that activity. show shows the dialog
 * only while the activity exists and is not finishing.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.support.annotation.StringRes;

/**
 * The two-button question the screens build: the app's ConfirmationDialog, with string resource
 * forms of its builder calls. Back and outside touches cannot dismiss it, and built with no
 * message it asks "are you sure" with yes and no.
 */
public class OptionsDialog {
    private final Activity activity;
    private final ConfirmationDialog confirmationDialog;

    private OptionsDialog(Activity activity, ConfirmationDialog confirmationDialog) {
        this.activity = activity;
        this.confirmationDialog = confirmationDialog;
    }

    public void show() {
        // Skips showing over an activity that is already going away, whose window may no longer
        // take a dialog.
        if (activity != null && !activity.isFinishing()) {
            confirmationDialog.show();
        }
    }

    /**
     * Adds no methods; it only narrows what listener() accepts, and any implementation is also a
     * ConfirmationDialog.Listener.
     */
    public interface Listener extends ConfirmationDialog.Listener {
    }

    public static class Builder {
        private final Activity activity;
        private final ConfirmationDialog.Builder builder;

        public Builder(Activity activity) {
            this.activity = activity;
            builder = new ConfirmationDialog.Builder(activity);
        }

        /**
         * The value is passed on unchanged; what it selects is up to ConfirmationDialog.
         */
        public Builder purpose(int purpose) {
            builder.purpose(purpose);
            return this;
        }

        public Builder listener(Listener listener) {
            builder.listener(listener);
            return this;
        }

        /**
         * There is no string resource form of this call, unlike the others.
         */
        public Builder title(String title) {
            builder.title(title);
            return this;
        }

        /**
         * Resolves the id through the activity, so an unknown id throws before anything is
         * forwarded.
         */
        public Builder message(@StringRes int message) {
            return message(activity.getString(message));
        }

        public Builder message(String message) {
            builder.message(message);
            return this;
        }

        public Builder positiveButton(@StringRes int positiveButton) {
            return positiveButton(activity.getString(positiveButton));
        }

        public Builder positiveButton(String positiveButton) {
            builder.positiveButton(positiveButton);
            return this;
        }

        public Builder negativeButton(@StringRes int negativeButton) {
            return negativeButton(activity.getString(negativeButton));
        }

        public Builder negativeButton(String negativeButton) {
            builder.negativeButton(negativeButton);
            return this;
        }

        public OptionsDialog build() {
            // Each call builds a new ConfirmationDialog from the builder's current settings.
            return new OptionsDialog(activity, builder.build());
        }
    }
}
