/*
 * Holds one recorded video as its file name and path.
 */
package com.cydator.sdk.feature.model;

/** A recorded video. */
public class GmVideoModel {
    /** The file's name, unique in the record folder. */
    public String id;
    public String filePath;
}
