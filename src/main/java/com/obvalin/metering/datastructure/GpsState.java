package com.obvalin.metering.datastructure;

/**
 * GPS state saved with the meter under the "gps_state" pref; a stopped meter resets it to
 * ZERO_TWO.
 */
public enum GpsState {
    ZERO_TWO(0);

    private final int ordinal;

    GpsState(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
