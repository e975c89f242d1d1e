/*
 * Builds a non-cancellable alert whose scrolling body is made in code: an optional message, then
 * one bulleted heading per added item wired to that item's click listener, with its sub items
 * indented below. The Builder writes straight into a dialog instance's fields, and build runs
 * init, which creates every view and the AlertDialog, so all builder calls must come before build.
 * show displays it only while the activity is alive. Back presses and outside taps are both
 * disabled, and pressing OK tells the listener, passing a null bundle.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

/**
 * Lists what must still be filled before a task can change status: one bulleted line per
 * missing section, each with its own click listener, and its sub items indented beneath it. The
 * only way out is the OK button, which then tells the listener.
 */
public class TaskMandatoryFieldsDialog {

    private Activity activity;
    private String message;
    private char itemBullet = '*';
    private char subItemBullet = '-';
    private final ArrayList<Item> items = new ArrayList<>();
    private Listener listener;
    private android.support.v7.app.AlertDialog mandatoryFieldsDialog;

    private static class Item {
        private final String heading;
        private final String[] subItems;
        private final View.OnClickListener onClickListener;

        private Item(String heading, String[] subItems, View.OnClickListener onClickListener) {
            this.heading = heading;
            this.subItems = subItems;
            this.onClickListener = onClickListener;
        }
    }

    private TaskMandatoryFieldsDialog init() {
        try {
            // 16dp sets the body's left, right and top padding and also the indent of sub items;
            // the bottom padding is 0.
            int padding = Utils.convertDpToPixels(activity, 16);
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, padding, padding, 0);
            if (message != null) {
                TextView tvMessage = new TextView(activity);
                tvMessage.setText(message);
                tvMessage.setPadding(0, 0, 0, Utils.convertDpToPixels(activity, 8));
                content.addView(tvMessage);
            }
            // Headings appear in the order add was called.
            for (Item item : items) {
                TextView tvItem = new TextView(activity);
                // " " is a String, so the char is appended as text: '*' and heading "Photos" give
                // "* Photos", not a numeric sum.
                tvItem.setText(itemBullet + " " + item.heading);
                tvItem.setPadding(0, Utils.convertDpToPixels(activity, 4), 0, Utils.convertDpToPixels(activity, 4));
                // Only heading lines get a listener; sub item lines have none, and a null listener
                // leaves the heading with no action.
                tvItem.setOnClickListener(item.onClickListener);
                content.addView(tvItem);
                // A null array adds nothing beneath the heading, and so does an empty one.
                if (item.subItems != null) {
                    for (String subItem : item.subItems) {
                        TextView tvSubItem = new TextView(activity);
                        tvSubItem.setText(subItemBullet + " " + subItem);
                        // Left padding equal to the body's 16dp indents each sub item under its
                        // heading, with 2dp above and below instead of the heading's 4dp.
                        tvSubItem.setPadding(padding, Utils.convertDpToPixels(activity, 2), 0, Utils.convertDpToPixels(activity, 2));
                        content.addView(tvSubItem);
                    }
                }
            }
            // ScrollView takes a single child, hence the one LinearLayout holding every line; a
            // long list then scrolls inside the dialog.
            ScrollView scrollView = new ScrollView(activity);
            scrollView.addView(content);

            mandatoryFieldsDialog = new android.support.v7.app.AlertDialog.Builder(activity)
                    .setView(scrollView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                // AlertDialog dismisses itself after a button click, so OK closes
                                // the dialog whether or not a listener was set.
                                listener.performPostAlertAction(null);
                            }
                        }
                    })
                    .create();
            // Together with setCancelable(false), this leaves the OK button as the way to close
            // the dialog.
            mandatoryFieldsDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            // Any failure is printed and swallowed; if it happens before create, the dialog field
            // stays null and show does nothing.
            e.printStackTrace();
        }
        return this;
    }

    public void show() {
        // Returns quietly when init failed before the dialog was created, or when the activity is
        // null or finishing.
        if (activity == null || mandatoryFieldsDialog == null || activity.isFinishing()) {
            return;
        }
        try {
            mandatoryFieldsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Listener {
        void performPostAlertAction(Bundle backpack);
    }

    public static class Builder {

        /**
         * Created in the constructor and returned by build; calling build again reruns init with
         * the current items and makes fresh views.
         */
        private TaskMandatoryFieldsDialog dialog;

        public Builder(Activity activity) {
            dialog = new TaskMandatoryFieldsDialog();
            dialog.activity = activity;
        }

        public Builder message(String message) {
            dialog.message = message;
            return this;
        }

        /**
         * subItems may be null for a section without details.
         */
        public Builder add(String heading, String[] subItems, View.OnClickListener onClickListener) {
            dialog.items.add(new Item(heading, subItems, onClickListener));
            return this;
        }

        public Builder itemBullet(char itemBullet) {
            dialog.itemBullet = itemBullet;
            return this;
        }

        public Builder subItemBullet(char subItemBullet) {
            dialog.subItemBullet = subItemBullet;
            return this;
        }

        public Builder listener(Listener listener) {
            dialog.listener = listener;
            return this;
        }

        public TaskMandatoryFieldsDialog build() {
            // init always returns the dialog, even when building failed inside it.
            return dialog.init();
        }
    }
}
