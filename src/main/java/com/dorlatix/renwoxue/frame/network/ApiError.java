/*
 * Carries a failed API reply's errcode and errmsg as a Volley error, with errmsg also as the
 * exception message, plus a copy of the request that the error listener can queue again.
 */
package com.dorlatix.renwoxue.frame.network;

import com.android.volley.VolleyError;

/**
 * 服务端以 {"errcode":N,"errmsg":"..."} 回答的接口错误。
 */
public class ApiError extends VolleyError {
    private int errcode;
    private String errmsg;
    /**
     * 重发用的请求: 回调交给出错的原请求
     */
    private ApiRequest<?> apiRequest;

    public ApiError(int errcode, String errmsg, ApiRequest<?> apiRequest) {
        super(errmsg);
        this.errcode = errcode;
        this.errmsg = errmsg;
        this.apiRequest = apiRequest;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public ApiRequest<?> getApiRequest() {
        return apiRequest;
    }
}
