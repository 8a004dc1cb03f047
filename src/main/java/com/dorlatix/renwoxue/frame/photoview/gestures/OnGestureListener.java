package com.dorlatix.renwoxue.frame.photoview.gestures;

/**
 * 手势监听器的接口类
 */
public interface OnGestureListener {

    /**
     * Callback for when the scale is changed
     *
     * @param scaleFactor
     *            the relative scale factor since it went into effect
     * @param focusX
     *            focal point x position
     * @param focusY
     *            focal point y position
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Callback for when dragging
     *
     * @param dx the change in the x position
     * @param dy the change in the y position
     */
    void onDrag(float dx, float dy);

    /**
     * Reports a fling that starts at the given point with the given x and y velocities, so the
     * listener can keep the content moving after the finger lifts.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
