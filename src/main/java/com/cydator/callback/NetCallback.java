package com.cydator.callback;

/**
 * @Description 网络回调
 */
public interface NetCallback<T> {
    /**
     * 请求结果回调
     */
    void onResult(T t);

    /**
     * 请求异常回调
     */
    void onNetException(Exception e);

}
