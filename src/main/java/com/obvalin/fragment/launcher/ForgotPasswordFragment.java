/*
 * Collects an email address, checks it locally and posts it to the server's forgot-password
 * endpoint through RestClient. init wires the views from onViewCreated, then onStart fills the
 * field from the email argument only when it is a valid address. The submit button and the
 * keyboard Done action both lead to sendRequestToResetPassword. While the request is pending the
 * button is relabelled and made unclickable. Failure unlocks it, while success shows the server's
 * message in a dialog whose listener returns to the sign-in screen.
 */
package com.obvalin.fragment.launcher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.obvalin.dialog.AlertDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseFragmentX;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

/**
 * Screen that asks the server to send a password reset for an email address. One static instance
 * is shared and reused across navigations until it is destroyed.
 */
public class ForgotPasswordFragment extends BaseFragmentX implements View.OnClickListener, OptionsDialog.Listener,
		TextView.OnEditorActionListener {

	private static final String TAG = "ForgotPasswordFragment";

	/**
	 * Shared instance handed out by getInstance; onDestroy clears it only when it is this same
	 * object, so a replacement set through setInstance is not wiped when an older instance is
	 * destroyed.
	 */
	private static ForgotPasswordFragment forgotPasswordFragment;

	private LauncherActivity activity;

	private EditText etEmail;
	private Button btnSubmit;

	/**
	 * Used as a case label in onClick, which Java accepts only because this final field is
	 * initialised from a compile-time constant.
	 */
	private final int iSubmit = R.id.btnSubmit;

	/**
	 * Arguments are attached only while the instance has none, so the first non-null bundle wins
	 * and later bundles are ignored. The email prefill therefore stays the first one passed until
	 * the screen is removed and this instance destroyed.
	 */
	public static ForgotPasswordFragment getInstance(Bundle bundle) {
		if (forgotPasswordFragment == null) {
			forgotPasswordFragment = new ForgotPasswordFragment();
		}
		if (forgotPasswordFragment.getArguments() == null && bundle != null) {
			forgotPasswordFragment.setArguments(bundle);
		}
		return forgotPasswordFragment;
	}

	/**
	 * Replaces the shared instance; passing null clears it, and any other fragment type makes the
	 * cast throw ClassCastException.
	 */
	public static void setInstance(Fragment ff) {
		forgotPasswordFragment = (ForgotPasswordFragment) ff;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forgot_password, container, false);
	}

	@Override
	public void onViewCreated(View parentView, @Nullable Bundle savedInstanceState) {
		init(parentView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (forgotPasswordFragment == this) {
			forgotPasswordFragment = null;
		}
	}

	private void init(View parentView) {
		Log.e(TAG, "init");
		// Set before any click or network callback can run, since all of them read activity.
		activity = (LauncherActivity) getActivity();

		TextView tvInformationText = (TextView) parentView.findViewById(R.id.tvInformationText);
		TextView tvForgotPasswordText = (TextView) parentView.findViewById(R.id.tvForgotPasswordText);

		etEmail = (EditText) parentView.findViewById(R.id.etEmail);
		etEmail.setTypeface(Font.getLight(activity));
		etEmail.setOnEditorActionListener(this);

		btnSubmit = (Button) parentView.findViewById(R.id.btnSubmit);
		btnSubmit.setTypeface(Font.getRegular(activity));
		btnSubmit.setOnClickListener(this);

		Font.bind(activity, 3, tvInformationText);
		Font.bind(activity, 5, tvForgotPasswordText);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reads the bundle attached by getInstance; a missing key gives the empty default, and
		// text that fails the email check leaves the field empty rather than prefilling it.
		String email = getArguments().getString("email", "");
		etEmail.setText(Utils.assign(Utils.isEmailValid(email) ? email : ""));
		Utils.adjustCursor(etEmail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case iSubmit:
				// Logged before validation, so attempts with an invalid address are counted too.
				AppManager.getInstance().logFirebaseEvent("sign_in_forgot_password_submit");
				sendRequestToResetPassword();
				break;
		}
	}

	private void sendRequestToResetPassword() {
		// Only this check guards the request; performResetPasswordAction reads the field again
		// instead of reusing this value.
		String email = Utils.get(etEmail);
		if (Utils.isEmailValid(email)) {
			performResetPasswordAction();
		} else {
			Utils.setErrorOn(etEmail, activity.getString(R.string.please_enter_valid_email_text));
		}
	}

	private void performResetPasswordAction() {
		// Locking before enqueueing stops a second tap or Done key from firing a duplicate request
		// while this one is pending.
		lockVisibilityAccess(true);
		ResponseResolver<CommonResponse> resolver = new ResponseResolver<CommonResponse>(activity, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				new AlertDialog.Builder(activity)
						.message(commonResponse.getMessage())
						.listener(new AlertDialog.Listener() {
							@Override
							public void performPostAlertAction(int purpose, Bundle bundle) {
								// Navigation back happens only from the dialog's listener, not
								// straight after success.
								performBackAction();
							}
						}).build().show();
				// Success leaves the button unclickable and only relabels it, so the screen cannot
				// resubmit; only failure calls lockVisibilityAccess(false).
				btnSubmit.setText(R.string.done_capital_text);
			}

			@Override
			public void failure(APIError error) {
				lockVisibilityAccess(false);
			}
		};
		CommonParams commonParams = new CommonParams.Builder()
				.add("email", Utils.get(etEmail))
				.build();
		// enqueue runs the call asynchronously and hands the outcome to the resolver's success or
		// failure.
		RestClient.getApiInterface(activity)
				.fleetForgotPassword(commonParams.getMap())
				.enqueue(resolver);
	}


	/**
	 * true shows the wait label and blocks clicks, and false restores the submit label. Because
	 * onEditorAction checks isClickable, the lock covers the keyboard path too.
	 */
	private void lockVisibilityAccess(boolean lock) {
		btnSubmit.setText(lock ? R.string.please_wait_text : R.string.submit);
		btnSubmit.setClickable(!lock);
	}

	private void performBackAction() {
		activity.showSignInScreen(this, false);
	}

	@Override
	public void performPositiveAction(int purpose, Bundle bundle) {
		switch (purpose) {
			// Retries the request directly, skipping the email check in
			// sendRequestToResetPassword.
			case 606:
				performResetPasswordAction();
				break;
		}

	}

	@Override
	public void performNegativeAction(int purpose, Bundle bundle) {

	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Done on the keyboard goes through the button so the same analytics event, validation and
		// lock apply. Returning false leaves the event unconsumed.
		if (actionId == EditorInfo.IME_ACTION_DONE && btnSubmit.isClickable()) {
			btnSubmit.performClick();
		}
		return false;
	}
}
