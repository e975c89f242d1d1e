/*
 * Drives the app's launch and sign-in flow: on the first resume it checks for a stored access
 * token and either logs in with it behind a splash screen or slides in the sign-in screen,
 * swapping the splash, sign-in and forgot-password fragments inside one container. Each login
 * attempt first runs a chain of readiness checks whose result is kept in loginStatus and shown in
 * a snackbar. Callbacks for location, push token, permissions, dialogs and settings results
 * re-enter through performLoginAction, which replays the last login mode. Screen flags, login
 * mode, status and email are saved and restored so a recreated activity rebuilds the same
 * fragments and retries the login.
 */
package com.obvalin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obvalin.activities.OTPSiginInActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.fcm.FCMTokenInterface;
import com.obvalin.fcm.MyFirebaseInstanceIdService;
import com.obvalin.fcm.MyFirebaseMessagingService;
import com.obvalin.fragment.launcher.ForgotPasswordFragment;
import com.obvalin.fragment.launcher.LoginFragment;
import com.obvalin.fragment.launcher.SplashFragment;
import com.obvalin.location.LocationAccess;
import com.obvalin.location.LocationFetcher;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import io.fabric.sdk.android.Fabric;

/**
 * Serves as click listener for the back and refresh views, as location listener for
 * LocationFetcher and as push-token callback through FCMTokenInterface. All three feed the same
 * login state held in the fields below.
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener, LocationFetcher.OnLocationChangedListener, FCMTokenInterface {

    /**
     * These ids double as case labels in onClick, so they rely on the R ids being compile-time
     * constants.
     */
    private final int iBack = R.id.rlBack, FRAGMENT_CONTAINER = R.id.flContainer;
    private final String TAG = LauncherActivity.class.getSimpleName();
    // Saved State Keys.
    private final String CURRENT_SCREEN = "current_screen",
            IS_ACTION_RESOLVED = "is_action_resolved", IS_SPLASH_SCREEN_ADDED = "is_splash_screen_added",
            IS_SIGN_IN_SCREEN_ADDED = "is_sign_in_screen_added", IS_FORGOT_PASSWORD_SCREEN_ADDED = "is_forgot_password_screen_added", LOGIN_MODE = "login_mode", LOGIN_STATUS = "login_status",
            LOGIN_EMAIL = "login_email";
    /**
     * Gate on the back view: delayClickable clears it and restores it 500 ms later, so taps inside
     * that window are ignored.
     */
    public boolean forgotPasswordClickable = true;
    /**
     * Outcome of the latest readiness check or request. It is null until the first login attempt,
     * and displayStatus treats null as no message.
     */
    private Constants.LoginStatus loginStatus;
    /**
     * Selects what performLoginAction replays; init sets NONE, which matches no case there.
     */
    private Constants.LoginMode loginMode;
    private LocationFetcher locationFetcher;
    private AppManager appManager;
    private FragmentManager manager;
    /**
     * Screen last shown, set by the three show methods and read by displayStatus, showRetryDialog
     * and onActivityResult to decide which dialogs and messages appear.
     */
    private Constants.LaunchScreen currentScreen;
    private RelativeLayout rlBack;
    private Button btnRefresh;
    private ImageView imgNoInternet;
    /**
     * The three added flags make each fragment get added to the container once and afterwards only
     * be shown, hidden or removed. isActionResolved stops onResume from running resolveAction
     * again.
     */
    private boolean isActionResolved, isSplashScreenAdded, isSignInScreenAdded, isForgotPasswordScreenAdded;
    // Data for Login.
    private String accessToken, email, password;
    /**
     * Time of the back press that last showed the exit hint, used for the two-second double-press
     * exit.
     */
    private long lastTimeStamp;
    private Snackbar snackbar;
    /**
     * Set in onDestroy and cleared in onResume; showSignInScreen skips its commit while it is set.
     */
    private boolean isDestroyed;
    private final int iRefresh = R.id.btnRefresh;

    // Lifecycle Callbacks.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Only the task root carries on; an instance started on top of an existing task finishes
        // at once and leaves the existing screens in front.
        if (isTaskRoot()) {
            if (Config.isRelease()) {
                Fabric.with(this, new Crashlytics());
            }
            setContentView(R.layout.activity_launcher);
            // The launch extras go to Dependencies before init and before any screen is chosen.
            Dependencies.setFuguBundle(getIntent().getExtras());
            init();
        } else {
            finish();
        }
    }

    /**
     * Prepares location helpers, resets the static fragment holders and binds the back and refresh
     * views. Registration for push-token callbacks happens only when checkPlayServices returns
     * true.
     */
    private void init() {
        Log.e(TAG, "init");
        Log.e(TAG, "currentTimeMillis=" + System.currentTimeMillis());
        LocationUtils.init(this);
        manager = getSupportFragmentManager();
        // The screens kept from an earlier launcher (still closing after a logout) stay with it;
        // a recreated launcher takes its restored ones back in onRestoreInstanceState.
        LoginFragment.setInstance(null);
        SplashFragment.setInstance(null);
        ForgotPasswordFragment.setInstance(null);
        loginMode = Constants.LoginMode.NONE;
        appManager = AppManager.getInstance();
        rlBack = (RelativeLayout) findViewById(iBack);
        rlBack.setOnClickListener(this);
        btnRefresh = (Button) findViewById(iRefresh);
        imgNoInternet = (ImageView) findViewById(R.id.imgNoInternet);
        btnRefresh.setOnClickListener(this);
        Font.bind(this, 0, btnRefresh);
        if (checkPlayServices()) {
            MyFirebaseInstanceIdService.setCallback(this, this);
        }
        MyFirebaseMessagingService.clearNotification(this);
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick");
        switch (v.getId()) {
            case iBack:
                // A second tap within 500 ms of the first is dropped, so one quick double tap
                // cannot run two back actions.
                if (forgotPasswordClickable) {
                    delayClickable();
                    performBackAction();
                }
                break;

            case iRefresh:
                btnRefresh.setVisibility(View.INVISIBLE);
                imgNoInternet.setVisibility(View.INVISIBLE);
                performLoginAction();
                break;

            default:
                break;
        }
    }

    /**
     * Must run on a thread with a Looper, normally the main thread, because new Handler() binds to
     * the calling thread. The flag is cleared right away and the posted runnable sets it back
     * after 500 ms.
     */
    public void delayClickable() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                forgotPasswordClickable = true;
            }
        }, 500);
        forgotPasswordClickable = false;
    }

    /**
     * Only showForgotPasswordScreen makes the back view visible, so its visibility tells this
     * method whether to return to sign-in (removing the forgot-password fragment) or to handle an
     * exit press.
     */
    private void performBackAction() {
        Log.e(TAG, "performBackAction");
        if (rlBack.getVisibility() == View.VISIBLE) {
            showSignInScreen(ForgotPasswordFragment.getInstance(null), false);
        } else {
            AppManager.getInstance().logFirebaseEvent("sign_in_view_android_back");
            long currentTimeStamp = System.currentTimeMillis();
            // Double-press exit: presses at t=0 and t=1500 ms exit, since 1500 is not over 2000.
            // Presses at t=0 and t=2500 ms show the hint twice, because the second press restarts
            // the window.
            if (currentTimeStamp - lastTimeStamp > 2000L) {
                Utils.snackBar(this, getString(R.string.tap_again_to_exit_text), findViewById(R.id.rlParent), 2);
                lastTimeStamp = currentTimeStamp;
            } else {
                Transition.exit(this);
            }
        }
    }

    /**
     * The password and access token are not saved. The token is read back from Dependencies on
     * restore. The password stays null after recreation, which the OTP path used by
     * loginViaEmailPassword does not need.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(IS_ACTION_RESOLVED, isActionResolved);
        savedInstanceState.putSerializable(CURRENT_SCREEN, currentScreen);
        savedInstanceState.putBoolean(IS_SPLASH_SCREEN_ADDED, isSplashScreenAdded);
        savedInstanceState.putBoolean(IS_SIGN_IN_SCREEN_ADDED, isSignInScreenAdded);
        savedInstanceState.putBoolean(IS_FORGOT_PASSWORD_SCREEN_ADDED, isForgotPasswordScreenAdded);
        savedInstanceState.putSerializable(LOGIN_MODE, loginMode);
        savedInstanceState.putSerializable(LOGIN_STATUS, loginStatus);
        savedInstanceState.putString(LOGIN_EMAIL, email);
        Log.e(TAG, loginStatus + ", " + loginMode);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Runs after onCreate, so init has already reset the static holders. The restored flags tell
     * the show methods below that the fragments already sit in the container, so they are shown or
     * hidden instead of added again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState");
        isActionResolved = savedInstanceState.getBoolean(IS_ACTION_RESOLVED, false);
        currentScreen = (Constants.LaunchScreen) savedInstanceState.getSerializable(CURRENT_SCREEN);
        isSplashScreenAdded = savedInstanceState.getBoolean(IS_SPLASH_SCREEN_ADDED, false);
        isSignInScreenAdded = savedInstanceState.getBoolean(IS_SIGN_IN_SCREEN_ADDED, false);
        isForgotPasswordScreenAdded = savedInstanceState.getBoolean(IS_FORGOT_PASSWORD_SCREEN_ADDED, false);
        loginMode = (Constants.LoginMode) savedInstanceState.getSerializable(LOGIN_MODE);
        loginStatus = (Constants.LoginStatus) savedInstanceState.getSerializable(LOGIN_STATUS);
        email = savedInstanceState.getString(LOGIN_EMAIL);
        // The token comes from storage rather than the bundle, so a recreated activity retries the
        // access-token login with the stored value.
        accessToken = Dependencies.getAccessToken(this);
        // Re-shows the message for the restored status before the screens are rebuilt.
        displayStatus();
        Log.e(TAG, loginStatus + ", " + loginMode + ", " + currentScreen.toString());
        Log.e(TAG, "onRestoreInstanceState: SPLASH(" + isSplashScreenAdded + "), LOGIN(" + isSignInScreenAdded + "), FORGOT(" + isForgotPasswordScreenAdded + ")");
        try {
            // The FragmentManager has recreated the fragments by now; putting them back in the
            // holders lets the getInstance calls below return those instances.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LoginFragment) {
                    LoginFragment.setInstance(fragment);
                } else if (fragment instanceof SplashFragment) {
                    SplashFragment.setInstance(fragment);
                } else if (fragment instanceof ForgotPasswordFragment) {
                    ForgotPasswordFragment.setInstance(fragment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rebuilds the screen that was current. LOGIN passes the splash fragment so it is hidden
        // behind sign-in. Any other value does nothing here.
        switch (currentScreen) {
            case SPLASH:
                showSplashScreen();
                break;

            case LOGIN:
                showSignInScreen(SplashFragment.getInstance(), true);
                break;

            case FORGOT_PASSWORD:
                showForgotPasswordScreen(ForgotPasswordFragment.getInstance(null));
                break;

            default:
                break;
        }
        // Flushes the transactions committed above so the fragments are in place before
        // performLoginAction may reach LoginFragment.
        manager.executePendingTransactions();
        performLoginAction();
    }

    @Override
    protected void onResume() {
        // isDestroyed is cleared because showSignInScreen skips commits while it is set. Location
        // updates restart on every resume, matching onPause. resolveAction runs once per instance,
        // and not at all after a restore that saved the flag as true.
        super.onResume();
        isDestroyed = false;
        appManager.resume(this);
        startLocationFetcher();
        checkIMEIPermissions();
        if (!isActionResolved) {
            resolveAction();
        }
    }

    // Handle App Launch Action.

    private void startLocationFetcher() {
        // Does nothing until location permission is held. The first call creates the fetcher;
        // later calls reconnect the one kept across onPause.
        if (checkLocationPermissions()) {
            if (locationFetcher == null) {
                locationFetcher = new LocationFetcher(this, 1000L, 2);
            } else {
                locationFetcher.connect();
            }
        }
    }

    /**
     * Returns true when both location permissions are held. Request code 1 is the one
     * onRequestPermissionsResult answers by starting the fetcher.
     */
    private boolean checkLocationPermissions() {
        String[] permissionsRequired = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
        return appManager.askUserToGrantPermission(this, permissionsRequired, getString(R.string.please_grant_permission_location_text), 1);
    }

    /**
     * Same check for phone state with request code 6. onRequestPermissionsResult ignores that
     * code, so granting it does not retry a login by itself.
     */
    private boolean checkIMEIPermissions() {
        String[] permissionsRequired = {android.Manifest.permission.READ_PHONE_STATE};
        return appManager.askUserToGrantPermission(this, permissionsRequired, getString(R.string.please_grant_permission_phone_text), 6);
    }

    //RequestPermission Callback.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case 1:
                // Only the first result is checked. Starting the fetcher leads to a location fix,
                // and onLocationChanged then retries a login that is waiting for locations.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationFetcher();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appManager.pause(this);
        // The fetcher object is kept so the next resume calls connect on it instead of creating a
        // new one.
        if (locationFetcher != null)
            locationFetcher.destroy();
    }

    /**
     * Picks the first screen. With a stored token it logs in behind the splash. Without one, a
     * manual_logout extra goes straight to sign-in, and any other launch shows the splash for one
     * second first. The flag is set before anything else so a resume during that second does not
     * start a second flow.
     */
    private void resolveAction() {
        isActionResolved = true;
        Log.e(TAG, "resolveAction");
        accessToken = Dependencies.getAccessToken(this);
        if (accessToken.trim().isEmpty()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                try {
                    if (extras.getBoolean("manual_logout", false)) {
                        showSignInScreen(SplashFragment.getInstance(), true);
                    } else {
                        showSplashScreen();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSignInScreen(SplashFragment.getInstance(), true);
                            }
                        }, 1000L);
                    }
                } catch (Exception e) {
                    // If reading the extras throws, the splash delay is skipped and sign-in is
                    // shown at once.
                    e.printStackTrace();
                    showSignInScreen(SplashFragment.getInstance(), true);
                }
            } else {
                showSplashScreen();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSignInScreen(SplashFragment.getInstance(), true);
                    }
                }, 1000L);
            }
        } else {
            loginViaAccessToken(accessToken);
        }
    }

    // Login Methods.

    private void loginViaAccessToken(final String accessToken) {
        Log.e(TAG, "loginViaAccessToken");
        showSplashScreen();
        this.loginMode = Constants.LoginMode.ACCESS_TOKEN;
        // Passes false, so being offline does not block here; a network failure of the request is
        // handled in the resolver instead.
        loginStatus = evaluateLoginStatus(false);
        displayStatus();
        if (!checkLocationPermissions()) {
            onLoginFailed();
        } else if (!checkIMEIPermissions()) {
            onLoginFailed();
        } else if (appManager.isCachingRequired(this)) {
            new LoginDataParser(this).parseLoginData(Dependencies.getLoginData(this));
        } else if (loginStatus == Constants.LoginStatus.SUCCESS) {
            // The coordinates sent are the ones LocationUtils holds, which evaluateLoginStatus
            // accepted only if both were non-zero.
            CommonParams commonParams = new CommonParams.Builder()
                    .add("device_type", Integer.toString(Dependencies.ANDROID))
                    .add("access_token", accessToken)
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("latitude", LocationUtils.LATITUDE)
                    .add("longitude", LocationUtils.LONGITUDE)
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("device_os", Dependencies.getDeviceOSVersion())
                    .add("device_desc", Dependencies.getDeviceName())
                    .add("imei_number", Dependencies.getDeviceId(this))
                    .add("store_version", Dependencies.getAppVersionName(this))
                    .add("bat_lvl", Utils.getBatteryLevel(this))
                    .add("version", "v2")
                    .build();
            RestClient.getApiInterface(this).fleetAccessTokenLogin(commonParams.getMap()).enqueue(getResponseResolver());
        }
    }

    /**
     * Shows the status message in an indefinite snackbar, updates its text if one is already
     * showing, and dismisses it when there is nothing to say. On the splash with a festival theme
     * active, nothing changes. On sign-in, IN_PROGRESS and SUCCESS are not shown. Example: screen
     * LOGIN with status NO_INTERNET shows the message; LOGIN with IN_PROGRESS dismisses any
     * snackbar.
     */
    private void displayStatus() {
        if (currentScreen != Constants.LaunchScreen.SPLASH || Constants.FestivalTheme.getTheme() == Constants.FestivalTheme.NONE) {
            String status = "";
            if (loginStatus != null) {
                status = loginStatus.getMessage(this);
            }
            if (!status.equalsIgnoreCase("") && (currentScreen != Constants.LaunchScreen.LOGIN || (loginStatus != Constants.LoginStatus.IN_PROGRESS && loginStatus != Constants.LoginStatus.SUCCESS))) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.setText(status);
                } else {
                    // Any exception while building or styling the snackbar is printed and the
                    // message is skipped.
                    try {
                        snackbar = Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), status, Snackbar.LENGTH_INDEFINITE);
                        View view = snackbar.getView();
                        TextView tv = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
                        tv.setMaxLines(3);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        Font.bind(this, 3, tv);
                        tv.setTextColor(ContextCompat.getColor(this, R.color.white));
                        view.setBackgroundColor(ContextCompat.getColor(this, R.color.accent));
                        snackbar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            }
        }
    }

    /**
     * Marks the login IN_PROGRESS before the request is enqueued. evaluateLoginStatus keeps
     * returning IN_PROGRESS and fleetLoginViaEmailPassword sends nothing until the failure handler
     * changes the status. On success the email is saved for credential logins, the login data is
     * stored and handed to LoginDataParser.
     */
    private ResponseResolver<CommonResponse> getResponseResolver() {
        Log.e(TAG, "getResponseResolver");
        loginStatus = Constants.LoginStatus.IN_PROGRESS;
        displayStatus();
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                if (loginMode == Constants.LoginMode.CREDENTIALS) {
                    // email is set only by loginViaEmailPassword or the restored bundle, and it is
                    // lowercased before saving.
                    appManager.saveCredentials(LauncherActivity.this, email.toLowerCase());
                }
                LoginData result = (LoginData) commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(LauncherActivity.this, result);
                new LoginDataParser(LauncherActivity.this).parseLoginData(result);
            }

            @Override
            public void failure(APIError error) {
                loginStatus = Constants.LoginStatus.FAILED;
                // The raw code is mapped through Codes.StatusCode.get. Only NETWORK_ERROR gets its
                // own branch; every other code goes to onLoginFailed with the status left as
                // FAILED.
                switch (Codes.StatusCode.get(error.getStatusCode())) {
                    case NETWORK_ERROR:
                        loginStatus = Constants.LoginStatus.NO_INTERNET;
                        // A network error with caching enabled and saved login data logs in from
                        // the cache. Otherwise the user gets a retry dialog, the NO_INTERNET
                        // message and the failure handling.
                        if (appManager.isCachingEnable(LauncherActivity.this)) {
                            LoginData loginData = Dependencies.getLoginData(LauncherActivity.this);
                            if (loginData != null) {
                                new LoginDataParser(LauncherActivity.this).parseLoginData(loginData);
                            } else {
                                showRetryDialog();
                                displayStatus();
                                onLoginFailed(error.getStatusCode());
                            }
                        } else {
                            showRetryDialog();
                            displayStatus();
                            onLoginFailed(error.getStatusCode());
                        }
                        break;
                    default:
                        onLoginFailed(error.getStatusCode());
                }
            }
        };
    }

    /**
     * Offered only away from the splash; on the splash, onLoginFailed shows the refresh button for
     * token logins instead. Retry replays the current login mode, and cancel does nothing.
     */
    private void showRetryDialog() {
        if (currentScreen != Constants.LaunchScreen.SPLASH) {
            new OptionsDialog.Builder(this).message(R.string.error_login_request_unsuccessful_text).positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpack) {
                    performLoginAction();
                }

                @Override
                public void performNegativeAction(int purpose, Bundle backpack) {

                }
            }).build().show();
        }
    }

    /**
     * Local failures pass 0 and take whatever branch Codes.StatusCode.get(0) maps to.
     */
    public void onLoginFailed() {
        onLoginFailed(0);
    }

    /**
     * Credential logins give control back to the sign-in form, undoing the
     * manageVisibilityAccess(true) made before sending. Token logins with an invalid token drop to
     * sign-in with the retry views hidden. Any other failure shows the refresh button, plus the
     * no-internet image when the status is NO_INTERNET.
     */
    public void onLoginFailed(int code) {
        Log.e(TAG, "onLoginFailed");
        if (loginMode == Constants.LoginMode.CREDENTIALS) {
            LoginFragment.getInstance().manageVisibilityAccess(false);
        } else {
            if (Codes.StatusCode.get(code) == Codes.StatusCode.INVALID_ACCESS_TOKEN) {
                btnRefresh.setVisibility(View.GONE);
                imgNoInternet.setVisibility(View.GONE);
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
                if (currentScreen != Constants.LaunchScreen.LOGIN) {
                    showSignInScreen(SplashFragment.getInstance(), true);
                }
            } else {
                btnRefresh.setVisibility(View.VISIBLE);
                if(loginStatus== Constants.LoginStatus.NO_INTERNET)
                    imgNoInternet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes the sign-in form's values. Passes true, so an offline device gets a retry dialog and
     * NO_INTERNET before any request. When every check passes, the email argument goes to
     * fleetLoginViaOTP as the login id. The password is kept for replays.
     */
    public void loginViaEmailPassword(final String email, final String password) {
        Log.e(TAG, "fleetLoginViaEmailPassword");
        this.loginMode = Constants.LoginMode.CREDENTIALS;
        this.email = email;
        this.password = password;
        loginStatus = evaluateLoginStatus(true);
        Log.i("loginStatus","=="+loginStatus.getMessage(this));
        displayStatus();
        if (!checkLocationPermissions()) {
            onLoginFailed();
        } else if (!checkIMEIPermissions()) {
            onLoginFailed();
        } else if (loginStatus == Constants.LoginStatus.SUCCESS) {
            fleetLoginViaOTP(email);
        }
    }

    /**
     * Sends email and password with the same device fields as the token login, through the shared
     * resolver. The IN_PROGRESS guard blocks a second request while one sent through that resolver
     * is pending.
     */
    private void fleetLoginViaEmailPassword(String email, String password) {
        if (loginStatus != Constants.LoginStatus.IN_PROGRESS) {
            LoginFragment.getInstance().manageVisibilityAccess(true);
            CommonParams commonParams = new CommonParams.Builder()
                    .add("email", email)
                    .add("password", password)
                    .add("device_type", Integer.toString(Dependencies.ANDROID))
                    .add("device_token", Dependencies.getDeviceToken(this))
                    .add("latitude", LocationUtils.LATITUDE)
                    .add("longitude", LocationUtils.LONGITUDE)
                    .add("app_version", Dependencies.getAppVersionCode(this))
                    .add("device_os", Dependencies.getDeviceOSVersion())
                    .add("device_desc", Dependencies.getDeviceName())
                    .add("imei_number", Dependencies.getDeviceId(this))
                    .add("store_version", Dependencies.getAppVersionName(this))
                    .add("bat_lvl", Utils.getBatteryLevel(this))
                    .add("version", "v2")
                    .build();
            RestClient.getApiInterface(this).fleetLogin(commonParams.getMap()).enqueue(getResponseResolver());
        }
    }

    /**
     * Posts the id as login_id. On success it moves to OTPSiginInActivity and passes the id under
     * phoneNumber. This resolver does not set IN_PROGRESS itself.
     */
    private void fleetLoginViaOTP(final String phoneNumber) {
        if (loginStatus != Constants.LoginStatus.IN_PROGRESS) {
            LoginFragment.getInstance().manageVisibilityAccess(true);
            CommonParams commonParams = new CommonParams.Builder()
                    .add("login_id", phoneNumber)
                    .build();

            RestClient.getApiInterface(this).fleetLoginViaOTP(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
                    Bundle extras = new Bundle();
                    extras.putString("phoneNumber", phoneNumber);
                    Transition.transit(LauncherActivity.this, OTPSiginInActivity.class, extras);
                }

                @Override
                public void failure(APIError error) {
                    // Same failure handling as the shared resolver: cached login data is used on a
                    // network error when caching is enabled and data exists; otherwise a retry
                    // dialog, the status message and onLoginFailed follow.
                    loginStatus = Constants.LoginStatus.FAILED;
                    switch (Codes.StatusCode.get(error.getStatusCode())) {
                        case NETWORK_ERROR:
                            loginStatus = Constants.LoginStatus.NO_INTERNET;
                            if (appManager.isCachingEnable(LauncherActivity.this)) {
                                LoginData loginData = Dependencies.getLoginData(LauncherActivity.this);
                                if (loginData != null) {
                                    new LoginDataParser(LauncherActivity.this).parseLoginData(loginData);
                                } else {
                                    showRetryDialog();
                                    displayStatus();
                                    onLoginFailed(error.getStatusCode());
                                }
                            } else {
                                showRetryDialog();
                                displayStatus();
                                onLoginFailed(error.getStatusCode());
                            }
                            break;
                        default:
                            onLoginFailed(error.getStatusCode());
                    }
                }
            });
        }
    }

    /**
     * Returns the first blocker in a fixed order: request in progress, offline (only when
     * isInternetRequired is set), Play services, push token, GPS, location. Several branches also
     * start a remedy whose outcome later re-enters through performLoginAction. Example: online,
     * with a token and GPS on, but LATITUDE 12.9 and LONGITUDE 0 gives WAITING_FOR_LOCATIONS,
     * since both must be non-zero.
     */
    private Constants.LoginStatus evaluateLoginStatus(boolean isInternetRequired) {
        Log.e(TAG, "evaluateLoginStatus");
        final Constants.LoginStatus status;
        if (loginStatus == Constants.LoginStatus.IN_PROGRESS) {
            status = Constants.LoginStatus.IN_PROGRESS;
        } else if (isInternetRequired && !NetworkUtils.isDeviceOnline(this)) {
            new OptionsDialog.Builder(this).message(Constants.StatusDescription.NO_INTERNET.getMessage(this)).positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpack) {
                    performLoginAction();
                }

                @Override
                public void performNegativeAction(int purpose, Bundle backpack) {
                    onLoginFailed();
                }
            }).build().show();
            status = Constants.LoginStatus.NO_INTERNET;
        } else if (!checkPlayServices()) {
            status = Constants.LoginStatus.PLAY_SERVICES_UNAVAILABLE;
        } else if (Dependencies.getDeviceToken(this).trim().isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyFirebaseInstanceIdService.setCallback(LauncherActivity.this, LauncherActivity.this);
                }
            }, 500);
            status = Constants.LoginStatus.NO_DEVICE_TOKEN;
        } else if (!LocationUtils.isGPSEnabled(this)) {
            // The accuracy dialog's result comes back through onActivityResult under
            // REQUEST_LOCATION_SETTINGS.
            LocationAccess.showImproveAccuracyDialog(this);
            status = Constants.LoginStatus.GPS_DISABLED;
        } else if (LocationUtils.LATITUDE != 0 && LocationUtils.LONGITUDE != 0) {
            status = Constants.LoginStatus.SUCCESS;
        } else {
            status = Constants.LoginStatus.WAITING_FOR_LOCATIONS;
        }
        return status;
    }

    // Transitional Methods.


    // SIGN IN SCREEN.
    public void showSignInScreen(Fragment currentFragment, boolean isForward) {
        Log.e(TAG, "showSignInScreen(" + isSignInScreenAdded + ")");
        FragmentTransaction transaction = manager.beginTransaction();
        if (isForward) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
            if (!isSignInScreenAdded) {
                isSignInScreenAdded = true;
                transaction.add(FRAGMENT_CONTAINER, LoginFragment.getInstance());
            }
        } else {
            transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
        }
        if (currentFragment != null) {
            if (currentFragment instanceof SplashFragment) {
                transaction.hide(currentFragment);
            } else if (currentFragment instanceof ForgotPasswordFragment) {
                isForgotPasswordScreenAdded = false;
                transaction.remove(currentFragment);
            }
        } else if (isSignInScreenAdded) {
            transaction.hide(LoginFragment.getInstance());
        }
        transaction.show(LoginFragment.getInstance());
        // Once destroyed, the transaction is dropped, but currentScreen and the back view below
        // are still updated.
        if (!isDestroyed) {
            transaction.commitAllowingStateLoss();
        }
        currentScreen = Constants.LaunchScreen.LOGIN;
        rlBack.setVisibility(View.GONE);
    }

    // SPLASH SCREEN.
    private void showSplashScreen() {
        Log.e(TAG, "showSplashScreen");
        FragmentTransaction transaction = manager.beginTransaction();
        if (!isSplashScreenAdded) {
            isSplashScreenAdded = true;
            transaction.add(FRAGMENT_CONTAINER, SplashFragment.getInstance());
        }
        transaction.show(SplashFragment.getInstance());
        transaction.commitAllowingStateLoss();
        currentScreen = Constants.LaunchScreen.SPLASH;
    }

    // FORGOT PASSWORD SCREEN.
    public void showForgotPasswordScreen(ForgotPasswordFragment forgotPasswordFragment) {
        Log.e(TAG, "showForgotPasswordScreen");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        transaction.hide(LoginFragment.getInstance());
        transaction.hide(SplashFragment.getInstance());
        if (!isForgotPasswordScreenAdded) {
            isForgotPasswordScreenAdded = true;
            transaction.add(FRAGMENT_CONTAINER, forgotPasswordFragment);
        }
        transaction.show(forgotPasswordFragment);
        transaction.commitAllowingStateLoss();
        currentScreen = Constants.LaunchScreen.FORGOT_PASSWORD;
        rlBack.setVisibility(View.VISIBLE);
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    //OnLocation Changed Callback.
    @Override
    public void onLocationChanged(Location location, int priority) {
        Log.e(TAG, "onLocationChanged"+LocationUtils.isMockLocation(this,location));
        if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            LocationUtils.saveLocation(this, location);
            if (loginStatus == Constants.LoginStatus.WAITING_FOR_LOCATIONS) {
                // A mock location blocks the login: the user is pointed to developer settings and
                // the fetcher is destroyed; startLocationFetcher connects it again on the next
                // resume.
                if (LocationUtils.isMockLocation(this,location)) {
                    // API 23 and up use the mock_locations_setting_path text, older versions the
                    // below_m one.
                    String message = getString(R.string.fake_locations_text) +" "+ getString(R.string.app_name)+"." + " " +
                            getString(Build.VERSION.SDK_INT>=23?R.string.mock_locations_setting_path:R.string.mock_locations_setting_path_below_m);
                    askUserToDisableSettings(this, message);
                    locationFetcher.destroy();
                } else {
                    performLoginAction();
                }
            }
        }
    }

    /**
     * Single-button alert whose action opens developer settings through Utils.
     */
    private void askUserToDisableSettings(final Activity activity, String message) {
        new AlertDialog.Builder(activity).message(message).button(activity.getString(R.string.go_to_settings_text)).listener(new AlertDialog.Listener() {
            @Override
            public void performPostAlertAction(int purpose, Bundle backpack) {
                Utils.redirectToDeveloperSetting(activity);
            }
        }).build().show();
    }

    // Handle General Action.

    private void performLoginAction() {
        Log.e(TAG, "performLoginAction");
        switch (loginMode) {
            case ACCESS_TOKEN:
                loginViaAccessToken(accessToken);
                break;
            case CREDENTIALS:
                loginViaEmailPassword(email, password);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Read by showSignInScreen, which a delayed runnable can still reach after destruction.
        isDestroyed = true;
        super.onDestroy();
    }

    //Activity Result Callback.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LocationAccess.REQUEST_LOCATION_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    startLocationFetcher();
                    performLoginAction();
                } else if (currentScreen == Constants.LaunchScreen.SPLASH) {
                    LocationAccess.showImproveAccuracyDialog(this);
                } else {
                    onLoginFailed();
                }
                break;
            case 503:
                performLoginAction();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public void onTokenReceived(String token) {
        Log.e(TAG, "onDeviceTokenReceived");
        Dependencies.saveDeviceToken(this, token);
        Log.i("loginStatus","==="+loginStatus);
        if (loginStatus == Constants.LoginStatus.NO_DEVICE_TOKEN) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    performLoginAction();
                }
            });
        }
    }

    @Override
    public void onFailure() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyFirebaseInstanceIdService.setCallback(LauncherActivity.this, LauncherActivity.this);
                }
            });
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A resolvable problem shows the
     * library's error dialog with request code 16061. An unresolvable one shows the
     * unsupported-device snackbar instead.
     */
    private boolean checkPlayServices() {
        boolean isAvailable;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 16061).show();
            } else {
                Utils.snackBar(this, getString(R.string.error_device_not_supported), 0);
            }
            isAvailable = false;
        } else {
            isAvailable = true;
        }
        return isAvailable;
    }

}
