/*
 * Collects a nickname and a password typed twice, then posts them with the email and ticket the
 * fragment was created with to the register endpoint. newInstance stores the email and ticket as
 * arguments and onCreate reads them back into fields. While shown, the title-bar back view and the
 * back key both run goBack; onDestroyView hands the back view back to the activity's own goBack. A
 * successful request shows a toast and leaves the screen, while errors are left to showErrByToast.
 */
package com.dorlatix.renwoxue.personal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
 * 注册页面：填写昵称和密码后提交注册
 *
 */
public class RegisterFragment extends BaseFragment implements View.OnTouchListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "email";
    private static final String ARG_PARAM2 = "ticket";

    /**
     * Set only from the arguments bundle in onCreate; without arguments both stay null.
     */
    private String mEmail;
    private String mTicket;

    private View mRootView;

    private EditText mNicknameEd;
    private EditText mPasswordEd;
    private EditText mPasswordAgainEd;
    private Button mFinishBtn;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param email
     * @param ticket
     * @return A new instance of fragment RegisterFragment.
     */
    public static RegisterFragment newInstance(String email, String ticket) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, email);
        args.putString(ARG_PARAM2, ticket);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEmail = getArguments().getString(ARG_PARAM1);
            mTicket = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register, container, false);
        init();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("注册");
        // Replaces the activity's back handler so the title-bar back view closes only this
        // fragment.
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
        mNicknameEd = (EditText) mRootView.findViewById(R.id.ed_register_nickname);
        mPasswordEd = (EditText) mRootView.findViewById(R.id.ed_register_password);
        mPasswordAgainEd = (EditText) mRootView.findViewById(R.id.ed_register_password_again);

        mFinishBtn = (Button) mRootView.findViewById(R.id.btn_register_button);
        // The touch listener only animates; the click listener below still runs because onTouch
        // returns false.
        mFinishBtn.setOnTouchListener(this);
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInput();
            }
        });
    }

    private void checkInput() {
        // All three fields are trimmed, so surrounding spaces never count: "abc " and "abc" are
        // the same password here.
        String nickname = mNicknameEd.getText().toString().trim();
        String password = mPasswordEd.getText().toString().trim();
        String passwordTwo = mPasswordAgainEd.getText().toString().trim();

        // Checks run in order and stop at the first failure, giving one toast; only input that
        // passes all four reaches register. No minimum password length is checked here.
        if (nickname.isEmpty()) {
            showToast("昵称不能为空!");
        }
        else if (password.isEmpty()) {
            showToast("密码不能为空!");
        }
        else if (passwordTwo.isEmpty()){
            showToast("请再次输入密码!");
        }
        else if (!password.equals(passwordTwo)) {
            showToast("两次输入的密码不一致!");
        } else {
            register(mEmail, mTicket, password, nickname);
        }
    }

    private void register(String email, String ticket, String password, String nickname) {
        // Anonymous ApiRequest subclass: onSuccess handles a successful response, and the builder
        // calls below set error display and the four form parameters before post sends it.
        new ApiRequest<ApiMsg>(ApiURL.API_USER_REGISTER) {
            @Override
            public void onSuccess(ApiMsg apiMsg) {
                showToast("注册成功！");
                goBack();
            }
        }
                .showErrByToast(getContext())
                .addParam("email", email)
                .addParam("ticket", ticket)
                .addParam("password", password)
                .addParam("nickname", nickname)
                .post();
    }

    @Override
    public boolean onBackPressed() {
        // Leaves through the same path as the title-bar back view.
        goBack();
        return true;
    }

    private void goBack() {
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        // Removes this fragment directly, then pops the back stack entry as well.
        ft.remove(this);
        ft.commit();
        mActivity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keyframes 1.0, 0.95, 1.0 shrink the button by 5% and restore it within the 150
                // ms duration set below.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.95f, 1.0f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.95f, 1.0f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(150);
                objectAnimator.start();
                break;
        }
        // Returning false leaves the event unconsumed, so the button's normal press and click
        // handling go on.
        return false;
    }
}
