/*
 * Lays items out in a grid with the given span count like GridLayoutManager, but returns false
 * from canScrollVertically, so the RecyclerView takes no vertical scroll gestures itself.
 */
package com.dorlatix.renwoxue.learning;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 嵌套在滚动布局中的网格布局管理器: 自身不纵向滚动, 由外层滚动
 */
public class ScrollViewGridManager extends GridLayoutManager {

    public ScrollViewGridManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
