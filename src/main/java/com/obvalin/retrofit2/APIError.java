/*
 * Error body model for a server that may report status and text under different fields.
 * getStatusCode and getMessage each return the first populated field, or a default. isEmptyObject
 * detects a body with no field set.
 */
package com.obvalin.retrofit2;

import com.obvalin.appdata.Codes;

public class APIError {

    private int statusCode;
    private String message;
    private String error;
    private String error_message;
    private String status;
    private Object data;
    private int code;

    public APIError(int statusCode, String message) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        // Order of choice: statusCode, then code, then the NONE code, which is stored into
        // statusCode. For example, statusCode 0 with code 401 returns 401 and leaves statusCode
        // unchanged.
        if (statusCode == 0) {
            if (code != 0) {
                return code;
            } else {
                statusCode = Codes.StatusCode.NONE.getStatusCode();
            }
        }
        return statusCode;
    }

    public String getMessage() {
        if (message == null) {
            if (error != null) {
                return error;
            } else if (error_message != null) {
                return error_message;
            } else {
                return "Something went wrong. Please try again later";
            }
        } else {
            return message;
        }
    }

    /**
     * Once getStatusCode has stored the NONE code, this returns false unless that code is itself
     * 0.
     */
    public boolean isEmptyObject() {
        return statusCode == 0 && code == 0 &&  message == null && error == null && error_message == null &&  status == null && data == null ;
    }
}
