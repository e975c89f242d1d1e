/*
 * Holds shared string constants naming a dialog message and the last saved latitude and longitude.
 */
package com.obvalin.metering;

/**
 * this class keeps constants
 */
public class Constants {

    public static final String DIALOG_MESSAGE = "dialog_message";

    public static final String LAST_SAVED_LATITUDE = "last_saved_latitude";
    public static final String LAST_SAVED_LONGITUDE = "last_saved_longitude";
}
