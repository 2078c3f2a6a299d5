/*
 * Retrofit interface for login: getCaptcha fetches a captcha, and doLogin posts the credentials
 * plus captcha values as a form to the token endpoint, returning LoginData.
 */
package com.weltarix.network.login.requests;

import com.weltarix.network.login.LoginData;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;

public interface LoginRequests {

    @GET("/api/captcha/GetCaptcha")
    Call<CaptchaResponse> getCaptcha();

    /**
     * Each parameter becomes a form field named by its annotation, so grantType is sent as
     * grant_type.
     */
    @FormUrlEncoded
    @POST("/Token")
    Call<LoginData> doLogin(@Field("username") String username,
                            @Field("password") String password,
                            @Field("grant_type") String grantType,
                            @Field("captchatext") String captchaText,
                            @Field("captchaenctext") String captchaEncText,
                            @Field("captchatoken") String captchaToken);
}
