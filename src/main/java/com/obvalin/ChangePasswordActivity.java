/*
 * Collects the current, new and confirmation passwords, checks them locally, then sends the change
 * request. On success it stores the access token the server returns and shows the server's
 * message, leaving the screen once that dialog is acted on. init binds the views and listeners,
 * and onClick sends a tap on save to validateAndChange, which posts through RestClient with a
 * ResponseResolver. The back button, the system back press and the dialog listener all leave
 * through performBackAction.
 */
package com.obvalin;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.AlertDialog;
import com.obvalin.model.UniversalPojo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private final int
			iBack = R.id.rlBack;

	private EditText etCurrentPassword, etNewPassword, etConfirmPassword;

	@Override
	protected void init(int layoutResourceId) {
		// The views looked up below live in activity_change_password, which super.init receives
		// here, so these lookups must come after this call.
		super.init(R.layout.activity_change_password);
		TextInputLayout tilCurrentPassword = (TextInputLayout) findViewById(R.id.tilCurrentPassword);
		etCurrentPassword = (EditText) findViewById(R.id.etCurrentPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		Font.bind(this, 0, etCurrentPassword, etNewPassword, etConfirmPassword);
		// Each field gets its own PasswordTransformationMethod, so what is typed is shown masked.
		etCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
		etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
		etConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
		RelativeLayout rlSave = (RelativeLayout) findViewById(R.id.rlSave);
		rlSave.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		Font.bind(this, 0, tvTitle);
		findViewById(R.id.rlBack).setOnClickListener(this);
		Utils.bindFocusChangeListener(etCurrentPassword, etNewPassword, etConfirmPassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rlBack:
				performBackAction();
				break;

			case R.id.rlSave:
				// The event is logged before validation, so it counts every tap on save, including
				// taps the checks below reject.
				AppManager.getInstance().logFirebaseEvent("change_password_submit");
				validateAndChange();
				break;
		}
	}

	private void validateAndChange() {
		// The checks run only when Utils.areEmpty reports the fields as filled; otherwise this
		// method does nothing more.
		if (!Utils.areEmpty(etCurrentPassword, etNewPassword, etConfirmPassword)) {
			String currentPassword = Utils.get(etCurrentPassword);
			String newPassword = Utils.get(etNewPassword);
			String confirmNewPassword = Utils.get(etConfirmPassword);
			// The first failing check wins and sets a single error. With current "abc123", a new
			// value of " abc123" trims to the current one and is rejected. A new "abc" is too
			// short. With new "abcdef" and confirmation "abcdeg", the error goes on the
			// confirmation field. The length test uses the untrimmed value, so "  abc " passes it.
			if (newPassword.trim().equals(currentPassword)) {
				Utils.setErrorOn(etNewPassword, getString(R.string.use_another_password));
			} else if (newPassword.length() < 6) {
				Utils.setErrorOn(etNewPassword, getString(R.string.password_too_short));
			} else if (!confirmNewPassword.trim().equals(newPassword.trim())) {
				Utils.setErrorOn(etConfirmPassword, getString(R.string.password_not_match));
			} else {

				JSONObject jobj = new JSONObject();
				try {
					jobj.put("access_token", Dependencies
							.getAccessToken(this));
					jobj.put("old_password", currentPassword);
					jobj.put("new_password", newPassword);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request carries the stored access token and both passwords exactly as typed,
				// untrimmed.
				CommonParams commonParams = new CommonParams.Builder()
						.add("access_token",
								Dependencies.getAccessToken(this))
						.add("old_password", currentPassword)
						.add("new_password", newPassword)
						.build();
				RestClient.getApiInterface(this).changePassword(
								commonParams.getMap())
						.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
							@Override
							public void success(CommonResponse commonResponse) {
								// The response is mapped to UniversalPojo, and its token replaces
								// the stored one, so later requests use the token issued after the
								// change.
								UniversalPojo pojo = (UniversalPojo) commonResponse.toResponseModel(UniversalPojo.class);
								Dependencies.saveAccessToken(ChangePasswordActivity.this, pojo.getAccessToken());
								// The screen is not left here; performBackAction runs only from
								// the dialog's listener.
								new AlertDialog.Builder(ChangePasswordActivity.this)
										.message(commonResponse.getMessage())
										.listener(new AlertDialog.Listener() {
											@Override
											public void performPostAlertAction(int purpose, Bundle backpack) {
												performBackAction();
											}
										})
										.build().show();
							}

							@Override
							public void failure(APIError error) {

							}
						});
			}
		}
	}

	/**
	 * Exit transition occurs here
	 */

	private void performBackAction() {
		Transition.exit(this);
	}

	@Override
	public void onBackPressed() {
		// A system back press takes the same exit path as the on-screen back button.
		performBackAction();
	}

}
