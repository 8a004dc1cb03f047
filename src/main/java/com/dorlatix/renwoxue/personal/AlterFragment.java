/*
 * Edits one field of the logged-in user's profile. newInstance stores a position in the arguments,
 * onCreate reads it back, and onCreateView uses it to show either a text field with a matching
 * hint or a sex radio group. On submit, onClick maps the position to a server parameter name and a
 * type constant, and update posts the value. On success it writes the value into the shared
 * UserInfo from MainApplication, then pops the back stack. Positions 0, 1, 3 and 5 map to phone,
 * nickname, name and sex; any other position sends nothing.
 */
package com.dorlatix.renwoxue.personal;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.MainApplication;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.UserInfo;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

public class AlterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores the position.
     */
    private static final String ARG_PARAM1 = "title";
    /**
     * These constants go into update and are read back in its success callback to pick which
     * UserInfo setter receives the value.
     */
    private static final int TYPE_PARAM_PHONE    = 1;
    private static final int TYPE_PARAM_NICKNAME = 2;
    private static final int TYPE_PARAM_NAME     = 3;
    private static final int TYPE_PARAM_SEX      = 4;
    
    private int mPosition;
    private UserInfo mUserInfo;
    private RadioGroup mSexRG;
    private RadioButton mManRB;
    private RadioButton mWomanRB;
    private EditText mContentEd;
    private Button mSubmitBtn;
    private View mRootView;

    public static AlterFragment newInstance(int position) {
        AlterFragment fragment = new AlterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPosition stays 0, which selects the phone field.
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_alter, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("修改资料");
    }

    /**
     * 显示隐藏
     */
    public void init() {
        // Kept so the success callback can update the shared user object in place.
        mUserInfo = MainApplication.getApp().getUserInfo();
        mLog.e("mPosition=" + mPosition);
        findView();
        // Position 5 is the sex field, so the free-text input is hidden and the radio group is
        // shown instead.
        if (mPosition == 5) {
            mContentEd.setVisibility(View.GONE);
            mSexRG.setVisibility(View.VISIBLE);
        } else {
            // integerString also switches the input to a phone keypad for position 0, so it has to
            // run after findView. For example, position 1 gives the hint "请输入昵称".
            mContentEd.setHint("请输入" + integerString(mPosition));
        }
    }

    public void findView() {
        mSexRG = (RadioGroup) mRootView.findViewById(R.id.rg_alter_sex);
        mManRB = (RadioButton) mRootView.findViewById(R.id.rb_alter_man);
        mWomanRB = (RadioButton) mRootView.findViewById(R.id.rb_alter_woman);
        mContentEd = (EditText) mRootView.findViewById(R.id.btn_alter_input);
        mSubmitBtn = (Button) mRootView.findViewById(R.id.btn_alter_submit);
        mSubmitBtn.setOnClickListener(this);
    }

    /**
     * String 类型确定
     * 
     * @param pos
     */
    private String integerString(int pos) {
        String title = null;
        switch (pos) {
        case 0:
            title = "手机号码";
            mContentEd.setInputType(InputType.TYPE_CLASS_PHONE);
            break;
        case 1:
            title = "昵称";
            break;
        case 3:
            title = "姓名";
            break;
        case 5:
            title = "性别";
            break;
        }
        return title;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_alter_submit:
            // Read for every position, but the sex branch ignores it and sends the radio choice
            // instead.
            String content = mContentEd.getText().toString().trim();
            switch (mPosition) {
            case 0:
                update("phone", content, TYPE_PARAM_PHONE);
                break;
            case 1:
                update("nickname", content, TYPE_PARAM_NICKNAME);
                break;
            case 3:
                update("name", content, TYPE_PARAM_NAME);
                break;
            case 5:
                // Defaults to female; "男" is sent only when the man button is checked.
                String sex = "女";
                if (mManRB.isChecked()) {
                    sex = "男";
                }
                update("sex", sex, TYPE_PARAM_SEX);
                break;
            }
            break;
        }
    }

    /**
     * value and type are final so the anonymous request can still use them in onSuccess once the
     * response arrives.
     */
    private void update(String param, final String value, final int type) {
        new ApiRequest<ApiMsg>(ApiURL.API_USER_EDIT_PERSONAL_INFO) {
            @Override
            protected void onSuccess(ApiMsg result) {
                switch (type) {
                case TYPE_PARAM_PHONE:
                    mUserInfo.setPhone(value);
                    break;
                case TYPE_PARAM_NICKNAME:
                    mUserInfo.setNickname(value);
                    break;
                case TYPE_PARAM_NAME:
                    mUserInfo.setName(value);
                    break;
                case TYPE_PARAM_SEX:
                    mUserInfo.setSex(value);
                    break;
                }
                showToast("修改成功！");
                // The screen closes only on success; if the request fails, onSuccess does not run
                // and the inputs stay open.
                autoToBack();
            }
        }.showErrByToast(getContext()).addParam(param, value).post();
    }

    private void autoToBack() {
        mActivity.getSupportFragmentManager().popBackStack();
    }
}
