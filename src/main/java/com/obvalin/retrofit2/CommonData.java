/*
 * Gson model carrying a message string and an integer status, both exposed and read from the JSON
 * keys of the same names.
 */
package com.obvalin.retrofit2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonData {

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("status")
    private int status;
}
