/*
 * Lets the user change the password. Tapping the finish button checks three inputs in order, and
 * only when all checks pass are the old and new passwords posted to the server. A successful
 * response shows a toast and takes this screen off the fragment stack.
 */
package com.dorlatix.renwoxue.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

public class AlterPasswordFragment extends BaseFragment implements View.OnClickListener {
    private View mRootView;
    private EditText mOldPasswordEd;
    private EditText mNewPasswordEd;
    private EditText mNewTwoPasswordEd;
    private Button mFinishBtn;

    public AlterPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_alter_password, container, false);
        init();
        return mRootView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("密码修改");
    }

    private void init() {
        findView();
    }
    
    private void findView() {
        mOldPasswordEd = (EditText) mRootView.findViewById(R.id.ed_alter_password_old);
        mNewPasswordEd = (EditText) mRootView.findViewById(R.id.ed_alter_password_new);
        mNewTwoPasswordEd = (EditText) mRootView.findViewById(R.id.ed_alter_password_new_two);
        mFinishBtn = (Button) mRootView.findViewById(R.id.btn_alter_password_finish);
        mFinishBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_alter_password_finish:
            checkInput();
            break;
        }
    }

    /**
     * @desc 检测输入密码框 
     */
    private void checkInput() {
        String oldPas = mOldPasswordEd.getText().toString().trim();
        String newPas = mNewPasswordEd.getText().toString().trim();
        String newTwoPas = mNewTwoPasswordEd.getText().toString().trim();
        if (oldPas.isEmpty()) {
            showToast("请输入原密码!");
        } else if (newPas.isEmpty()) {
            showToast("请输入新密码!");
        } else if (newTwoPas.isEmpty()) {
            showToast("请再次输入新密码!");
        } else if (!newPas.equals(newTwoPas)) {
            showToast("新密码不一致!");
        } else {
            updataPassword(oldPas, newPas);
        }
    }

    /**
     * @desc 网络链接设置新密码 
     * @param oldPassword 原密码
     * @param newPassword 新密码
     */
    private void updataPassword(String oldPassword, String newPassword) {
        new ApiRequest<ApiMsg>(ApiURL.API_USER_CHANGE_PASSWORD) {
            @Override
            public void onSuccess(ApiMsg result) {
                showToast("修改成功！");
                goBack();
            }
        }.showErrByToast(getContext())
        .addParam("oldPassword", oldPassword)
        .addParam("newPassword", newPassword).post();
    }
    
    /**
     * 退出
     */
    private void goBack() {
        // This fragment is removed in its own transaction, and then the top back-stack entry is
        // also popped.
        FragmentTransaction ft = mActivity
                .getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
        mActivity.getSupportFragmentManager().popBackStack();
    }
}
