/*
 * Reads fare settings from a list of CustomField entries by label and computes a fare from
 * distance and time. The constructor looks up each setting once, and calculateFare then uses only
 * the stored numbers.
 */
package com.obvalin.model;

import com.obvalin.utility.Log;

import java.util.ArrayList;

public class FareStructure {

    public double freeMinutes; //Free minutes upto which no charging is needed
    public double farePerMin;
    public double fixedFare;
    public double surgeFactor;
    public double farePerKm; //Fare per km
    public double thresholdDistance; //Free distance upto which no charging is needed
    private ArrayList<CustomField> listCustomField;

    /**
     * With a null list, every rate stays 0.
     */
    public FareStructure(ArrayList<CustomField> listCustomField) {
        if (listCustomField != null) {
            this.listCustomField = listCustomField;

            fixedFare = getCustomFieldData("baseFare");
            thresholdDistance = getCustomFieldData("thresholdDistance");
            farePerKm = getCustomFieldData("distanceFare");
            farePerMin = getCustomFieldData("timeFare");
            freeMinutes = getCustomFieldData("thresholdTime");
            surgeFactor = getCustomFieldData("surgeFactor");
        }
    }

    /**
     * Returns the value of the first field whose label matches title, ignoring case, parsed from
     * getData as a double; a missing label or an unparseable value gives 0.
     */
    private Double getCustomFieldData(String title) {
        double data = 0;
        for (CustomField customField : listCustomField) {
            if (customField.getLabel().equalsIgnoreCase(title)) {
                try {
                    data = Double.parseDouble(customField.getData());
                } catch (Exception e) {
                    data = 0.0;
                    e.printStackTrace();
                }
                break;
            }
        }
        return data;
    }

    /**
     * Example: with freeMinutes 5, farePerMin 2, fixedFare 50, thresholdDistance 3, farePerKm 10
     * and surgeFactor 1.5, a trip of 8 km and 20 min gives a time charge of (20-5)*2 = 30 and a
     * distance charge of (8-3)*10 = 50, for a fare of (50+30+50)*1.5 = 195. A missing surgeFactor
     * stays 0, which makes every fare 0.
     */
    public double calculateFare(double totalDistanceInKm, double totalTimeInMin) {
        Log.i("Distance", "" + totalDistanceInKm);
        Log.i("totalTimeInMin", "=" + totalTimeInMin);

        totalTimeInMin -= freeMinutes;
        if (totalTimeInMin < 0) {
            totalTimeInMin = 0;
        }
        totalTimeInMin *= farePerMin;

        double totalFare;
        if (totalDistanceInKm <= thresholdDistance) {
            totalFare = fixedFare + totalTimeInMin;

            totalFare *= surgeFactor;
            return totalFare;
        } else {
            totalDistanceInKm -= thresholdDistance;
            totalFare = (fixedFare + totalTimeInMin + (totalDistanceInKm * farePerKm));
            totalFare *= (surgeFactor);
        }
        return totalFare;

    }
}
