/*
 * Checks an email before a password reset. The user requests a code (actionType 2), and on a
 * successful send a 60-second countdown blocks resending and unlocks the next step. The next step
 * posts email, code and actionType 2 to the ticket endpoint and opens ResetPasswordFragment with
 * the returned ticket. Two int flags are shared between the text watchers, the click handler, the
 * request callbacks and the timer. The timer is created in onCreateView and cancelled and released
 * in onDestroyView.
 */
package com.dorlatix.renwoxue.personal;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

/**
 * 邮箱号码验证
 */

public class VerifyFragment extends BaseFragment implements View.OnClickListener {
    // 邮箱框
    private EditText mEmailEd;
    // 验证码框
    private EditText mCodeEd;
    // 获取验证码
    private TextView mGetCodeTV;
    // 下一步
    private TextView mNextTV;

    private View mRootView;

    // 一分钟
    private int GET_CODE_TIME_OUT = 60 * 1000;
    // 下一步标识，0表示不可点击
    private int NEXT_FLAG = 0;
    // 1表示可以获取验证码，2表示正在倒计时，不可点击
    private int GET_CODE_FLAG = 1;
    private static final int NEXT_FLAG_OK = 1;
    private static final int GET_CODE_FLAG_OK = 1;
    private static final int GET_CODE_FLAG_NO = 2;

    private TimeCounter timeCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_verify, container, false);

        init();

        // Created after the views are found, since its callbacks update mGetCodeTV.
        timeCounter = new TimeCounter();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setTitle("邮箱号码验证");
    }

    /**
     * 初始化View和事件
     */
    private void init() {
        findView();

        mEmailEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // s is the text before the edit; onTextChanged below then sets the final state for
                // the same edit.
                if (s.toString().isEmpty()) {
                    mGetCodeTV.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During the countdown GET_CODE_FLAG is 2, so typing keeps the button disabled
                // even when the field has text.
                if (!s.toString().isEmpty() && GET_CODE_FLAG == GET_CODE_FLAG_OK) {
                    mGetCodeTV.setEnabled(true);
                }else {
                    mGetCodeTV.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCodeEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().isEmpty()) {
                    mNextTV.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a code before any successful send keeps the next button disabled because
                // NEXT_FLAG is still 0.
                if (NEXT_FLAG == NEXT_FLAG_OK && !s.toString().isEmpty()) {
                    mNextTV.setEnabled(true);
                }else {
                    mNextTV.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * 查找控件
     */
    private void findView() {
        mEmailEd = (EditText) mRootView.findViewById(R.id.ed_verify_email);
        mCodeEd = (EditText) mRootView.findViewById(R.id.ed_verify_code);
        mGetCodeTV = (TextView) mRootView.findViewById(R.id.ed_verify_code_get);
        mNextTV = (TextView) mRootView.findViewById(R.id.ed_verify_next);

        mGetCodeTV.setOnClickListener(this);
        mNextTV.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled so no further ticks touch views of the destroyed layout; a new timer is made
        // in the next onCreateView.
        timeCounter.cancel();
        timeCounter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.ed_verify_code_get:
                // Disabled at once so repeated taps do not send several requests while one is
                // pending; onError restores it.
                mGetCodeTV.setText("发送中...");
                mGetCodeTV.setEnabled(false);

                new ApiRequest<ApiMsg>(ApiURL.API_USER_EMAIL_SEND_VERIFY_CODE) {
                    @Override
                    protected void onSuccess(ApiMsg rsp) {
                        // Flags change before the timer starts, so the watchers already see the
                        // countdown state.
                        NEXT_FLAG = NEXT_FLAG_OK;
                        GET_CODE_FLAG = GET_CODE_FLAG_NO;
                        timeCounter.start();

                        showToast("验证码发送成功!");
                    }

                    @Override
                    protected void onError(VolleyError error,ErrorType errType,String errMsg) {
                        super.onError(error,errType,errMsg);
                        mGetCodeTV.setEnabled(true);
                        // On failure the flags are left as they were, so the button is usable
                        // again at once.
                        mGetCodeTV.setText(getString(R.string.personal_verify_code_get));
                    }

                }.showErrByToast(getContext()).addParam("email",mEmailEd.getText().toString().trim())
                        .addParam("actionType",2).post();
                break;

            // 下一步
            case R.id.ed_verify_next:
                // Taps are ignored until a code has been sent successfully at least once.
                if (NEXT_FLAG == NEXT_FLAG_OK) {
                    // No onError override here, so failures get only the base handling and the
                    // toast from showErrByToast.
                    new ApiRequest<Ticket>(ApiURL.API_USER_EMAIL_GET_VERIFY_CODE_TICKET) {
                        @Override
                        protected void onSuccess(Ticket ticket) {
                            showToast("校验通过!");
                            mActivity.switchFragment(ResetPasswordFragment.newInstance(ticket.getTicket()),false);
                        }
                    }.showErrByToast(getContext()).addParam("email",mEmailEd.getText().toString().trim())
                            .addParam("verifyCode",mCodeEd.getText().toString().trim())
                            .addParam("actionType",2).post();

                }

                break;
        }
    }

    /**
     * 自定义的倒计时
     */
    private class TimeCounter extends CountDownTimer {

        public TimeCounter() {
            super(GET_CODE_TIME_OUT, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCodeTV.setEnabled(false);
            // Integer division drops the fraction, e.g. 59,400 ms left shows 59.
            String hint = millisUntilFinished / 1000 + "秒后重新获取";
            mGetCodeTV.setText(hint);
        }

        @Override
        public void onFinish() {
            mGetCodeTV.setEnabled(true);
            // Flag reset here lets later email edits enable the button again based only on the
            // text.
            GET_CODE_FLAG = GET_CODE_FLAG_OK;
            mGetCodeTV.setText(getString(R.string.personal_verify_code_get));
        }
    }



    /**
     * Response type of the ticket request; its getTicket value is passed to ResetPasswordFragment.
     */
    class Ticket {
        private String ticket;

        public Ticket() {
        }

        public Ticket(String ticket) {
            this.ticket = ticket;
        }

        public String getTicket() {
            return ticket;
        }

        public void setTicket(String ticket) {
            this.ticket = ticket;
        }

        @Override
        public String toString() {
            return "Ticket{" +
                    "ticket='" + ticket + '\'' +
                    '}';
        }
    }
}
