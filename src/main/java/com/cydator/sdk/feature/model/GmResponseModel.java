package com.cydator.sdk.feature.model;

/** A helper server answer; code 0 is success. */
public class GmResponseModel {
    private int code;

    public int getCode() {
        return code;
    }
}
