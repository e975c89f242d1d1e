/*
 * Holds a device location snapshot with its mock, GPS and network flags and the battery level. It
 * can be built from an android Location, sent as a Parcelable, saved to and restored from
 * preferences through the Prefs helper under fixed keys, and turned back into a Location to
 * measure distance. Each flag is a byte where 1 means true and any other value means false.
 */
package com.obvalin.model;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.obvalin.utility.Prefs;

public class AppLocation implements Parcelable {

    public static final Creator<AppLocation> CREATOR = new Creator<AppLocation>() {
        @Override
        public AppLocation createFromParcel(Parcel in) {
            return new AppLocation(in);
        }

        @Override
        public AppLocation[] newArray(int size) {
            return new AppLocation[size];
        }
    };
    private int d_acc = 1;
    /**
     * Milliseconds since the epoch; the Location constructor uses the wall clock at construction,
     * not the fix time.
     */
    private long tm_stmp;
    private double lat;
    private double lng;
    /**
     * transient only affects Java serialization; speed is still written to the parcel and to
     * preferences.
     */
    private transient float spd;
    private float acc;
    private double alt;
    private byte mock;
    private byte gps;
    private byte net;
    private int bat_lvl;

    public AppLocation() {
    }

    /**
     * Copies position, accuracy, altitude and speed; the flags and battery level stay 0 until
     * their setters run.
     */
    public AppLocation(Location location) {
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
        this.acc = location.getAccuracy();
        this.alt = location.getAltitude();
        this.tm_stmp = System.currentTimeMillis();
        this.spd = location.getSpeed();
    }

    /**
     * Reads in writeToParcel order; d_acc is not parceled and comes back as its initial value 1.
     */
    public AppLocation(Parcel in) {
        tm_stmp = in.readLong();
        lat = in.readDouble();
        lng = in.readDouble();
        spd = in.readFloat();
        acc = in.readFloat();
        alt = in.readDouble();
        mock = in.readByte();
        gps = in.readByte();
        net = in.readByte();
        bat_lvl = in.readInt();
    }

    public static AppLocation fromSharedPreferences(Context context) {
        AppLocation appLocation = new AppLocation();
        // Missing keys fall back to 0, and Double.longBitsToDouble(0L) is 0.0, so a location that
        // was never saved reads as latitude 0, longitude 0 with timestamp 0.
        appLocation.tm_stmp = Prefs.with(context).getLong("location_timestamp", 0L);
        appLocation.lat = Double.longBitsToDouble(Prefs.with(context).getLong("location_latitude", 0L));
        appLocation.lng = Double.longBitsToDouble(Prefs.with(context).getLong("location_longitude", 0L));
        appLocation.spd = Prefs.with(context).getFloat("location_speed", 0f);
        appLocation.acc = Prefs.with(context).getFloat("location_accuracy", 0f);
        appLocation.alt = Double.longBitsToDouble(Prefs.with(context).getLong("location_altitude", 0L));
        // Flags are read as ints and narrowed back to bytes.
        appLocation.mock = (byte) Prefs.with(context).getInt("location_mock", 0);
        appLocation.gps = (byte) Prefs.with(context).getInt("location_gps", 0);
        appLocation.net = (byte) Prefs.with(context).getInt("location_internet", 0);
        appLocation.bat_lvl = Prefs.with(context).getInt("battery_level", 0);
        return appLocation;
    }

    /**
     * Doubles are stored as their raw long bits, which longBitsToDouble restores exactly; the keys
     * here must match those in fromSharedPreferences.
     */
    public void saveToSharedPreferences(Context context) {
        Prefs.with(context).save("location_timestamp", tm_stmp);
        Prefs.with(context).save("location_latitude", Double.doubleToRawLongBits(lat));
        Prefs.with(context).save("location_longitude", Double.doubleToRawLongBits(lng));
        Prefs.with(context).save("location_speed", spd);
        Prefs.with(context).save("location_accuracy", acc);
        Prefs.with(context).save("location_altitude", Double.doubleToRawLongBits(alt));
        Prefs.with(context).save("location_mock", mock);
        Prefs.with(context).save("location_gps", gps);
        Prefs.with(context).save("location_internet", net);
        Prefs.with(context).save("battery_level", bat_lvl);
    }

    public boolean isInternetAvailable() {
        return net == 1;
    }

    public void setIsInternetAvailable(boolean isInternetAvailable) {
        this.net = (byte) (isInternetAvailable ? 1 : 0);
    }

    public int getBatteryLevel() {
        return bat_lvl;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.bat_lvl = batteryLevel;
    }

    /**
     * Only position, accuracy and altitude are copied; speed, time and the flags are left at
     * Location defaults.
     */
    public Location toLocation(String provider) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(acc);
        location.setAltitude(alt);
        return location;
    }

    public boolean isHighAccuracy() {
        return gps == 1;
    }

    public void setIsHighAccuracy(boolean isHighAccuracy) {
        this.gps = (byte) (isHighAccuracy ? 1 : 0);
    }

    public float getAccuracy() {
        return acc;
    }

    public void setAccuracy(float accuracy) {
        this.acc = accuracy;
    }

    public long getTimestamp() {
        return tm_stmp;
    }

    public void setTimestamp(long timestamp) {
        this.tm_stmp = timestamp;
    }

    public double getLatitude() {
        return lat;
    }

    public void setLatitude(double latitude) {
        this.lat = latitude;
    }

    public double getLongitude() {
        return lng;
    }

    public void setLongitude(double longitude) {
        this.lng = longitude;
    }

    public boolean isMock() {
        return mock == 1;
    }

    public void setIsMock(boolean isMock) {
        this.mock = (byte) (isMock ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tm_stmp);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeFloat(spd);
        dest.writeFloat(acc);
        dest.writeDouble(alt);
        dest.writeByte(mock);
        dest.writeByte(gps);
        dest.writeByte(net);
        dest.writeInt(bat_lvl);
    }

    /**
     * Location.distanceTo gives meters as a float, widened to double; the provider names only
     * label the temporary Location objects.
     */
    public double distanceTo(AppLocation appLocation) {
        Location src = toLocation("SOURCE");
        Location dest = appLocation.toLocation("DESTINATION");
        return src.distanceTo(dest);
    }

    public float getSpeed() {
        return spd;
    }

    public void setSpeed(float speed) {
        this.spd = speed;
    }

    public double getAltitude() {
        return alt;
    }

    public void setAltitude(double altitude) {
        this.alt = altitude;
    }

    public byte getMock() {
        return mock;
    }

    public byte getGps() {
        return gps;
    }

    /**
     * Returns the network flag byte widened to int, so 1 means available.
     */
    public int getInternet() {
        return net;
    }
}
