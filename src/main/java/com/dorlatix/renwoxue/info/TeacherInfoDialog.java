/*
 * A progress dialog reused as a popup that shows one teacher's photo, name and introduction. The
 * constructor only stores the values; onCreate replaces the content with the teacher layout and
 * then fills it. Tapping outside the dialog closes it.
 */
package com.dorlatix.renwoxue.info;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.ui.AutoAlignTextView;

/**
 * 教师信息对话框
 */
public class TeacherInfoDialog extends ProgressDialog {

    private String name;
    private String introduction;
    private String imgUrl;

    private Context mContext;

    private SimpleDraweeView mHeadPhotoView;
    private TextView mNameTv;
    private AutoAlignTextView mIntroductionTv;

    public TeacherInfoDialog(Context context, String imgUrl, String name, String introduction) {
        super(context);
        this.mContext = context;
        this.imgUrl = imgUrl;
        this.name = name;
        this.introduction = introduction;
        // Lets a tap outside the dialog dismiss it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, since initData writes into the views it finds.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The image URL is parsed into a Uri for the drawee view to load.
        mHeadPhotoView.setImageURI(Uri.parse(imgUrl));
        mNameTv.setText(name);
        mIntroductionTv.setText(introduction);
    }

    private void initView() {
        setContentView(R.layout.item_teacher_info_dialog);
        mHeadPhotoView = (SimpleDraweeView) findViewById(R.id.sv_item_info_teacher_dialog_head_photo);
        mNameTv = (TextView) findViewById(R.id.tv_item_info_teacher_dialog_name);
        mIntroductionTv = (AutoAlignTextView) findViewById(R.id.tv_item_info_teacher_dialog_introduction);
    }


}
