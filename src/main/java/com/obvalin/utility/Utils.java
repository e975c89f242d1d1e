package com.obvalin.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Static helpers shared by the screens: text and number conversion, input validation, views,
 * keyboard, snackbars and hand-offs to other apps.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Snackbar types: 0 error, 1 success, anything else information.
     */
    private static final int SNACKBAR_ERROR = 0;
    private static final int SNACKBAR_SUCCESS = 1;

    /**
     * Taps closer together than this are ignored by isClickable.
     */
    private static final long CLICK_INTERVAL = 1000;
    private static long lastClickTime = -CLICK_INTERVAL;

    /**
     * The value, or "" for null.
     */
    public static String assign(String value) {
        return value == null ? "" : value;
    }

    /**
     * The first of the values that is neither null nor blank, or "" if there is none.
     */
    public static String assign(String value, String... alternatives) {
        if (value != null && !value.trim().isEmpty()) {
            return value;
        }
        for (String alternative : alternatives) {
            if (alternative != null && !alternative.trim().isEmpty()) {
                return alternative;
            }
        }
        return "";
    }

    public static int toInt(String value) {
        return toInt(value, 0);
    }

    public static int toInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static double toDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0.0;
        }
    }

    public static DecimalFormat getMoneyDecimalFormat() {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String getTimeAsCounter(long seconds) {
        long hours = seconds / 3600, minutes = (seconds % 3600) / 60, rest = seconds % 60;
        return hours > 0
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.ENGLISH, "%02d:%02d", minutes, rest);
    }

    /**
     * The first letter of every word in upper case, the rest as it is.
     */
    public static String capitaliseWords(String text) {
        return changeWords(text, false);
    }

    /**
     * The first letter of every word in upper case, the rest in lower case.
     */
    public static String toCamelCase(String text) {
        return changeWords(text, true);
    }

    private static String changeWords(String text, boolean lowerRest) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            if (Character.isWhitespace(c)) {
                wordStart = true;
                builder.append(c);
            } else {
                builder.append(wordStart ? Character.toUpperCase(c) : lowerRest ? Character.toLowerCase(c) : c);
                wordStart = false;
            }
        }
        return builder.toString();
    }

    /**
     * The text before and after the first occurrence of the character; the whole text alone if
     * it does not occur.
     */
    public static String[] splitViaFirstCharacter(String text, char character) {
        int index = text.indexOf(character);
        if (index < 0) {
            return new String[]{text};
        }
        return new String[]{text.substring(0, index), text.substring(index + 1)};
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(assign(html), Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(assign(html));
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isUrlValid(String url) {
        return url != null && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * A phone number of 7 to 15 digits, optionally with a leading + and separators.
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (phone == null || !Patterns.PHONE.matcher(phone.trim()).matches()) {
            return false;
        }
        int digits = phone.replaceAll("\\D", "").length();
        return digits >= 7 && digits <= 15;
    }

    public static boolean isNumeric(String text) {
        return text != null && text.trim().matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * The typed text, not trimmed.
     */
    public static String get(EditText editText) {
        return editText.getText().toString();
    }

    public static boolean isEmpty(EditText editText) {
        return get(editText).trim().isEmpty();
    }

    /**
     * True if the field is blank, in which case the error is shown on it.
     */
    public static boolean isEmpty(EditText editText, String error) {
        if (isEmpty(editText)) {
            setErrorOn(editText, error);
            return true;
        }
        return false;
    }

    /**
     * True if any of the fields is blank; each blank one shows an error.
     */
    public static boolean areEmpty(EditText... editTexts) {
        boolean anyEmpty = false;
        // Backwards, so that the first blank field ends up with the focus.
        for (int i = editTexts.length - 1; i >= 0; i--) {
            EditText editText = editTexts[i];
            if (isEmpty(editText, editText.getContext().getString(R.string.field_cannot_be_left_blank))) {
                anyEmpty = true;
            }
        }
        return anyEmpty;
    }

    public static void setErrorOn(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    /**
     * Puts the cursor after the text.
     */
    public static void adjustCursor(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /**
     * Puts the cursor after the text whenever one of the fields gets the focus.
     */
    public static void bindFocusChangeListener(EditText... editTexts) {
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    adjustCursor((EditText) view);
                }
            }
        };
        for (EditText editText : editTexts) {
            editText.setOnFocusChangeListener(listener);
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static int convertDpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Shows the message at the bottom of the activity's content.
     */
    public static void snackBar(Activity activity, String message, int type) {
        if (activity != null) {
            snackBar(activity, message, activity.findViewById(android.R.id.content), type);
        }
    }

    /**
     * Shows the message in the nearest suitable parent of the view: red for an error (0), green
     * for a success (1), the accent colour otherwise.
     */
    public static void snackBar(Activity activity, String message, View view, int type) {
        if (activity == null || view == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, assign(message), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        int color = type == SNACKBAR_ERROR ? R.color.red : type == SNACKBAR_SUCCESS ? R.color.green : R.color.accent;
        snackbarView.setBackgroundColor(ContextCompat.getColor(activity, color));
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            textView.setMaxLines(3);
        }
        snackbar.show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideSoftKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True unless the previous accepted tap was less than a second ago.
     */
    public static boolean isClickable() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Battery charge in percent, or -1 when unknown.
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return level < 0 || scale <= 0 ? level : level * 100 / scale;
    }

    public static void openCallDialer(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + assign(phoneNumber))));
    }

    public static void openMessagingApplication(Activity activity, String phoneNumber) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + assign(phoneNumber))));
    }

    public static void openEmailApp(Activity activity, String subject, String[] recipients, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /**
     * Opens the address in a browser; an address without a scheme is taken as http.
     */
    public static void redirectUserToUrl(Activity activity, String url) {
        String address = assign(url).trim();
        if (!address.contains("://")) {
            address = "http://" + address;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    public static void redirectToDeveloperSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }

    /**
     * Starts navigation to the destination in the navigation app chosen in Settings.
     */
    public static void openNavigationApp(Activity activity, LatLng latLng) {
        String position = latLng.latitude + "," + latLng.longitude;
        boolean waze = Constants.NavigationApps.getNavigationApp(AppManager.getInstance().getNavigationApp(activity)) == Constants.NavigationApps.WAZE;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(waze ? "waze://?ll=" + position + "&navigate=yes" : "google.navigation:q=" + position)));
    }

    /**
     * Opens the place search; the chosen place comes back to onActivityResult under requestCode.
     */
    public static void searchPlace(Activity activity, int requestCode, int mode) {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(mode).build(activity);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.e(TAG, "searchPlace: " + e.getMessage());
        }
    }
}
