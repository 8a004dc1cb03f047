/*
 * Shows a splash image, then after 2000ms opens GuideActivity when the "isFirstVisit" preference
 * is true, otherwise MainActivity, and finishes itself. During onCreate it also refreshes the
 * online config and may replace ApiURL.SERVER_HOST with the "server_host" value from that config.
 * onResume and onPause report the session to the analytics agent, and onDestroy cancels the timer
 * so no navigation happens after leaving this screen.
 */
package com.dorlatix.renwoxue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {
    /**
     * One Timer per activity, holding the single delayed navigation task.
     */
    private Timer mTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.start_simple_view);
        simpleDraweeView.setImageURI(Uri.parse("res://com.dorlatix.renwoxue/2130903140"));
        
        init();
        // 启动友盟在线参数控制
        umengOnlineConfig();
    }

    /**
     * 初始化
     */
    private void init() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's own background thread, not the main thread.
                boolean isFirst = FileUtils.getBooleanPref("isFirstVisit");
                if (isFirst) {
                    switchActivity(GuideActivity.class);
                } else {
                    switchActivity(MainActivity.class);
                }
            }
        };
        // Fires once, 2000ms after init.
        mTimer.schedule(task, 2000);
    }

    public void umengOnlineConfig() {
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        // The value read right after requesting the update is passed through changeServerHost,
        // which decides whether to use it.
        String server_host = OnlineConfigAgent.getInstance().getConfigParams(this, "server_host");
        changeServerHost(server_host);
    }

    public void changeServerHost(String server_host) {
        if (server_host != null && server_host.startsWith("http://")) {
            ApiURL.SERVER_HOST = server_host;
        }
    }

    private void switchActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        // finish removes the splash screen from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计用户行为
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计用户行为
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开启动页后不再跳转，并结束计时线程
        mTimer.cancel();
    }
}
