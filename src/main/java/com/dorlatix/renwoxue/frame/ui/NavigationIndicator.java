/*
 * Draws a row of childCount items, either circles or the letter labels A to D, and highlights the
 * one whose 1-based index equals position; with enableClick set, lifting a finger over an item
 * selects it. onSizeChanged stores the view size, onDraw derives a horizontal offset from
 * layoutType and places item i at offset + i * itemSize * totalDistance, and dispatchTouchEvent
 * hit-tests with the same offset and spacing. Because offset is only recomputed in onDraw, taps
 * are matched against the most recently drawn layout. setCurrentPosition takes a 0-based index and
 * stores it plus one, so position 0 highlights nothing.
 */
package com.dorlatix.renwoxue.frame.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dorlatix.renwoxue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导标识类
 */
public class NavigationIndicator extends ImageView {

    /** 子项数量 */
    private int childCount = 1;

    /** 当前显示位置 */
    private int position = 0;

    /** view的宽高及子项的大小 */
    private int width = 0, height = 30, layoutType = 0, itemSize = 0;

    /** 文本偏移的位移量, 文本高度, 子项之间的总距离 */
    private float offset = 0f, textHeight, totalDistance = 0f;

    /** 右; 中; 左 */
    public final int RIGHT = 3, CENTER = 2, LEFT = 1;

    private boolean enableClick = false;

    private List<String> showTexts = new ArrayList<>();

    private Paint mPaint;

    /** 标识显示的类型 */
    public enum ShowType {
        TEXT,
        CIRCLE,
    }

    /** 显示类型; 位置改变监听器 */
    private ShowType mShowType;
    private OnItemChangedListener onItemChangedListener;

    public void setEnableClick(boolean enableClick) {
        this.enableClick = enableClick;
    }

    public boolean isEnableClick() {
        return enableClick;
    }

    /** 位置改变监听器的接口 */
    public interface OnItemChangedListener {
        void OnItemChanged(int position);
    }

    public NavigationIndicator(Context context) {
        this(context, null);
    }

    public NavigationIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the indicatorAlign (default CENTER), indicatorBgColor and indicatorItemSize (default 9)
     * attributes.
     */
    public NavigationIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 载入属性及其的父类属性
        TypedArray tya = context.obtainStyledAttributes(attrs, R.styleable.NavigationIndicator);
        int backgroundColor = tya.getColor(R.styleable.NavigationIndicator_indicatorBgColor, 0);
        layoutType = tya.getInt(R.styleable.NavigationIndicator_indicatorAlign, CENTER);
        // itemSize serves both as the circle radius and as the unit of spacing between item
        // centers.
        itemSize = tya.getInt(R.styleable.NavigationIndicator_indicatorItemSize, 9);
        tya.recycle();
        // 设置背景色
        if (backgroundColor != 0) setBackgroundColor(backgroundColor);
        // 初始化画笔
        mPaint = new Paint();
        // 初始化子项显示内容
        showTexts.add("A");
        showTexts.add("B");
        showTexts.add("C");
        // Only four labels exist, so TEXT mode needs childCount of at most four; a fifth item
        // would index past this list in onDraw.
        showTexts.add("D");
        // 开启抗锯齿
        mPaint.setAntiAlias(true);
        // 显示类型
        mShowType = ShowType.CIRCLE;
    }

    /**
     * view大小改变时执行
     *
     * @param w    新宽
     * @param h    新高
     * @param oldw 旧宽
     * @param oldh 旧高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // The spacing factor is fixed at 2.5 whatever the new size, so item centers sit itemSize *
        // 2.5 apart, e.g. 22.5 px for the default itemSize of 9.
        totalDistance = 2 + 0.5f;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 更新UI
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // 判断应该将导航使用绘制在哪里
        // 1 为左; 2 为居中; 3 为居右
        switch (layoutType) {
            case LEFT:
                offset = 0;
                break;
            case CENTER:
                // Centers the row: with width 300, itemSize 9 and childCount 3, offset is 150 - 9
                // * 4 * 2.5 / 2 = 105, giving centers at 127.5, 150 and 172.5. width / 2 is
                // integer division.
                offset = (width / 2) - itemSize * (childCount + 1) * totalDistance / 2;
                break;
            case RIGHT:
                // The / 2 * 2 cancels, so offset = width - itemSize * (childCount + 1) * 2.5; with
                // the numbers above it is 210 and the last center lands at 277.5.
                offset = width - itemSize * (childCount + 1) * totalDistance / 2 * 2;
                break;
            default:
                break;
        }
        // 绘制子项
        for (int i = 1; i <= childCount; i++) {
            // Loop indices start at 1, matching the 1-based position stored by setCurrentPosition.
            if (i == position) {
                mPaint.setColor(getResources().getColor(R.color.white));
                mPaint.setTextSize(30);
            } else {
                mPaint.setColor(getResources().getColor(R.color.gray_a8));
                mPaint.setTextSize(25);
            }
            // 计算绘制的y坐标
            Paint.FontMetrics pfm = mPaint.getFontMetrics();
            // ascent is negative, so this value is normally negative; subtracting it from height /
            // 2 pushes the baseline down so the glyphs sit roughly centered vertically.
            textHeight = ((pfm.descent + pfm.ascent) - 2) / 2;
            // 按照模式绘制显示内容
            switch (mShowType) {
                case TEXT:
                    canvas.drawText(showTexts.get(i - 1), (offset + (i * (itemSize * totalDistance))),
                            height / 2 - textHeight, mPaint);

                    break;
                case CIRCLE:
                    canvas.drawCircle((offset + (i * (itemSize * totalDistance))),
                            height / 2, itemSize, mPaint);
                    break;
                default:
                    break;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 判断是否启用可点击
        if (event.getAction() == MotionEvent.ACTION_UP && enableClick) {
            // 判断点击的位置
            float x = event.getX();
            for (int i = 1; i <= childCount; i++) {
                // The lower bound is the same for every i, so the loop picks the first item whose
                // right bound exceeds x: with offset 105 and spacing 22.5, x = 140 fails i = 1
                // (138.75) and selects i = 2 (161.25); x below 116.25 matches nothing.
                if (x < (offset + (i + 0.5) * (itemSize * totalDistance)) &&
                        (offset + itemSize * totalDistance * 0.5) < x) {
                    // 如果设置了监听事件
                    if (onItemChangedListener != null)
                        if (position != i) onItemChangedListener.OnItemChanged(i);// 将事件交给外部处理
                    // 将结果返回
                    position = i;
                    invalidate();// 进行重绘操作
                    return true;
                }
            }
        }
        // Every event is consumed and super.dispatchTouchEvent is never called, so this view's own
        // onTouchEvent and click listeners receive nothing.
        return true;
    }

    /**
     * 设置绘制类型
     *
     * @param type 子项绘制的类型; ShowType类型
     */
    public void setShowType(ShowType type) {
        // No invalidate here, so a new type appears on the next redraw.
        mShowType = type;
    }

    /**
     * 获取导航内容位置改变监听事件
     */
    public OnItemChangedListener getOnItemChangedListener() {
        return onItemChangedListener;
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    /**
     * 获取子项数量
     */
    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
        invalidate();
    }

    public int getCurrentPosition() {
        return position;
    }

    /**
     * 设置当前显示位置
     *
     * @param position 显示位置
     */
    public void setCurrentPosition(int position) {
        // Stored 1-based to match the drawing loop; getCurrentPosition returns this shifted value,
        // not the index passed in.
        this.position = position + 1;
        invalidate();
    }

}
