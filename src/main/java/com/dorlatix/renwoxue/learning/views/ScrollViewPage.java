/*
 * ViewPager whose swiping can be switched off with setNoScroll; while swiping is off it neither
 * intercepts nor consumes touches.
 */
package com.dorlatix.renwoxue.learning.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的ViewPager，禁止时只能通过setCurrentItem翻页
 */
public class ScrollViewPage extends ViewPager {

    private boolean noScroll = false;

    public ScrollViewPage(Context context) {
        super(context);
    }

    public ScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 禁止滑动时不拦截，事件交给页面里的控件
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When noScroll is true, super is never called, so the pager's own drag tracking never
        // sees these events and they go back up as unhandled.
        return !noScroll && super.onTouchEvent(ev);
    }
}
