package com.google.android.gms.location.places.ui;

// Stand-in for the place search screen: a plain screen that hands back the place given to it in
// its intent (EXTRA_PLACE), or else looks up the typed address with the platform Geocoder.

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {
    public static final String EXTRA_PLACE = "com.google.android.gms.location.places.ui.PLACE";
    static final String EXTRA_STATUS_MESSAGE = "com.google.android.gms.location.places.ui.STATUS_MESSAGE";

    private EditText etQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Place given = getIntent().getParcelableExtra(EXTRA_PLACE);
        if (given != null) {
            finishWith(given);
            return;
        }
        setTitle("Search address");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        etQuery = new EditText(this);
        etQuery.setHint("Address");
        etQuery.setSingleLine();
        layout.addView(etQuery);
        Button btnSearch = new Button(this);
        btnSearch.setText("Search");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(etQuery.getText().toString().trim());
            }
        });
        layout.addView(btnSearch);
        setContentView(layout);
    }

    private void search(String query) {
        if (query.isEmpty()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(this).getFromLocationName(query, 1);
            if (addresses == null || addresses.isEmpty()) {
                etQuery.setError("No place found");
                return;
            }
            Address address = addresses.get(0);
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : query;
            finishWith(new Place(line, new LatLng(address.getLatitude(), address.getLongitude())));
        } catch (IOException e) {
            setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(EXTRA_STATUS_MESSAGE, e.getMessage()));
            finish();
        }
    }

    private void finishWith(Place place) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PLACE, place));
        finish();
    }
}
