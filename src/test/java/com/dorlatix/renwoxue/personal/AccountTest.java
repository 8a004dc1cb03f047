/*
 * Drives the app's account flows end to end through Robolectric against the backend test server
 * held by the base class. Small helpers type into views and click them, and each test then checks
 * toasts, screen titles, the app's stored user and the codes the server has mailed. Tests reach
 * the login screen the way a user does, from the Personal tab's avatar. The register and reset
 * flows swap fragments inside that one login activity, so its title and right-hand text are
 * checked after each step. Login state lives in MainApplication's user info and in LoginFragment's
 * saved login, and several tests read both after logging in or out.
 */
package com.dorlatix.renwoxue.personal;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.AppTestSupport;
import com.dorlatix.renwoxue.MainActivity;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens: log in, stay logged in, register, reset a password, the terms, log out. */
public class AccountTest extends AppTestSupport {

    /**
     * Sets the text directly with no key events, so the view's text watchers still see the change.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // Runs the click listener at once on the test thread; anything that waits on a server
        // reply finishes later, which is why results are polled.
        a.findViewById(id).performClick();
    }

    private static void waitForToast(String text) throws Exception {
        // Only the most recent toast is compared, so an earlier matching toast that a later one
        // replaced does not satisfy the wait.
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /** The main screen on its Personal tab. */
    private static BaseActivity personalTab() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        BaseActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rb_main_personal);
        // Lets the work queued by the tab click run before the caller reads the tab's views.
        run(100);
        return main;
    }

    private static String personalName(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_personal_name)).getText().toString();
    }

    /** The login screen as the app opens it, from the Personal tab's avatar. */
    private static BaseActivity loginScreen() throws Exception {
        BaseActivity main = personalTab();
        click(main, R.id.iv_personal_head_photo);
        // The activity the avatar click started.
        BaseActivity login = (BaseActivity) next(main);
        assertNotNull(fragment(login, LoginFragment.class));
        assertEquals("登录", login.getmTitleView().getText().toString());
        return login;
    }

    @Test
    public void logInFromThePersonalTab() throws Exception {
        BaseActivity main = personalTab();
        // While nobody is logged in, the name slot shows 登录.
        assertEquals("登录", personalName(main));
        click(main, R.id.iv_personal_head_photo);
        BaseActivity login = (BaseActivity) next(main);
        type(login, R.id.ed_login_account, "student1");
        type(login, R.id.ed_login_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
        // The terms box is ticked first; without it the button only shows 请同意服务条款, as the next
        // test shows.
        click(login, R.id.btn_login_button);
        waitForToast("登录成功");
        assertTrue(login.isFinishing());
        // the user's data is broadcast to this app alone
        Intent sent = shadowOf(login.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "login_success".equals(i.getAction())).findFirst().get();
        assertEquals(login.getPackageName(), sent.getPackage());
        // 小明 is the nickname the server holds for student1.
        assertEquals("小明", MainApplication.getApp().getUserInfo().getNickname());
        assertTrue(LoginFragment.hasLoginInfo());
        // The Personal tab updates after the broadcast arrives, not during the click, so its name
        // is polled.
        waitFor("the Personal tab's name", () -> "小明".equals(personalName(main)));
    }

    @Test
    public void loginRefusesBadInputAndAWrongPassword() throws Exception {
        BaseActivity login = loginScreen();
        click(login, R.id.btn_login_button);
        // The checks that need no server show their toast during the click, so lastToast is read
        // without waiting.
        assertEquals("账号或密码不能为空！", lastToast());
        type(login, R.id.ed_login_account, "student1");
        // Five characters trip the length rule before the terms box is even looked at.
        type(login, R.id.ed_login_password, "12345");
        click(login, R.id.btn_login_button);
        assertEquals("密码不能少于6位！", lastToast());
        // This password is long enough but wrong, so the next refusal comes from the unticked
        // terms box.
        type(login, R.id.ed_login_password, "654321");
        click(login, R.id.btn_login_button);
        assertEquals("请同意服务条款", lastToast());
        ((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
        click(login, R.id.btn_login_button);
        // Only this refusal comes from the server, so it is awaited.
        waitForToast("账号或密码错误");
        // A failed login keeps the screen open and stores no user and no saved login.
        assertFalse(login.isFinishing());
        assertNull(MainApplication.getApp().getUserInfo());
        assertFalse(LoginFragment.hasLoginInfo());
    }

    @Test
    public void thePersonalTabLogsInAgainFromTheSavedAccount() throws Exception {
        login("student2", "abcdef");
        // Only the in-memory user is cleared; the login saved by login() remains, so the tab has
        // to log in again from it.
        MainApplication.getApp().setUserInfo(null);
        BaseActivity main = personalTab();
        // 小红 is student2's nickname on the server.
        waitFor("the automatic login", () -> "小红".equals(personalName(main)));
    }

    @Test
    public void aRequestOfAnExpiredSessionIsSentAgainAfterTheAutomaticLogin() throws Exception {
        login("student1", "123456");
        // the stand-in restarts and forgets every session
        server.stop();
        // Port 0 lets the server pick any free port, so its address changes and the app must be
        // pointed at it again.
        server = BackendServer.start(0);
        ApiURL.SERVER_HOST = server.baseUrl();
        // Clears earlier toasts so the count at the end covers only the course request.
        ShadowToast.reset();
        BaseActivity courses = open(SetCourseFragment.class, null);
        RecyclerView list = (RecyclerView) courses.findViewById(R.id.recycler_view_set_course);
        // Four items is the course list the server answers once the repeated request succeeds
        // after the automatic login.
        waitFor("the course list", () -> list.getAdapter().getItemCount() == 4);
        // the first "用户未登录" is the automatic login's to handle: no error shows
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void registerFromTheLoginScreen() throws Exception {
        BaseActivity a = loginScreen();
        // The right-hand text is the 注册 entry.
        assertTrue(a.getRightText().isShown());
        a.getRightText().performClick();
        run(100);
        assertEquals("邮箱验证", a.getmTitleView().getText().toString());
        // 注册 belongs to the login screen alone
        assertFalse(a.getRightText().isShown());
        type(a, R.id.ed_verify_email, "new@example.com");
        click(a, R.id.btn_verify_get_code);
        // The code goes out only after the server answers, so the test waits for it to reach the
        // server's outbox.
        waitFor("the mail", () -> server.lastCodeFor("new@example.com") != null);
        type(a, R.id.ed_verify_code, server.lastCodeFor("new@example.com"));
        click(a, R.id.btn_verify_submit);
        waitFor("the register screen", () -> fragment(a, RegisterFragment.class) != null);
        // Lets the new fragment finish setting up the title bar before it is checked.
        run(100);
        assertFalse(a.getRightText().isShown());
        type(a, R.id.ed_register_nickname, "新同学");
        // the screen has no minimum length; the stand-in keeps the login screen's rule
        type(a, R.id.ed_register_password, "abc12");
        type(a, R.id.ed_register_password_again, "abc12");
        click(a, R.id.btn_register_button);
        // This refusal text comes from the server's password rule.
        waitForToast("密码不能少于6位");
        type(a, R.id.ed_register_password, "secret1");
        type(a, R.id.ed_register_password_again, "secret1");
        click(a, R.id.btn_register_button);
        waitForToast("注册成功！");
        run(100);
        // After a successful registration the activity returns to its login fragment, with 登录 as
        // the title and 注册 shown again.
        assertEquals("登录", a.getmTitleView().getText().toString());
        assertTrue(a.getRightText().isShown());
        // the title bar's back closes the login screen again
        a.getBackView().performClick();
        assertTrue(a.isFinishing());
        // The new account logs in with its email as the account name.
        login("new@example.com", "secret1");
        assertEquals("新同学", MainApplication.getApp().getUserInfo().getNickname());
    }

    @Test
    public void registerRefusesAWrongCodeAndARegisteredEmail() throws Exception {
        BaseActivity a = loginScreen();
        a.getRightText().performClick();
        run(100);
        type(a, R.id.ed_verify_email, "student1@example.com");
        click(a, R.id.btn_verify_get_code);
        // student1's address is already taken, so the server refuses to send a code for it.
        waitForToast("该邮箱已被注册");
        // The send button reads 重新发送 even after a refusal.
        assertEquals("重新发送", ((TextView) a.findViewById(R.id.btn_verify_get_code)).getText().toString());
        type(a, R.id.ed_verify_email, "other@example.com");
        click(a, R.id.btn_verify_get_code);
        waitFor("the mail", () -> server.lastCodeFor("other@example.com") != null);
        // Codes are random six-digit strings, so this chooses one that surely differs from the
        // code the server mailed.
        String wrong = server.lastCodeFor("other@example.com").equals("000000") ? "111111" : "000000";
        type(a, R.id.ed_verify_code, wrong);
        click(a, R.id.btn_verify_submit);
        waitForToast("验证码错误");
        // A wrong code leaves the activity on the verify screen.
        assertNull(fragment(a, RegisterFragment.class));
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        BaseActivity a = loginScreen();
        click(a, R.id.tv_login_forgot_paw);
        run(100);
        assertEquals("邮箱号码验证", a.getmTitleView().getText().toString());
        assertFalse(a.getRightText().isShown());
        type(a, R.id.ed_verify_email, "student1@example.com");
        // The reset flow's verify screen has its own view ids, which differ from the register
        // flow's.
        click(a, R.id.ed_verify_code_get);
        waitForToast("验证码发送成功!");
        // The success toast appears only after the server has answered, so the code is already in
        // the outbox here.
        type(a, R.id.ed_verify_code, server.lastCodeFor("student1@example.com"));
        click(a, R.id.ed_verify_next);
        waitFor("the reset screen", () -> fragment(a, ResetPasswordFragment.class) != null);
        run(100);
        type(a, R.id.ed_reset_password, "newpass1");
        type(a, R.id.ed_reset_password_again, "newpass1");
        click(a, R.id.btn_reset_finish);
        waitForToast("重置成功!");
        run(100);
        assertEquals("登录", a.getmTitleView().getText().toString());
        a.getBackView().performClick();
        assertTrue(a.isFinishing());

        // A one-element array lets the anonymous callback record the failure from a local
        // variable.
        final boolean[] refused = {false};
        // Calls the login request directly with a callback that only marks failures, so the old
        // password's refusal changes no screen.
        LoginFragment.login("student1", "123456", new LoginFragment.LoginCallbackImpl() {
            @Override
            public void onFailure(VolleyError error) {
                refused[0] = true;
            }
        });
        waitFor("the old password refused", () -> refused[0]);
        // The new password must now be accepted.
        login("student1", "newpass1");
    }

    @Test
    public void readTheTermsFromTheLoginScreen() throws Exception {
        BaseActivity a = loginScreen();
        click(a, R.id.cb_login_terms);
        run(100);
        assertEquals("服务条款", a.getmTitleView().getText().toString());
        assertFalse(a.getRightText().isShown());
        // The WebView shadow gives back the address the terms screen loaded.
        String url = shadowOf((WebView) a.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/service.html", url);
        // A plain connection shows that the server really serves the page.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void logOutFromTheUserInfoScreen() throws Exception {
        login("student1", "123456");
        BaseActivity main = personalTab();
        assertEquals("小明", personalName(main));
        // Once a user is logged in, the avatar opens the user-info screen instead of the login
        // screen.
        click(main, R.id.iv_personal_head_photo);
        BaseActivity info = (BaseActivity) next(main);
        click(info, R.id.btn_userinfo_logout);
        // Logging out shows its toast during the click, so it is read without waiting.
        assertEquals("注销成功！", lastToast());
        assertTrue(info.isFinishing());
        assertNull(MainApplication.getApp().getUserInfo());
        assertFalse(LoginFragment.hasLoginInfo());
        // The tab returns to 登录 only once it has seen the logout, so its name is polled.
        waitFor("the Personal tab's 登录", () -> "登录".equals(personalName(main)));
    }
}
