package com.dorlatix.renwoxue.personal;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseFragment;

public class AboutFragment extends BaseFragment {

    private View mRootView;
    private TextView mVersionTv;
    private TextView mCopyRightTv;

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_about, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("关于我们");
    }

    private void init() {
        findView();
        initData();
    }

    private void findView() {
        mVersionTv = (TextView) mRootView.findViewById(R.id.tv_about_version);
        mCopyRightTv = (TextView) mRootView.findViewById(R.id.tv_about_copyright);
    }

    private void initData() {
        // The version text is "版本号 " followed by the installed versionName, or an empty string if
        // the package lookup throws.
        mVersionTv.setText(getVersionInfo());
        mCopyRightTv.setText(getResources().getString(R.string.personal_about_copyright_one) + getResources().getString(R.string.personal_about_newline)
                + getResources().getString(R.string.personal_about_copyright_two) + getResources().getString(R.string.personal_about_newline)
                + getResources().getString(R.string.personal_about_copyright_three));
    }

    public String getVersionInfo() {
        String version = "";
        try {
            // Flags 0 asks for the basic PackageInfo, which already carries versionName.
            version = "版本号 "+mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

}
