/*
 * Sends one API call through the shared Volley queue and turns the reply into a typed result or a
 * classified error. The caller writes an anonymous subclass, adds parameters and error display
 * targets through the chained setters, then calls get() or post(), which fixes the method and
 * queues the request. Volley reads getUrl, getParams and getHeaders from that state when it sends.
 * parseNetworkResponse yields either the Gson result or an ApiError or ParseError, and
 * deliverError maps a failure to an ErrorType and a message before the hooks run. A resend copy
 * shares the parameter map and forwards all hooks to the original.
 */
package com.dorlatix.renwoxue.frame.network;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.personal.LoginFragment;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求。调用处写成匿名子类 new ApiRequest&lt;T&gt;(path) {...}, T 取自匿名子类的泛型父类, 响应体由 Gson 读成 T。
 * <p>
 * 成功: 响应体就是 T 的 JSON。失败: HTTP 200 的 {"errcode":N,"errmsg":"..."} (N 不为 0), 以 ApiError 交给错误回调。
 * <p>
 * 出错时先交给 ErrorListenerImpl (记日志; errcode 40005 时清除 cookie、自动登录并重发, 有保存的账号时这次失败到此为止), 然后按错误种类调用
 * onApiError / onBadRequest / onNetworkDisconnected 之一, 再调用 onError(error, errorType, errMsg)
 * (默认用 showErrByToast / showErrByTextView 选定的方式显示 errMsg) 和 onError(error)。
 * 成功时调用 onSuccess。无论成败, Volley 最后都会调用 onFinish()。
 */
public abstract class ApiRequest<T> extends Request<T> {
    /**
     * A single Gson instance is shared by all requests; Gson is thread-safe, and parsing runs on
     * Volley's network threads.
     */
    private static final Gson GSON = new Gson();

    public enum ErrorType {
        NETWORK_DISCONNECTED,   // 连不上服务器(没有任何响应)
        TIMEOUT,                // 请求超时
        BAD_REQUEST,            // 服务端返回 4xx
        SERVER_ERROR,           // 服务端返回 5xx
        PARSE_ERROR,            // 响应内容无法使用
        API_ERROR               // 服务端返回 errcode
    }

    private final String mPath;
    private final Map<String, Object> mParams;
    /**
     * The T named by the anonymous subclass, e.g. List<String> for new
     * ApiRequest<List<String>>(path) {...}; Gson reads the body as this type.
     */
    private final Type mResultType;
    /**
     * Replaces the method given to Volley in the constructor; get() or post() sets it just before
     * queueing, and getMethod reports it.
     */
    private int mRequestMethod = Method.GET;
    /**
     * Where errors are shown. Either, both or neither may be set, and the default onError shows
     * errMsg in each one that is set.
     */
    private Context mErrToastContext;
    private TextView mErrTextView;

    public ApiRequest(String url) {
        this(url, new HashMap<String, Object>());
    }

    public ApiRequest(String url, Map<String, Object> params) {
        // The request starts as GET on the address from ApiURL.getUrl(path). ErrorListenerImpl is
        // the listener that Volley's deliverError calls first.
        super(Method.GET, ApiURL.getUrl(url), new ErrorListenerImpl());
        mPath = url;
        mParams = params;
        // Requires a direct subclass that names its type argument, as the anonymous subclass does;
        // otherwise the cast to ParameterizedType throws ClassCastException.
        mResultType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // 请求方式和参数在构造之后才定下来, 而 Volley 的缓存键只用构造时的方式和地址, 分不开这些请求, 所以不缓存
        setShouldCache(false);
    }

    public ApiRequest<T> addParam(String key, Object value) {
        // Values keep their own type here and become strings in getParams; an existing key gets
        // its value replaced. A resend copy holds this same map, so it sees later changes too.
        mParams.put(key, value);
        return this;
    }

    public ApiRequest<T> showErrByToast(Context context) {
        mErrToastContext = context;
        return this;
    }

