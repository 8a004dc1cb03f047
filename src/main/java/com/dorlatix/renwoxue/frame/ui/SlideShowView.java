/*
 * Fetches a list of image addresses when init() is called, shows each one as a page of a
 * ViewPager, and keeps an indicator along the bottom in step with the selected page. The fetch
 * callback, the adapter and the auto-advance runnable all share one image list; the fetch replaces
 * it and refreshes the adapter and indicator. Auto-advance runs between start() and detachment:
 * start() records the request, attaching resumes it and detaching stops it, with one runnable
 * moving one page every four seconds.
 */
package com.dorlatix.renwoxue.frame.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.utils.DpiUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图: 从服务器获取图片地址列表, 用ViewPager显示并自动轮播, 底部显示圆点
 */
public class SlideShowView extends FrameLayout {

    /** 自动轮播的时间间隔 */
    private static final int SLIDE_INTERVAL = 4000;

    private String mSlideViewURL;
    private List<String> mImageUrls = new ArrayList<>();

    private ViewPager mViewPager;
    private NavigationIndicator mIndicator;
    private SlidePagerAdapter mAdapter;

    /** 是否已开始轮播 */
    private boolean isStarted = false;
    private Handler mHandler = new Handler();

    private Runnable mSlideRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with 3 images on page 2, (2 + 1) % 3 = 0 goes back to the first. With 0 or
            // 1 image nothing moves, but the runnable still reposts itself, so sliding begins once
            // images arrive.
            if (mImageUrls.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageUrls.size());
            }
            mHandler.postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mAdapter = new SlidePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new NavigationIndicator(context);
        // The indicator starts empty; onSuccess sets the count once the list has loaded.
        mIndicator.setChildCount(0);
        // 20 dp high and pinned to the bottom, drawn over the pager because FrameLayout stacks its
        // children.
        addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtils.dipTopx(20), Gravity.BOTTOM));

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicator.setCurrentPosition(position);
            }
        });
    }

    /**
     * 设置获取图片地址列表的接口
     */
    public void setSlideViewURL(String url) {
        mSlideViewURL = url;
    }

    /**
     * 获取图片地址列表并显示
     */
    public void init() {
        // setSlideViewURL must be called first, and the reply must be a JSON array of strings.
        new ApiRequest<List<String>>(mSlideViewURL) {
            @Override
            protected void onSuccess(List<String> result) {
                mImageUrls.clear();
                mImageUrls.addAll(result);
                mAdapter.notifyDataSetChanged();
                mIndicator.setChildCount(mImageUrls.size());
                // Synced by hand, because changing only the data fires no page-selected event.
                mIndicator.setCurrentPosition(mViewPager.getCurrentItem());
            }
        }.get();
    }

    /**
     * 开始自动轮播 (只在显示到窗口上时运行)
     */
    public void start() {
        isStarted = true;
        if (getWindowToken() != null) {
            // Removing the runnable first keeps repeated start() calls from queueing several
            // copies, which would speed up sliding.
            mHandler.removeCallbacks(mSlideRunnable);
            mHandler.postDelayed(mSlideRunnable, SLIDE_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the sliding stopped by a detach, but only after start() has been called.
        if (isStarted) {
            mHandler.removeCallbacks(mSlideRunnable);
            mHandler.postDelayed(mSlideRunnable, SLIDE_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mSlideRunnable);
        super.onDetachedFromWindow();
    }

    private class SlidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view, which destroyItem removes; the view itself is the key
            // object that isViewFromObject compares.
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.setImageURI(Uri.parse(mImageUrls.get(position)));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
