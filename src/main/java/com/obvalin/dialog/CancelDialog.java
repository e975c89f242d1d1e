/*
 * Shows a cancellable list of cancel reasons taken from AppManager's fleet info and hands the
 * chosen reason, as a string, to a Listener. A Builder fills the fields and ends with build(),
 * which runs init() to create the Dialog, the RecyclerView and the button handlers; show() works
 * only after build(). The adapter reports row events back through the CancelationListener methods,
 * and onReasonSelected stores the index that the Done handler later reads. Done passes on either
 * the reason's key or, for the free-text row keyed "-1", its trimmed text.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvalin.R;
import com.obvalin.adapter.DeliveryCancelationAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.listener.CancelationListener;
import com.obvalin.model.CancelReason;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class CancelDialog implements CancelationListener {
    private static final String TAG = CancelDialog.class.getSimpleName();
    private Activity activity;
    private String title;
    private String message;
    private int purposeCode;
    private String positiveButton;
    private String negativeButton;
    private Listener listener;
    private Dialog optionsDialog;
    private Bundle backpack;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Index of the most recent row reported by onReasonSelected; it starts at 0, so before any
     * report Done inspects the first row.
     */
    private int position;

    /**
     * Builds the dialog from the fields set by the Builder. Any exception is logged and this is
     * still returned, so a failed setup leaves optionsDialog null or partly configured rather than
     * throwing to the caller.
     */
    private CancelDialog init() {
        try {
            optionsDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            optionsDialog.setContentView(R.layout.dialog_cancel_list);

            // setting the properties of the dialog

            Window dialogWindow = optionsDialog.getWindow();
            // dimAmount takes effect only together with FLAG_DIM_BEHIND, added below; 0.6 darkens
            // the screen behind the translucent window.
            dialogWindow.getAttributes().dimAmount = 0.6f;
            dialogWindow.getAttributes().windowAnimations = R.style.CustomDialog;
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Back press or an outside tap closes the dialog without calling the listener, the
            // same result as the Cancel button.
            optionsDialog.setCancelable(true);
            optionsDialog.setCanceledOnTouchOutside(true);

            // Selection flags are cleared before the adapter binds the rows, so every showing
            // starts with no reason selected.
            final ArrayList<CancelReason> arrayList = AppManager.getInstance().getFleetInfo().getReasons();
            for (CancelReason reason : arrayList)
                reason.setSelected(false);


            recyclerView = optionsDialog.findViewById(R.id.cancel_list);
            layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // The adapter gets this instance as its CancelationListener, which is how
            // onReasonSelected, onScrollDown and the other callbacks below are driven.
            final DeliveryCancelationAdapter cancelationAdapter = new DeliveryCancelationAdapter(arrayList, this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(cancelationAdapter);
            optionsDialog.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // reason stays null when the stored row is not selected; with no report yet,
                    // position 0 is checked and, since init cleared every flag, the snackbar shows
                    // unless row 0 was marked selected since.
                    String reason = null;
                    // position is the last index reported through onReasonSelected, and its row
                    // counts only while it is still selected. Key "-1" marks the free-text row,
                    // whose text is read from its view holder.
                    if (arrayList.get(position).isSelected()) {
                        if (arrayList.get(position).getkey().equals("-1")) {
                            // Only a bound view holder carries the typed text, and
                            // findViewHolderForAdapterPosition returns null for a row that is not
                            // laid out.
                            DeliveryCancelationAdapter.ExtraViewHolder holder = (DeliveryCancelationAdapter.ExtraViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                            // The row is off screen, so bring it back into view and keep the
                            // dialog open.
                            if (holder == null) {
                                onScrollDown(position);
                                return;
                            }
                            reason = holder.extraBinding.message.getText().toString().trim();
                            if (TextUtils.isEmpty(reason)) {
                                // An empty free-text entry shows the field error and keeps the
                                // dialog open instead of falling through to the generic snackbar.
                                holder.extraBinding.message.setError(activity.getString(R.string.error_field_cannot_be_empty));
                                return;
                            }
                        } else {
                            reason = arrayList.get(position).getkey();
                        }
                    }
                    if (TextUtils.isEmpty(reason)) {
                        onErrorMessage(R.string.please_add_text_to_proceed_text);
                        return;
                    }
                    onCancelReasion(reason);

                }
            });

            optionsDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    /**
     * Does nothing when init() failed before creating the Dialog, or when the Fragment builder
     * found no Activity.
     */
    public void show() {
        if (activity != null && optionsDialog != null) {
            optionsDialog.show();
        }
    }


    @Override
    public void onCancelReasion(String reason) {
        Utils.hideSoftKeyboard(activity);
        optionsDialog.dismiss();
        if (listener != null) {
            listener.performPositiveAction(reason);
        }
    }

    @Override
    public void onCancelClick() {
        Utils.hideSoftKeyboard(activity);
        optionsDialog.dismiss();
    }

    @Override
    public void onErrorMessage(int msg) {
        Utils.snackBar(activity, activity.getString(msg), 0);
    }

    @Override
    public void onScrollDown(int position) {
        recyclerView.scrollToPosition(position);
        // scrollToPositionWithOffset places the row 20 pixels below the list's top edge; the
        // scrollToPosition call before it only brings the row into view.
        layoutManager.scrollToPositionWithOffset(position, 20);
    }

    @Override
    public void onReasonSelected(int position) {
        this.position = position;
    }

    /**
     * Chained setters write straight into one CancelDialog; build() comes last and returns it
     * ready for show().
     */
    public static class Builder {
        private CancelDialog optionsDialog;

        /**
         * An Activity that implements Listener becomes the listener automatically; a later
         * listener() call replaces it.
         */
        public Builder(Activity activity) {
            optionsDialog = new CancelDialog();
            optionsDialog.activity = activity;
            if (activity instanceof Listener) {
                optionsDialog.listener = (Listener) activity;
            }
        }

        public Builder(Fragment fragment) {
            optionsDialog = new CancelDialog();
            // build() reads strings through this activity, so the fragment must be attached when
            // the builder is created.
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

        public CancelDialog build() {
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
        void performPositiveAction(String reason);

        void performNegativeAction(int purpose, Bundle backpack);
    }
}
