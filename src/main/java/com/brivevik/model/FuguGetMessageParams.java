/*
 * Carries the parameters of a channel message fetch as a Gson-serializable object, mapping each
 * field to the JSON key in its SerializedName.
 */
package com.brivevik.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FuguGetMessageParams {
    @Expose
    @SerializedName("app_secret_key")
    private String appSecretKey;
    @Expose
    @SerializedName("channel_id")
    private Long channelId;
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
     * Sent under the key custom_label; Gson omits null fields by default, so passing null leaves
     * this key out.
     */
    @Expose
    @SerializedName("custom_label")
    private String channelName=null;

    /**
     * Device type and app version are reassigned to their initializer constants.
     */
    public FuguGetMessageParams(String appSecretKey, Long channelId, String userId, Integer pageStart,String channelName) {
        this.appSecretKey = appSecretKey;
        this.channelId = channelId;
        this.userId = userId;
        this.pageStart = pageStart;
        this.channelName=channelName;
        this.deviceType =1;
        this.appVersion = "1.66.0";
    }
}
