/*
 * Gives every grid item the same inset in pixels on all four sides.
 */
package com.dorlatix.renwoxue.learning;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 答题卡格子之间的间距
 */
public class RecycleViewDecoration extends RecyclerView.ItemDecoration {

    /**
     * Inset per side in px; at density 2 it is (int) (2 * 2 + 0.5) = 4.
     */
    private int mSpace;

    public RecycleViewDecoration(Context context) {
        // 每边2dp, 相邻格子间隔4dp
        mSpace = (int) (context.getResources().getDisplayMetrics().density * 2 + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
