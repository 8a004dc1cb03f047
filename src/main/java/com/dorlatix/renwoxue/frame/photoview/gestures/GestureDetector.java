package com.dorlatix.renwoxue.frame.photoview.gestures;

import android.view.MotionEvent;

/**
 * 手势检测接口， 实现此接口一组手势的检测操作类
 */
public interface GestureDetector {

    /**
     * 处理触摸事件
     * @param event
     * @return 是否处理了此事件
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * 返回当前是否准备缩放
     * @return
     */
    boolean isScaling();

    /**
     * 设置收拾或得监听器
     * @param onGestureListener
     */
    void setOnGestureListener(OnGestureListener onGestureListener);
}
