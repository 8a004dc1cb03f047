/*
 * Titleless dialog with a password field and confirm and cancel buttons. Confirm hands the trimmed
 * text to the registered CallBack, and both buttons close the dialog.
 */
package com.dorlatix.renwoxue.learning.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dorlatix.renwoxue.R;

/**
 * 输入考试密码的对话框，点击确定后把输入的密码交给回调并关闭
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {

    private EditText mPasswordEd;
    private CallBack callBack;

    public PasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        mPasswordEd = (EditText) findViewById(R.id.ed_dialog_password);
        findViewById(R.id.tv_dialog_password_confirm).setOnClickListener(this);
        findViewById(R.id.tv_dialog_password_cancel).setOnClickListener(this);
    }

    /**
     * 设置回调，可在show()之后调用，点击确定时才读取
     */
    public void IsSuccessful(CallBack callBack) {
        // A later call replaces the earlier callback; with null, confirm just closes the dialog.
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_password_confirm:
                if (callBack != null) {
                    // The text is trimmed and may be empty, since nothing checks it before it is
                    // passed on.
                    callBack.isSuccessful(mPasswordEd.getText().toString().trim());
                }
                dismiss();
                break;
            case R.id.tv_dialog_password_cancel:
                // Cancel never reaches the callback.
                dismiss();
                break;
        }
    }

    public interface CallBack {
        void isSuccessful(String password);
    }
}
