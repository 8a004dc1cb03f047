/*
 * Displays one notice passed in through newInstance: the CollegeNotify is stored as a Serializable
 * argument, read back in onCreate and shown in onCreateView as a title, HTML-rendered content and,
 * when an image URL is present, an image. The inflated view is cached, so later onCreateView calls
 * return it without binding the data again.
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
import com.dorlatix.renwoxue.entity.CollegeNotify;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.ui.AutoAlignTextView;

public class CollegeNotifyFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "collegeNotify";
    private CollegeNotify mCollegeNotify;
    private View mRootView;
    private SimpleDraweeView mImageSV;
    private TextView mTitleTV;
    private AutoAlignTextView mContentTV;

    public static CollegeNotifyFragment newInstance(CollegeNotify collegeNotify) {
        CollegeNotifyFragment fragment = new CollegeNotifyFragment();
        Bundle args = new Bundle();
        // Arguments are restored by the system when the fragment is recreated, so the notice
        // survives recreation without being passed in again.
        args.putSerializable(ARG_PARAM1, collegeNotify);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance; without arguments mCollegeNotify stays
        // null and setData dereferences it.
        if (getArguments() != null) {
            mCollegeNotify = (CollegeNotify) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_college_notify, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("学院通知");
    }

    private void init() {
        findView();
        setData();
    }

    private void findView() {
        mTitleTV = (TextView) mRootView.findViewById(R.id.tv_info_college_notify_title);
        mContentTV = (AutoAlignTextView) mRootView.findViewById(R.id.tv_info_college_notify_content);
        mImageSV = (SimpleDraweeView) mRootView.findViewById(R.id.sv_info_college_notify_image);
    }

    private void setData() {
        mTitleTV.setText(mCollegeNotify.getTitle());
        // Html.fromHtml turns the markup in the content into styled text before display.
        mContentTV.setText(Html.fromHtml(mCollegeNotify.getContent()));
        // A null or empty URL leaves the image view at its layout visibility and loads nothing.
        if (mCollegeNotify.getImgUrl() != null && !mCollegeNotify.getImgUrl().isEmpty()) {
            mImageSV.setVisibility(View.VISIBLE);
            mImageSV.setImageURI(Uri.parse(mCollegeNotify.getImgUrl()));
        }
    }
}
