/*
 * Carries a fleet id and an offset, serialized as "fleet_id" and "offset", with both set by the
 * constructor.
 */
package com.obvalin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PenaltyModel {


    public PenaltyModel(int fleetID, int offSet) {
        this.fleetId = fleetID;
        this.offset = offSet;
    }

    @Expose
    @SerializedName("fleet_id")
    public int fleetId;

    @Expose
    @SerializedName("offset")
    public int offset;
}
