/*
 * Declares the backend endpoints as a Retrofit interface. The Retrofit instance from ApiClient
 * builds the implementation, and each method returns a Call that must be enqueued or executed.
 * Every argument is sent as a URL query parameter, and no method sends a request body.
 */
package com.peltenex.quran.networkapi;

import com.peltenex.quran.data.AppListResponse;
import com.peltenex.quran.data.DeviceRegistration;
import com.peltenex.quran.data.MailResponse;
import com.peltenex.quran.model.DonorCheckResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface APIInterface {

    @POST("/api/donors/check")
    Call<DonorCheckResponse> donorsCheck(@Query("google_id") String googleId,
                             @Query("device_id") String deviceId);

    @POST("/api/donors")
    Call<Object> regNewUser();

    /**
     * Without a leading slash, this path resolves relative to the base URL's path. The
     * slash-prefixed paths resolve from the host root.
     */
    @POST("api/devices/")
    Call<DeviceRegistration> sendPushToken(@Query("push_id") String pushToken, @Query("device_id") String deviceId);

    @PUT("api/devices/")
    Call<DeviceRegistration> updatePushToken(@Query("push_id") String pushToken, @Query("device_id") String deviceId);

    @GET("/api/settings/application")
    Call<AppListResponse> versionCheck();

    @POST("/api/donors/intl")
    Call<MailResponse> postMail(@Query("email") String email);
}
