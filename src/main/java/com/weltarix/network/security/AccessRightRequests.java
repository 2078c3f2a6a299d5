/*
 * Retrofit interface for fetching the user's allowed URLs and checking the out-person access
 * right.
 */
package com.weltarix.network.security;

import retrofit.Call;
import retrofit.http.GET;

public interface AccessRightRequests {

    @GET("api/AccessRight/GetUserAllowedUrls")
    Call<AccessRightModel> getUserAllowedUrls();

    @GET("api/cartable/HasOutPersonAccess")
    Call<Object> hasOutPersonAccess();
}
