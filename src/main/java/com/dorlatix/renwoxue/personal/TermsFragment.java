package com.dorlatix.renwoxue.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.BaseFragment;

/**
 * 服务条款
 */
public class TermsFragment extends BaseFragment {

    private View mRootView;
    private WebView mWebView;

    public TermsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = (WebView) mRootView.findViewById(R.id.wv_webview);
        // 链接在本页内打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(ApiURL.getUrl(ApiURL.API_SERVICE));
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("服务条款");
    }
}
