/*
 * Publishes the Application instance as a static singleton in onCreate and initializes Fresco with
 * Java memory and Java transcoding. It holds the login cookie and user info in memory. Each is
 * loaded lazily from preferences on first read and written through to preferences on set, where
 * null removes the stored key.
 */
package com.dorlatix.renwoxue;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;
import com.dorlatix.renwoxue.entity.UserInfo;
import com.dorlatix.renwoxue.utils.FileUtils;
import com.dorlatix.renwoxue.utils.Logger;

public class MainApplication extends Application {
    /**
     * Null until onCreate runs, so getAppContext and getApp return null before that point.
     */
    private static MainApplication mApp;
    private static final String TAG = MainApplication.class.getSimpleName();
    private static final Logger mLog = new Logger(TAG, Log.VERBOSE);
    private String mLoginCookie;
    private UserInfo mUserInfo;

    public static Context getAppContext() {
        return mApp;
    }

    public static MainApplication getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        // 使用 Java 内存与转码，不加载图片管线的 native 库
        Fresco.initialize(mApp, ImagePipelineConfig.newBuilder(mApp)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build());
    }

    public String getLoginCookie() {
        // Lazy load. While the field is null, every call reads the preference again.
        if (mLoginCookie == null) {
            mLoginCookie = FileUtils.getPref("login_cookie");
        }
        return mLoginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        mLoginCookie = loginCookie;
        // Passing null removes the stored cookie, so nothing is restored on the next start.
        if (loginCookie == null) {
            FileUtils.removePref("login_cookie");
        } else {
            FileUtils.savePref("login_cookie", loginCookie);
        }
    }

    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            String jsonStr = FileUtils.getPref("user_info");
            // An empty stored string leaves mUserInfo null, so the caller gets null and the
            // preference is re-read on the next call.
            if(!jsonStr.isEmpty()) {
                mUserInfo = new Gson().fromJson(jsonStr, UserInfo.class);
            }
        }
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        if (userInfo == null) {
            FileUtils.removePref("user_info");
        } else {
            // Stored as Gson JSON, which getUserInfo parses back into a UserInfo.
            FileUtils.savePref("user_info", new Gson().toJson(userInfo));
        }
    }
}
