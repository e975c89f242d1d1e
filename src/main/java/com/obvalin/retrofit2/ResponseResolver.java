/*
 * Retrofit callback base that turns each HTTP reply or transport failure into a call of the
 * subclass's success or failure. The progress dialog can be shown when the resolver is
 * constructed, and onResponse or onFailure dismisses it. HTTP errors, empty bodies and the status
 * field of a CommonResponse body are mapped to APIError. Network exceptions are mapped to a status
 * code and a localized description. fireError can also show the message in a snackbar on the
 * weakly held activity.
 */
package com.obvalin.retrofit2;

import android.app.Activity;
import android.util.Log;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Codes;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.utility.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T extends CommonResponse> implements Callback<T> {

    private static final String TAG = ResponseResolver.class.getSimpleName();
    public static final String UNEXPECTED_ERROR_OCCURRED = "Something went wrong. Please try again later";

    /**
     * Held weakly so a pending request does not keep a finished activity reachable; get() may
     * return null after the activity is collected.
     */
    private WeakReference<Activity> weakActivity = null;

    private Boolean showLoading = false;

    /**
     * When true, fireError also shows the error message in a snackbar.
     */
    private Boolean showError = false;

    public abstract void success(T response);

    public abstract void failure(APIError error);

    public ResponseResolver(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    /**
     * With showLoading true, the dialog stays up from construction until onResponse or onFailure
     * dismisses it.
     */
    public ResponseResolver(Activity activity, Boolean showLoading) {
        weakActivity = new WeakReference<Activity>(activity);
        this.showLoading = showLoading;
        if (showLoading) {
            ProgressDialog.show(activity);
        }
    }

    public ResponseResolver(Activity activity, Boolean showLoading, Boolean showError) {
        this.weakActivity = new WeakReference<Activity>(activity);
        this.showLoading = showLoading;
        this.showError = showError;
        if (showLoading) {
            ProgressDialog.show(activity);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Log.e(TAG, "success: " + "\t" + response.code());
        ProgressDialog.dismiss();
        // Anything thrown by resolve, including an exception from the subclass's success, is
        // reported as PARSING_ERROR through fireError. In that case failure can run after success
        // has already started.
        try {
            resolve(call, response);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(TAG, "success: " + throwable.getMessage() + "\t" + response.code());
            APIError error = new APIError(Codes.StatusCode.PARSING_ERROR.getStatusCode(),
                    Constants.StatusDescription.PARSING_ERROR.getMessage(weakActivity.get()));
            fireError(error);
        }
    }


    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        Log.e(TAG, "failure: " + "\t" + throwable.getCause());
        ProgressDialog.dismiss();
        resolveError(throwable);
    }

    private void resolve(Call<T> call, Response<T> response) {

        // Non-2xx replies and empty bodies never reach the status switch; their APIError carries
        // the HTTP code and reason phrase, for example 500 with its message.
        if (!response.isSuccessful() || response.body() == null) {
            APIError error = new APIError(response.code(), response.message());
            fireError(error);
            return;
        }
        CommonResponse baseModel = response.body();
        final Codes.StatusCode status = Codes.StatusCode.get(baseModel.getStatus());
        final APIError apiError = new APIError(baseModel.getStatus(), baseModel.getMessage());
        // Only the four listed status values count as success. Every other value, including values
        // not named in this switch, goes to failure with the body's own status and message.
        switch (status) {
            case ACTION_COMPLETE:
            case AVAIBALITY_STATUS_CHANGED:
            case PICK_UP_INCOMPLETE:
            case TASK_DELETED:
                success(response.body());
                break;

            case PARAMETER_MISSING:
            case SHOW_ERROR_MESSAGE:
                fireError(apiError);
                break;

            // The error is delivered before the session is invalidated, and fireError suppresses
            // the snackbar for this status.
            case INVALID_ACCESS_TOKEN:
                fireError(apiError);
                AppManager.getInstance().invalidateSession(weakActivity.get(), true);
                break;
            default:
                fireError(apiError);
                break;
        }
    }

    /**
     * failure is called in every case. The snackbar is posted on the UI thread only when showError
     * is set, the activity is still reachable and the status is not INVALID_ACCESS_TOKEN.
     */
    public void fireError(final APIError apiError) {

        if (showError && weakActivity.get() != null && checkAuthorizationError(apiError)) {

            weakActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    Utils.snackBar(weakActivity.get(),apiError.getMessage(),0);

                }
            });
        }

        failure(apiError);
    }

    /**
     * Returns true for every status except INVALID_ACCESS_TOKEN; true means the error may be shown
     * to the user.
     */
    public Boolean checkAuthorizationError(APIError apiError) {
        return !(apiError.getStatusCode() == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode());
    }

    private void resolveError(Throwable throwable) {

        // The status stays NONE for exception types outside these checks. For example, an
        // SSLHandshakeException gets NONE with the SSL_HANDSHAKE_FAILED description.
        Codes.StatusCode status = Codes.StatusCode.NONE;
        Log.e("resolveNetworkError =",String.valueOf(throwable.toString()));
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException ||
                throwable instanceof ConnectException) {
            status = Codes.StatusCode.NETWORK_ERROR;
        } else if (throwable instanceof IllegalStateException) {
            status = Codes.StatusCode.PARSING_ERROR;
        }
        fireError(new APIError(status.getStatusCode(), resolveNetworkError(throwable).getMessage(weakActivity.get())));
    }

    /**
     * Subtypes are tested before their supertypes, such as SSLHandshakeException before
     * SSLException, and every network exception here before IOException, which they all extend.
     * Reordering the checks would fold them into a broader description.
     */
    private Constants.StatusDescription resolveNetworkError(Throwable throwable) {

        Constants.StatusDescription description;


        if (throwable instanceof UnknownHostException) {

            description = Constants.StatusDescription.NO_INTERNET;

        } else if (throwable instanceof SocketTimeoutException) {

            description = Constants.StatusDescription.SOCKET_TIMED_OUT;

        } else if (throwable instanceof ConnectTimeoutException) {

            description = Constants.StatusDescription.CONNECTION_TIMED_OUT;

        } else if (throwable instanceof SSLHandshakeException) {

            description = Constants.StatusDescription.SSL_HANDSHAKE_FAILED;

        } else if (throwable instanceof ConnectException) {

            description = Constants.StatusDescription.CONNECTION_REFUSED;

        } else if (throwable instanceof SSLException) {

            description = Constants.StatusDescription.CONNECTION_RESET_BY_PEER;

        } else if (throwable instanceof IOException) {

            description = Constants.StatusDescription.UNEXPECTED_END_OF_STREAM;

        } else if (throwable instanceof IllegalStateException) {
            description = Constants.StatusDescription.PARSING_ERROR;

        } else {
            // Reached only for throwables that are neither an IOException nor an
            // IllegalStateException.
            com.obvalin.utility.Log.e(TAG, "resolveNetworkError: " + throwable.getMessage());
            com.obvalin.utility.Log.e(TAG, "resolveNetworkError: " + throwable);
            description = Constants.StatusDescription.UNKNOWN_ERROR_OCCURRED;
        }

        return description;
    }
}