    public ApiRequest<T> showErrByTextView(TextView textView) {
        mErrTextView = textView;
        return this;
    }

    /** GET: 参数放在查询串里 */
    public void get() {
        mRequestMethod = Method.GET;
        // The method must be set before this point, because Volley reads getMethod and getUrl only
        // after the request is queued.
        MyVolley.addRequest(this);
    }

    /** POST: 参数作为表单字段 */
    public void post() {
        mRequestMethod = Method.POST;
        MyVolley.addRequest(this);
    }

    @Override
    public int getMethod() {
        return mRequestMethod;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        if (getMethod() == Method.GET && !mParams.isEmpty()) {
            StringBuilder query = new StringBuilder(url);
            char separator = url.contains("?") ? '&' : '?';
            try {
                for (Map.Entry<String, String> entry : getParams().entrySet()) {
                    query.append(separator)
                            .append(URLEncoder.encode(entry.getKey(), getParamsEncoding()))
                            .append('=')
                            .append(URLEncoder.encode(entry.getValue(), getParamsEncoding()));
                    separator = '&';
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            url = query.toString();
        }
        return url;
    }

    @Override
    protected Map<String, String> getParams() {
        // Each value becomes String.valueOf(value): 3 gives "3", true gives "true" and null gives
        // "null".
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Read on each send, so a resend after auto-login carries whatever login cookie is stored
        // at that moment; with no cookie, the request has no Cookie header.
        Map<String, String> headers = new HashMap<>();
        String cookie = MainApplication.getApp().getLoginCookie();
        if (cookie != null && !cookie.isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset from Content-Type, or UTF-8 if none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JsonElement element = JsonParser.parseString(json);
            // Only a JSON object with an errcode field is checked. An errcode of 0 falls through,
            // and the whole object, errcode included, is parsed as T.
            if (element.isJsonObject() && element.getAsJsonObject().has("errcode")) {
                JsonObject error = element.getAsJsonObject();
                // A missing errmsg makes error.get return null, and a non-numeric errcode makes
                // getAsInt throw; both end as a ParseError in the catch below.
                int errcode = error.get("errcode").getAsInt();
                if (errcode != 0) {
                    // 错误里带上重发用的副本, ErrorListenerImpl 自动登录后把它重新加入队列
                    return Response.error(new ApiError(errcode, error.get("errmsg").getAsString(),
                            new ResendRequest<>(this)));
                }
            }
            T result = GSON.fromJson(element, mResultType);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | RuntimeException e) {
            // Malformed JSON and Gson mapping failures are RuntimeExceptions, so any unreadable
            // body becomes a ParseError that has no network response.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley delivers this on the main thread, so onSuccess may update views.
        onSuccess(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // 先交给构造时传给 Volley 的 ErrorListenerImpl
        super.deliverError(error);
        // 40005 且有保存的账号时 ErrorListenerImpl 自动登录并重发: 这次失败不显示, 由重发的请求报告结果
        if (error instanceof ApiError && ((ApiError) error).getErrcode() == ErrMsg.USER_IS_NOT_LOGIN
                && LoginFragment.hasLoginInfo() && !(this instanceof ResendRequest)) {
            // The ResendRequest check lets a second not-logged-in reply from a resend reach the
            // hooks instead of being dropped again.
            return;
        }
        // The checks run in this order because ApiError, TimeoutError and ParseError carry no
        // network response here; tested later, they would fall into the response == null branch
        // and be reported as a lost connection.
        ErrorType errorType;
        String errMsg;
        NetworkResponse response = error.networkResponse;
        if (error instanceof ApiError) {
            ApiError apiError = (ApiError) error;
            errorType = ErrorType.API_ERROR;
            errMsg = apiError.getErrmsg();
            onApiError(apiError.getErrcode(), errMsg);
        } else if (error instanceof TimeoutError) {
            errorType = ErrorType.TIMEOUT;
            errMsg = "请求超时,请稍后再试!";
            // A timeout has its own ErrorType but calls the same hook as a lost connection.
            onNetworkDisconnected();
        } else if (error instanceof ParseError) {
            errorType = ErrorType.PARSE_ERROR;
            errMsg = "服务器返回数据异常!";
            onBadRequest();
        } else if (response == null) {
            errorType = ErrorType.NETWORK_DISCONNECTED;
            errMsg = "无法连接至服务器,请检查网络连接!";
            onNetworkDisconnected();
        } else if (response.statusCode >= 500) {
            // Example: 503 gives SERVER_ERROR, and 404 gives BAD_REQUEST with the message
            // "请求出错(404)".
            errorType = ErrorType.SERVER_ERROR;
            errMsg = "服务器出错,请稍后再试!";
            onBadRequest();
        } else if (response.statusCode >= 400) {
            errorType = ErrorType.BAD_REQUEST;
            errMsg = "请求出错(" + response.statusCode + ")";
            onBadRequest();
        } else {
            // 例如登录成功却没有 Set-Cookie
            errorType = ErrorType.PARSE_ERROR;
            errMsg = "服务器返回数据异常!";
            onBadRequest();
        }
        onError(error, errorType, errMsg);
        onError(error);
    }

    protected abstract void onSuccess(T result);

    /** 显示错误信息: 用 showErrByToast / showErrByTextView 选定的方式 */
    protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
        // With neither target set, the failure is shown nowhere unless a subclass overrides this
        // method.
        if (mErrToastContext != null) {
            Toast.makeText(mErrToastContext, errMsg, Toast.LENGTH_SHORT).show();
        }
        if (mErrTextView != null) {
            mErrTextView.setText(errMsg);
        }
    }

    /**
     * The last hook; it runs after the display step and receives only the raw error.
     */
    protected void onError(VolleyError volleyError) {
    }

    /** 服务端返回了 errcode */
    protected void onApiError(int code, String msg) {
    }

    /** 服务端有响应, 但不能用(4xx、5xx、内容无法解析) */
    protected void onBadRequest() {
    }

    /** 没有收到响应(连不上服务器或超时) */
    protected void onNetworkDisconnected() {
    }

    /**
     * 重发用的副本: 地址、方式、参数与原请求相同, 解析和全部回调都交给原请求(调用处的匿名子类)。
     * Volley 的请求结束后不能再次加入队列, 所以自动登录后重发的是它。
     */
    private static class ResendRequest<T> extends ApiRequest<T> {
        /**
         * The caller's anonymous request; its method, display targets and overrides decide how the
         * resend behaves.
         */
        private final ApiRequest<T> mOrigin;

        ResendRequest(ApiRequest<T> origin) {
            // The same path and the same parameter map object, so the address and body match the
            // original's.
            super(origin.mPath, origin.mParams);
            mOrigin = origin;
        }

        @Override
        public int getMethod() {
            // The copy's own method field stays at GET, so delegating is what keeps a POST a POST.
            return mOrigin.getMethod();
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            // Parsing uses the original's result type, because this copy's own mResultType is only
            // the type variable T.
            return mOrigin.parseNetworkResponse(response);
        }

        @Override
        protected void onSuccess(T result) {
            mOrigin.onSuccess(result);
        }

        @Override
        protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
            // Display goes through the original, which holds the showErrByToast and
            // showErrByTextView targets that the copy lacks.
            mOrigin.onError(volleyError, errorType, errMsg);
        }

        @Override
        protected void onError(VolleyError volleyError) {
            mOrigin.onError(volleyError);
        }

        @Override
        protected void onApiError(int code, String msg) {
            mOrigin.onApiError(code, msg);
        }

        @Override
        protected void onBadRequest() {
            mOrigin.onBadRequest();
        }

        @Override
        protected void onNetworkDisconnected() {
            mOrigin.onNetworkDisconnected();
        }

        @Override
        protected void onFinish() {
            mOrigin.onFinish();
        }
    }
}
