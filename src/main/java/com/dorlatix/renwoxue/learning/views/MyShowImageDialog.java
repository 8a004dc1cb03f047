/*
 * Shows a list of images full-screen as swipeable pages, with a NavigationIndicator kept on the
 * current page. Callers pass image sources through setIvUri or setPicId before the dialog is
 * created, because onCreate calls showViewPage, which fixes the page count once from whichever
 * list is non-empty. The type value chosen with those setters decides how each page loads its
 * picture: parsed URI, URI string handed to the view, or resource id. showPager can be called
 * before or after creation: before, it only stores the start position; after, it moves the pager
 * and indicator directly.
 */
package com.dorlatix.renwoxue.learning.views;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.frame.ui.NavigationIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyShowImageDialog extends Dialog implements ViewPager.OnPageChangeListener {

    private Context mContext;
    private List<String> path = new ArrayList<String>();
    private List<Integer> picId = new ArrayList<Integer>();
    private MyShowImageDialog_ViewPage mViewPager;
    private MyViewPageAdapter adapter;
    /**
     * Start page held until the adapter exists; showViewPage applies it to both the indicator and
     * the pager.
     */
    private int point = 0;
    /**
     * Set only in showViewPage, so later changes to the source lists do not change how many pages
     * the adapter reports.
     */
    private int pagerSize;
    private int type;

    private NavigationIndicator.ShowType showType;
    private NavigationIndicator mIndicator;

    /**
     * The dialog always takes the Dialog_Fullscreen style, whatever theme is passed.
     */
    public MyShowImageDialog(Context context, int theme, NavigationIndicator.ShowType showType) {
        super(context, R.style.Dialog_Fullscreen);
        mContext = context;
        this.showType = showType;
    }

    public void setIvUri(List<String> mIvUri, int type) {
        Log.e("GGG", "setIvUri");
        // Keeps the caller's list itself, so the adapter reads whatever that list holds when a
        // page is built.
        path = mIvUri;
        this.type = type;
    }

    public void setPicId(List<Integer> picIds, int type) {
        picId = picIds;
        this.type = type;
    }

    /**
     * Replaces the id list's contents with one id, giving a single page.
     */
    public void setPicId(int resId, int type) {
        picId.clear();
        picId.add(resId);
        this.type = type;
    }

    public MyShowImageDialog(Context context) {
        this(context, 0, NavigationIndicator.ShowType.CIRCLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mRoot = View.inflate(mContext, R.layout.myshowimagedialog, null);

        mIndicator = (NavigationIndicator) mRoot.findViewById(R.id.indicate);
        mIndicator.setShowType(showType);
        mViewPager = (MyShowImageDialog_ViewPage) mRoot.findViewById(R.id.contentPager);

        setContentView(mRoot);

        // 设置dialog占满全屏
        Window window = getWindow();
        // Padding is cleared and width and height set to MATCH_PARENT after setContentView, so the
        // window really fills the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        showViewPage();
    }

    public void showPager(int position) {
        if (adapter == null) {
            // Before onCreate there is no adapter, so the position is only remembered for
            // showViewPage.
            point = position;
        } else {
            mViewPager.setCurrentItem(position);
            mIndicator.setCurrentPosition(position);
        }
    }

    private void showViewPage() {
        // URI strings win over resource ids when both are set; if both are empty, pagerSize keeps
        // its earlier value, zero at first.
        if (!path.isEmpty()) {
            pagerSize = path.size();
        } else if (!picId.isEmpty()) {
            pagerSize = picId.size();
        }
        mIndicator.setChildCount(pagerSize);
        mIndicator.setCurrentPosition(point);

        // The listener keeps the indicator in step when the user swipes, since setCurrentItem
        // below only moves the pager.
        mViewPager.addOnPageChangeListener(this);
        adapter = new MyViewPageAdapter();
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(point);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {
        mIndicator.setCurrentPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Each page is a freshly inflated view that is added to the container and returned as its own
     * key; identity comparison in isViewFromObject and removal in destroyItem rely on that.
     */
    class MyViewPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pagerSize;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager is passed only so layout params are taken from it; the view is attached to
            // the container by hand below.
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.myshowdialog, mViewPager, false);
            MyPhoneView myImage = (MyPhoneView) rootView.findViewById(R.id.myshowimagedialog_iv);
            // Type 1 parses a local URI, 2 hands the string to the view's own loader, 3 uses a
            // resource id; any other type leaves the page without an image.
            switch (type) {
                case 1:
                    //手机
                    Uri uri = Uri.parse(path.get(position));
                    myImage.setImageURI(uri);
                    break;
                case 2:
                    //服务器
                    myImage.setImageUri(path.get(position), null);
                    break;
                case 3:
                    myImage.setImageResource(picId.get(position));
                    break;

                default:
                    break;
            }

            container.addView(rootView);
            return rootView;
        }

    }

}
