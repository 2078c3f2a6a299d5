/*
 * Callback pair that receives an UploadResult on success or on error.
 */
package com.weltarix.network.upload;

public interface UploadExecuteResult {
    void onSuccess(UploadResult result);

    void onError(UploadResult result);
}
