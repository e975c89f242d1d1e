/*
 * Receives the high-demand list, or null when the request fails.
 */
package com.obvalin.listener;

import com.obvalin.model.HighDemandModel;

import java.util.ArrayList;

public interface UpdatedLatLng {
    void updatedHighdemand(ArrayList<HighDemandModel> data);
}
