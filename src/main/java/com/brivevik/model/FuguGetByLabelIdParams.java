/*
 * Carries the parameters of a label-based lookup as a Gson-serializable object, mapping each field
 * to the JSON key in its SerializedName.
 */
package com.brivevik.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FuguGetByLabelIdParams {
    @Expose
    @SerializedName("app_secret_key")
    private String appSecretKey;
    @Expose
    @SerializedName("label_id")
    private Long labelId;
    @Expose
    @SerializedName("en_user_id")
    private String userId;
    @Expose
    @SerializedName("page_start")
    private Integer pageStart;
    @Expose
    @SerializedName("device_type")
    private int deviceType=1;
    @Expose
    @SerializedName("app_version")
    private String appVersion= "1.66.0";

    /**
     * Sets the four caller values and reassigns device type and app version to their initializer
     * constants; with no setters, no field changes after construction.
     */
    public FuguGetByLabelIdParams(String appSecretKey, Long labelId, String userId, Integer pageStart) {
        this.appSecretKey = appSecretKey;
        this.labelId = labelId;
        this.userId = userId;
        this.pageStart = pageStart;
        this.appVersion = "1.66.0";
        this.deviceType = 1;
    }
}
