/*
 * Retrofit interface for a token check and for looking up a web view URL by its type name.
 */
package com.weltarix.network.general;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;

public interface GeneralRequests {
    @GET("/api/general/CheckToken")
    Call<Object> checkToken();

    @GET("/api/general/GetWebViewUrl/{type}")
    Call<HomePageUriResult> getWebViewUrl(@Path("type") String type);

}
