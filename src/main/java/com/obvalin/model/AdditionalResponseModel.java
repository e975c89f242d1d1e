package com.obvalin.model;

import java.util.List;

/**
 * Extra key/value rows of a past task, read from the task's "url" custom field. A row's type says
 * how its value is shown: 1 a status code, 2 an amount, else as is.
 */
public class AdditionalResponseModel {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        private String key;
        private String value;
        private int type;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int getType() {
            return type;
        }
    }
}
