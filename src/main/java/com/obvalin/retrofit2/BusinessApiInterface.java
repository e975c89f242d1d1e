/*
 * A second Retrofit interface with two form-encoded POST endpoints, one reusing the last-task path
 * and one for driver penalty data, both returning CommonResponse.
 */
package com.obvalin.retrofit2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface BusinessApiInterface {
    @FormUrlEncoded
    @POST(ApiInventory.LAST_TASK)
    Call<CommonResponse> getAdditionalTask(@FieldMap Map<String, String> stringStringMap);

    @FormUrlEncoded
    @POST(ApiInventory.DRIVER_PENALTY)
    Call<CommonResponse> getDeliveryPenaltyData(@FieldMap Map<String, String> stringStringMap);
}
