/*
 * Runs the signup verification screen for a fleet account. It takes a FleetInfo from saved state
 * or the intent, and render() then shows at most one status panel for its registration status, or
 * the editable template form when the screen is opened from the profile. Starting or restarting
 * verification fetches teams and tags, then builds one view per shown template field in
 * llCustomFields. Upload first checks for incomplete fields, posts the filled template, and
 * re-renders with the status the server returns. Public hooks record which template field is
 * active, and camera, gallery, scanner and permission results are routed to the field at
 * signupTemplatePosition.
 */
package com.obvalin.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.adapter.VerificationDocumentsAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.customview.SignupTemplateCheckbox;
import com.obvalin.customview.SignupTemplateChecklist;
import com.obvalin.customview.SignupTemplateDropDown;
import com.obvalin.customview.SignupTemplateImageView;
import com.obvalin.customview.SignupTemplateTextView;
import com.obvalin.customview.TagsListView;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.TaskMandatoryFieldsDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.AppNotification;
import com.obvalin.model.CustomField;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.ImageUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the team spinner selection (onItemSelected) and every registered button or layout click
 * (onClick) itself, so both listeners share the activity's fields.
 */
public class VerificationActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Button ids are copied from R.id in the constructor; onClick matches the same ids directly
     * through R.id constants.
     */
    private final int iStartVerification, iUploadDocuments, iRestartVerification, iAcknowledgeVerification, iRefresh;

    private View layoutEnterDetails, layoutStartVerification, layoutVerificationPending, layoutReVerification,
            layoutVerificationSuccessful, layoutVerificationFailed, layoutTeams, layoutTags;
    private Button btnRefresh;
    private ProgressBar progressbar;
    private TextView tvPendingMessage, tvReVerificationReason, tvFailReason, tvSignInText, tvLabel, tvDropDownValue;
    private RelativeLayout rlEnterVerification, rlBack, rlDropDownParent;

    private RecyclerView rvVerificationList;
    private LinearLayout llCustomFields;
    private ImageUtils imageUtils;
    private Handler handler;
    private FleetInfo fleetInfo;
    /**
     * signupTemplatePosition indexes the full list from getSignupTemplate(), not the filtered
     * adapter list. lastPosition starts at 0, so the spinner shows the placeholder entry when no
     * saved team matches.
     */
    private int signupTemplatePosition, barcodeRequestCode, lastPosition;

    private boolean isProfile;
    /**
     * In the status flow this is the same list object as fleetInfo's template. In the profile flow
     * it comes from the intent and is written into fleetInfo.
     */
    private ArrayList<CustomField> template_data;
    private ArrayList<String> dropdownList;
    private Spinner spnCustomFieldValues;
    /**
     * Stays null until getTeamandTagsDetails succeeds, so showCustomFields adds no teams or tags
     * before that call.
     */
    private UniversalPojo teamAndTagPojo;
    private AppManager appManager;

    public VerificationActivity() {
        iStartVerification = R.id.btnStartVerification;
        iUploadDocuments = R.id.btnUploadDocuments;
        iRestartVerification = R.id.btnRestartVerification;
        iAcknowledgeVerification = R.id.btnContinue;
        iRefresh = R.id.btnRefresh;
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() must not be null here. A missing ProfileActivity key reads as false, which
        // selects the status flow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        isProfile = getIntent().getExtras().getBoolean(ProfileActivity.class.getName());
        // initId has to run before the block below, because it assigns appManager, which is used
        // right after.
        initId();

        // Saved state is read first, so a recreated activity keeps status changes made after
        // launch. If reading or storing throws, the copy kept in AppManager is used instead.
        try {
            fleetInfo =
                    (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState).getParcelable
                            (FleetInfo.class.getName());
            appManager.setFleetInfo(fleetInfo);
        } catch (Exception e) {
            fleetInfo = appManager.getFleetInfo();
        }

        // The entry form's top margin is 67dp in the profile flow and 30dp otherwise. It is
        // applied only after render() has run.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The profile flow hides the sign-in text and the upload button, shows the back bar, and
        // builds the field views at once without waiting for teams and tags.
        if (isProfile) {
            template_data = getIntent().getExtras().getParcelableArrayList(UniversalPojo.class.getName());
            fleetInfo.setSignup_template_data(template_data);
            tvSignInText.setVisibility(View.GONE);
            rlEnterVerification.setVisibility(View.VISIBLE);
            findViewById(iUploadDocuments).setVisibility(View.GONE);
            layoutParams.setMargins(0, Utils.convertDpToPixels(this, 67), 0, 0);
            showEnterDocumentsUI();
        } else {
            rlEnterVerification.setVisibility(View.GONE);
            template_data = getSignupTemplate();
            layoutParams.setMargins(0, Utils.convertDpToPixels(this, 30), 0, 0);
        }

        rvVerificationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvVerificationList.setNestedScrollingEnabled(false);

        // add only custom fields list which are not reading only
        ArrayList<CustomField> customFields = new ArrayList<>();
        // Example: a template of five fields with one hidden and one read-only gives the adapter
        // three rows.
        for (CustomField customField : getSignupTemplate()) {
            if (customField.isShow() && !customField.isReadOnly())
                customFields.add(customField);
        }
        VerificationDocumentsAdapter verificationDocumentsAdapter = new VerificationDocumentsAdapter(this,
                customFields);
        rvVerificationList.setAdapter(verificationDocumentsAdapter);

        // rlBack is registered only here; initId registers rlDropDownParent in its own call.
        Utils.setOnClickListener(this, findViewById(iStartVerification), findViewById(iUploadDocuments),
                findViewById(iRestartVerification), findViewById(iAcknowledgeVerification), btnRefresh, rlBack);

        render();
        layoutEnterDetails.setLayoutParams(layoutParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back when the activity is recreated.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
    }

    /**
     * to bind xml layout with java code
     */
    private void initId() {
        appManager = AppManager.getInstance();
        rvVerificationList = findViewById(R.id.rvVerificationList);
        llCustomFields = findViewById(R.id.llCustomFields);

        layoutEnterDetails = findViewById(R.id.layoutEnterVerificationDetails);
        layoutStartVerification = findViewById(R.id.layoutStartVerification);
        layoutVerificationPending = findViewById(R.id.layoutVerificationPending);
        layoutReVerification = findViewById(R.id.layoutReVerification);
        layoutVerificationSuccessful = findViewById(R.id.layoutVerificationSuccessful);
        layoutVerificationFailed = findViewById(R.id.layoutVerificationFailed);
        btnRefresh = findViewById(R.id.btnRefresh);
        progressbar = findViewById(R.id.progressBar);
        tvPendingMessage = findViewById(R.id.tvMessage);
        tvReVerificationReason = findViewById(R.id.tvReVerificationReason);
        tvFailReason = findViewById(R.id.tvFailReason);
        rlBack = findViewById(R.id.rlBack);
        tvSignInText = findViewById(R.id.tvSignInText);

        btnRefresh = findViewById(R.id.btnRefresh);
        progressbar = findViewById(R.id.progressBar);
        tvPendingMessage = findViewById(R.id.tvMessage);
        tvReVerificationReason = findViewById(R.id.tvReVerificationReason);
        tvFailReason = findViewById(R.id.tvFailReason);


        rlEnterVerification = findViewById(R.id.rlEnterVerification);
        layoutTeams = findViewById(R.id.layoutTeams);
        tvLabel = findViewById(R.id.tvLabel);
        tvDropDownValue = findViewById(R.id.tvDropDownValue);
        spnCustomFieldValues = findViewById(R.id.spnCustomFieldValues);
        rlDropDownParent = findViewById(R.id.rlDropDownParent);

        // A click on rlDropDownParent forwards to the spinner (see onClick), so the whole row
        // opens the team list.
        Utils.setOnClickListener(this, findViewById(iStartVerification), findViewById(iUploadDocuments),
                findViewById(iRestartVerification), findViewById(iAcknowledgeVerification), btnRefresh, rlDropDownParent);
    }


    /**
     * Hides all six panels first, so a re-render never leaves an earlier panel showing. A status
     * not listed in the switch leaves every panel hidden. The profile flow skips the switch and
     * only animates the entry form in.
     */
    private void render() {
        Utils.setVisibility(View.GONE, layoutEnterDetails, layoutStartVerification, layoutVerificationPending,
                layoutReVerification, layoutVerificationSuccessful, layoutVerificationFailed);
        if (!isProfile) {
            switch (fleetInfo.getRegistration_status()) {
                case Constants.RegistrationStatus.VERIFIED:
                    // A VERIFIED account leaves this screen for HomeActivity instead of showing a
                    // panel.
                    goToHome();
                    break;

                // Start verification
                case Constants.RegistrationStatus.OTP_VERIFIED:
                    layoutStartVerification.setVisibility(View.VISIBLE);
                    break;

                // Verification Pending
                case Constants.RegistrationStatus.VERIFICATION_PENDING:
                    showPendingVerificationUI();
                    break;

                // Verification failed
                case Constants.RegistrationStatus.REJECTED:
                    layoutVerificationFailed.setVisibility(View.VISIBLE);
                    break;

                // Re-Verification
                case Constants.RegistrationStatus.RESUBMIT_VERIFICATION:
                    layoutReVerification.setVisibility(View.VISIBLE);
                    break;

                // Verification Successful
                case Constants.RegistrationStatus.ACKNOWLEDGMENT_PENDING:
                    layoutVerificationSuccessful.setVisibility(View.VISIBLE);
                    break;
            }
            // These texts are refreshed on every non-profile render, whichever panel is shown, so
            // a later status change finds them current.
            tvPendingMessage.setText(fleetInfo.getFleet_signup_info());
            tvReVerificationReason.setText(fleetInfo.getAdmin_action_message());
            tvFailReason.setText(fleetInfo.getAdmin_action_message());
        } else {
            showTemplateDetails();
        }
    }

    /**
     * available is true only when is_available converts to 1. If fleetInfo is null, the fleet
     * status is not stored and Home opens with empty extras.
     */
    private void goToHome() {
        boolean available = true;
        Bundle extras = new Bundle();
        if (fleetInfo != null) {
            available = Utils.toInt(fleetInfo.getIs_available()) == 1;
            AppManager.getInstance().setFleetStatus(this, available);
            extras.putParcelable(FleetInfo.class.getName(), fleetInfo);
        }
        Transition.transit(this, HomeActivity.class, extras);
    }


    /**
     * Clears llCustomFields first, so calling this again after a refresh or a new template does
     * not duplicate views. Each shown field gets a view class chosen by its data_type. "Table" and
     * unrecognised types add no view.
     */
    private void showCustomFields() {
        llCustomFields.removeAllViews();
        for (CustomField customField : template_data) {
            if (isProfile) {
                customField.setApp_side(0);
            }
            Log.e(TAG, customField.toString());
            // Hidden fields get no view here but stay in the template, and submitTemplate still
            // sends them.
            if (customField.isShow()) {
                View customFieldView = null;
                switch (customField.getData_type()) {
                    case "Dropdown": {
                        customFieldView = new SignupTemplateDropDown(this).render(customField);
                        break;
                    }
                    case "Image": {
                        customFieldView = new SignupTemplateImageView(this).render(customField);
                        break;
                    }
                    case "Checkbox": {
                        customFieldView = new SignupTemplateCheckbox(this).render(customField);
                        break;
                    }
                    case "Checklist": {
                        customFieldView = new SignupTemplateChecklist(this).render(customField);
                        break;
                    }
                    case "Table": {
                        break;
                    }
                    default: {
                        // Every text-like type shares SignupTemplateTextView, including "Barcode",
                        // the view that getCustomFieldBarcode later looks up through
                        // CustomField.getView().
                        switch (customField.getData_type()) {
                            case "Date":
                            case "Date-Today":
                            case "Date-Future":
                            case "Date-Past":
                            case "Date-Time":
                            case "Datetime-Future":
                            case "Datetime-Past":
                            case "Telephone":
                            case "Text":
                            case "Number":
                            case "Email":
                            case "URL":
                            case "Barcode": {
                                customFieldView = new SignupTemplateTextView(this).render(customField);
                                break;
                            }
                            default: {
                                // invalid field type, set as not-required
                                customField.setRequired("0");
                                break;
                            }
                        }
                        break;
                    }
                }

                if (customFieldView != null)
                    llCustomFields.addView(customFieldView);
            }
        }
        // teams and tags are only fetched outside the profile flow
        if (fleetInfo.isTeamEnabled() && teamAndTagPojo != null) {
            // Teams need a non-empty list and the status flow. setTeams puts a placeholder at the
            // head of that list.
            if (teamAndTagPojo.getTeams() != null && !teamAndTagPojo.getTeams().isEmpty() && !isProfile) {
                setTeams(teamAndTagPojo);
            }
        }

        if (fleetInfo.isTagEnabled() && teamAndTagPojo != null) {
            if (teamAndTagPojo.getTags() != null && !teamAndTagPojo.getTags().isEmpty() && !isProfile) {
                // The tag view is appended after all template field views, so it always comes last
                // in llCustomFields.
                llCustomFields.addView(new TagsListView(this).render(teamAndTagPojo.getTags()));
            }
        }
    }


    /**
     * Click handler for logout; asks the user to confirm first
     *
     * @param view Layout view
     */
    public void logout(View view) {
        askUserToLogout();
    }

    /**
     * Show alert dialog asking the user to confirm logout
     */
    private void askUserToLogout() {
        // handler exists only after showPendingVerificationUI has run. Removing its callbacks
        // stops the delayed swap, so the refresh button is shown at once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            progressbar.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
        }
        new OptionsDialog.Builder(this)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        // The logout request is sent only after the user confirms in the dialog.
                        performLogoutAction(VerificationActivity.this);

                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        AppManager.getInstance().logFirebaseEvent("task_list_action_icon_logout_no");

                    }
                })
                .build()
                .show();
    }


    /**
     * this method will logout fleet
     *
     * @param activity Context reference
     */
    public void performLogoutAction(final Activity activity) {
        // Sends only the access token. The local session is invalidated only when the server
        // reports success; on failure the user stays logged in.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .build();

        RestClient.getApiInterface(activity).fleetLogout(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                AppManager.getInstance().invalidateSession(activity, false);
            }

            @Override
            public void failure(final APIError error) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Start and restart both fetch teams and tags and then show the form. Upload submits only
        // when checkTaskForCompletion returns true. Back acts only in the profile flow.
        switch (v.getId()) {
            case R.id.btnRefresh:
                loginViaAccessToken();
                break;

            case R.id.btnUploadDocuments:
                if (checkTaskForCompletion()) {
                    submitTemplate();
                }
                break;

            case R.id.btnStartVerification:
                getTeamandTagsDetails();
                break;

            case R.id.btnRestartVerification:
                getTeamandTagsDetails();
                break;

            case R.id.btnContinue:
                acknowledgeVerification();
                break;

            case R.id.rlBack:
                if (isProfile) {
                    goToProfile();
                }
                break;
            case R.id.rlDropDownParent:
                spnCustomFieldValues.performClick();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Outside the profile flow super is never called, so the back key does nothing on the
        // status screens.
        if (isProfile) {
            goToProfile();
            super.onBackPressed();
        }
    }

    /**
     * this method will transit to ProfileActivity
     */
    private void goToProfile() {
        Transition.exit(this);
    }

    private void acknowledgeVerification() {
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this));
        RestClient.getApiInterface(this).acknowledgeSignupVerification(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The login data is saved before parsing, so the stored session already matches
                // the new status when the parser opens the next screen.
                LoginData result = (LoginData) commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(VerificationActivity.this, result);
                // The parser opens the screen the new status leads to (Home once approved).
                new LoginDataParser(VerificationActivity.this).parseLoginData(result);
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void submitTemplate() {
        // Every template field is sent as a label and data pair, hidden and read-only ones
        // included. The data comes from Utils.assign over the fleet's value and the field's data.
        // If building one entry throws, that entry is skipped and the rest are still sent.
        JSONArray jsonArray = new JSONArray();
        for (CustomField customField : getSignupTemplate()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("label", customField.getLabel());
                jsonObject.put("data", Utils.assign(customField.getFleet_data(), customField.getData()));
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("fields", jsonArray.toString())
                .add("team", tvDropDownValue.getText().toString().equals(getString(R.string.select_text)) ? getString(R.string.empty) : tvDropDownValue.getText())
                .add("template_name", Utils.assign(fleetInfo.getSignup_template_name()));

        RestClient.getApiInterface(this).submitSignUpTemplate(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                // The returned status replaces the local one and render() picks the matching
                // panel. For example, a pending status shows the pending panel with its delayed
                // refresh button.
                UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                fleetInfo.setRegistration_status(pojo.getRegistration_status());
                template_data = getSignupTemplate();
                fleetInfo.setSignup_template_data(template_data);
                layoutTeams.setVisibility(View.GONE);
                render();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void showPendingVerificationUI() {
        // The panel becomes visible as the 400 ms slide-up starts. The refresh button is hidden
        // behind the progress bar for 5000 ms, then swapped back. handler is stored so the logout
        // dialog can cancel that swap.
        YoYo.with(Techniques.SlideInUp).duration(400).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                layoutVerificationPending.setVisibility(View.VISIBLE);
                layoutEnterDetails.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                btnRefresh.setVisibility(View.GONE);
                handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                }, 5000);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(layoutVerificationPending);

    }

    /**
     * In the profile flow render() already animates the form in, so only the field views are built
     * here.
     */
    private void showEnterDocumentsUI() {
        showCustomFields();
        if (!isProfile) {
            showTemplateDetails();
        }
    }

    private void showTemplateDetails() {
        // The form is made visible when the slide starts, not when it ends, so it is on screen
        // while it moves in.
        YoYo.with(Techniques.SlideInUp).duration(400).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                layoutEnterDetails.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).playOn(layoutEnterDetails);
    }

    /**
     * Stores a raw index that the image and barcode lookups later apply to getSignupTemplate().
     */
    public void setCustomFieldPosition(int position) {
        signupTemplatePosition = position;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult==" + requestCode);

        // Cancelled or failed results are ignored. Code 512 is the camera code and 513 the gallery
        // code that onRequestPermissionsResult sets before it starts either one.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // camera result
                case 512: {
                    SignupTemplateImageView cFIVCamera = getCustomFieldImageView();
                    if (cFIVCamera != null) {
                        cFIVCamera.compressAndSaveImageBitmap();
                    }
                    break;
                }

                // gallery result
                case 513: {
                    SignupTemplateImageView cFIMVGallery = getCustomFieldImageView();
                    if (cFIMVGallery != null) {
                        try {
                            // The picked image is copied from its content URI into the field's
                            // ImageUtils before compression. If the copy fails, the user gets a
                            // snackbar and nothing is saved.
                            cFIMVGallery.imageUtils.copyFileFromUri(data.getData());
                            cFIMVGallery.compressAndSaveImageBitmap();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Utils.snackBar(this, "Could not read from source, please try again later",
                                    Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                }

                // barcode scanner result
                case 525:
                    // The scanner's SCAN_RESULT extra is added to the text view of the field at
                    // signupTemplatePosition.
                    getCustomFieldBarcode().addBarcode(data.getStringExtra("SCAN_RESULT"));
                    break;
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private SignupTemplateImageView getCustomFieldImageView() {

        // Returns null when the template is empty or when the view stored on the entry at
        // signupTemplatePosition is not an image view, so callers must check before use.
        SignupTemplateImageView signupTemplateImageView = null;
        ArrayList<CustomField> customFieldsList = getSignupTemplate();
        if (null != customFieldsList && !customFieldsList.isEmpty()) {
            CustomField customField = customFieldsList.get(signupTemplatePosition);
            Object customFieldView = customField.getView();
            signupTemplateImageView =
                    customFieldView instanceof SignupTemplateImageView ? (SignupTemplateImageView) customFieldView
                            : null;
        }
        return signupTemplateImageView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult" + requestCode);
        // ImageUtils is created on the first permission result, and that instance is kept for
        // later ones.
        if (imageUtils == null) {
            imageUtils = new ImageUtils(this);
        }

        // Only the first grant result is checked. Codes 2 and 4 start the camera or the gallery
        // with 512 or 513, so their results reach onActivityResult; codes 3 and 5 compress the
        // current field's image directly.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 2: {
                    imageUtils.setCameraRequestCode(512);
                    imageUtils.startCamera();
                    break;
                }
                case 3:
                case 5: {
                    getCustomFieldImageView().compressAndSaveImageBitmap();
                    break;
                }
                case 4: {
                    imageUtils.setGalleryRequestCode(513);
                    imageUtils.openGallery();
                    break;
                }
            }
        } else {
            Utils.snackBar(this, getString(R.string.permission_was_not_granted_text),
                    getWindow().getDecorView().findViewById(android.R.id.content),
                    2);
        }

    }

    /**
     * position selects an image inside the active field's view; the field itself is the one at
     * signupTemplatePosition. Nothing happens when that field is not an image view.
     */
    public void deleteCustomFieldImage(int position) {
        SignupTemplateImageView cFIVDeleteImage = getCustomFieldImageView();
        if (cFIVDeleteImage != null) {
            cFIVDeleteImage.deleteImage(position);
        }
    }

    public void updateRegistrationStatus(final AppNotification appNotification) {
        // render() touches views, so the update is posted to the UI thread; this lets callers on
        // other threads use this method.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fleetInfo.setRegistration_status(appNotification.getRegistration_status());
                fleetInfo.setAdmin_action_message(appNotification.getAdmin_action_message());
                render();
            }
        });
    }


    /**
     * this method will login fleet through the access token
     */
    private void loginViaAccessToken() {
        // The progress bar replaces the refresh button while the request runs; both outcomes in
        // getResponseResolver restore them.
        progressbar.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.GONE);
        CommonParams commonParams = new CommonParams.Builder()
                .add("device_type", Integer.toString(Dependencies.ANDROID))
                .add("access_token", Dependencies.getAccessToken(this))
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

    /**
     * this method will result response of api return
     *
     * @return resolver that refreshes the fleet info from the login response
     */
    private ResponseResolver<CommonResponse> getResponseResolver() {
        Log.e(TAG, "getResponseResolver");
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {
                LoginData result = (LoginData) commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(VerificationActivity.this, result);
                // Only the first fleet in the response is used, and it replaces fleetInfo, so
                // getSignupTemplate() now reads the refreshed template.
                fleetInfo = result.getFleetInfo().get(0);
                // The refreshed template is kept and the screen of the new status is shown.
                template_data = fleetInfo.getSignup_template_data();
                tvPendingMessage.setText(fleetInfo.getFleet_signup_info());
                progressbar.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
                render();
            }

            @Override
            public void failure(APIError error) {
                progressbar.setVisibility(View.GONE);
                btnRefresh.setVisibility(View.VISIBLE);
            }
        };
    }

    public void setCustomFieldPosition(CustomField customField) {
        // indexOf compares with equals and gives -1 for a field not in the template;
        // getCustomFieldBarcode's range check then returns null for that position.
        signupTemplatePosition = getSignupTemplate().indexOf(customField);
        Log.i("signupTemplatePosition", "==" + signupTemplatePosition);
        Log.i("getSignup_template_data", "==" + getSignupTemplate().size());

    }


    /**
     * Set request code for the barcode reader intent activity
     *
     * @param requestCode request code of the barcode reader
     */
    public void setBarcodeRequestCode(int requestCode) {
        // Used as the request code of the scanner intent started by selectBarcode.
        this.barcodeRequestCode = requestCode;
    }

    @SuppressWarnings("ConstantConditions")
    private SignupTemplateTextView getCustomFieldBarcode() {

        SignupTemplateTextView signupTemplateTextView = null;
        ArrayList<CustomField> customFieldsList = getSignupTemplate();
        // The range check covers a -1 left by setCustomFieldPosition(CustomField) as well as a
        // position beyond the end of the template.
        if (customFieldsList != null && !customFieldsList.isEmpty() && signupTemplatePosition >= 0 && signupTemplatePosition < customFieldsList.size()) {
            CustomField customField = customFieldsList.get(signupTemplatePosition);
            Object customFieldView = customField.getView();
            signupTemplateTextView =
                    customFieldView instanceof SignupTemplateTextView ? (SignupTemplateTextView) customFieldView
                            : null;
        }
        return signupTemplateTextView;
    }

    /**
     * Asks scan or type for the field set by setCustomFieldPosition; a scan comes back under
     * barcodeRequestCode.
     */
    public void selectBarcode() {
        // Scan starts the scanner app's SCAN intent; Type lets the user enter the code by hand in
        // the active barcode field.
        new OptionsDialog.Builder(this).message(R.string.add_barcode).positiveButton(R.string.scan_text).negativeButton(R.string.type_text)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int purpose, Bundle backpack) {
                        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), barcodeRequestCode);
                    }

                    @Override
                    public void performNegativeAction(int purpose, Bundle backpack) {
                        getCustomFieldBarcode().addBarcodeManually();
                    }
                }).build().show();
    }

    /**
     * Collects each incomplete field's display name, or the custom_field_text string when it has
     * none. A field whose status is neither null, NONE nor SUCCESSFUL gets its status message in
     * brackets; for example, a field named Licence with another status is listed as "Licence
     * (message)". Returns true with no dialog when no field is incomplete, including an empty
     * template.
     */
    private boolean checkTaskForCompletion() {
        boolean isCustomFieldPassed = true;

        ArrayList<String> requiredCustomFields = new ArrayList<>();
        for (CustomField customField : getSignupTemplate()) {
            if (customField.isInComplete()) {
                isCustomFieldPassed = false;

                Constants.ActionEvent status = customField.getStatus();
                String statusText =
                        status == null || status == Constants.ActionEvent.NONE || status == Constants.ActionEvent.SUCCESSFUL ? ""
                                : " (" + status.getMessage() + ")";
                String name = Utils.assign(customField.getDisplayName(), getString(R.string.custom_field_text));
                requiredCustomFields.add(name + statusText);
            }
        }

        if (!isCustomFieldPassed) {
            TaskMandatoryFieldsDialog.Builder builder = new TaskMandatoryFieldsDialog.Builder(this);

            builder.message(getString(R.string.fields_mandatory_text));

            if (!isCustomFieldPassed) {
                builder.add(getString(R.string.custom_fields_text),
                        requiredCustomFields.toArray(new String[requiredCustomFields.size()]),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
            }

            // '*' marks each group in the dialog and '-' each field name under it.
            builder.itemBullet('*')
                    .subItemBullet('-')
                    .listener(new TaskMandatoryFieldsDialog.Listener() {
                        @Override
                        public void performPostAlertAction(Bundle backpack) {
                        }
                    })
                    .build().show();
        }
        return isCustomFieldPassed;
    }

    public void callSupport(View view) {
        // Opens the dialer with the support number from string resources; the view parameter lets
        // a layout onClick attribute call it.
        Utils.openCallDialer(this, getString(R.string.support_phone));
    }

    /**
     * Returns fleetInfo's live list, not a copy, so field changes made through it are what
     * submitTemplate sends.
     */
    public ArrayList<CustomField> getSignupTemplate() {
        return fleetInfo.getSignup_template_data();
    }


    /**
     * Fetches the teams and tags for signup, then shows the documents form
     */

    public void getTeamandTagsDetails() {
        // On success the pojo is kept for showCustomFields, the re-verification panel is hidden,
        // and the form is built. A failure leaves the current panel as it is.
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).getTeamTagsOnSignup(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                teamAndTagPojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
                layoutReVerification.setVisibility(View.GONE);
                showEnterDocumentsUI();
            }

            @Override
            public void failure(APIError error) {

            }
        });
    }

    private void setTeams(UniversalPojo teamAndTagPojo) {
        layoutTeams.setVisibility(View.VISIBLE);
        tvLabel.setText(R.string.select_your_team);
        // The placeholder is inserted into the pojo's own team list, so index 0 in the spinner is
        // always the placeholder.
        dropdownList = teamAndTagPojo.getTeams();
        dropdownList.add(0, getString(R.string.select_text));
        spnCustomFieldValues.setAdapter(
                new ArrayAdapter<>(this, R.layout.layout_custom_field_drop_down_list_item, dropdownList));
        spnCustomFieldValues.setOnItemSelectedListener(this);
        // Matching trims both sides and ignores case, and the last match wins. For example, teams
        // North and South with a saved " south" become [placeholder, North, South], and
        // lastPosition becomes 2.
        for (int i = 0; i < dropdownList.size(); i++) {
            if (fleetInfo.getSelectedTeam(this).trim().equalsIgnoreCase(dropdownList.get(i).trim())) {
                lastPosition = i;
            }
        }
        spnCustomFieldValues.setSelection(lastPosition);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Copies the chosen label into tvDropDownValue, which submitTemplate reads as the team to
        // send.
        tvDropDownValue.setText(dropdownList.get(i));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
