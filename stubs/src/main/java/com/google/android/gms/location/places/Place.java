package com.google.android.gms.location.places;

// Stand-in for a place picked in the place search screen: its address and position.

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

public final class Place implements Parcelable {
    private final CharSequence address;
    private final LatLng latLng;

    /**
     * Unlike the library's Place, an interface the app never constructs, this one is built
     * directly and parcelled to the search screen.
     */
    public Place(CharSequence address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(address, dest, flags);
        dest.writeParcelable(latLng, flags);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            CharSequence address = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            LatLng latLng = in.readParcelable(LatLng.class.getClassLoader());
            return new Place(address, latLng);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
