/*
 * Displays one image that the user can pinch to zoom between 1x and 3x of its fitted size and drag
 * around. Touches go through ScaleDragDetector, which calls back onScale and onDrag. Each callback
 * edits mSuppMatrix, and then checkAndDisplayMatrix pulls the image back to centred or
 * edge-aligned before it pushes the combined matrix to the view. Any new image or size change
 * recomputes the fit in updateBaseMatrix and drops the user's zoom.
 */
package com.dorlatix.renwoxue.learning.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import com.dorlatix.renwoxue.frame.photoview.gestures.GestureDetector;
import com.dorlatix.renwoxue.frame.photoview.gestures.OnGestureListener;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片查看器里可双指缩放、拖动的图片控件。
 * 图片先按FIT_CENTER适应控件(mBaseMatrix)，用户的缩放和拖动记在mSuppMatrix里，
 * 图片没放大或已拖到边缘时把左右滑动交还给外层的ViewPager。
 */
public class MyPhoneView extends ImageView implements OnGestureListener {

    private static final String TAG = "MyPhoneView";
    /**
     * Bounds for getScale, which is zoom relative to the fitted image: 1 is the fitted size and 3
     * is three times it.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * mDrawMatrix, mDisplayRect and mValues are reused buffers, so the objects returned by
     * getDrawMatrix and getDisplayRect are overwritten on the next call.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];
    private GestureDetector mGestureDetector;

    public MyPhoneView(Context context) {
        this(context, null);
    }

    public MyPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies the image matrix only in MATRIX scale type, and setImageMatrix in this
        // class relies on that.
        super.setScaleType(ScaleType.MATRIX);
        // The listener has to be set right after the detector is created, because the detector's
        // scale and drag callbacks call it without a null check.
        mGestureDetector = new ScaleDragDetector(context);
        mGestureDetector.setOnGestureListener(this);
        // Repeats the fit now that the matrices exist, which covers a drawable that was set while
        // the super constructor ran.
        updateBaseMatrix();
    }

    /**
     * 加载服务器图片
     *
     * @param resizeOptions 解码尺寸，null表示按原图解码
     */
    public void setImageUri(final String url, ResizeOptions resizeOptions) {
        // A null resizeOptions leaves the request without a resize, so the full image is decoded.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(resizeOptions)
                .build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, this);
        // Callbacks run on the UI thread, so the view can be updated directly; setImageBitmap
        // reaches setImageDrawable, which refits the image.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    // 回调结束后Fresco会回收这个bitmap，所以复制一份
                    setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Failures are only logged, and the view keeps whatever drawable it had.
                Log.e(TAG, "图片加载失败: " + url, dataSource.getFailureCause());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Every way of changing the image refits it and resets the zoom, so a new image never
        // takes on the old pan or scale.
        updateBaseMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateBaseMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change also resets the zoom, because the fit depends on the content size.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image there is nothing to zoom, so the default ImageView handling is used.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // 先不让ViewPager拦截，拖到边缘时在onDrag里再放开
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the MOVE and UP events that follow coming to this view.
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at scale 2.5 a pinch factor of 1.5 would give 3.75, which clamps to 3, so the
        // factor applied is 3 / 2.5 = 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        float factor = target / scale;
        // The focus point is shifted by the padding because the drawable is drawn from the content
        // area's origin, and mSuppMatrix works in those coordinates.
        mSuppMatrix.postScale(factor, factor, focusX - getPaddingLeft(), focusY - getPaddingTop());
        checkAndDisplayMatrix();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Drags are ignored while a pinch is in progress, so pinching does not also pan the image.
        if (mGestureDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();

        // 图片横向放得下，或者已经拖到左右边缘，就让ViewPager翻页
        ViewParent parent = getParent();
        if (parent != null && getDrawable() != null) {
            RectF rect = getDisplayRect();
            float viewWidth = getContentWidth();
            // This is checked after the clamp, when a wider image has rect.left <= 0 and
            // rect.right >= viewWidth, so equality means it sits at that edge. Dragging right (dx
            // >= 1) at the left edge, or left (dx <= -1) at the right edge, hands the gesture to
            // the parent.
            if (rect.width() <= viewWidth
                    || (rect.left >= 0 && dx >= 1f)
                    || (rect.right <= viewWidth && dx <= -1f)) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // 不做惯性滑动
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float getScale() {
        // Uses the X scale of mSuppMatrix alone as the zoom relative to the fitted image; this
        // holds because only uniform scales and translations are applied to it.
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * 图片或控件尺寸变化时重新计算适应矩阵，并清除用户的缩放
     */
    private void updateBaseMatrix() {
        // ImageView的构造方法可能在本类字段初始化前就设置图片
        if (mBaseMatrix == null) {
            return;
        }
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getContentWidth();
        int viewHeight = getContentHeight();
        // With no drawable, a non-positive intrinsic size, or a view that has no size yet, the
        // base matrix stays identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER scales uniformly so the whole image fits, then centres it. For example, a
            // 2000x1000 image in a 1000x1000 area is scaled by 0.5 to 1000x500 and moved down by
            // 250.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        // The fit is applied first and the user's zoom and pan are post-concatenated after it, so
        // mSuppMatrix works in content-area coordinates.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        // Requires a drawable, so callers check getDrawable() first; the result is the image
        // bounds in content-area coordinates.
        Drawable d = getDrawable();
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * 图片小于控件时居中，大于控件时不留空白边
     */
    private void checkAndDisplayMatrix() {
        if (getDrawable() == null) {
            return;
        }
        RectF rect = getDisplayRect();
        int viewWidth = getContentWidth();
        int viewHeight = getContentHeight();
        float deltaX = 0, deltaY = 0;
        // Example: a content height of 800 and an image 600 high at top 50 give deltaY = (800 -
        // 600) / 2 - 50 = 50, which moves the top to 100, centred. A taller image is moved only to
        // close a gap at the top or bottom.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
        }
        // The correction goes into mSuppMatrix so it carries over into the next gesture.
        mSuppMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(getDrawMatrix());
    }

    /**
     * 用系统的ScaleGestureDetector识别双指缩放，再跟踪一个手指识别拖动
     */
    private static class ScaleDragDetector implements GestureDetector {

        private static final int INVALID_POINTER_ID = -1;

        private final ScaleGestureDetector mScaleDetector;
        private final float mTouchSlop;
        private OnGestureListener mListener;
        /**
         * Id of the finger whose movement drives drags; it holds INVALID_POINTER_ID between
         * gestures.
         */
        private int mActivePointerId = INVALID_POINTER_ID;
        private float mLastTouchX, mLastTouchY;
        private boolean mIsDragging;

        ScaleDragDetector(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scaleFactor = detector.getScaleFactor();
                    // A NaN or infinite factor is dropped and false is returned, so it never
                    // reaches the matrix.
                    if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                        return false;
                    }
                    mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event first, so isScaling is current by the time the
            // drag branch calls onDrag.
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mActivePointerId = ev.getPointerId(0);
                    mLastTouchX = ev.getX();
                    mLastTouchY = ev.getY();
                    mIsDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    int index = ev.findPointerIndex(mActivePointerId);
                    if (index < 0) {
                        break;
                    }
                    float x = ev.getX(index);
                    float y = ev.getY(index);
                    float dx = x - mLastTouchX;
                    float dy = y - mLastTouchY;
                    // A drag starts only after the finger has moved at least the touch slop from
                    // where it went down. Until then the last position is not updated, so the
                    // first onDrag delta includes the slop distance. Once dragging, the last
                    // position follows every move, so each delta is incremental.
                    if (!mIsDragging) {
                        mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                    }
                    if (mIsDragging) {
                        mListener.onDrag(dx, dy);
                        mLastTouchX = x;
                        mLastTouchY = y;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // 抬起的是正在跟踪的手指时，改为跟踪另一个手指
                    int pointerIndex = ev.getActionIndex();
                    if (ev.getPointerId(pointerIndex) == mActivePointerId) {
                        // With two fingers down, the finger still down is at the other index;
                        // resetting the last position avoids a jump on the next move.
                        int newIndex = pointerIndex == 0 ? 1 : 0;
                        mActivePointerId = ev.getPointerId(newIndex);
                        mLastTouchX = ev.getX(newIndex);
                        mLastTouchY = ev.getY(newIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // mIsDragging is reset so the next gesture must pass the slop again.
                    mActivePointerId = INVALID_POINTER_ID;
                    mIsDragging = false;
                    break;
            }
            // Always true; MyPhoneView.onTouchEvent ignores the result.
            return true;
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener onGestureListener) {
            mListener = onGestureListener;
        }
    }
}
