/*
 * Adapts a list of introductions to a RecyclerView, showing only each item's title in one row. The
 * constructor stores the caller's list reference, so the caller changes that list and then calls
 * notifyDataSetChanged, as IntroductionFragment does. Taps and long presses on a row are forwarded
 * to an optional OnItemClickListener with the row's current layout position.
 */
package com.dorlatix.renwoxue.info;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.SpeAndEntIntroduction;

import java.util.List;

public class IntroductionAdapter extends RecyclerView.Adapter<IntroductionAdapter.IntroductionView> {
    /**
     * The same list object the caller passed in; getItemCount and onBindViewHolder read it
     * directly.
     */
    private List<SpeAndEntIntroduction> speAndEntIntroductionList;

    /**
     * Must be set before rows are bound: onBindViewHolder attaches click handlers only while a
     * listener is present.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;

    //自定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }


    public IntroductionAdapter(List<SpeAndEntIntroduction> speAndEntIntroductionList) {
        this.speAndEntIntroductionList = speAndEntIntroductionList;
    }


    @Override
    public IntroductionView onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_info_introduction_list, viewGroup, false);
        return new IntroductionView(view);
    }

    @Override
    public void onBindViewHolder(final IntroductionView introductionView, int position) {
        introductionView.mTitleTV.setText(speAndEntIntroductionList.get(position).getTitle());
        if (mOnItemClickListener != null) {

            introductionView.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // follows the row's current place in the layout.
                    int pos = introductionView.getLayoutPosition();
                    mOnItemClickListener.onItemClick(introductionView.itemView, pos);
                }
            });
            // 长按点击事件
            introductionView.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = introductionView.getLayoutPosition();
                    mOnItemClickListener.onItemLongClick(introductionView.itemView, pos);
                    // Returning true consumes the long press, so a normal click does not follow it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, since its size is read here.
        return speAndEntIntroductionList.size();
    }


    public static class IntroductionView extends RecyclerView.ViewHolder {
        TextView mTitleTV;

        public IntroductionView(View itemView) {
            super(itemView);
            mTitleTV = (TextView) itemView.findViewById(R.id.tv_item_info_introduction);
        }
    }


}
