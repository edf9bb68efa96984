/*
 * Holds one gallery image's media-store fields as public fields that the gallery sets directly on
 * the empty object that create returns.
 */
package com.cydator.sdk.feature.model;

/** One image of the device's media store, as the gallery lists it. */
public class GmLocalMedia {
    public long id;
    public long bucketId;
    /** A content URI from API 29 on, the file path before. */
    public String path;
    public String realPath;
    public String fileName;
    public String parentFolderName;
    public long duration;
    public String mimeType;
    public int width;
    public int height;
    public long size;
    public long dateAddedTime;

    public static GmLocalMedia create() {
        return new GmLocalMedia();
    }

    /** Where the image is opened from. */
    public String getAvailablePath() {
        // Returns path unchanged, so from API 29 on the result is a content URI and must be opened
        // through a ContentResolver, not as a file.
        return path;
    }
}
