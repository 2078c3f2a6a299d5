/*
 * Retrofit interface for version checks, downloading the APK as a raw body, and fetching a manual
 * download URL.
 */
package com.weltarix.network.version;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;

public interface VersionRequests {
    /**
     * The installed number goes into the path, so 12 gives api/version/CheckVersion/12.
     */
    @GET("api/version/CheckVersion/{currentVersion}")
    Call<VersionInfo> checkVersion(@Path("currentVersion") int currentVersion);

    @GET("api/version/GetApk")
    Call<ResponseBody> getApk();

    @GET("api/version/getAppDwonloadUrl")
    Call<AppUrlResult> getAppDwonloadUrl();
}
