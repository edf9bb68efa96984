package com.cydator.sdk.feature.model;

/** A recorded video. */
public class GmVideoModel {
    public String filePath;
}
