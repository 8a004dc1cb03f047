/*
 * Handles user login. The form checks the account, password, terms agreement and network before
 * calling the static login. That method posts the credentials and requires a Set-Cookie header; it
 * then stores the cookie, the credentials and a login-status flag, and passes the result to a
 * LoginCallback. Static helpers also log in again from stored preferences, report whether a login
 * status is stored, and clear everything on logout. The fragment's own callback shows and hides a
 * progress dialog, and on success returns to the previous screen and broadcasts the user to
 * receivers in this app.
 */
package com.dorlatix.renwoxue.personal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.HomeFragment;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.UserInfo;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiError;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.utils.FileUtils;
import com.dorlatix.renwoxue.utils.Logger;

public class LoginFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**SharedPreference 正常登录标志*/
    public static final String LOGIN_STATUS_LOGIN_NORMAL = "login_normal";
    /**Receiver 成功携带User数据集*/
    public static final String EXTRA_USER_INFO = "user_info";
    
    private EditText mAccountEd;
    private EditText mPasswordEd;
    private Button mLoginBtn;
    private CheckBox mAgreeCb;
    private TextView mTermsTV;
    private TextView mForgotPawTV;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is created again, so init
        // and its listeners run only once per fragment instance.
        if (mRootView != null) {
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_login, container, false);
            init();
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("登录");
        // The activity bar's right-hand text becomes a register link that leads to email
        // verification.
        mActivity.getRightText().setText("注册");
        mActivity.setOnRightTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.switchFragment(VerifyEmailFragment.newInstance(VerifyEmailFragment.TYPE_EMAIL_VERIFY), true);
            }
        });
    }
    
    private void init() {
        findView();
        setListener();
    }

    private void findView() {
        mAccountEd = (EditText) mRootView.findViewById(R.id.ed_login_account);
        mPasswordEd = (EditText) mRootView.findViewById(R.id.ed_login_password);
        mLoginBtn = (Button) mRootView.findViewById(R.id.btn_login_button);
        mAgreeCb = (CheckBox) mRootView.findViewById(R.id.cb_login_agree);
        mTermsTV = (TextView) mRootView.findViewById(R.id.cb_login_terms);
        mForgotPawTV = (TextView) mRootView.findViewById(R.id.tv_login_forgot_paw);
    }

    /**
     * Each tappable view gets both listeners: onTouch plays the press animation, then onClick
     * performs the action.
     */
    private void setListener() {
        mTermsTV.setOnClickListener(this);
        mTermsTV.setOnTouchListener(this);
        mLoginBtn.setOnClickListener(this);
        mLoginBtn.setOnTouchListener(this);
        mForgotPawTV.setOnClickListener(this);
        mForgotPawTV.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press action animates, shrinking the view to 92 percent and back within 200 ms;
        // all other touch actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);// 控件拉伸或压缩的比例 1f表示没有变化比例
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
        }
        return false;// 必须是false 如果是true 则点击事件无效
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_button:
                checkToLogin();
                break;
            case R.id.cb_login_terms:
                mActivity.switchFragment(new TermsFragment(), true);
                break;
            case R.id.tv_login_forgot_paw:
                mActivity.switchFragment(new VerifyFragment(), true);
                break;
        }
    }

    /**
     * 检测输入函数
     */
    private void checkToLogin() {
        // Validation runs in this order: empty fields, a password shorter than 6 characters after
        // trimming, an unchecked terms box, then no network. The first failing check shows its
        // message and stops.
        String account = mAccountEd.getText().toString().trim();
        String password = mPasswordEd.getText().toString().trim();
        if (account.isEmpty() || password.isEmpty()) {
            showToast("账号或密码不能为空！");
        } else if (password.length() < 6) {
            showToast("密码不能少于6位！");
        } else if (!mAgreeCb.isChecked()) {
            showToast("请同意服务条款");
        } else if (!checkNetwork()) {
            showNetworkError();
        } else {
            login(account, password, mLoginCallback);
            // The keyboard is hidden right after the request is started, using the password
            // field's window token.
            closeKeyboard();
        }
    }
    
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPasswordEd.getWindowToken(), 0);
    }
    
    /**
     * Contract shared by the fragment and any other caller of the static login. onStart runs
     * before the request is sent, and onFinished is forwarded from the request's onFinish.
     */
    public interface LoginCallback {
        /**登陆请求开始*/
        void onStart();
        /**登陆请求结束*/
        void onFinished();
        /**登陆成功 @param result*/
        void onSuccess(UserInfo result);
        /**登陆失败 @param error*/
        void onFailure(VolleyError error);
    }
    
    LoginCallback mLoginCallback = new LoginCallback() {
        @Override
        public void onStart() {
            showDialog("登录中...");
        }
        
        @Override
        public void onSuccess(UserInfo result) {
            showToast("登录成功");
            HomeFragment.setReLogin(true);
            jumpToBack(result);
        }
        
        @Override
        public void onFailure(VolleyError error) {
            // The message comes from the server's error text for an ApiError, otherwise from the
            // error's own message, otherwise it falls back to this fixed network text.
            String errMsg = "无法连接至服务器,请检查网络或稍后再试!";
            if (error instanceof ApiError) {
                ApiError apiError = (ApiError) error;
                errMsg = apiError.getErrmsg();
            } else if (error.getMessage() != null) {
                errMsg = error.getMessage();
            }
            showToast(errMsg);
        }
        
        @Override
        public void onFinished() {
            hideDialog();
        }
    };
    
    /**
     * An empty implementation, so callers can override only the methods they need.
     */
    public static class LoginCallbackImpl implements LoginCallback {
        public void onStart() {
        }
        public void onFinished() {
        }
        public void onSuccess(UserInfo result) {
        }
        public void onFailure(VolleyError error) {
        }
    }
    
    /**
     * 登录
     * 
     * @param account 账号
     * @param password 密码
     * @param loginCallback 网络回调
     */
    public static void login(final String account, final String password, final LoginCallback loginCallback) {
        if (loginCallback != null) {
            loginCallback.onStart();
        }
        // The old cookie is cleared before the request and set again only when a response carries
        // one, so after a failed attempt no cookie is held.
        MainApplication.getApp().setLoginCookie(null);
        new ApiRequest<UserInfo>(ApiURL.API_USER_LOGIN) {
            @Override
            protected Response<UserInfo> parseNetworkResponse(NetworkResponse response) {
                Response<UserInfo> baseRlt = super.parseNetworkResponse(response);
                // A response that parses successfully but has no Set-Cookie header is turned into
                // an error. Without a cookie, onSuccess never runs and no preferences are saved.
                if (baseRlt.isSuccess()) {
                    String cookie = response.headers.get("Set-Cookie");
                    if (cookie == null || cookie.isEmpty()) {
                        baseRlt = Response.error(new VolleyError(response));
                    } else {
                        MainApplication.getApp().setLoginCookie(cookie);
                    }
                }
                return baseRlt;
            }

            @Override
            public void onSuccess(UserInfo result) {
                // Stored so that login(LoginCallback) can sign in again on a later start.
                FileUtils.savePref("login_status", LOGIN_STATUS_LOGIN_NORMAL);
                FileUtils.savePref("account", account);
                FileUtils.savePref("password", password);

                MainApplication.getApp().setUserInfo(result);

                if (loginCallback != null) {
                    loginCallback.onSuccess(result);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The base error handling runs first, and then the callback receives the same
                // error.
                super.onError(error);
                if (loginCallback != null) {
                    loginCallback.onFailure(error);
                }
            }

            @Override
            protected void onFinish() {
                if (loginCallback != null) {
                    loginCallback.onFinished();
                }
            }
        }.showErrByToast(MainApplication.getAppContext())
                .addParam("account", account)
                .addParam("password", password)
                .post();
    }
    
    /**
     * 读取本地值并登陆
     * 
     * @param loginCallback 网络回调
     */
    public static void login(LoginCallback loginCallback) {
        // Auto-login runs only when the stored status equals the normal flag and both stored
        // credentials are non-empty. Otherwise nothing is sent and the callback is never called.
        String loginStatus = FileUtils.getPref("login_status");
        if (LOGIN_STATUS_LOGIN_NORMAL.equals(loginStatus)) {
            String account = FileUtils.getPref("account");
            String password = FileUtils.getPref("password");
            if (!account.isEmpty() && !password.isEmpty()) {
                Logger.d("LoginFragment", "正在自动登陆...");
                login(account, password, loginCallback);
            }
        }
        // Writes back the same status value that was read above.
        FileUtils.savePref("login_status", loginStatus);
    }

    /**
     * 返回上一页并广播登录成功
     * @param user
     */
    private void jumpToBack(UserInfo user) {
        // The previous screen is restored before the broadcast is sent.
        mActivity.goBack();
        Intent intent = new Intent("login_success");
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra(EXTRA_USER_INFO, user);
        getActivity().sendBroadcast(intent);
    }

    /**
     * @desc 是否有登录状态
     * @return isLogin
     */
    public static boolean hasLoginInfo() {
        String loginStatus = FileUtils.getPref("login_status");
        // True only when the stored status equals the normal-login flag.
        return !loginStatus.isEmpty() && LOGIN_STATUS_LOGIN_NORMAL.equals(loginStatus);
    }
    
    /**
     * 用户登出
     */
    public static void logout() {
        // Removes the stored cookie, status, credentials and home-screen selections, and clears
        // the cookie and user held in memory, so hasLoginInfo returns false afterwards.
        FileUtils.removePref("login_cookie");
        FileUtils.removePref("login_status");
        FileUtils.removePref("account");
        FileUtils.removePref("password");
        FileUtils.removePref("home_subject_id");
        FileUtils.removePref("home_title_content");
        MainApplication.getApp().setLoginCookie(null);
        MainApplication.getApp().setUserInfo(null);
    }
}
