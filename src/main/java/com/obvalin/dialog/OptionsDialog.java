package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.obvalin.R;
import com.obvalin.utility.Utils;

/**
 * Two-button question. Back and outside touches cannot dismiss it, so the listener gets exactly
 * one callback, with the purpose it was built with. Built with no message it asks "are you
 * sure" with yes and no, the form the logout confirmations use.
 */
public class OptionsDialog {
    private Activity activity;
    private String title;
    private String message;
    private String positiveButton;
    private String negativeButton;
    private int purpose;
    private Listener listener;
    private android.support.v7.app.AlertDialog optionsDialog;

    private OptionsDialog init() {
        try {
            optionsDialog = new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(Utils.fromHtml(message))
                    .setCancelable(false)
                    .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.performPositiveAction(purpose, null);
                            }
                        }
                    })
                    .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.performNegativeAction(purpose, null);
                            }
                        }
                    })
                    .create();
            optionsDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public void show() {
        if (activity == null || optionsDialog == null || activity.isFinishing()) {
            return;
        }
        try {
            optionsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);

        void performNegativeAction(int purpose, Bundle backpack);
    }

    public static class Builder {

        private OptionsDialog optionsDialog;

        public Builder(Activity activity) {
            optionsDialog = new OptionsDialog();
            optionsDialog.activity = activity;
            if (activity instanceof Listener) {
                optionsDialog.listener = (Listener) activity;
            }
        }

        public Builder purpose(int purpose) {
            optionsDialog.purpose = purpose;
            return this;
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public Builder title(String title) {
            optionsDialog.title = title;
            return this;
        }

        public Builder message(@StringRes int message) {
            return message(getString(message));
        }

        public Builder message(String message) {
            optionsDialog.message = message;
            return this;
        }

        public Builder positiveButton(@StringRes int positiveButton) {
            return positiveButton(getString(positiveButton));
        }

        public Builder positiveButton(String positiveButton) {
            optionsDialog.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(@StringRes int negativeButton) {
            return negativeButton(getString(negativeButton));
        }

        public Builder negativeButton(String negativeButton) {
            optionsDialog.negativeButton = negativeButton;
            return this;
        }

        public OptionsDialog build() {
            optionsDialog.message = Utils.assign(optionsDialog.message, getString(R.string.are_you_sure_text));
            optionsDialog.positiveButton = Utils.assign(optionsDialog.positiveButton, getString(R.string.yes_text));
            optionsDialog.negativeButton = Utils.assign(optionsDialog.negativeButton, getString(R.string.no_text));
            return optionsDialog.init();
        }

        private String getString(@StringRes int resourceId) {
            return optionsDialog.activity.getString(resourceId);
        }
    }
}
