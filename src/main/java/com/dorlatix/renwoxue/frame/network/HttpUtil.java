/*
 * Keeps one AsyncHttpClient for the whole app and provides a base handler that shows a progress
 * dialog while a request runs and passes the reply on as a JSONObject. The client calls onStart,
 * which opens the dialog, then onSuccess or onFailure for the reply, then onFinish, which closes
 * the dialog.
 */
package com.dorlatix.renwoxue.frame.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorlatix.renwoxue.utils.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 文件上传用的 AsyncHttpClient (全局共用一个)。
 */
public class HttpUtil {
    /**
     * Created when the class loads and never reassigned, so settings made through getClient apply
     * to all later uploads.
     */
    private static AsyncHttpClient sClient = new AsyncHttpClient();

    public static AsyncHttpClient getClient() {
        return sClient;
    }

    /**
     * 请求期间显示进度对话框; 响应体是 JSON 对象时交给 onSuccess(JSONObject),
     * 其余情况(网络错误、非 2xx、不是 JSON 对象)都交给 onFailure。
     */
    public static abstract class BaseResponseHandler extends TextHttpResponseHandler {
        private static final String TAG = "HttpUtil";
        private Context mContext;
        private String mProgressMessage;
        private ProgressDialog mProgressDialog;

        public BaseResponseHandler(Context context, String progressMessage) {
            mContext = context;
            mProgressMessage = progressMessage;
        }

        @Override
        public void onStart() {
            // The dialog is kept so that onFinish can close it.
            mProgressDialog = ProgressDialog.show(mContext, null, mProgressMessage);
        }

        @Override
        public void onFinish() {
            // Still null if onStart never ran for this handler.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            JSONObject response;
            try {
                response = new JSONObject(responseString);
            } catch (JSONException e) {
                // A body that is not a JSON object, such as [1,2] or plain text, goes to onFailure
                // along with the success status, e.g. 200.
                onFailure(statusCode, headers, responseString, e);
                return;
            }
            onSuccess(response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // This only logs; a subclass overrides it to react to a failure.
            Logger.d(TAG, "statusCode=" + statusCode + ", response=" + responseString + ", " + throwable);
        }

        public abstract void onSuccess(JSONObject response);
    }
}
