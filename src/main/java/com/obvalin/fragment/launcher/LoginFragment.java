/*
 * Sign-in screen that takes an email and password and hands them to
 * LauncherActivity.loginViaEmailPassword. It also links to the password reset screen and, outside
 * release builds, to a server picker. onCreateView builds and wires every view through init, and
 * onClick dispatches by view id. The picker lists each Config.AppMode and either applies the
 * chosen mode or, for MANUAL, opens a second dialog that builds a URL from scheme, host and port,
 * validates it and saves it to Prefs before switching mode. manageVisibilityAccess locks the form
 * while a login is pending. Nothing in this class passes it false, so callers must do the
 * unlocking.
 */
package com.obvalin.fragment.launcher;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.structure.BaseFragmentX;
import com.obvalin.utility.Font;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Utils;

public class LoginFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener, TextView.OnEditorActionListener {

    private final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Shared instance handed out by getInstance; this class never clears it, and only setInstance
     * replaces it.
     */
    private static LoginFragment loginFragment;

    private LauncherActivity activity;

    private TextView tvSignUp;

    private EditText etEmail, etPassword;
    private Button btnForgotPassword;
    private Button btnSignIn;

    /**
     * These ids serve as case labels in onClick, which needs them to be constant expressions.
     */
    private final int iSignIn = R.id.btnSignIn, iServer = R.id.tvServerName;
    private final int iForgotPassword = R.id.btnForgotPassword, iSignUp = R.id.tvSignUp;
    /**
     * Kept as a field so the item listener, created before the dialog exists, can dismiss it;
     * openChangeServerDialog assigns it before show, so it is set before any item can be tapped.
     */
    private AlertDialog changeServerDialog;
    private TextView tvServer;

