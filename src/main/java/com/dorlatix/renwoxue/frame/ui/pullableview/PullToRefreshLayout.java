/*
 * Moves a header, the content child and a footer together by one vertical offset, driven by drags
 * that it reads in dispatchTouchEvent before the children see them. A drag starts only when the
 * Pullable content allows that direction. The pull is half the finger travel, and past
 * mRefreshDist the state becomes release-to-refresh or release-to-load. On release the views
 * either snap back or park at mRefreshDist while the listener is called, then wait for
 * refreshFinish or loadmoreFinish, show the result for one second and collapse.
 */
package com.dorlatix.renwoxue.frame.ui.pullableview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;

/**
 * 下拉刷新、上拉加载的布局. XML中只包含一个实现了Pullable的子控件,
 * 头部和尾部在加载布局后自动添加, 拉动时整体按偏移量重新布局.
 */
public class PullToRefreshLayout extends FrameLayout {

    /** 刷新/加载结果: 成功; 失败 */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /** 状态: 初始; 释放刷新; 正在刷新; 释放加载; 正在加载; 完成(显示结果) */
    private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2,
            RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;

    /** 显示结果的时间 */
    private static final int RESULT_DELAY = 1000;

    /**
     * Moves are taken only in INIT and the two release states; in REFRESHING, LOADING and DONE all
     * touches pass to the children.
     */
    private int mState = INIT;
    private OnRefreshListener mListener;

    private TextView mHeadView, mFootView;
    private View mContentView;

    /** 下拉距离; 上拉距离; 上一次触摸的y坐标 */
    private float mPullDownY = 0, mPullUpY = 0, mLastY;
    /** 本次手势是否正在拉动 */
    private boolean isPulling = false;
    /** 释放即刷新/加载的距离 */
    private int mRefreshDist;

    private Handler mHandler = new Handler();

    /** 显示完结果后收起头部和尾部 */
    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears both distances, since the offset is their difference, and returns to INIT,
            // which restores both prompt texts.
            mPullDownY = 0;
            mPullUpY = 0;
            changeState(INIT);
            requestLayout();
        }
    };

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The trigger distance in px; release parks the views at this same value.
        mRefreshDist = getResources().getDimensionPixelSize(R.dimen.widgets_pull_height);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML child must be first: the head and foot are added after it, and the content is
        // later cast to Pullable.
        mContentView = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mHeadView = (TextView) inflater.inflate(R.layout.layout_pull_head, this, false);
        mFootView = (TextView) inflater.inflate(R.layout.layout_pull_foot, this, false);
        addView(mHeadView);
        addView(mFootView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 头部在内容之上, 尾部在内容之下, 三者一起按偏移量移动
        int offset = (int) (mPullDownY - mPullUpY);
        int contentHeight = mContentView.getMeasuredHeight();
        mHeadView.layout(0, offset - mHeadView.getMeasuredHeight(), mHeadView.getMeasuredWidth(), offset);
        mContentView.layout(0, offset, mContentView.getMeasuredWidth(), offset + contentHeight);
        mFootView.layout(0, offset + contentHeight, mFootView.getMeasuredWidth(),
                offset + contentHeight + mFootView.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离为手指移动距离的一半, 产生阻力感
                float dy = (ev.getY() - mLastY) / 2;
                mLastY = ev.getY();
                if (mState == INIT || mState == RELEASE_TO_REFRESH || mState == RELEASE_TO_LOAD) {
                    Pullable pullable = (Pullable) mContentView;
                    boolean pull = false;
                    // Continues a pull already in view, in either direction; a new downward pull
                    // needs no upward pull in progress and content at its top. Example: mPullDownY
                    // 10 with dy -15 gives max(0, -5) = 0 and the state INIT.
                    if (mPullDownY > 0 || (dy > 0 && mPullUpY == 0 && pullable.canPullDown())) {
                        mPullDownY = Math.max(0, mPullDownY + dy);
                        changeState(mPullDownY >= mRefreshDist ? RELEASE_TO_REFRESH : INIT);
                        pull = true;
                    } else if (mPullUpY > 0 || (dy < 0 && pullable.canPullUp())) {
                        mPullUpY = Math.max(0, mPullUpY - dy);
                        changeState(mPullUpY >= mRefreshDist ? RELEASE_TO_LOAD : INIT);
                        pull = true;
                    }
                    if (pull) {
                        if (!isPulling) {
                            // 开始拉动时取消子控件的点击和滚动
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            isPulling = true;
                        }
                        requestLayout();
                    }
                }
                // Once pulling has started, moves are consumed so the content does not also
                // scroll.
                if (isPulling) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that never pulled passes its up event to the children unchanged, so
                // taps still work.
                if (isPulling) {
                    isPulling = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 手指松开: 超过距离则开始刷新或加载, 否则收回
     */
    private void release() {
        if (mState == RELEASE_TO_REFRESH) {
            // Parks the content at the trigger distance while the listener works.
            mPullDownY = mRefreshDist;
            changeState(REFRESHING);
            requestLayout();
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (mState == RELEASE_TO_LOAD) {
            mPullUpY = mRefreshDist;
            changeState(LOADING);
            requestLayout();
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else {
            // Below the distance the state is already INIT, so only the position needs resetting.
            mPullDownY = 0;
            mPullUpY = 0;
            requestLayout();
        }
    }

    /**
     * 刷新结束, 显示结果后收起头部
     *
     * @param refreshResult SUCCEED 或 FAIL
     */
    public void refreshFinish(int refreshResult) {
        // Ignored unless a refresh is running, so a late or repeated call does nothing.
        if (mState != REFRESHING) {
            return;
        }
        // DONE blocks new pulls until mHideRunnable runs RESULT_DELAY (1000 ms) later.
        changeState(DONE);
        mHeadView.setText(refreshResult == SUCCEED ? R.string.widgets_refresh_succeed
                : R.string.widgets_refresh_fail);
        mHandler.postDelayed(mHideRunnable, RESULT_DELAY);
    }

    /**
     * 加载结束, 显示结果后收起尾部
     *
     * @param loadResult SUCCEED 或 FAIL
     */
    public void loadmoreFinish(int loadResult) {
        if (mState != LOADING) {
            return;
        }
        changeState(DONE);
        mFootView.setText(loadResult == SUCCEED ? R.string.widgets_load_succeed
                : R.string.widgets_load_fail);
        mHandler.postDelayed(mHideRunnable, RESULT_DELAY);
    }

    private void changeState(int state) {
        // Repeated moves within one state do not reset the texts.
        if (mState == state) {
            return;
        }
        mState = state;
        // INIT restores both prompts; DONE changes no text, because the finish methods set the
        // result text themselves.
        switch (state) {
            case INIT:
                mHeadView.setText(R.string.widgets_pull_to_refresh);
                mFootView.setText(R.string.widgets_pullup_to_load);
                break;
            case RELEASE_TO_REFRESH:
                mHeadView.setText(R.string.widgets_release_to_refresh);
                break;
            case REFRESHING:
                mHeadView.setText(R.string.widgets_refreshing);
                break;
            case RELEASE_TO_LOAD:
                mFootView.setText(R.string.widgets_release_to_load);
                break;
            case LOADING:
                mFootView.setText(R.string.widgets_loading);
                break;
            default:
                break;
        }
    }
}
