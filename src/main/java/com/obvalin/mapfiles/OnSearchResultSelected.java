package com.obvalin.mapfiles;

import com.google.android.gms.maps.model.LatLng;

/**
 * Told of the position of a place the user picked in the search.
 */
public interface OnSearchResultSelected {
    void moveMapWithSearchResult(LatLng latLng);
}
