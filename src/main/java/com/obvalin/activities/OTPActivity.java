package com.obvalin.activities;

import android.widget.Button;
import android.widget.EditText;

import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.utility.Utils;

/**
 * Signup code screen, reached after login while registration_status is 2. It is the sign-in code
 * screen (same four boxes, checks and auto-submit) with the signed-in agent's code sent to the
 * signup endpoints; a verified code answers with the login data, routed on as after login.
 */
public class OTPActivity extends OTPSiginInActivity {

    @Override
    protected void fleetLoginViaEmailPassword() {
        verifyOTP();
    }

    /**
     * The inherited resolver re-enables the controls, saves the login data and routes it, or
     * clears the boxes on failure.
     */
    private void verifyOTP() {
        Button btnVerify = (Button) findViewById(R.id.btnVerify);
        btnVerify.setClickable(false);
        btnVerify.setText(R.string.verifying);
        findViewById(R.id.tvResendOTP).setClickable(false);
        findViewById(R.id.tvLogout).setClickable(false);

        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("otp", getCode())
                .build();
        RestClient.getApiInterface(this).verifyOTP(commonParams.getMap()).enqueue(getResponseResolver());
    }

    @Override
    protected void resendOTP() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .build();
        RestClient.getApiInterface(this).resendOTP(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                Utils.snackBar(OTPActivity.this, commonResponse.getMessage(), 1);
            }

            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * The four boxes joined in order.
     */
    private String getCode() {
        return Utils.get((EditText) findViewById(R.id.etOTP1)) + Utils.get((EditText) findViewById(R.id.etOTP2))
                + Utils.get((EditText) findViewById(R.id.etOTP3)) + Utils.get((EditText) findViewById(R.id.etOTP4));
    }
}
