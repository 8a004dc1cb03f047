/*
 * Lets the user enter an email, request a verification code, then submit the email and code to get
 * a ticket, in one of two modes passed in through the fragment arguments. The mode is stored in
 * mType in onCreate. It then sets the title and submit label, the actionType sent with the check,
 * and what the ticket is used for. In verify mode the ticket and email open RegisterFragment. In
 * binding mode they go to bindEmail, which posts them, updates the user info held by
 * MainApplication and goes back. newInstance must be used so onCreate finds the mode, and
 * onCreateView must run before onActivityCreated because the latter relabels mSubmitBtn.
 */
package com.dorlatix.renwoxue.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱验证与绑定
 */

public class VerifyEmailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Mode values stored under ARG_PARAM1; verifyEmail sends actionType 1 for the first and 3 for
     * the second.
     */
    public static final int TYPE_EMAIL_VERIFY = 1;  // 邮箱验证（注册）
    public static final int TYPE_EMAIL_BINDING = 2; // 邮箱绑定

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "type";

    private EditText mEmailEd;
    private EditText mCodeEd;
    private Button mGetCodeBtn;
    private Button mSubmitBtn;
    private View mRootView;

    /**
     * Stays 0 if no arguments were set; then no switch case in this class matches, so the title
     * and label keep their layout values, no actionType is sent and a successful check does
     * nothing.
     */
    private int mType;
    /**
     * Set only in verifyEmail's success callback, then handed on to RegisterFragment or bindEmail.
     */
    private String mTicket;

    public static VerifyEmailFragment newInstance(int type) {
        VerifyEmailFragment fragment = new VerifyEmailFragment();
        Bundle args = new Bundle();
        // Putting the mode in the arguments Bundle lets it be read again when the framework
        // recreates the fragment.
        args.putInt(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because findView looks up every control from it, so init must run after
        // this assignment.
        mRootView = inflater.inflate(R.layout.fragment_verify_email, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mSubmitBtn is already found here.
        switch (mType) {
            case TYPE_EMAIL_VERIFY:
                mActivity.setTitle("邮箱验证");
                mSubmitBtn.setText("验证邮箱");
                break;
            case TYPE_EMAIL_BINDING:
                mActivity.setTitle("绑定邮箱");
                mSubmitBtn.setText("绑定邮箱");
                break;
        }
    }

    /**
     * 初始化View和事件
     */
    public void init() {
        findView();
    }

    /**
     * 查找控件
     */
    public void findView() {
        mEmailEd = (EditText) mRootView.findViewById(R.id.ed_verify_email);
        mCodeEd = (EditText) mRootView.findViewById(R.id.ed_verify_code);
        mGetCodeBtn = (Button) mRootView.findViewById(R.id.btn_verify_get_code);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.btn_verify_submit);

        mGetCodeBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_verify_get_code:
                // 发送验证码
                String email = mEmailEd.getText().toString().trim();
                if (email.isEmpty()){
                    showToast("请输入邮箱号码！");
                    return;
                }
                sendVerifyCode(email);
                break;
            // next
            case R.id.btn_verify_submit:
                // Only when both fields are non-empty does the email and the trimmed code go on to
                // verifyEmail.
                if (checkInput()){
                    verifyEmail(mEmailEd.getText().toString(),mCodeEd.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * 校验输入
     * @return ok or no
     */
    public boolean checkInput(){
        // Checks the untrimmed text, so only a field with no characters at all fails here.
        String email = mEmailEd.getText().toString();
        String code = mCodeEd.getText().toString();
        if (email.isEmpty() || code.isEmpty()){
            showToast("请输入邮箱号码或验证码！");
            return  false;
        }

        return true;
    }

    /**
     * 请求验证码
     * @param email  邮箱
     */
    private void sendVerifyCode(String email) {
        // The dialog is hidden again in onFinish of the request below.
        showDialog("正在获取验证码...");
        new ApiRequest<ApiMsg>(ApiURL.API_USER_EMAIL_SEND_VERIFY_CODE) {
            @Override
            protected void onSuccess(ApiMsg rsp) {
                // After a successful send the button is disabled and greyed; in this class only
                // the onError handlers enable it again.
                mGetCodeBtn.setEnabled(false);
                mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.gray_b8));
                mGetCodeBtn.setTextColor(getResources().getColor(R.color.white));
                mGetCodeBtn.setText("已发送");
            }
            @Override
            protected void onError(VolleyError error, ErrorType errType, String errMsg) {
                // The base class's error handling runs before the button is reset for another try.
                super.onError(error, errType, errMsg);

                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.personal_register_button));
                mGetCodeBtn.setTextColor(getResources().getColor(R.color.black));
                mGetCodeBtn.setText("重新发送");
            }
            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext()).addParam("email", email)
                .addParam("actionType", 1).post();
    }

    /**
     * 邮箱验证
     * @param email 邮箱
     * @param code 验证码
     */
    private void verifyEmail(final String email, final String code) {
        // Built up front because actionType depends on the mode, e.g. binding mode sends email,
        // verifyCode and actionType 3.
        Map<String, Object> params = new HashMap<>();
        params.put("email",email);
        params.put("verifyCode",code);
        switch (mType){
            case TYPE_EMAIL_VERIFY:
                params.put("actionType",1);
                break;
            case TYPE_EMAIL_BINDING:
                params.put("actionType",3);
                break;
        }

        // Unlike sendVerifyCode, this request shows no dialog and has no onFinish.
        new ApiRequest<Ticket>(ApiURL.API_USER_EMAIL_GET_VERIFY_CODE_TICKET,params) {
            @Override
            public void onSuccess(Ticket rsp) {
                // Stored before the branch so both modes use the same ticket value.
                mTicket = rsp.getTicket();
                switch (mType){
                    case TYPE_EMAIL_VERIFY:
                        showToast("校验成功！");
                        mActivity.switchFragment(RegisterFragment.newInstance(email,mTicket),false);
                        break;
                    case TYPE_EMAIL_BINDING:
                        bindEmail(email,mTicket);
                        break;
                }
            }

            @Override
            protected void onError(VolleyError error, ErrorType errType, String errMsg) {
                super.onError(error, errType, errMsg);
                // A failed check re-enables the get-code button so the user can ask for a new
                // code.
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.personal_register_button));
                mGetCodeBtn.setTextColor(getResources().getColor(R.color.white));
                mGetCodeBtn.setText("重新发送");
            }
        }.showErrByToast(getContext()).post();

    }

    /**
     * 绑定邮箱
     * @param email 邮箱
     * @param ticket 校验后得到的凭证
     */
    private void bindEmail(final String email, String ticket) {
        // Called only from verifyEmail's success path, with the ticket that check returned.
        new ApiRequest<ApiMsg>(ApiURL.API_USER_EMAIL_BIND){
            @Override
            public void onSuccess(ApiMsg rsp) {
                showToast("绑定成功！");
                // Updates the shared user info so it holds the newly bound email.
                MainApplication.getApp().getUserInfo().setEmail(email);
                mActivity.goBack();
            }

            @Override
            protected void onError(VolleyError error,ErrorType errType,String errMsg) {
                super.onError(error,errType,errMsg);
                // Same reset as a failed check, letting the user request a fresh code.
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.personal_register_button));
                mGetCodeBtn.setTextColor(getResources().getColor(R.color.white));
                mGetCodeBtn.setText("重新发送");
            }
        }.showErrByToast(getContext())
                .addParam("email",email)
                .addParam("ticket",ticket)
                .post();
    }

    /**
     * Response type of the ticket request; verifyEmail reads its value through getTicket.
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
