package com.obvalin.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvalin.R;

/**
 * Opens and closes screens with the app's slide animations: a new screen comes in from the
 * right, a closing one leaves to the right.
 */
public class Transition {

    public static void transit(Activity activity, Class<?> destination, Bundle extras) {
        activity.startActivity(createIntent(activity, destination, extras));
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void transitForResult(Activity activity, Class<?> destination, int requestCode, Bundle extras) {
        activity.startActivityForResult(createIntent(activity, destination, extras), requestCode);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    private static Intent createIntent(Activity activity, Class<?> destination, Bundle extras) {
        Intent intent = new Intent(activity, destination);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
