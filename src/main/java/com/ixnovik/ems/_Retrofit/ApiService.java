/*
 * Declares three form-encoded POSTs, resolved against DTCEms.URL, whose XML replies are parsed
 * into Auth_Model. One looks up by android_id, one binds a phone number to an android_id, and one
 * checks an SMS validation number for a phone.
 */
package com.ixnovik.ems._Retrofit;

import com.ixnovik.ems._Model.Auth_Model;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("authFromAndroidId.aspx")
    Call<Auth_Model> getCliauth(@Field("android_id") String android_id);

    @FormUrlEncoded
    @POST("authFromAndroidIdUpdate.aspx")
    Call<Auth_Model> setCliauth(@Field("phone_num") String phone_num, @Field("android_id") String android_id);

    @FormUrlEncoded
    @POST("authFromAndroidIdSmsValid.aspx")
    Call<Auth_Model> requestValidSms(@Field("phone_num") String phone_num, @Field("valid_num") String valid_num);
}
