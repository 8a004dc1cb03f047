/*
 * Reserves a strip of the given height below each item and paints it in the divider color, across
 * the list's width inside its padding.
 */
package com.dorlatix.renwoxue.info;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlatix.renwoxue.R;

/**
 * 列表的行分割线
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /** 分割线高度(px) */
    private int mDividerHeight;
    private Paint mPaint;

    /**
     * @param dividerHeight 分割线高度(dp)
     */
    public SpacesItemDecoration(Context context, int dividerHeight) {
        // Converts dp to px with rounding: density 1.5 and 1 dp give (int) 2.0 = 2 px.
        mDividerHeight = (int) (context.getResources().getDisplayMetrics().density * dividerHeight + 0.5f);
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.widgets_divider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the last item also gets a divider under it.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin, inside the space that getItemOffsets
            // reserved.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + mDividerHeight, mPaint);
        }
    }
}
