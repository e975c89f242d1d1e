/*
 * Shows a list of images in a full-screen, translucent dialog with a swipeable pager and an "n of
 * m" counter in the action bar. A Builder collects the activity, title, image and caption lists,
 * start position, purpose and a bundle; build then calls init, which creates the dialog, wires the
 * back button and sets up the pager. Page changes keep the counter and currentItem in step. The
 * back button dismisses the dialog and passes purpose and bundle to the listener, which defaults
 * to the activity or fragment when it implements Listener.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.adapter.ViewAddedImagesAdapter;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class AddImagesDialog {

  private static final String TAG = AddImagesDialog.class.getSimpleName();
  private Dialog mDialog;

  // Context, system
  private Activity activity;

  // Widgets
  private RelativeLayout rlActionBar;

  private TextView tvTitle;

  // Vars
  private String title;

  private int purpose;
  private int currentItem;
  private Bundle backpack;

  /**
   * Starts empty so the counter can call size() when images is never set; images() replaces this
   * reference rather than copying the list.
   */
  private ArrayList<String> imagesList = new ArrayList<>();

  /**
   * Stays null unless caption is called, and is handed to the adapter as it is.
   */
  private ArrayList<String> captionList;

  // Class
  private Listener listener;

  private AddImagesDialog init() {
    // Any exception during setup is logged and swallowed and init still returns this; if the
    // Dialog was never created, mDialog is null and show does nothing.
    try {
      this.mDialog =
          new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
      this.mDialog.setContentView(R.layout.dialog_view_images);
      Window w = this.mDialog.getWindow();
      // The 60% dim only takes effect together with FLAG_DIM_BEHIND, which is added below.
      w.getAttributes().dimAmount = 0.6f;
      w.getAttributes().windowAnimations = R.style.CustomDialog;
      w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

      this.mDialog.setCancelable(true);
      this.tvTitle = (TextView) this.mDialog.findViewById(R.id.tvTitle);
      this.tvTitle.setText(title);

      this.rlActionBar = (RelativeLayout) this.mDialog.findViewById(R.id.rlActionBar);

      View rlBack = this.mDialog.findViewById(R.id.rlBack);
      rlBack.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Dismisses first, so by the time the listener runs the dialog is closed and mDialog is
          // null.
          dismiss();
          if (listener != null) {
            listener.onBackPressed(purpose, backpack);
          }
        }
      });
      // Replaces the title text set just above with the position counter; for example, position 2
      // with 5 images shows "3 of 5".
      inflateIndicators(currentItem);
      ViewPager vpImages = (ViewPager) this.mDialog.findViewById(R.id.vpImages);
      vpImages.setAdapter(new ViewAddedImagesAdapter(activity, imagesList, captionList));
      vpImages.setCurrentItem(currentItem);
      vpImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
          // Position is zero-based, hence the +1 in the counter; currentItem follows the page the
          // user lands on.
          inflateIndicators(position);
          currentItem = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
      });
    } catch (Exception e) {
      Log.e(TAG, "init(): " + e);
    }
    return this;
  }

  private void inflateIndicators(int position) {
    tvTitle.setText((position + 1) + " of " + imagesList.size());
  }

  public void show() {
    // Returns quietly when build was never run or dismiss has already nulled mDialog, so a
    // dismissed instance cannot be shown again.
    if (activity == null || mDialog == null) {
      return;
    }
    try {
      mDialog.show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void dismiss() {
    // Only a dialog that is showing is dismissed, and mDialog is set to null afterwards.
    if (activity == null || mDialog == null || !mDialog.isShowing()) {
      return;
    }
    try {
      mDialog.dismiss();
      mDialog = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * With isZoomed false, each call toggles the bar: a visible bar becomes gone and the next call
   * shows it again; with isZoomed true the bar is always hidden.
   */
  public void setHeaderVisibility(boolean isZoomed) {
    if (!isZoomed) {
      rlActionBar.setVisibility(
          rlActionBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    } else {
      rlActionBar.setVisibility(
          isZoomed ? View.GONE : View.VISIBLE);
    }
  }

  // ////////////////////////////////////////////////////
  // BUILDER
  // ////////////////////////////////////////////////////

  public interface Listener {
    void onBackPressed(int purpose, Bundle bundle);
  }

  public static class Builder {

    private AddImagesDialog viewImagesDialog;

    /**
     * An activity that implements Listener becomes the default listener; a later listener() call
     * replaces it.
     */
    public Builder(Activity activity) {
      viewImagesDialog = new AddImagesDialog();
      viewImagesDialog.activity = activity;
      if (activity instanceof Listener) {
        viewImagesDialog.listener = (Listener) activity;
      }
    }

    public Builder(Fragment fragment) {
      viewImagesDialog = new AddImagesDialog();
      // getActivity is read once here, so the fragment must be attached when the Builder is made,
      // since build calls getString on this activity.
      viewImagesDialog.activity = fragment.getActivity();
      if (fragment instanceof Listener) {
        viewImagesDialog.listener = (Listener) fragment;
      }
    }

    public Builder title(String title) {
      viewImagesDialog.title = title;
      return this;
    }

    public Builder purpose(int purpose) {
      viewImagesDialog.purpose = purpose;
      return this;
    }

    public Builder position(int position) {
      viewImagesDialog.currentItem = position;
      return this;
    }

    public Builder listener(Listener listener) {
      viewImagesDialog.listener = listener;
      return this;
    }

    public Builder backpack(Bundle bundle) {
      viewImagesDialog.backpack = bundle;
      return this;
    }

    /**
     * Create and initialize the images dialog.
     *
     * @return the images dialog
     */
    public AddImagesDialog build() {
      // init reads title, images, captions and position once, so changing them after build does
      // not change the dialog; purpose, backpack and listener are read only when back is pressed.
      viewImagesDialog.title =
          Utils.assign(viewImagesDialog.title, viewImagesDialog.activity.getString(R.string.view_images_text));
      return viewImagesDialog.init();
    }

    public Builder images(ArrayList<String> imagesList) {
      viewImagesDialog.imagesList = imagesList;
      return this;
    }

    public Builder caption(ArrayList<String> imageListCaption) {
      viewImagesDialog.captionList = imageListCaption;
      return this;
    }
  }
}
