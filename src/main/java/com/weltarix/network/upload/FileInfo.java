/*
 * Describes one attachment file: its names, raw bytes, whether it is stored on the phone, and an
 * attachment id. isInPhone and attachmentId are fixed once constructed; the other fields are
 * public and can be changed.
 */
package com.weltarix.network.upload;

public class FileInfo {
    public String fileName;
    public String attachmentFileName;
    public byte[] fileData;
    private boolean isInPhone;
    private int attachmentId;

    public FileInfo(String fileName, String attachmentFileName, byte[] fileData, boolean isInPhone, int attachmentId) {
        this.fileName = fileName;
        this.attachmentFileName = attachmentFileName;
        this.fileData = fileData;
        this.isInPhone = isInPhone;
        this.attachmentId = attachmentId;
    }

    public boolean isInPhone() {
        return isInPhone;
    }

    public int getAttachmentId() {
        return attachmentId;
    }
}
