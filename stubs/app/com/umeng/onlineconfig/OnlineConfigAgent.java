// Stand-in for Umeng's online-config SDK (com.umeng.onlineconfig.OnlineConfigAgent), which is not
// served. Only the members StartActivity calls. The online parameters are read from Java system
// properties, so -Dserver_host=http://... points the app at a server.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return sInstance;
    }

    /**
     * 参数来自系统属性，无需从网络更新
     */
    public void updateOnlineConfig(Context context) {
    }

    /**
     * 在线参数，未设置时返回空串
     */
    public String getConfigParams(Context context, String key) {
        // Unlike Umeng's SDK, nothing here is fetched online.
        return System.getProperty(key, "");
    }
}
