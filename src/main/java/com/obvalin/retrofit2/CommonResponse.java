/*
 * Generic Gson envelope for API replies that holds the status, the message, app_id, length and two
 * payloads of type T, data and polylines. Each payload is read either through a JSON round trip
 * into a class the caller chooses, or as an org.json object. A missing app_id or length comes back
 * as "" or 0.
 */
package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponse<T> {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("polylines")
    @Expose
    private T polylines;
    @SerializedName("data")
    @Expose
    private T data;
    @SerializedName("app_id")
    @Expose
    private String appId;
    @SerializedName("length")
    @Expose
    private Integer length;

    public String getMessage() {
        return message;
    }


    /**
     * Serializes data back to JSON and parses that text into classRef, so the payload can be read
     * as any concrete model. This method's T is separate from the class's T.
     */
    public <T> T toResponseModel(Class<T> classRef) {
        return new Gson().fromJson(new Gson().toJson(data), classRef);
    }


    public <T> T toResponsePolyline(Class<T> classRef) {
        return new Gson().fromJson(new Gson().toJson(polylines), classRef);
    }


    @Override
    public String toString() {
        return status + " " + message + "\n" + data;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Returns null when data is absent or serializes to a JSON array, because the JSONException is
     * caught and only printed.
     */
    public JSONObject getJson() {
        JSONObject response = null;
        try {
            response = new JSONObject(new Gson().toJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    public String getData() {
        return data.toString();
    }

    public String getAppId() {
        return appId == null || appId.isEmpty() ? "" : appId;
    }

    public int getLength() {
        return length == null ? 0 : length;
    }
}
