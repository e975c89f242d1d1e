package com.google.android.gms.location.places.ui;

// Stand-in for the place search API: the intent it builds opens the place search screen
// PlaceAutocompleteActivity, and the helpers read that screen's result.

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {
    private PlaceAutocomplete() {
    }

    public static Place getPlace(Context context, Intent intent) {
        return intent.getParcelableExtra(PlaceAutocompleteActivity.EXTRA_PLACE);
    }

    // The search screen never ends in an error, so there is no status to tell.
    public static Status getStatus(Context context, Intent intent) {
        return new Status();
    }

    public static class IntentBuilder {

        // The plain search screen is the same in the full-screen and the overlay mode.
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
