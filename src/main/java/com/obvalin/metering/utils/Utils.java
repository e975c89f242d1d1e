package com.obvalin.metering.utils;

import android.content.Context;

import java.io.File;

/**
 * Helpers of the metering package.
 */
public class Utils {

    /**
     * Two coordinates closer than this (about 1 cm of latitude) count as equal.
     */
    private static final double EPSILON = 0.0000001;

    /**
     * Empties the app's cache folder; the folder itself stays.
     */
    public static void deleteCache(Context context) {
        try {
            File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteFile(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 0 when the values are equal within EPSILON, else -1 or 1 as Double.compare.
     */
    public static int compareDouble(double first, double second) {
        if (Math.abs(first - second) < EPSILON) {
            return 0;
        }
        return first < second ? -1 : 1;
    }
}
