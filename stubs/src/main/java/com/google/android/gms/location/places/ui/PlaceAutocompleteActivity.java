package com.google.android.gms.location.places.ui;

// Stand-in for the place search screen: it hands back the place given to it in its intent
// (EXTRA_PLACE); with none it closes as cancelled.

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteActivity extends Activity {
    public static final String EXTRA_PLACE = "com.google.android.gms.location.places.ui.PLACE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Place given = getIntent().getParcelableExtra(EXTRA_PLACE);
        if (given != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, given));
        }
        finish();
    }
}
