/*
 * ViewPager that catches IllegalArgumentException from its own touch handling and treats the
 * failing event as neither intercepted nor consumed.
 */
package com.dorlatix.renwoxue.learning.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片查看器的ViewPager，子控件多点缩放时ViewPager可能抛出IllegalArgumentException
 * (pointerIndex out of range)，这里捕获掉
 */
public class MyShowImageDialog_ViewPage extends ViewPager {

    public MyShowImageDialog_ViewPage(Context context) {
        super(context);
    }

    public MyShowImageDialog_ViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves this event with the child view, as if the pager had not
            // wanted to intercept it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // The event is reported as unhandled, so it goes back up the view tree as though the
            // pager had ignored it.
            return false;
        }
    }
}
