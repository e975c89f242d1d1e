/*
 * Lets a user request a password reset by email: the submit button or the keyboard's Done action
 * validates the address, then posts it to the forgot-password endpoint. While the request runs the
 * button shows a wait text and ignores clicks; a failure restores it, while success shows the
 * server's message in a dialog whose action leaves the screen. The back view and the system back
 * key both leave through Transition.exit.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * A final field set from a resource id, which lets it serve as a case label in onClick.
     */
    private final int iSubmit = R.id.btnSubmit;
    private EditText etEmail;
    private Button btnSubmit;

    @Override
    protected void init(@LayoutRes final int layoutResourceId) {
        super.init(R.layout.activity_forgot_password);
        TextView tvInformationText = (TextView) findViewById(R.id.tvInformationText);
        TextView tvForgotPasswordText = (TextView) findViewById(R.id.tvForgotPasswordText);
        Font.bind(this,
                3,
                tvForgotPasswordText,
                tvInformationText);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etEmail.setTypeface(Font.getLight(this));
        etEmail.setOnEditorActionListener(this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(Font.getRegular(this));
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        rlBack.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rlBack:
                performBackAction();
                break;
            case iSubmit:
                sendRequestToResetPassword();
                break;
            default:
                break;
        }
    }

    private void sendRequestToResetPassword() {
        String email = Utils.get(etEmail);
        // An invalid address only marks the field with an error; no request is sent.
        if (!Utils.isEmailValid(email)) {
            Utils.setErrorOn(etEmail, getString(R.string.please_enter_valid_email_text));
        } else
            performResetPasswordAction();
    }

    private void performResetPasswordAction() {
        // Locks the button before the call so repeated taps or Done presses cannot send a second
        // request.
        lockVisibilityAccess(true);
        ResponseResolver<CommonResponse> forgotPasswordResolver = new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(final CommonResponse commonResponse) {

                new AlertDialog.Builder(ForgotPasswordActivity.this)
                        .message(commonResponse.getMessage())
                        .listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle backpack) {
                                performBackAction();
                            }
                        }).build().show();
                // The lock is not released on success, so the button stays unclickable and reads
                // done until the dialog's action leaves the screen.
                btnSubmit.setText(R.string.done_capital_text);
            }

            @Override
            public void failure(final APIError error) {
                // Only failure unlocks the button, restoring the submit text so the user can
                // retry.
                lockVisibilityAccess(false);
            }
        };
        CommonParams commonParams = new CommonParams.Builder()
                .add("email", Utils.get(etEmail))
                .build();
        RestClient.getApiInterface(this).usersForgotPasswordFromEmail(commonParams.getMap()).enqueue(forgotPasswordResolver);
    }


    private void lockVisibilityAccess(boolean locked) {
        btnSubmit.setText(locked ? R.string.please_wait_text : R.string.submit);
        btnSubmit.setClickable(!locked);
    }

    private void performBackAction() {
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done presses are forwarded only while the button is clickable, so they respect the same
        // lock as taps.
        if (actionId == EditorInfo.IME_ACTION_DONE && btnSubmit.isClickable()) {
            btnSubmit.performClick();
        }
        // Returning false lets the editor also run its default handling of the action.
        return false;
    }
}
