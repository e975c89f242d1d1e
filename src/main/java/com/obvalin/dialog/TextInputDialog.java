package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obvalin.R;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

/**
 * Dialog to collect a text input from the user.
 */
public class TextInputDialog {

    private final String TAG = TextInputDialog.class.getSimpleName();
    /**
     * Bundle key under which the entered text is passed to performPositiveAction.
     */
    public static final String MESSAGE = "message";
    private Activity activity;
    public interface Listener {
        void performPositiveAction(int purpose, Bundle backpack);
        void performNegativeAction(int purpose, Bundle backpack);
    }
    private Listener listener;
    private Bundle backpack;
    private Dialog dialog;
    private int purposeCode;
    private String hint;
    private String message;
    private String errorMessage;
    private String positiveButton;
    private String negativeButton;

    /**
     * Initializing and preparing the text input dialog.
     *
     * @return dialog instance.
     */
    private TextInputDialog init() {
        try {
            dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.dialog_text_input);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.getAttributes().dimAmount = 0.6f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // disable dialog cancelable
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Lets the keyboard resize the window so the buttons stay reachable while typing.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            final EditText etMessage = (EditText) dialog.findViewById(R.id.etMessage);

            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            etMessage.setTypeface(Font.getRegular(activity));
            Font.bind(activity, 0, btnOk, btnCancel);

            etMessage.setHint(hint);
            etMessage.setText(message);
            btnOk.setText(positiveButton);
            btnCancel.setText(negativeButton);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes and the listener is called only when Utils.isEmpty returns
                    // false for the field. A submit closes the dialog even with no listener set.
                    if (!Utils.isEmpty(etMessage, errorMessage)) {
                        dialog.dismiss();
                        if (listener != null) {
                            // Created lazily so a caller-supplied backpack keeps its own entries
                            // alongside the message.
                            if (backpack == null)
                                backpack = new Bundle();
                            backpack.putString(MESSAGE, Utils.get(etMessage));
                            listener.performPositiveAction(purposeCode, backpack);
                        }
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null)
                        listener.performNegativeAction(purposeCode, backpack);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    public void show() {
        // dialog stays null if init failed before creating it, and then nothing is shown.
        if (activity != null && dialog != null)
            dialog.show();
    }

    /**
     * Builder class for {@link TextInputDialog}.
     */
    public static class Builder {
        private TextInputDialog textInputDialog;

        public Builder(Activity activity) {
            textInputDialog = new TextInputDialog();
            textInputDialog.activity = activity;
            if (activity instanceof Listener)
                textInputDialog.listener = (Listener) activity;
        }

        public Builder(Fragment fragment) {
            textInputDialog = new TextInputDialog();
            textInputDialog.activity = fragment.getActivity();
            if (fragment instanceof Listener)
                textInputDialog.listener = (Listener) fragment;
        }

        public Builder purpose(int purpose) {
            textInputDialog.purposeCode = purpose;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            textInputDialog.errorMessage = errorMessage;
            return this;
        }

        public Builder listener(Listener listener) {
            textInputDialog.listener = listener;
            return this;
        }

        public Builder backpack(Bundle backpack) {
            textInputDialog.backpack = backpack;
            return this;
        }

        public Builder hint(String hint) {
            textInputDialog.hint = hint;
            return this;
        }

        public Builder message(String message) {
            textInputDialog.message = message;
            return this;
        }

        public Builder positiveButton(@SuppressWarnings("SameParameterValue") String positive) {
            textInputDialog.positiveButton = positive;
            return this;
        }

        public Builder negativeButton(@SuppressWarnings("SameParameterValue") String negative) {
            textInputDialog.negativeButton = negative;
            return this;
        }

        /**
         * Fills every unset text with its default string before init, so init never sets a null
         * hint or button text.
         */
        public TextInputDialog build() {
            textInputDialog.hint = Utils.assign(textInputDialog.hint, getString(R.string.add_text_here_text));
            textInputDialog.message = Utils.assign(textInputDialog.message, getString(R.string.empty));
            textInputDialog.errorMessage = Utils.assign(textInputDialog.errorMessage, getString(R.string.field_cannot_be_left_blank));
            textInputDialog.positiveButton = Utils.assign(textInputDialog.positiveButton, getString(R.string.ok_text));
            textInputDialog.negativeButton = Utils.assign(textInputDialog.negativeButton, getString(R.string.cancel_text));
            return textInputDialog.init();
        }

        @NonNull
        private String getString(int resId) {
            return textInputDialog.activity.getString(resId);
        }
    }
}
