/*
 * Builds a modal alert with an optional title, an HTML message and a single action button, created
 * through a Builder. Setters take either strings or string resource ids, which are resolved at
 * once against the activity. build passes the message and button text through Utils.assign with
 * default resource strings and then calls init, which creates the window, applies fonts and wires
 * the button. The back key and outside taps cannot cancel it. Tapping the button dismisses it and
 * hands purpose and backpack to the listener.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.Font;
import com.obvalin.utility.Utils;

public class AlertDialog {
  private static final String TAG = AlertDialog.class.getSimpleName();

  // Context, system
  private Activity activity;

  // Widgets
  private Dialog alertDialog;

  // Vars
  private String title;

  private int purpose;
  private Bundle backpack;
  private String message;
  private String actionButton;

  // Class
  private Listener listener;

  private AlertDialog init() {
    try {
      this.alertDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
      this.alertDialog.setContentView(R.layout.dialog_alert);

      Window w = this.alertDialog.getWindow();
      w.getAttributes().dimAmount = 0.6f;
      w.getAttributes().windowAnimations = R.style.CustomDialog;
      w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

      // With both cancel paths off, only btnAction or a call to dismiss() closes the alert.
      this.alertDialog.setCancelable(false);
      this.alertDialog.setCanceledOnTouchOutside(false);

      TextView tvTitle = (TextView) this.alertDialog.findViewById(R.id.tvTitle);
      TextView tvMessage = (TextView) this.alertDialog.findViewById(R.id.tvMessage);
      Button btnAction = (Button) this.alertDialog.findViewById(R.id.btnAction);

      // A title is applied, made bold and made visible only when it is non-null; otherwise tvTitle
      // keeps its state from the layout.
      if (title != null) {
        tvTitle.setText(title);
        tvTitle.setTypeface(Font.getBold(activity));
        tvTitle.setVisibility(View.VISIBLE);
      }
      tvMessage.setText(Utils.fromHtml(message));
      tvMessage.setTypeface(Font.getRegular(activity));
      btnAction.setText(actionButton);
      btnAction.setTypeface(Font.getRegular(activity));

      Font.bind(activity, 0, tvMessage, tvTitle);
      Font.bind(activity, 2, new Button[] { btnAction });

      btnAction.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Closes the Dialog directly instead of calling dismiss(), so the alertDialog field
          // stays set and isShowing then returns false rather than hitting the null check.
          AlertDialog.this.alertDialog.dismiss();
          if (AlertDialog.this.listener != null) {
            AlertDialog.this.listener.performPostAlertAction(AlertDialog.this.purpose,
                AlertDialog.this.backpack);
          }
        }
      });
    } catch (Exception e) {
      // Setup failures are only printed, and init still returns this; show then opens whatever
      // Dialog was created, or does nothing if none was.
      e.printStackTrace();
    }
    return this;
  }

  public void show() {
    if (activity == null || alertDialog == null) {
      return;
    }
    try {
      alertDialog.show();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void dismiss() {
    // Does nothing unless the alert is showing; after it runs, the field is null, so later show
    // calls return without effect.
    if (activity == null || alertDialog == null || !alertDialog.isShowing()) {
      return;
    }
    try {
      alertDialog.dismiss();
      alertDialog = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns false before build, after dismiss(), and when the Dialog call throws; the exception is
   * printed and not passed on.
   */
  public boolean isShowing() {
    if (activity == null || alertDialog == null) {
      return false;
    }
    try {
      return alertDialog.isShowing();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }

  // ////////////////////////////////////////////////////
  // BUILDER
  // ////////////////////////////////////////////////////

  public interface Listener {
    void performPostAlertAction(int purpose, Bundle bundle);
  }

  public static class Builder {

    private AlertDialog alertDialog;

    public Builder(Activity activity) {
      this.alertDialog = new AlertDialog();
      this.alertDialog.activity = activity;
      // An activity that implements Listener is used as the default listener until listener()
      // replaces it.
      if (activity instanceof Listener) {
        alertDialog.listener = (Listener) activity;
      }
    }

    public Builder(Fragment fragment) {
      this.alertDialog = new AlertDialog();
      // The activity is taken from the fragment once here; the resource-id setters and build all
      // call getString on it.
      this.alertDialog.activity = fragment.getActivity();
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

    public Builder backpack(Bundle bundle) {
      alertDialog.backpack = bundle;
      return this;
    }

    public Builder title(@StringRes int stringId) {
      // The resource id is turned into text right away, so the Builder's activity must be non-null
      // when this overload is used.
      return this.title(this.alertDialog.activity.getString(stringId));
    }

    public Builder title(String title) {
      alertDialog.title = title;
      return this;
    }

    public Builder message(@StringRes int stringId) {
      return this.message(this.alertDialog.activity.getString(stringId));
    }

    public Builder message(String message) {
      this.alertDialog.message = message;
      return this;
    }

    public Builder button(@StringRes int stringId) {
      return this.button(this.alertDialog.activity.getString(stringId));
    }

    public Builder button(String actionButton) {
      this.alertDialog.actionButton = actionButton;
      return this;
    }

    public AlertDialog build() {
      // Message and button text are settled here before init reads them; the title is not given a
      // default and stays null unless a title setter was called.
      this.alertDialog.message = Utils.assign(alertDialog.message, getString(R.string.message));
      this.alertDialog.actionButton =
          Utils.assign(alertDialog.actionButton, getString(R.string.ok_text));
      return this.alertDialog.init();
    }

    private String getString(@StringRes int stringId) {
      // Resolves default texts for build through the same activity that the resource-id setters
      // use.
      return this.alertDialog.activity.getString(stringId);
    }
  }
}
