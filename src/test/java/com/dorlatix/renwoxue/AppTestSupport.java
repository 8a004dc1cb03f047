package com.dorlatix.renwoxue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.personal.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the backend stand-in, the looper and the screens the app opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        ApiURL.SERVER_HOST = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper and its clock run for the given time, so answers and delays arrive. */
    protected static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            run(20);
        }
    }

    /** Opens a screen as the app does: a BaseActivity hosting the named fragment with the extras. */
    protected static BaseActivity open(Class<? extends Fragment> fragment, Bundle extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra("fragment_name", fragment.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started by " + activity.getClass().getSimpleName(), intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** The fragment of that class shown in the activity (the app tags fragments with their class name). */
    protected static <T extends Fragment> T fragment(BaseActivity activity, Class<T> type) {
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the app's own login call, as the saved-account login does. */
    protected static void login(String account, String password) throws Exception {
        LoginFragment.login(account, password, new LoginFragment.LoginCallbackImpl());
        waitFor("login", () -> MainApplication.getApp().getUserInfo() != null);
    }
}
