package com.obvalin.appdata;

/**
 * Status codes carried in the "status" field of every server response, plus the codes the app
 * gives to failures that never reached the server.
 */
public interface Codes {

    enum StatusCode {
        // Server codes. The first four are handed to success() by ResponseResolver.
        ACTION_COMPLETE(200),
        AVAIBALITY_STATUS_CHANGED(210),
        PICK_UP_INCOMPLETE(211),
        TASK_DELETED(212),
        PARAMETER_MISSING(400),
        INVALID_ACCESS_TOKEN(401),
        SHOW_ERROR_MESSAGE(422),

        // Client codes. APIError reports a missing code as 900, which reads as NONE.
        NONE(900),
        NETWORK_ERROR(901),
        PARSING_ERROR(902);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Never null, because callers switch on the result: an unknown code gives NONE.
         */
        public static StatusCode get(int statusCode) {
            for (StatusCode code : values()) {
                if (code.statusCode == statusCode) {
                    return code;
                }
            }
            return NONE;
        }
    }
}
