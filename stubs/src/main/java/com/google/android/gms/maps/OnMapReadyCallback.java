package com.google.android.gms.maps;

// Stand-in for the maps library's callback that hands over the map once its view exists.
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
