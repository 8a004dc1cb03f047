/*
 * Sets a new password for the account identified by a ticket passed in through newInstance. The
 * finish button is enabled only while the first field has text; a click runs checkInput, which
 * stores a result code in CHECK_INPUT_CODE, and onClick then picks a toast or the reset request
 * from that code. A successful request shows a toast and leaves the screen the same way the
 * title-bar back view does. onDestroyView gives the back view back to the activity.
 */
package com.dorlatix.renwoxue.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 用于处理忘记密码后的由于认证成功的后的重置密码
 *
 */
public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_TICKET = "ticket";

    private View mRootView;

    private EditText mPasswordEd;
    private EditText mConfirmPasswordEd;
    private Button mFinishBtn;

    /**
     * Null when the fragment has no arguments.
     */
    private String mTicket;

    /**
     * Written by checkInput and read right after in onClick; its start value 0 matches no case, so
     * a read before any check would do nothing.
     */
    private int CHECK_INPUT_CODE = 0;

    /**
     * Result codes for checkInput, listed in the order it tests them.
     */
    private final int NO_PASSWORD = 1;
    private final int NO_CONFIRM_PASSWORD = 2;
    private final int PASSWORD_DIFFER = 3;
    private final int PASSWORD_TOO_SHORT = 4;
    private final int CHECKED_OK = 5;

    public ResetPasswordFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param ticket
     * @return A new instance of fragment ResetPasswordFragment.
     */

    public static ResetPasswordFragment newInstance(String ticket) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString in onCreate, which works
        // because the stored value is a String.
        args.putSerializable(ARG_TICKET, ticket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTicket = getArguments().getString(ARG_TICKET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        init();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("重置密码");
        // While shown, the title-bar back view closes this fragment instead of running the
        // activity's goBack.
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 离开时把标题栏返回键还给 Activity
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goBack();
            }
        });
    }

    private void init() {
        findView();
    }

    private void findView() {
        mPasswordEd = (EditText) mRootView.findViewById(R.id.ed_reset_password);
        mConfirmPasswordEd = (EditText) mRootView.findViewById(R.id.ed_reset_password_again);
        mFinishBtn = (Button) mRootView.findViewById(R.id.btn_reset_finish);

        mFinishBtn.setOnClickListener(this);

        mPasswordEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Uses the raw text, so a field of only spaces enables the button, yet checkInput
                // trims it and reports NO_PASSWORD.
                if (charSequence.toString().isEmpty()) {
                    mFinishBtn.setEnabled(false);
                } else {
                    mFinishBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reset_finish:
                checkInput();
                // Depends on checkInput having just run; each click overwrites the code before
                // this switch reads it.
                switch (CHECK_INPUT_CODE) {
                    case NO_PASSWORD:
                        showToast("请输入新密码");
                        break;
                    case NO_CONFIRM_PASSWORD:
                        showToast("请再次输入新密码");
                        break;
                    case PASSWORD_DIFFER:
                        showToast("两次输入的密码不一致!");
                        break;
                    case PASSWORD_TOO_SHORT:
                        showToast("密码长度不足六位！");
                        break;
                    case CHECKED_OK:
                        resetPassword();
                        break;
                }
                break;
        }
    }

    private void checkInput() {
        // Each test trims the field again, and the first failing test sets the code. Example:
        // "abc12" in both fields passes the empty and equality checks, then fails length (5 < 6)
        // with PASSWORD_TOO_SHORT; "abc123" gives CHECKED_OK.
        if (mPasswordEd.getText().toString().trim().equals("")) {
            CHECK_INPUT_CODE = NO_PASSWORD;
        } else if (mConfirmPasswordEd.getText().toString().trim().equals("")) {
            CHECK_INPUT_CODE = NO_CONFIRM_PASSWORD;
        } else if (!mPasswordEd.getText().toString().trim().equals(
                mConfirmPasswordEd.getText().toString().trim())) {
            CHECK_INPUT_CODE = PASSWORD_DIFFER;
        } else if (mPasswordEd.getText().toString().trim().length() < 6) {
            CHECK_INPUT_CODE = PASSWORD_TOO_SHORT;
        } else {
            CHECK_INPUT_CODE = CHECKED_OK;
        }
    }

    private void resetPassword() {
        // Anonymous ApiRequest subclass: onSuccess handles a successful response, and the calls
        // below attach error display, the ticket and the new password before post sends it.
        new ApiRequest<ApiMsg>(ApiURL.API_USER_RESET_PASSWORD) {
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                showToast("重置成功!");
                goBack();
            }
        }
                .showErrByToast(getContext())
                .addParam("ticket", mTicket)
                .addParam("newPassword", mPasswordEd.getText().toString().trim())
                .post();
    }

    private void goBack() {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        // Removes this fragment, then pops the back stack entry too, as RegisterFragment does.
        ft.remove(this);
        ft.commit();
        mActivity.getSupportFragmentManager().popBackStack();
    }
}
