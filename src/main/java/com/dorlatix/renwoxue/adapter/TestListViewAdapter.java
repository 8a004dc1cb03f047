/*
 * Lists tests in a RecyclerView, one text row per TestList showing its name, and forwards taps and
 * long presses to an optional OnItemClickListener. The list is kept by reference, not copied, so
 * the caller's later edits show after the adapter is notified. The listener must be set before
 * rows bind, since handlers are attached only while binding.
 */
package com.dorlatix.renwoxue.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.TestList;

import java.util.List;

/**
 * Lists tests by name; the backgrounds in bg_color are not applied.
 */
public class TestListViewAdapter extends RecyclerView.Adapter<TestListViewAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Set through setOnItemClickLitener; when null at bind time, the row gets no click handlers
     * until it is bound again.
     */
    private OnItemClickListener mOnItemClickListener;
    private List<TestList> testLists;
    private int bg_color[] = new int[]{ //背景颜色
            R.drawable.bg_test_listview_one,
            R.drawable.bg_test_listview_two,
            R.drawable.bg_test_listview_three,
            R.drawable.bg_test_listview_four
    };

    public TestListViewAdapter(Context context, List<TestList> testLists) {
        this.mContext = context;
        this.testLists = testLists;
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.test_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        // Each row shows only the test's name; getItemCount returns the list size, so the list
        // must be non-null.
        myViewHolder.mGridItem.setText(testLists.get(position).getName());

        //判断是否设置了监听器
        if (mOnItemClickListener != null) {
            myViewHolder.mGridItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Passes the bind-time position, not the holder's layout position, so callers
                    // get the index from the last bind.
                    mOnItemClickListener.onItemClick(myViewHolder.mGridItem, position);//调用自定义接口的方法
                }
            });
            myViewHolder.mGridItem.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    mOnItemClickListener.onItemLongClick(myViewHolder.mGridItem, position);//调用自定义接口的方法
                    // Returning true consumes the long press, so the click listener does not fire
                    // after it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return testLists.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mGridItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            // mGridItem is the TextView with id test_item in test_list_layout; it carries both the
            // name and the click handlers.
            mGridItem = (TextView) itemView.findViewById(R.id.test_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
