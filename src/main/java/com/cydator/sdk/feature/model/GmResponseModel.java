/*
 * Wraps one helper-server reply for NetCallback.onResult. HttpApi builds it with the
 * three-argument constructor.
 */
package com.cydator.sdk.feature.model;

/** A helper server answer; code 0 is success. data is the answer's data as text (a JSON text unless a string). */
public class GmResponseModel {
    private int code;
    private String msg;
    private String data;

    /**
     * Leaves code 0, which reads as success, and null msg and data.
     */
    public GmResponseModel() {
    }

    public GmResponseModel(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
