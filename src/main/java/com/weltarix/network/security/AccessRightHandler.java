/*
 * Keeps the current user's list of allowed server URLs and answers whether a URL is in it. The
 * constructor starts an asynchronous fetch into the shared model. If hasAccess runs before that
 * fetch fills the model, or after it failed, the list is loaded on a helper thread while the
 * caller waits. checkAccessAsync is a separate static path that asks the server about one named
 * right and reports through a callback.
 */
package com.weltarix.network.security;

import com.weltarix.network.RequestManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class AccessRightHandler {

    public static final String OUT_PERSON_EDIT = "/api/cartable/sendletter/outperson/edit";
    public static final String OUT_PERSON_DELETE = "/api/cartable/sendletter/outperson/delete";
    public static final String OUT_PERSON_ADD = "/api/cartable/sendletter/outperson/add";
    public static final int OUT_PERSON_ACCESS = 1078;
    /**
     * Set by the asynchronous callback in initUrls or by the blocking load in hasAllowedUrls; null
     * until one of them succeeds.
     */
    private AccessRightModel accessRightModel;

    public AccessRightHandler() {
        initUrls();
    }

    public void initUrls(){
        generate().enqueue(new Callback<AccessRightModel>() {
            @Override
            public void onResponse(Response<AccessRightModel> response) {
                // Only a successful response with no error body stores the model; on failure it
                // stays null, so hasAccess later falls back to a blocking load.
                if (response.isSuccess() && response.errorBody() == null)
                    accessRightModel = response.body();
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Matches by exact, case-sensitive string equality; false when no list can be loaded.
     */
    public boolean hasAccess(String url){
        if(hasAllowedUrls()){
            for (String item:accessRightModel.AllowedUrls) {
                if(url.equals(item))
                    return true;
            }
        }
        return false;
    }

    // Loads the allowed urls synchronously when they are not cached yet; returns true if any are available
    private boolean hasAllowedUrls() {
        if (accessRightModel == null || accessRightModel.AllowedUrls == null) {
            // The synchronous execute runs on its own thread, and join then blocks the caller
            // until it ends, so hasAccess can stall the thread that calls it.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        accessRightModel = generate().execute().body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                thread.start();
                thread.join();
                if (accessRightModel != null && accessRightModel.AllowedUrls != null && !accessRightModel.AllowedUrls.isEmpty())
                    return true;
                else return false;
            } catch (Exception ex) {
                return false;
            }
        } else {
            // A cached list counts as available even when empty; hasAccess then finds no match.
            return true;
        }
    }

    private Call<AccessRightModel> generate() {
        return RequestManager.generateCommand(AccessRightRequests.class, RequestManager.RequestMode.AuthHeader).getUserAllowedUrls();
    }

    public interface OnAccessRightResult {
        void onResult(boolean access);
    }

    /**
     * Only OUT_PERSON_ACCESS is handled; for any other value the callback is never called.
     */
    public static void checkAccessAsync(int accessRight, final OnAccessRightResult callback) {
        switch (accessRight) {
            case OUT_PERSON_ACCESS:
                RequestManager.generateCommand(AccessRightRequests.class, RequestManager.RequestMode.AuthHeader).hasOutPersonAccess()
                        .enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Response<Object> response) {
                                callback.onResult(response.isSuccess() && response.errorBody() == null);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                callback.onResult(false);
                            }
                        });
                break;
        }
    }
}
