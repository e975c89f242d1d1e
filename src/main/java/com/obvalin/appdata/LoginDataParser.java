/*
 * Turns a login response into stored app state and the next screen. parseLoginData takes the first
 * FleetInfo and stores its fleet id, access token and server settings. It then shows an update
 * dialog when a titled popup came back; otherwise it goes straight to enBundleAndPassData, which
 * picks the next activity from the registration status. A cancelled optional update falls through
 * to the same routing, while a forced one only offers the update link. Failures reach the hosting
 * activity as numbered codes through throwLoginError.
 */
package com.obvalin.appdata;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.activities.OTPActivity;
import com.obvalin.activities.TaxiNewActivity;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.listener.OnLoginFailedListener;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.Popup;
import com.obvalin.model.Task;
import com.obvalin.utility.Log;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class LoginDataParser {

    private final String TAG = getClass().getSimpleName();
    /**
     * Host activity, used for preferences, dialogs and navigation, and as the receiver of login
     * failures when it implements OnLoginFailedListener.
     */
    private Activity activity;

    public LoginDataParser(Activity activity) {
        this.activity = activity;
    }


    public void parseLoginData(LoginData loginData) {
        AppManager appManager = AppManager.getInstance();
        // Login status is saved before the response is checked, so it is set even when a later
        // step reports an error.
        Prefs.with(activity).save("login_status", true);
        try {
            // Only the first entry is used. An empty or null list throws here and ends in the
            // catch as error 802, while a null first element gives 801.
            FleetInfo fleetInfo = loginData.getFleetInfo().get(0);
            Popup popup = loginData.getPopup();
            // A missing popup or one without a title counts as no popup, so no update dialog is shown.
            if (popup == null || popup.getTitle() == null) {
                popup = null;
            }

            if (fleetInfo != null) {
                // Without a token no settings are stored and no screen is opened; the host
                // receives error 803 instead.
                if (fleetInfo.getAccess_token() != null) {
                    Dependencies.saveFleetId(activity, fleetInfo.getFleet_id());
                    Dependencies.saveAccessToken(activity, fleetInfo.getAccess_token());
                    appManager.setLocationMode(activity, fleetInfo.getLocationModeType());
                    appManager.setMeteringAlarm(activity, fleetInfo.isMeteringAlarmEnabled());
                    appManager.setUpdateLocationTime(activity, fleetInfo.getLocationUpdateFrequency());
                    // A timer of 0 means none was sent. For example, 0 stores
                    // Dependencies.DEFAUTL_UPLOAD_TIME, while 30 stores 30.
                    appManager.setLocationUpLoadTime(activity, fleetInfo.getLocationUploadTimer() == 0 ? Dependencies.DEFAUTL_UPLOAD_TIME : fleetInfo.getLocationUploadTimer());
                    appManager.setIsProfileEditable(activity, fleetInfo.isProfileEditable());
                    // These server flags are integers where only 1 enables the feature; 0 or any
                    // other value stores false.
                    appManager.setRouting(activity, fleetInfo.getRoutingStatus() == 1);
                    appManager.setInvoicingModule(activity, fleetInfo.getInvoicingModuleStatus() == 1);
                    appManager.setCaching(activity, fleetInfo.getApp_caching() == 1);
                    appManager.setUdpMode(activity, fleetInfo.isUdpEnable());
                    boolean isUpdateAvailable = popup != null;
                    // User identity is attached to crash reports only in release builds.
                    if (Config.isRelease()) {
                        Crashlytics.setUserName(Utils.assign(fleetInfo.getName()));
                        Crashlytics.setUserIdentifier(Utils.assign(fleetInfo.getFleet_id()));
                        Crashlytics.setUserEmail(Utils.assign(fleetInfo.getPhone()));
                    }

                    // The update path decides on its own whether routing continues, so
                    // enBundleAndPassData is not called directly in that branch.
                    if (isUpdateAvailable) {
                        analyseUpdate(popup, fleetInfo);
                    } else {
                        enBundleAndPassData(fleetInfo);
                    }
                } else {
                    throwLoginError(803, "Access token not found in FleetInfo");
                }
            } else {
                throwLoginError(801, "FleetInfo = null.");
            }
        } catch (Exception jEx) {
            jEx.printStackTrace();
            throwLoginError(802, "Failed to extract login data.");
        }
        Log.e(TAG, "LOGIN PHASE COMPLETED SUCCESSFULLY");
    }

    private void analyseUpdate(Popup popup, final FleetInfo fleetInfo) {
        final String title = popup.getTitle();
        String message = popup.getText();
        final String app_url = popup.getApp_url();
        // Only the exact string "1" forces an update; null or any other value gives the optional
        // dialog.
        boolean isForceUpdate = "1".equals(popup.getIs_force());
        if (isForceUpdate) {
            // The forced dialog has a single button that opens app_url and no path that continues
            // the login.
            new AlertDialog.Builder(activity)
                    .purpose(604)
                    .title(title)
                    .message(message)
                    .button(R.string.update_text).listener(new AlertDialog.Listener() {
                @Override
                public void performPostAlertAction(int purpose, Bundle backpack) {
                    Utils.redirectUserToUrl(activity, app_url);
                }
            })
                    .build()
                    .show();
        } else {
            new OptionsDialog.Builder(activity)
                    .purpose(603)
                    .title(title)
                    .message(message)
                    .positiveButton(R.string.update_text)
                    .negativeButton(R.string.cancel_text)
                    .listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int purpose, Bundle dataBundle) {
                            Utils.redirectUserToUrl(activity, app_url);
                        }

                        @Override
                        public void performNegativeAction(int purpose, Bundle dataBundle) {
                            // Cancelling the optional update continues the login as if no popup
                            // had been sent.
                            enBundleAndPassData(fleetInfo);
                        }
                    })
                    .build()
                    .show();
        }
    }


    private void throwLoginError(int errorCode, String error) {
        // Errors reach the host only when it implements OnLoginFailedListener; otherwise they are
        // dropped.
        if (activity instanceof OnLoginFailedListener) {
            ((OnLoginFailedListener) activity).onLoginFailed(errorCode, error);
        }
    }


    public void enBundleAndPassData(FleetInfo fleetInfo) {
        // VERIFIED goes to the taxi task or home screen, OTP_PENDING goes to OTP entry, and every
        // other status goes to verification. Each target gets its data as a Parcelable keyed by
        // the class name.
        switch (fleetInfo.getRegistration_status()) {
            case Constants.RegistrationStatus.VERIFIED: {
                // is_available is converted with Utils.toInt, and only 1 counts as on duty. It is
                // saved before the task check below reads the fleet status back.
                boolean isOnDuty = Utils.toInt(fleetInfo.getIs_available()) == 1;
                AppManager.getInstance().setFleetStatus(activity, isOnDuty);
                boolean isDisableRequest = fleetInfo.getDisable_request() == 1;
                AppManager.getInstance().setFleetRequestStatus(activity, isDisableRequest);
                Bundle bundle = new Bundle();
                // An in-progress taxi task resumes only when the driver is on duty, and then the
                // Task is passed instead of the FleetInfo.
                if (fleetInfo.isTaxiTask() && fleetInfo.getTaxiTask().isInProgress() && AppManager.getInstance().getFleetStatus(activity)) {
                    bundle.putParcelable(Task.class.getName(), fleetInfo.getTaxiTask());
                    Transition.transit(activity, TaxiNewActivity.class, bundle);
                } else {
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    Transition.transit(activity, HomeActivity.class, bundle);
                }
            }
            break;
            case Constants.RegistrationStatus.OTP_PENDING: {
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transit(activity, OTPActivity.class, bundle);
            }
            break;
            default: {
                Bundle bundle = new Bundle();
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transit(activity, VerificationActivity.class, bundle);
            }
            break;
        }
    }

}
