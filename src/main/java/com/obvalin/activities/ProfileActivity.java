/*
 * Shows a fleet profile and lets the user edit it, change the profile image, open signup details
 * or log out. render fills the fields from a FleetInfo parcel, and onClick sends each tap to an
 * action. performEditAction and performCancelAction switch the same fields between edit mode and
 * read-only mode. updateProfile validates the input, calls editProfile and, on success, writes the
 * result into fleetInfo. Images picked or taken come back through onActivityResult, are
 * compressed, shown and uploaded. fleetInfo and isProfileUpdating are shared by all of these, and
 * fleetInfo is saved across recreation and returned to the caller on exit.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.RealmOperations;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.SignupTemplateData;
import com.obvalin.model.UniversalPojo;
import com.obvalin.plugin.CircleTransform;
import com.obvalin.plugin.MaterialEditText;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.MultipartParams;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.NetworkUtils;
import com.obvalin.utility.Prefs;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.File;
import java.io.IOException;

/**
 * This activity handle the profile related functionality. <br>
 * It has different option to update profile data when driver want to change
 * profile. It also handles logout.
 *
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    // view id's
    private final int iBack = R.id.rlBack, iLogout = R.id.tvLogout, imetName = R.id.metName, imetEmail = R.id.metEmail;
    /**
     * Final ints copied from view ids so they can serve as case labels in the onClick switch; some
     * cases there use R.id values directly instead.
     */
    private final int imetPassword = R.id.metPassword, imetPhone = R.id.metPhone, imetNewPassword = R.id.metNewPassword;
    private final int imetRetypePassword = R.id.metRetypePassword, iDoneEditing = R.id.btnDoneEditing, illEdit = R.id.llEdit;
    private RelativeLayout profileRl, rlSignupdetails;
    /**
     * Set to true when an image upload or a profile edit request starts and back to false in its
     * callback; while true, performBackAction shows a wait message instead of leaving.
     */
    private boolean isProfileUpdating;
    private TextView tvLogout, tvAccountDetails, tvCancel;
    private LinearLayout llPassword, llNewPassword, llRetypePassword, llEdit;
    private ProgressBar loadingSpinner;
    private ScrollView scrollProfile;
    private ImageView imgUserImage, imgLeftUser, imgLeftPhone, imgRightLockName, imgRightLockPassword, imgRightLockPhone, imgLeftPassword;
    private MaterialEditText metName, metEmail, metPassword, metPhone, metNewPassword, metRetypePassword;
    private Button btndoneEditing;
    /**
     * Profile being shown and edited. It comes from the extras or saved state in render and is
     * replaced by result 508. Upload success changes its image and edit success its name and
     * phone. It is returned to the caller on back, and it stays null if the bundle had no parcel.
     */
    private FleetInfo fleetInfo;
    /**
     * Created in init and used both to open the image chooser and, in onActivityResult, to copy
     * and compress the chosen image.
     */
    private ImageUtils imageUtils;

    @Override
    protected void init(int layoutResourceId) {
        // The base init is given activity_profile before any of the view lookups below.
        super.init(R.layout.activity_profile);
        // Logs an analytics event each time the screen is set up.
        AppManager.getInstance().logFirebaseEvent("hamburger_profile");

        imageUtils = new ImageUtils(this);

        tvCancel = findViewById(R.id.tvCancel);

        imgUserImage = findViewById(R.id.profileImg);
        loadingSpinner = findViewById(R.id.loading_spinner);
        profileRl = findViewById(R.id.profileRl);
        tvLogout = findViewById(R.id.tvLogout);
        tvAccountDetails = findViewById(R.id.tvAccountDetails);
        llPassword = findViewById(R.id.llPassword);
        llNewPassword = findViewById(R.id.llNewPassword);
        llRetypePassword = findViewById(R.id.llRetypePassword);
        metName = findViewById(R.id.metName);
        metEmail = findViewById(R.id.metEmail);
        metPassword = findViewById(R.id.metPassword);
        metPhone = findViewById(R.id.metPhone);
        metNewPassword = findViewById(R.id.metNewPassword);
        metRetypePassword = findViewById(R.id.metRetypePassword);
        btndoneEditing = findViewById(R.id.btnDoneEditing);
        llEdit = findViewById(R.id.llEdit);
        imgRightLockName = findViewById(R.id.imgRightLockUser);
        imgRightLockPassword = findViewById(R.id.imgRightLockPassword);
        imgRightLockPhone = findViewById(R.id.imgRightLockPhone);
        imgLeftPassword = findViewById(R.id.imgLeftPassword);
        imgLeftPhone = findViewById(R.id.imgLeftPhone);
        imgLeftUser = findViewById(R.id.imgLeftUser);
        scrollProfile = findViewById(R.id.scrollProfile);
        rlSignupdetails = findViewById(R.id.rlSignupdetails);
        tvCancel = findViewById(R.id.tvCancel);
        imgUserImage = findViewById(R.id.profileImg);
        loadingSpinner = findViewById(R.id.loading_spinner);
        profileRl = findViewById(R.id.profileRl);
        tvLogout = findViewById(R.id.tvLogout);
        tvAccountDetails = findViewById(R.id.tvAccountDetails);
        llPassword = findViewById(R.id.llPassword);
        llNewPassword = findViewById(R.id.llNewPassword);
        llRetypePassword = findViewById(R.id.llRetypePassword);
        // set on click listener
        scrollProfile.setSmoothScrollingEnabled(true);
        // Pressing Done on the keyboard in the last password field reaches onEditorAction, which
        // clicks the save button.
        metRetypePassword.setOnEditorActionListener(this);
        // One listener serves all these views; onClick tells them apart by id.
        Utils.setOnClickListener(this, findViewById(R.id.rlBack), tvLogout, profileRl, llEdit, btndoneEditing, tvCancel, rlSignupdetails);
        // The edit entry is hidden unless the is_edit_profile preference is true, but
        // performCancelAction makes it visible again regardless of this preference.
        if (Prefs.with(this).getBoolean("is_edit_profile", false)) {
            llEdit.setVisibility(View.VISIBLE);
        } else {
            llEdit.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void render(Bundle savedInstanceState) {
        // After recreation the saved state is used instead of the launch extras, so a fleetInfo
        // edited here survives a configuration change.
        Bundle bundle = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        fleetInfo = bundle.getParcelable(FleetInfo.class.getName());

        // Without a FleetInfo the fields keep their layout defaults and no image is loaded.
        if (fleetInfo == null) {
            return;
        }
        String name = Utils.assign(fleetInfo.getName());
        metName.setText(name);
        String phone = Utils.assign(fleetInfo.getPhone());
        metPhone.setText(phone);
        String email = Utils.assign(fleetInfo.getEmail());
        // An empty email shows the email string resource instead of a blank field.
        metEmail.setText(email.isEmpty() ? getString(R.string.email) : email);
        String url = Utils.assign(fleetInfo.getFleet_image());
        // The signup details row is only made visible when the fleet's signup flag is 1 and Config
        // enables signup; it is never hidden here.
        if (fleetInfo.getFleet_Signup() == 1 && Config.isSignUpAvailable) {
            rlSignupdetails.setVisibility(View.VISIBLE);
        }

        // Loads the remote image cropped to a circle, with the placeholder shown while loading;
        // both callbacks do nothing.
        if (url != null && !url.isEmpty()) {
            Picasso.with(this).load(url).transform(new CircleTransform())
                    .placeholder(R.mipmap.profile_placeholder).into(imgUserImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case iBack:
                performBackAction();
                break;

            case iLogout:
                askUserToLogout();
                break;

            // Hides the keyboard and opens the chooser; the picked image returns to
            // onActivityResult under request code 302 (gallery) or 301 (camera).
            case R.id.profileRl:
                AppManager.getInstance().logFirebaseEvent("open_profile_image_choser_dialog");
                Utils.hideSoftKeyboard(this);
                imageUtils.showImageChooser();
                break;

            // Only reachable while llEdit is visible, which depends on the is_edit_profile
            // preference or an earlier cancel.
            case illEdit:
                AppManager.getInstance().logFirebaseEvent("hamburger_profile_edit");
                performEditAction();
                break;
            case R.id.tvCancel:
                performCancelAction();
                break;
            case iDoneEditing:
                updateProfile();
                break;
            case R.id.rlSignupdetails:
                signupData();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        Utils.hideSoftKeyboard(this);
        super.onPause();
    }

    /**
     * Enters edit mode. Name, phone and current password become focusable and the lock icons are
     * hidden. All three password fields are cleared, so the sample text put there by
     * performCancelAction is not taken as an old password by updateProfile. Email is left
     * read-only.
     */
    private void performEditAction() {
        tvCancel.setVisibility(View.VISIBLE);
        llEdit.setVisibility(View.GONE);
        imgRightLockPhone.setVisibility(View.GONE);
        imgRightLockPassword.setVisibility(View.GONE);
        imgRightLockName.setVisibility(View.GONE);
        metName.setFocusableInTouchMode(true);
        metPhone.setFocusableInTouchMode(true);
        metPassword.setFocusableInTouchMode(true);
        metName.requestFocus();
        metPassword.setHint(getString(R.string.current_password));
        metPassword.setText("");
        metNewPassword.setText("");
        metRetypePassword.setText("");
        llNewPassword.setVisibility(View.VISIBLE);
        tvAccountDetails.setText(R.string.edit);
        llRetypePassword.setVisibility(View.VISIBLE);
        btndoneEditing.setVisibility(View.VISIBLE);
        tvAccountDetails.setText(R.string.edit_account_details);
        metName.requestFocus();
        // Opens the keyboard on the name field so typing can start at once.
        Utils.showSoftKeyboard(this, metName);
        setEditIcons();
    }

    /**
     * Returns to read-only mode. It is used for the cancel tap, after a successful save, when
     * nothing changed and when a failed save is dismissed. Name and phone are reset from
     * fleetInfo, so unsaved edits are dropped, and the password field gets the sample text back.
     */
    private void performCancelAction() {
        tvAccountDetails.setText(R.string.account_details);
        Utils.hideSoftKeyboard(this);
        setNormalIcons();
        llEdit.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
        imgRightLockPhone.setVisibility(View.VISIBLE);
        imgRightLockPassword.setVisibility(View.VISIBLE);
        imgRightLockName.setVisibility(View.VISIBLE);
        metName.setFocusableInTouchMode(false);
        metPhone.setFocusableInTouchMode(false);
        metPassword.setFocusableInTouchMode(false);
        metPassword.setHint(getString(R.string.password_hint));
        metPassword.setText(getString(R.string.sample_password));
        metName.clearFocus();
        metPhone.clearFocus();
        metPassword.clearFocus();
        llNewPassword.setVisibility(View.GONE);
        llRetypePassword.setVisibility(View.GONE);
        btndoneEditing.setVisibility(View.GONE);
        if (fleetInfo != null) {
            metName.setText(fleetInfo.getName());
            metPhone.setText(fleetInfo.getPhone());
        }
        // Scrolls back to the top after the edit rows collapse.
        scrollProfile.smoothScrollTo(0, 0);
    }

    /**
     * Asks the user to logout from the application. On confirmation either syncs
     * pending tasks or calls the API for logout.
     */
    private void askUserToLogout() {
        AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout");
        // When caching is required, a not-connected message is shown and no confirmation dialog
        // appears.
        if (AppManager.getInstance().isCachingRequired(this)) {
            Utils.snackBar(this, getString(R.string.not_connected_to_internet_text), findViewById(R.id.rlParent), 0);
        } else {
            new OptionsDialog.Builder(this).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int purpose, Bundle backpack) {
                    // On confirmation, if the device is online and Realm holds pending tasks,
                    // those are synced with the "logout" tag instead of calling the logout API
                    // here; otherwise the API is called directly.
                    if (NetworkUtils.isDeviceOnline(ProfileActivity.this) && RealmOperations.isPending(ProfileActivity.this)) {
                        RealmOperations.syncPendingTask(ProfileActivity.this, false, "logout");
                    } else {
                        AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_yes");
                        performLogoutAction(ProfileActivity.this);
                    }
                }

                @Override
                public void performNegativeAction(int purpose, Bundle backpack) {
                    AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_no");
                }
            }).build().show();
        }
    }

    /**
     * Calls the logout API and invalidates the session on success.
     *
     * @param activity The activity calling the function.
     */
    @SuppressWarnings("deprecation")
    public void performLogoutAction(Activity activity) {
        // Sends only the access token to fleetLogout; the session is invalidated through
        // AppManager on success, and the failure callback adds nothing.
        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity)).build();
        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse response) {
                AppManager.getInstance().invalidateSession(activity, false);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved under the same class-name key that render reads back.
        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void performBackAction() {
        // Leaving is refused while an upload or edit request is in flight. Otherwise fleetInfo is
        // returned as RESULT_OK, so the caller receives any name, phone or image changes.
        if (isProfileUpdating) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), imgUserImage, 2);
        } else {
            Utils.hideSoftKeyboard(this);
            Bundle bundle = new Bundle();
            bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
            setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
            Transition.exit(this);
        }
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so a cancelled camera capture is neither compressed nor
        // uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // image picked from gallery
            case 302:
                // The gallery URI is first copied through ImageUtils and then compressed; a read
                // failure shows a snackbar and nothing is uploaded.
                try {
                    imageUtils.copyFileFromUri(data.getData());
                    compressAndSaveImageBitmap();
                    AppManager.getInstance().logFirebaseEvent("profile_image_gallery");
                } catch (IOException exception) {
                    exception.printStackTrace();
                    Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
                }
                break;

            // image taken with camera
            case 301:
                // The camera case has no copy step and goes straight to compression.
                compressAndSaveImageBitmap();
                AppManager.getInstance().logFirebaseEvent("profile_image_camera");
                break;

            case 508:
                // Replaces fleetInfo with the parcel returned by the other screen; data must carry
                // it under the class-name key.
                fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                break;
        }
    }

    private void compressAndSaveImageBitmap() {
        // compressImage returns a file path or null; null shows an error and skips the upload.
        String path = imageUtils.compressImage();
        if (path == null) {
            Utils.snackBar(this, getString(R.string.could_not_read_from_source_text), findViewById(R.id.rlParent), 0);
        } else {

            // The local file is shown as a circular preview at once, before the upload finishes.
            Picasso.with(this).load(new File(path)).transform(new CircleTransform())
                    .placeholder(R.mipmap.profile_placeholder).into(imgUserImage, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
            uploadProfilePic(path);
        }
    }

    private void uploadProfilePic(final String imagePath) {
        // Sets the busy flag and shows the spinner; both are cleared in whichever callback runs.
        isProfileUpdating = true;
        loadingSpinner.setVisibility(View.VISIBLE);
        // Multipart request with the token, timezone and device fields plus the compressed file
        // under fleet_image.
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", Dependencies.getTimeZoneInMinutes())
                .add("device_type", Dependencies.ANDROID)
                .add("device_token", Dependencies.getDeviceToken(this))
                .addFile("fleet_image", new File(imagePath)).build();
        RestClient.getApiInterface(this).uploadProfilePic(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
                    @Override
                    public void success(CommonResponse response) {
                        isProfileUpdating = false;
                        loadingSpinner.setVisibility(View.GONE);
                        UniversalPojo upload = (UniversalPojo) response.toResponseModel(UniversalPojo.class);
                        // Stores the image URL from the response in fleetInfo so it is returned to
                        // the caller on exit.
                        fleetInfo.setFleet_image(upload.getFleetImage());
                    }

                    @Override
                    public void failure(APIError error) {
                        isProfileUpdating = false;
                        loadingSpinner.setVisibility(View.GONE);
                        // Retry uploads the same file path again. Cancel leaves the local preview
                        // showing while fleetInfo keeps the old image URL.
                        new OptionsDialog.Builder(ProfileActivity.this).message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
                                .positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
                            @Override
                            public void performPositiveAction(int purpose, Bundle backpack) {
                                uploadProfilePic(imagePath);
                            }

                            @Override
                            public void performNegativeAction(int purpose, Bundle backpack) {

                            }
                        }).build().show();
                    }
                });
    }

    /**
     * Opens the email app with prefilled details for contacting support.
     *
     * @see {@link Utils#openEmailApp(Activity, String, String[], String)}
     */
    private void sendEmail() {
        try {
            AppManager.getInstance().logFirebaseEvent("task_list_action_icon_support");

            String emailId = getString(R.string.support_email);
            String userId = fleetInfo.getFleet_id();
            String mailSub = "Support Request [" + userId + "]";
            String extra = "Agent ID: " + userId + "\nAndroid: " + Dependencies.getAppVersionName(this) + "\n" + "Current Location: "
                    + LocationUtils.LATITUDE + ", " + LocationUtils.LONGITUDE + "\n-------------------------------\n\n" + "ISSUE: ";
            Utils.openEmailApp(this, mailSub, new String[]{emailId}, extra);
        } catch (Exception e) {
            Utils.snackBar(this, getString(R.string.no_app_found_to_open_the_link), findViewById(R.id.rlParent), 2);
        }
    }

    /**
     * Gets the input profile details from the UI by the driver, checks for validation and validates the data
     * on response update the information accordingly on UI and FleetInfo Object.
     */
    private void updateProfile() {
        // Strips every character except digits and dots before validation, for example "+1 (555)
        // 123-4567" becomes "15551234567".
        String contact = Utils.get(metPhone).replaceAll("[^\\d.]", "");
        if (!Utils.isValidPhoneNumber(contact)) {
            Utils.setErrorOn(metPhone, getString(R.string.invalid_phone_number));
            return;
        }
        String username = Utils.get(metName);
        // Stops when the name field is empty, passing the required message to Utils.isEmpty.
        if (Utils.isEmpty(metName, getString(R.string.required))) {
            return;
        }
        // The first element becomes first_name and the second, when present, last_name; a name
        // with one part sends an empty last_name.
        String[] nameParts = Utils.splitViaFirstCharacter(username, ' ');

        final String name = nameParts[0];
        String lastName;
        if (nameParts.length > 1) {
            lastName = nameParts[1];
        } else {
            lastName = "";
        }

        String oldPassword = null, newPassword = null;
        // Changes are found by comparing the raw name and the stripped phone with the stored
        // values.
        final boolean isUsernameChanged = !username.equals(Utils.assign(fleetInfo.getName())),
                isContactChange = !contact.equals(Utils.assign(fleetInfo.getPhone()));
        // The password branch runs when any of the three password fields has text; then all three
        // must be filled.
        if (!(metPassword.getText().toString().equals("") && metNewPassword.getText().toString().equals("")
                && metRetypePassword.getText().toString().equals(""))) {
            if (Utils.areEmpty(metPassword, metNewPassword, metRetypePassword)) {
                return;
            }

            oldPassword = Utils.get(metPassword);
            newPassword = Utils.get(metNewPassword);
            String retypePassword = Utils.get(metRetypePassword);
            // Checks run in order and each error is shown on the retype field. A trimmed new
            // password equal to the old one is refused, then fewer than 6 characters, then a
            // retype that differs after trimming. For example, "abc12" (5 characters) is rejected
            // as too short.
            if (newPassword.trim().equals(oldPassword)) {
                Utils.setErrorOn(metRetypePassword, getString(R.string.use_another_password));
                return;
            } else if (newPassword.length() < 6) {
                Utils.setErrorOn(metRetypePassword, getString(R.string.password_too_short));
                return;
            } else if (!retypePassword.trim().equals(newPassword.trim())) {
                Utils.setErrorOn(metRetypePassword, getString(R.string.password_not_match));
                return;
            }
            AppManager.getInstance().logFirebaseEvent("hamburger_password");
            AppManager.getInstance().logFirebaseEvent("hamburger_retype_password");
        } else if (!(isContactChange || isUsernameChanged)) {
            performCancelAction();
            return;
        }
        isProfileUpdating = true;
        if (isUsernameChanged) {
            AppManager.getInstance().logFirebaseEvent("hamburger_profile_edit_name");
        }
        if (isContactChange) {
            AppManager.getInstance().logFirebaseEvent("hamburger_profile_edit_phone");
        }
        CommonParams commonParams;
        // oldPassword is non-null only when the password branch passed, so only then are
        // old_password and new_password added.
        if (oldPassword != null) {
            commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", Dependencies.getTimeZoneInMinutes())
                    .add("device_type", Dependencies.ANDROID).add("device_token", Dependencies.getDeviceToken(this))
                    .add("username", username).add("first_name", name).add("last_name", lastName)
                    .add("phone", contact).add("old_password", oldPassword).add("new_password", newPassword).build();
        } else {
            commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                    .add("timezone", Dependencies.getTimeZoneInMinutes())
                    .add("device_type", Dependencies.ANDROID).add("device_token", Dependencies.getDeviceToken(this))
                    .add("username", username).add("first_name", name).add("last_name", lastName)
                    .add("phone", contact).build();
        }

        // No spinner is shown here, but the busy flag set above still blocks back navigation until
        // a callback runs.
        RestClient.getApiInterface(this).editProfile(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, false) {
            @Override
            public void success(CommonResponse response) {
                isProfileUpdating = false;
                // Only name and phone are written back into fleetInfo; the fields are refreshed
                // from it before read-only mode is restored.
                fleetInfo.setName(username);
                fleetInfo.setPhone(contact);
                metName.setText(fleetInfo.getName());
                metPhone.setText(fleetInfo.getPhone());
                performCancelAction();
            }

            @Override
            public void failure(APIError error) {
                Log.e("performSave: ", "hit fail");
                isProfileUpdating = false;
                // Retry runs updateProfile again, validating whatever the fields hold at that
                // moment; cancel discards the edits through performCancelAction.
                new OptionsDialog.Builder(ProfileActivity.this)
                        .message(getString(R.string.failed_to_save_profile_text) + error.getMessage())
                        .positiveButton(R.string.retry_text).negativeButton(R.string.cancel_text).listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        updateProfile();
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        performCancelAction();
                    }
                }).build().show();
            }
        });
    }

    private void setEditIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone);
        imgLeftUser.setImageResource(R.drawable.ic_user);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field);
    }

    private void setNormalIcons() {
        imgLeftPhone.setImageResource(R.drawable.ic_phone_light);
        imgLeftUser.setImageResource(R.drawable.ic_user_light);
        imgLeftPassword.setImageResource(R.drawable.ic_icon_lock_field_light);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done clicks the save button, which runs updateProfile; returning false leaves the
        // keyboard's default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btndoneEditing.performClick();
        }
        return false;
    }

    private void signupData() {
        // Requests the signup template for this fleet, with fleet_id converted to an int and
        // mobile_device set to 1.
        CommonParams commonParams = new CommonParams.Builder().add("fleet_access_token", Dependencies.getAccessToken(this))
                .add("fleet_id", Utils.toInt(fleetInfo.getFleet_id())).add("mobile_device", 1).build();
        RestClient.getApiInterface(this).viewSignupFleet(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse response) {
                        // The template items, fleetInfo and a true flag keyed by this class's name
                        // are passed to VerificationActivity, started for result with request code
                        // 530.
                        SignupTemplateData signupTemplateData = (SignupTemplateData) response.toResponseModel(SignupTemplateData.class);

                        Bundle bundle = new Bundle();
                        bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                        bundle.putParcelableArrayList(UniversalPojo.class.getName(), signupTemplateData.getSignup_template_items());
                        bundle.putBoolean(ProfileActivity.class.getName(), true);
                        Transition.transitForResult(ProfileActivity.this, VerificationActivity.class, 530, bundle);

                    }

                    @Override
                    public void failure(APIError error) {
                        error.getMessage();
                    }
                });
    }
}
