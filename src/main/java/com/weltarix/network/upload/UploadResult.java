/*
 * Outcome of an upload: a success flag and a message.
 */
package com.weltarix.network.upload;

public class UploadResult {
    public boolean success;
    public String resultMessage;

    public UploadResult(boolean success, String resultMessage) {
        this.success = success;
        this.resultMessage = resultMessage;
    }
}