    public static LoginFragment getInstance() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        return loginFragment;
    }

    public static void setInstance(Fragment ff) {
        loginFragment = (LoginFragment) ff;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_login, container, false);
        init(parentView);
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state
    }

    private void init(View parentView) {
        activity = (LauncherActivity) getActivity();

        TextView tvSignInText = (TextView) parentView.findViewById(R.id.tvSignInText);

        etEmail = (EditText) parentView.findViewById(R.id.etEmail);
        etPassword = (EditText) parentView.findViewById(R.id.etPassword);
        etPassword.setOnEditorActionListener(this);
        Utils.bindFocusChangeListener(etEmail, etPassword);
        AppManager.getInstance().loadCredentials(activity, etEmail);

        btnSignIn = (Button) parentView.findViewById(R.id.btnSignIn);
        btnSignIn.setTypeface(Font.getRegular(activity));

        btnForgotPassword = (Button) parentView.findViewById(R.id.btnForgotPassword);
        btnForgotPassword.setTypeface(Font.getLight(activity));

        TextView tvAppVersionName = (TextView) parentView.findViewById(R.id.tvAppVersionName);

        String appVersionText = getString(R.string.version_text) + " " + Dependencies.getAppVersionName(activity);
        tvAppVersionName.setText(appVersionText);
        tvAppVersionName.setTypeface(Font.getLight(activity));
        // The version label and the server picker are mutually exclusive: release builds show the
        // version, and other builds show the current mode name, whose click is the only way into
        // openChangeServerDialog.
        tvAppVersionName.setVisibility(Config.isRelease() ? View.VISIBLE : View.GONE);

        tvServer = (TextView) parentView.findViewById(R.id.tvServerName);
        tvServer.setText(Config.getCurrentAppModeName(activity));
        tvServer.setOnClickListener(this);
        tvServer.setVisibility(Config.isRelease() ? View.GONE : View.VISIBLE);
        /**
         * New User Registration text
         */
        tvSignUp = (TextView) parentView.findViewById(R.id.tvSignUp);
        tvSignUp.setVisibility(Config.isSignUpAvailable ? View.VISIBLE : View.GONE);
        // Two appended spans give a two-colour label, the new_user text in black_30, then a space
        // and the sign_up text in the accent colour, added after any text the layout already sets.
        tvSignUp.append(getColoredString(getString(R.string.new_user), ContextCompat.getColor(activity, R.color.black_30)));
        tvSignUp.append(getColoredString(" " + getString(R.string.sign_up), ContextCompat.getColor(activity, R.color.accent)));

        Font.bind(activity, 3, etEmail, etPassword, btnForgotPassword);
        Font.bind(activity, 0, btnSignIn);
        Font.bind(activity, 5, tvSignInText);

        // tvServer got its listener above, so every clickable view here routes to onClick.
        Utils.setOnClickListener(this, btnSignIn, btnForgotPassword, tvSignUp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case iServer:
                openChangeServerDialog();
                break;


            case iForgotPassword:
                AppManager.getInstance().logFirebaseEvent("sign_in_view_forgot_password");
                gotoForgotPasswordScreen();
                break;

            case iSignIn:
                AppManager.getInstance().logFirebaseEvent("sign_in_view_sign_in");
                attemptLogin();
                break;

            default:
                break;
        }
    }

    private void openManualServerDialog() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.dialog_manual_server, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setView(promptsView);
        EditText etScheme = (EditText) promptsView.findViewById(R.id.etScheme);
        EditText etHost = (EditText) promptsView.findViewById(R.id.etHost);
        EditText etPort = (EditText) promptsView.findViewById(R.id.etPort);
        Button btnDone = (Button) promptsView.findViewById(R.id.btnDone);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btnCancel);
        TextView tvManualUrl = (TextView) promptsView.findViewById(R.id.tvManualUrl);
        TextView tvUrlError = (TextView) promptsView.findViewById(R.id.tvUrlError);
        tvUrlError.setVisibility(View.GONE);
        // set dialog message
        alertDialogBuilder.setCancelable(false);
        if (!Utils.isEmpty(etScheme)) {
            tvManualUrl.setText(etScheme.getText());
        }
        // Created before the button listeners so they can capture it; the local stays effectively
        // final, as anonymous classes require.
        AlertDialog alertDialog = alertDialogBuilder.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tvServer.setText(Config.getCurrentAppModeName(activity));
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isEmpty(etScheme)) {
                    Utils.setErrorOn(etScheme, getString(R.string.field_cannot_be_left_blank));
                } else if (Utils.isEmpty(etHost)) {
                    Utils.setErrorOn(etHost, getString(R.string.field_cannot_be_left_blank));
                } else if (Utils.isEmpty(etPort)) {
                    Utils.setErrorOn(etPort, getString(R.string.field_cannot_be_left_blank));
                } else if (!Utils.isUrlValid(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/")) {
                    tvUrlError.setVisibility(View.VISIBLE);
                } else {
                    String manualUrl = etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/";
                    // The URL is stored before setAppMode, so it is already in place when the mode
                    // becomes MANUAL.
                    Prefs.with(getContext()).save("obvalin_app_manual_mode", manualUrl);
                    Config.setAppMode(getContext(), Config.AppMode.MANUAL.name());
                    Log.e("app mode: ", manualUrl);
                    alertDialog.dismiss();
                }
            }
        });
        // All three watchers do the same two things: hide the URL error as soon as an edit starts,
        // and rebuild the preview from all three fields, so after any edit the preview shows the
        // URL that Done would check.
        etScheme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etHost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tvUrlError.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvManualUrl.setText(etScheme.getText() + "://" + etHost.getText() + ":" + etPort.getText() + "/");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        alertDialog.show();
        Utils.showSoftKeyboard(getActivity(), etHost);

    }

    /**
     * Lists every AppMode name in enum order and preselects the one equal to the current mode
     * name; if none matches, position 0 stays selected. A normal mode is applied at once. MANUAL
     * only updates the label and leaves the change to the manual dialog, where Cancel keeps the
     * old mode.
     */
    private void openChangeServerDialog() {
        int currentPosition = 0;
        String[] appModes = new String[Config.AppMode.values().length];
        String currentAppModeName = Config.getCurrentAppModeName(activity);
        for (int innerIndex = 0; innerIndex < appModes.length; innerIndex++) {
            String appModeName = Config.AppMode.values()[innerIndex].name();
            appModes[innerIndex] = appModeName;
            if (currentAppModeName.equals(appModeName)) {
                currentPosition = innerIndex;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setSingleChoiceItems(appModes, currentPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int position) {
                String appModeName = appModes[position];
                tvServer.setText(appModeName);
                if (appModeName.equalsIgnoreCase("MANUAL")) {
                    changeServerDialog.dismiss();
                    openManualServerDialog();
                } else {
                    Config.setAppMode(activity, appModeName);
                }
                changeServerDialog.dismiss();
            }
        });
        changeServerDialog = builder.create();
        changeServerDialog.show();
    }

    private void gotoForgotPasswordScreen() {
        if (activity.forgotPasswordClickable) {
            activity.delayClickable();
            Bundle bundle = new Bundle();
            // The raw field text is passed even if invalid; the reset screen prefills only valid
            // addresses and keeps the first arguments of each visit.
            bundle.putString("email", Utils.get(etEmail));
            activity.showForgotPasswordScreen(ForgotPasswordFragment.getInstance(bundle));
        }
    }

    private void attemptLogin() {
        // Only the email field is checked here; an empty password is still passed on to the
        // activity.
        if (!Utils.isEmpty(etEmail, activity.getString(R.string.please_enter_username_text))){
            loginViaEmail();
        }
    }

    /**
     * Also reached from performPositiveAction, which skips the empty-email check in attemptLogin.
     */
    public void loginViaEmail() {
        Utils.hideSoftKeyboard(activity);
        // Locks the form before the call so a repeat tap or Done key cannot start a second login,
        // since onEditorAction checks btnSignIn.isClickable.
        manageVisibilityAccess(true);
        activity.loginViaEmailPassword(Utils.get(etEmail), Utils.get(etPassword));
    }

    /**
     * true hides the reset link, blocks sign-in taps, disables sign-up and shows the
     * generating_otp label; false reverses each of these.
     */
    public void manageVisibilityAccess(boolean lock) {
        Utils.setVisibility(lock ? View.GONE : View.VISIBLE, btnForgotPassword);
        btnSignIn.setClickable(!lock);
        tvSignUp.setEnabled(!lock);
        btnSignIn.setText(lock ? R.string.generating_otp : R.string.generate_otp);
    }

    @Override
    public void performPositiveAction(int purpose, Bundle bundle) {
        switch (purpose) {

            case 605:
                loginViaEmail();
                break;
        }
    }

    @Override
    public void performNegativeAction(int purpose, Bundle bundle) {

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done on the password keyboard takes the same path as tapping sign in, including the
        // analytics event, and only while the form is unlocked; returning false leaves the event
        // unconsumed.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (btnSignIn.isClickable()) {
                btnSignIn.performClick();
            }
        }
        return false;
    }

    /**
     * colorId must be a resolved colour value, not a resource id; the callers pass
     * ContextCompat.getColor results. The span covers the whole string, from 0 to its length.
     */
    public static Spannable getColoredString(String mString, int colorId) {
        Spannable spannable = new SpannableString(mString);
        spannable.setSpan(new ForegroundColorSpan(colorId), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
