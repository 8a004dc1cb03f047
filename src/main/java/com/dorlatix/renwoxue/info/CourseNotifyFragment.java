/*
 * Shows one course notice: its title, its HTML body, and an image when the notice carries an image
 * URL. newInstance stores the notice in the arguments, onCreate reads it back, and onCreateView
 * inflates the layout once and fills the views from it.
 */
package com.dorlatix.renwoxue.info;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.CourseNotify;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.ui.AutoAlignTextView;

/**
 * 课程通知 - 详细
 */

public class CourseNotifyFragment extends BaseFragment {
    private View mRootView;

    /**
     * The Bundle key that newInstance writes the notice under and onCreate reads it back from.
     */
    private static final String ARG_PARAM1 = "courseNotify";

    private CourseNotify mCourseNotify;

    private TextView mTitleTV;
    private AutoAlignTextView mContentTV;
    private SimpleDraweeView mImageSV;

    public static CourseNotifyFragment newInstance(CourseNotify courseNotify) {
        CourseNotifyFragment fragment = new CourseNotifyFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, courseNotify);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setData reads fields of this notice, so the fragment is expected to come from
        // newInstance with a notice.
        if (getArguments() != null) {
            mCourseNotify = (CourseNotify) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_course_notify, container, false);

        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("课程通知");
    }

    private void init() {
        findView();
        setData();
    }
    private void findView() {
        mTitleTV = (TextView) mRootView.findViewById(R.id.tv_info_course_notify_title);
        mContentTV = (AutoAlignTextView) mRootView.findViewById(R.id.tv_info_course_notify_content);
        mImageSV = (SimpleDraweeView) mRootView.findViewById(R.id.sv_info_course_notify_image);
    }

    private void setData() {
        mTitleTV.setText(mCourseNotify.getTitle());
        // Html.fromHtml turns tags in the content into styled text for the aligned text view.
        mContentTV.setText(Html.fromHtml(mCourseNotify.getContent()));
        // Null and empty URLs are both skipped, leaving the image view as the layout inflated it;
        // any other URL makes it visible and loads it from the parsed URI.
        if (mCourseNotify.getImgUrl() != null && !mCourseNotify.getImgUrl().isEmpty()){
            mImageSV.setVisibility(View.VISIBLE);
            mImageSV.setImageURI(Uri.parse(mCourseNotify.getImgUrl()));
        }
    }
}
