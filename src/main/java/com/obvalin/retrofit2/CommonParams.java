package com.obvalin.retrofit2;

import java.util.HashMap;

/**
 * Fields of a form-encoded request, handed to the ApiInterface methods through getMap().
 */
public class CommonParams {

    private final HashMap<String, String> map;

    private CommonParams(Builder builder) {
        this.map = builder.map;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public static class Builder {

        private final HashMap<String, String> map = new HashMap<>();

        /**
         * Any value is sent as its text (numbers, JSON objects and arrays included). A null value
         * leaves the field out, since Retrofit refuses null field values.
         */
        public Builder add(String key, Object value) {
            if (value != null) {
                map.put(key, String.valueOf(value));
            }
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
