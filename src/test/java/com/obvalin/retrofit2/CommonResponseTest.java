/*
 * Parses two response envelopes with Gson. An object under data must become the requested model
 * through toResponseModel, while an array under data must leave getJson null and getAppId empty.
 */
package com.obvalin.retrofit2;

import com.google.gson.Gson;
import com.obvalin.model.Popup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CommonResponseTest {

    @Test
    public void envelopeDataBecomesTheModelAndArraysAreNoJsonObject() {
        CommonResponse response = new Gson().fromJson("{\"status\":200,\"message\":\"ok\","
                + "\"data\":{\"title\":\"Update\",\"is_force\":\"1\"}}", CommonResponse.class);
        // toResponseModel returns a plain object, hence the cast; is_force stays the string "1"
        // and is not read as a number.
        Popup popup = (Popup) response.toResponseModel(Popup.class);
        assertEquals(200, response.getStatus());
        assertEquals("Update", popup.getTitle());
        assertEquals("1", popup.getIs_force());

        // Here data is an array, so there is no JSON object to expose.
        CommonResponse list = new Gson().fromJson("{\"status\":200,\"data\":[1,2]}", CommonResponse.class);
        assertNull(list.getJson());
        assertEquals("", list.getAppId());
    }
}
