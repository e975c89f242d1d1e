/*
 * Drives a four-box one-time-code sign-in screen for the phone number handed in by the previous
 * screen. Digits come from typing or from an intercepted SMS, and each box's text watcher and key
 * listener move focus along the boxes. Filling the last box clicks Verify, which checks that all
 * boxes are filled and then posts the phone number and joined code to the fleet login endpoint.
 * Controls stay disabled until the response resolver re-enables them, and the code can be
 * requested again or the number changed through a confirmation dialog.
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.LauncherActivity;
import com.obvalin.R;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.LoginDataParser;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.location.LocationUtils;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.smsReciever.OnSmsCatchListener;
import com.obvalin.smsReciever.SmsVerifyCatcher;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.AppSignatureHelper;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTPSiginInActivity extends BaseActivity implements View.OnClickListener, Constants {

    public OTPSiginInActivity() {
        iVerify = R.id.btnVerify;
        iResendOTP = R.id.tvResendOTP;
    }

    private final int iVerify;
    private final int iResendOTP;

    private EditText etOTP1;
    private EditText etOTP2;
    private EditText etOTP3;
    private EditText etOTP4;
    private Button btnVerify;
    private TextView tvResndOTP;
    private TextView tvLogout;
    private String phoneNumber;
    private SmsVerifyCatcher smsVerifyCatcher;
    /**
     * Must match the request code used when the SMS permissions are asked for;
     * onRequestPermissionsResult ignores results with any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        try {
            // First launch reads the number from the intent extras, and a recreated activity reads
            // it from the bundle written in onSaveInstanceState. If the extras are null, the
            // exception is caught and phoneNumber stays null.
            phoneNumber = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState).getString("phoneNumber");
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppSignatureHelper.getAppSignatures(this);

        // Views must be bound here before setFilters attaches listeners to them, and
        // smsVerifyCatcher must exist before onStart calls into it.
        initData();

        setFilters();
    }

    private void initData() {
        etOTP1 = (EditText) findViewById(R.id.etOTP1);
        etOTP2 = (EditText) findViewById(R.id.etOTP2);
        etOTP3 = (EditText) findViewById(R.id.etOTP3);
        etOTP4 = (EditText) findViewById(R.id.etOTP4);
        btnVerify = (Button) findViewById(R.id.btnVerify);
        tvResndOTP = (TextView) findViewById(R.id.tvResendOTP);
        tvLogout = (TextView) findViewById(R.id.tvLogout);
        tvLogout.setText(getString(R.string.change_phone_number));


        // Auto-fill works through the box watchers: setting etOTP1 moves focus to etOTP2 and so
        // on, and setting etOTP4 clicks Verify, so a caught SMS submits the code without user
        // input. A message without exactly one usable four-digit code leaves the boxes untouched.
        smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                // fetch code from message based on 'parseCode' implementation given below
                String code = parseCode(message);
                if (code.length() == 4) {
                    etOTP1.setText(Character.toString(code.charAt(0)));
                    etOTP2.setText(Character.toString(code.charAt(1)));
                    etOTP3.setText(Character.toString(code.charAt(2)));
                    etOTP4.setText(Character.toString(code.charAt(3)));
                }
                // Dismisses the auto-detect loader whether or not a code was found.
                ProgressDialog.dismiss();
            }
        });
        smsVerifyCatcher.setFilter("your login verification code for");

        Utils.setOnClickListener(this, btnVerify, tvResndOTP);
        showLoader();
    }


    /**
     * Watchers handle forward and backward focus moves when a box's text changes, and key
     * listeners handle Delete pressed in an already empty box, where no text change fires.
     */
    public void setFilters() {

        // Generic Text Field Watcher
        etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
        etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
        etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
        etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));

        // Generic Key Listener
        etOTP1.setOnKeyListener(new GenericKeyListener(etOTP1));
        etOTP2.setOnKeyListener(new GenericKeyListener(etOTP2));
        etOTP3.setOnKeyListener(new GenericKeyListener(etOTP3));
        etOTP4.setOnKeyListener(new GenericKeyListener(etOTP4));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvResendOTP:
                resendOTP();
                break;
            case R.id.btnVerify:
                validate();
                break;
            default:
                break;
        }
    }

    /**
     * Boxes are checked from last to first, so when several are empty focusView ends on the
     * leftmost empty box; with boxes 2 and 4 empty, focus goes to etOTP2.
     */
    private void validate() {
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(etOTP4.getText().toString())) {
            Utils.snackBar(this, getString(R.string.verification_code_field_required), 0);
            focusView = etOTP4;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP3.getText().toString())) {
            Utils.snackBar(this, getString(R.string.verification_code_field_required), 0);
            focusView = etOTP3;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP2.getText().toString())) {
            Utils.snackBar(this, getString(R.string.verification_code_field_required), 0);
            focusView = etOTP2;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP1.getText().toString())) {
            Utils.snackBar(this, getString(R.string.verification_code_field_required), 0);
            focusView = etOTP1;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            fleetLoginViaEmailPassword();
        }

    }

    protected void fleetLoginViaEmailPassword() {
        // Verify, resend and change-number stay disabled until a response arrives, so no second
        // request can start meanwhile; getResponseResolver restores them on both success and
        // failure.
        btnVerify.setClickable(false);
        btnVerify.setText(R.string.verifying);
        tvResndOTP.setClickable(false);
        tvLogout.setClickable(false);

        // Each box holds at most one character in normal use, so entering 4, 7, 0 and 2 gives
        // "4702".
        String otp = etOTP1.getText().toString()+etOTP2.getText().toString()+etOTP3.getText().toString()+etOTP4.getText().toString();

        // The phone number is sent under the "email" key and the code under "password", alongside
        // device, location and battery details.
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", phoneNumber)
                .add("password", otp)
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
    protected void resendOTP() {
        CommonParams.Builder commonParams = new CommonParams.Builder()
                .add("login_id", phoneNumber);
        // On success the server's message is shown and the auto-detect loader is started again for
        // the new SMS; failures are left to the resolver's own handling.
        RestClient.getApiInterface(this).fleetLoginViaOTP(commonParams.build().getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse userData) {
                Utils.snackBar(OTPSiginInActivity.this, userData.getMessage(), 1);
                showLoader();
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    public void logout(View v) {
        askUserToLogout();
    }


    /**
     * Confirming starts LauncherActivity with manual_logout set, and the new-task plus clear-task
     * flags drop this screen and everything under it from the back stack.
     */
    private void askUserToLogout() {
        new OptionsDialog.Builder(this).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {
                Bundle extras = new Bundle();
                extras.putBoolean("manual_logout", true);

                Intent intent = new Intent(OTPSiginInActivity.this, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(extras);

                OTPSiginInActivity.this.startActivity(intent);
                OTPSiginInActivity.this.finish();
                OTPSiginInActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }

            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
            }
        }).build().show();
    }

    /**
     * Success re-enables the controls, stores the parsed LoginData and hands it to LoginDataParser
     * for what comes next. Failure also resets the button text and clears all four boxes; with the
     * watchers attached, each clear fires the empty-text focus moves, so focus ends on etOTP3
     * after etOTP4 is cleared.
     */
    protected ResponseResolver<CommonResponse> getResponseResolver() {
        Log.e(TAG, "getResponseResolver");
        return new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                btnVerify.setClickable(true);
                tvResndOTP.setClickable(true);
                tvLogout.setClickable(true);

                LoginData result = (LoginData) commonResponse.toResponseModel(LoginData.class);
                Dependencies.saveLoginData(OTPSiginInActivity.this, result);
                new LoginDataParser(OTPSiginInActivity.this).parseLoginData(result);
            }

            @Override
            public void failure(APIError error) {
                btnVerify.setClickable(true);
                btnVerify.setText(R.string.verify);
                tvResndOTP.setClickable(true);
                tvLogout.setClickable(true);
                etOTP1.setText("");
                etOTP2.setText("");
                etOTP3.setText("");
                etOTP4.setText("");
                ProgressDialog.dismiss();
            }
        };
    }


    /**
     * Parse verification code
     *
     * @param message sms message
     * @return the last four-digit number in the message string, or an empty string if none
     */
    private String parseCode(String message) {
        // Word boundaries keep digits inside longer numbers from matching. In "Use 4821 before
        // 1830, ref 123456", the loop passes "4821" and then "1830", returns "1830", and skips
        // "123456".
        Pattern p = Pattern.compile("\\b\\d{4}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SMS catching is tied to the visible lifetime: started here and stopped in onStop.
        smsVerifyCatcher.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        smsVerifyCatcher.onStop();
    }

    /**
     * One watcher per box, keyed by its bound EditText's id, so a single class serves all four
     * boxes.
     */
    private class GenericTextWatcher implements TextWatcher {

        private EditText editText;

        private GenericTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty text moves focus to the next box. In the last box it instead hides the
            // keyboard and clicks Verify, which runs validate.
            if (s.length() >= 1) {
                switch (editText.getId()) {
                    case R.id.etOTP1:
                        etOTP2.requestFocus();
                        break;
                    case R.id.etOTP2:
                        etOTP3.requestFocus();
                        break;
                    case R.id.etOTP3:
                        etOTP4.requestFocus();
                        break;
                    case R.id.etOTP4:
                        etOTP4.clearFocus();
                        Utils.hideSoftKeyboard(OTPSiginInActivity.this);
                        btnVerify.performClick();
                        break;
                }
            }else if (s.length() == 0) {
                switch (editText.getId()) {
                    case R.id.etOTP2:
                        etOTP1.requestFocus();
                        break;
                    case R.id.etOTP3:
                        etOTP2.requestFocus();
                        break;
                    case R.id.etOTP4:
                        etOTP3.requestFocus();
                        break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class GenericKeyListener implements View.OnKeyListener{

        private EditText editText;

        private GenericKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            // Only Delete in a box that is already empty, after trimming, moves focus back one
            // box.
            switch (editText.getId()) {
                case R.id.etOTP2:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP2.getText().toString().trim().length() == 0) {
                        etOTP1.requestFocus();
                    }
                    break;
                case R.id.etOTP3:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP3.getText().toString().trim().length() == 0) {
                        etOTP2.requestFocus();
                    }
                    break;
                case R.id.etOTP4:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP4.getText().toString().trim().length() == 0) {
                        etOTP3.requestFocus();
                    }
                    break;
            }
            // Returning false leaves the key event unconsumed, so normal key handling still runs
            // after any focus change.
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // forward results to SmsVerifyCatcher
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding happens only for this screen's request code and only when both granted
        // results are positive, and the loader is then started.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
                showLoader();
            }
        }
    }

    /**
     * The loader is shown only when isSmsPermissionGranted reports true. The posted Runnable
     * closes it after 10000 ms if neither a caught SMS nor a failed login has closed it first.
     */
    private void showLoader() {
        if (isSmsPermissionGranted(this)) {
            ProgressDialog.show(this, getString(R.string.auto_detecting_otp));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog.dismiss();
                }
            }, 10000);
        }
    }

    boolean isSmsPermissionGranted(Activity activity) {
        return false;
    }
}
