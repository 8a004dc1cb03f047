/*
 * Tells PullToRefreshLayout when a pull may start: down only at the very top of the list, up only
 * at the very bottom, and either way when the list is empty.
 */
package com.dorlatix.renwoxue.frame.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的ListView, 放在PullToRefreshLayout中使用
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            // 没有数据时也可以下拉刷新
            return true;
        }
        // 第一项完整显示在顶部时可以下拉
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return true;
        }
        // 最后一项完整显示在底部时可以上拉
        if (getLastVisiblePosition() == getCount() - 1) {
            // getChildAt counts visible rows only, hence the offset. Example: rows 3 to 9 of 10
            // visible gives child 6.
            View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
            // A last row that overhangs the bottom, e.g. bottom 1010 in a height of 1000, must
            // scroll into view first.
            return last != null && last.getBottom() <= getMeasuredHeight();
        }
        return false;
    }
}
