/*
 * Lets the user choose a location, either by panning the map under its centre or by searching for
 * a place, and returns the coordinates and resolved address to the caller. The map opens at the
 * coordinates held by LocationUtils. Each time the camera settles, its centre is stored in the
 * static currentLatLng and reverse-geocoded off the UI thread by SetAddress. Touching the map
 * clears the address, which hides the pick button until a new address arrives. The pick button
 * returns currentLatLng and the shown address with RESULT_OK, while back returns RESULT_CANCELED
 * with empty extras.
 */
package com.obvalin.activities.addNewTask;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.location.LocationUtils;
import com.obvalin.mapfiles.LocationDialogs;
import com.obvalin.mapfiles.MapStateListener;
import com.obvalin.mapfiles.OnSearchResultSelected;
import com.obvalin.mapfiles.TouchableMapFragment;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Font;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class GetAddress extends BaseActivity implements OnSearchResultSelected, View.OnClickListener, OnMapReadyCallback {
    Button btnPickThisLocation;
    TextView tvAddress;
    /**
     * Static and written on the UI thread before each lookup; SetAddress reads it on a background
     * thread, and the pick button returns it to the caller.
     */
    public static LatLng currentLatLng;
    /**
     * Static handle to the live instance for search results. onDestroy clears it only if it still
     * points to this instance, so a newer instance's registration survives when an older one is
     * destroyed.
     */
    static OnSearchResultSelected onSearchResultSelected;
    GoogleMap map;
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        onSearchResultSelected = this;
        btnPickThisLocation = (Button) findViewById(R.id.btnPickThisLocation);
        btnPickThisLocation.setOnClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearchAddressActivity();
            }
        });

        RelativeLayout relativeBack = (RelativeLayout) findViewById(R.id.rlBack);
        relativeBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        // The title comes from the "address_type" extra: "pickup" and "address" get their own
        // strings, and any other value gets the delivery title.
        switch ((getIntent().getExtras().getString("address_type"))) {
            case "pickup":
                tvTitle.setText(getString(R.string.pickup_address));
                break;
            case "address":
                tvTitle.setText(getString(R.string.address));
                break;
            default:
                tvTitle.setText(getString(R.string.delivery_address));
                break;
        }
        // This starting point is where onMapReady first centres the camera.
        currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);
        Font.bind(this, 0, btnPickThisLocation, tvAddress, tvTitle);
        checkLocationRequirements();
        initializeMap();


    }

    @Override
    protected void onDestroy() {
        if (onSearchResultSelected == this) {
            onSearchResultSelected = null;
        }
        super.onDestroy();
    }

    public void initializeMap() {
        SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        supportMapFragment.getMapAsync(this);
    }

    /**
     * Shows the Play services error dialog when the services are unavailable, and otherwise the
     * location settings prompt.
     */
    public void checkLocationRequirements() {
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resp != ConnectionResult.SUCCESS) {
            Log.e("Google Play Service", "=" + resp);
            new LocationDialogs().showGooglePlayErrorAlert(this);
        } else {
            new LocationDialogs().showLocationSettingsAlert(this);
        }
    }

    public void startSearchAddressActivity() {
        Utils.searchPlace(GetAddress.this, PLACE_AUTOCOMPLETE_REQUEST_CODE, 2);
    }

    /**
     * Animates the camera to the result, then resolves its address on a new thread so the lookup
     * stays off the UI thread, and posts the text back to the UI thread. Null results are ignored.
     */
    @Override
    public void moveMapWithSearchResult(final LatLng latLng) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (latLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude,
                            latLng.longitude)));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String address = MapUtils.getGAPIAddress(latLng);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvAddress.setText(address);
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * The pick button is visible only while the address text is non-empty, so a cleared address
     * cannot be returned.
     */
    public void managePickLocationVisibility() {
        if (tvAddress.getText() != null && !tvAddress.getText().equals("")) {
            btnPickThisLocation.setVisibility(View.VISIBLE);
        } else {
            btnPickThisLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Only the camera moves here; the address text is not set from the argument.
     */
    public void moveMap(final LatLng latLng, final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (latLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude,
                            latLng.longitude)));
                }
            }

        });
    }

    /**
     * Returns whatever AppManager reports for the two location permissions; request code 1 is
     * passed along for any prompt it shows.
     */
    private boolean checkLocationPermissions() {
        String[] permissionsRequired = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION

        };
        if (AppManager.getInstance().askUserToGrantPermission(this, permissionsRequired, getString(R.string.please_grant_permission_location_text), 1)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Even a cancelled result carries an extras bundle, empty here, so a caller reading the extras
     * gets a bundle.
     */
    private void performBackAction() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        Transition.exit(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlBack:
                performBackAction();
                break;
            case R.id.btnPickThisLocation:
                final Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("selected_latlng", currentLatLng);
                bundle.putString("selected_address", tvAddress.getText().toString());
                intent.putExtras(bundle);
                this.setResult(RESULT_OK, intent);
                Transition.exit(this);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful search hides the pick button until a new address is resolved and moves the
        // camera to the place. Result code 2 is the autocomplete error result, whose status is
        // read from data.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                btnPickThisLocation.setVisibility(View.GONE);
                Place place = PlaceAutocomplete.getPlace(this, data);
                moveMap(place.getLatLng(), place.getAddress().toString());
            } else if (resultCode == 2) {
                PlaceAutocomplete.getStatus(this, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        TouchableMapFragment touchableMapFragment = ((TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

        if (map != null) {
            // With zoom gestures and controls off, the user can only pan, and the camera keeps the
            // zoom level 17 set below.
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            if (checkLocationPermissions()) {
                try {
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Moves without animation, then reads the target back so that currentLatLng matches
            // what the camera shows before the first lookup runs.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));
            currentLatLng = map.getCameraPosition().target;
            SetAddress setAddress = new SetAddress();
            setAddress.execute();
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    Log.e("latLng", "=" + latLng);
                }
            });
            // Returning true consumes marker taps so the map's default marker handling does not
            // run.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
            new MapStateListener(map, touchableMapFragment, this) {
                @Override
                public void onMapTouched() {
                    // Clear the address while the map is being dragged
                    tvAddress.setText("");
                    managePickLocationVisibility();
                }

                @Override
                public void onMapReleased() {
                    Log.e("Map released", "===");
                }

                @Override
                public void onMapUnsettled() {
                    Log.e("Map unsettled", "===");
                }

                @Override
                public void onMapSettled() {
                    // Resolve the address of the new camera target
                    currentLatLng = map.getCameraPosition().target;
                    SetAddress setAddress = new SetAddress();
                    setAddress.execute();
                }
            };
        }
    }

    /**
     * Reverse-geocodes currentLatLng in the background, then on the UI thread shows the text and
     * updates the pick button. Its params are ignored, so callers must set currentLatLng before
     * calling execute.
     */
    private class SetAddress extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("doInBackground", "doInBackground");
            return MapUtils.getGAPIAddress(currentLatLng);
        }

        @Override
        protected void onPostExecute(String stringFromGPIResponse) {
            tvAddress.setText(stringFromGPIResponse);
            managePickLocationVisibility();
        }
    }


}
