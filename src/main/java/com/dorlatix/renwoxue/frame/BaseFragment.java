/*
 * Gives subclasses their BaseActivity host, a per-class logger, one reusable progress dialog,
 * toast helpers, and login and network checks. The host reference is set in onAttach, so the
 * helpers that use mActivity work only once the fragment is attached. Back is not taken by
 * default: onBackPressed returns false and leaves it to the activity.
 */
package com.dorlatix.renwoxue.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.personal.LoginFragment;
import com.dorlatix.renwoxue.utils.Logger;
import com.dorlatix.renwoxue.utils.NetworkUtils;

/*
* Fragment 基类：提供宿主Activity、日志、加载对话框、Toast、登录与网络检查
* */

public class BaseFragment extends BackHandledFragment {
    protected BaseActivity mActivity;
    /**
     * The tag is the concrete subclass's simple name, because getClass() runs on the actual
     * fragment instance.
     */
    protected Logger mLog = new Logger(getClass().getSimpleName(), Log.VERBOSE);
    protected ProgressDialog mDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means every host must be a BaseActivity; any other activity causes a
        // ClassCastException at attach.
        mActivity = (BaseActivity) context;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 显示默认提示的加载对话框
     */
    protected void showDialog() {
        showDialog(getString(R.string.frame_dialog_loading));
    }

    protected void showDialog(String msg) {
        // Created once and then reused, so later calls only change the message and showing it
        // twice in a row still uses one dialog.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    protected void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 是否已登录
     */
    protected boolean checkLogin() {
        return checkLogin(false);
    }

    /**
     * 是否已登录，未登录且 goLogin 为 true 时打开登录界面
     */
    protected boolean checkLogin(boolean goLogin) {
        // Login state is only whether MainApplication holds a UserInfo; no request is made to
        // check it.
        boolean isLogin = MainApplication.getApp().getUserInfo() != null;
        if (!isLogin && goLogin) {
            // Opens LoginFragment in a new BaseActivity through the fragment_name extra that
            // BaseActivity.onCreate reads.
            Intent intent = new Intent(mActivity, BaseActivity.class);
            intent.putExtra("fragment_name", LoginFragment.class.getName());
            startActivity(intent);
        }
        return isLogin;
    }

    protected boolean checkNetwork() {
        return NetworkUtils.isNetConnected();
    }

    protected void showNetworkError() {
        showToast(getString(R.string.frame_network_error));
    }
}
