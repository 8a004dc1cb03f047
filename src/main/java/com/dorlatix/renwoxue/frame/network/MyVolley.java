/*
 * Creates one Volley request queue from the application context when the class loads, and adds
 * each request passed to addRequest to it.
 */
package com.dorlatix.renwoxue.frame.network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorlatix.renwoxue.MainApplication;

/**
 * 全局唯一的 Volley 请求队列。
 */
public class MyVolley {
    private static RequestQueue sRequestQueue = Volley.newRequestQueue(MainApplication.getAppContext());

    public static void addRequest(Request<?> request) {
        sRequestQueue.add(request);
    }
}
