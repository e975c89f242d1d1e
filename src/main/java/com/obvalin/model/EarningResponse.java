/*
 * Holds a flag, a message and a Datam with last_fare and daily_fare strings.
 */
package com.obvalin.model;

public class EarningResponse {

    public int flag;
    public String message;
    public Datam data;


    public class Datam{

        public String last_fare;

        public String daily_fare;
    }
}
