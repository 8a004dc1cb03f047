/*
 * Handles a failed Volley request by logging it, showing a toast, or logging in again
 * automatically, depending on the error's type. onErrorResponse tests the error's class in a fixed
 * order and then hands off to onApiError, onNetworkStatusError or onNetworkError, or just logs a
 * message. For the not-logged-in API code, the stored login cookie is cleared. autoLogin then logs
 * in through LoginFragment and passes the failed request back to MyVolley once a cookie is
 * present.
 */
package com.dorlatix.renwoxue.frame.network;

import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RedirectError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.entity.UserInfo;
import com.dorlatix.renwoxue.personal.LoginFragment;
import com.dorlatix.renwoxue.utils.Logger;
import com.dorlatix.renwoxue.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

@Deprecated
public class ErrorListenerImpl implements Response.ErrorListener {
    public static final String TAG = "ErrorListenerImpl";

    @Override
    public void onErrorResponse(VolleyError error) {
        // Order matters here: NoConnectionError is a subclass of NetworkError, so it is only
        // reached inside that branch. Errors matching none of these types fall through to the
        // status-code check below.
        if (error instanceof ApiError) {
            onApiError((ApiError) error);
        } else if (error instanceof AuthFailureError) {
            Logger.d(TAG, "授权失败");
        } else if (error instanceof NetworkError) {
            Logger.d(TAG, "网络连接错误");
            if (error instanceof NoConnectionError) {
                Logger.d(TAG, "无可用网络连接");
            }
            onNetworkStatusError(error);
        } else if (error instanceof ParseError) {
            error.printStackTrace();
            Logger.d(TAG, "数据解析出错");
        } else if (error instanceof RedirectError) {
            Logger.d(TAG, "地址重定向");
        } else if (error instanceof ServerError) {
            Logger.d(TAG, "服务端内部出错");
        } else if (error instanceof TimeoutError) {
            Logger.d(TAG, "请求超时");
            onNetworkStatusError(error);
        } else {
            NetworkResponse response = error.networkResponse;
            // Without a response there is no status code, so the failure is treated as a
            // connectivity problem. A 200 that still failed means the body was unusable, so its
            // raw bytes are logged.
            if (response != null) {
                Logger.d(TAG, "response.statusCode=" + response.statusCode);
                if (response.statusCode != HttpURLConnection.HTTP_OK) {
                    onNetworkError(error);
                } else {
                    Logger.d(TAG, "服务端返回数据异常,请联系服务端开发人员");
                    try {
                        // The String(byte[], String) constructor declares
                        // UnsupportedEncodingException, which is why the catch is needed.
                        Logger.d(TAG, new String(response.data, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                onNetworkStatusError(error);
            }
        }
    }

    /**
     * A null message is taken as failing to reach the server. The toast appears only when
     * NetworkUtils also reports no connection; otherwise the failure is only logged.
     */
    public void onNetworkStatusError(VolleyError error) {
        if (error.getMessage() == null) {
            Logger.d(TAG, "无法连接至服务器,请检查网络连接!");
            if (!NetworkUtils.isNetConnected()) {
                Toast.makeText(MainApplication.getAppContext(), "无法连接至服务器,请检查网络连接!",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.d(TAG, error.getMessage());
        }
    }

    /**
     * Assumes networkResponse is non-null, which onErrorResponse checks before calling. Codes
     * other than the five listed, for example 302, are ignored.
     */
    public void onNetworkError(VolleyError error) {
        switch (error.networkResponse.statusCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST:// 400
                Logger.d(TAG, "错误的请求，请确保请求参数合法");
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:// 401
                Logger.d(TAG, "未授权，需要授权认证");
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:// 403
                Logger.d(TAG, "禁止访问，请联系服务端开发人员");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:// 404
                Logger.d(TAG, "请检查URL地址是否正确!");
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:// 500
                Logger.d(TAG, "服务端出错，请确保请求参数合法或联系服务端开发人员!");
                break;
            default:
                break;
        }
    }

    /**
     * Only ErrMsg.USER_IS_NOT_LOGIN (40005) triggers an action; every other errcode is just
     * logged.
     */
    public void onApiError(ApiError error) {
        Logger.d(TAG, "errcode=" + error.getErrcode());
        Logger.d(TAG, "errmsg=" + error.getErrmsg());
        switch (error.getErrcode()) {
            case ErrMsg.USER_IS_NOT_LOGIN:// 用户尚未登录
                // Clearing the cookie first means the check in the success callback passes only if
                // a cookie is set again after this point.
                MainApplication.getApp().setLoginCookie(null);
                autoLogin(error.getApiRequest());
        }
    }

    public void autoLogin(final ApiRequest apiRequest) {
        Logger.d(TAG, "正在自动登陆...");
        LoginFragment.login(new LoginFragment.LoginCallbackImpl() {
            @Override
            public void onSuccess(UserInfo data) {
                // The base callback runs before the cookie is read, so the check sees any cookie
                // it stores.
                super.onSuccess(data);
                String cookie = MainApplication.getApp().getLoginCookie();
                Logger.d("ApiRequest", "hasCookie=" + (cookie != null && !cookie.isEmpty()));
                Logger.d("ApiRequest", "data=" + data);
                // A null apiRequest still lets the login run, but nothing is re-sent.
                if (cookie != null && !cookie.isEmpty() && apiRequest != null) {
                    Logger.d("ApiRequest", "自动登录成功，正在重新发送未完成的请求");
                    MyVolley.addRequest(apiRequest);
                }
            }
        });
    }
}
