/*
 * Shows a grid of courses, one cell each, with the course name, a background picked by position, a
 * status label and a checkbox. The checked state lives in a map from course id to boolean that the
 * caller supplies and can read back through getCourseIsChecked, so every toggle reaches the
 * caller. Course status controls the checkbox: statuses 1 to 3 disable it, and status 0 adds a
 * lock icon to the label.
 */
package com.dorlatix.renwoxue.personal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Course;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Course> courseArrayList;
    /**
     * Keyed by course id rather than position. onBindViewHolder reads the entry for the course it
     * binds, and that bind's checkbox listener writes to the same entry.
     */
    private HashMap<Integer, Boolean> mCourseIsChecked;
    private OnItemClickListener mOnItemClickListener;

    public MyRecyclerAdapter(Context context, ArrayList<Course> courseArrayList, HashMap<Integer, Boolean> courseIsChecked) {
        mContext = context;
        this.courseArrayList = courseArrayList;
        mCourseIsChecked = courseIsChecked;
    }

    public HashMap<Integer, Boolean> getCourseIsChecked() {
        return mCourseIsChecked;
    }

    /**
     * Callback pair for a tap and a long press on an item, given the item view and its adapter
     * position.
     */
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickListener = mOnItemClickLitener;
    }

    /**
     * Six backgrounds used in turn. The item at position p gets bgIds[p % 6], so positions 0, 6
     * and 12 share the first image.
     */
    private int[] bgIds = new int[] { R.mipmap.bg_personal_setcaurse_one, R.mipmap.bg_personal_setcaurse_two, R.mipmap.bg_personal_setcaurse_three, R.mipmap.bg_personal_setcaurse_four, R.mipmap.bg_personal_setcaurse_five, R.mipmap.bg_personal_setcaurse_six };


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_setcaurse_gridview, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        // Three cells share the screen width less 32dp of margin, in a 25:22 height-to-width
        // ratio. For example, a 1080px screen where 32dp is 96px gives (1080 - 96) / 3 = 328px
        // wide and 328 * 25 / 22 = 372px tall, since integer division drops the fraction.
        int width = (DpiUtils.getWidth() - DpiUtils.dipTopx(32)) / 3;
        int height = width * 25 / 22;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
        viewHolder.relativeLayout.setLayoutParams(layoutParams);
        viewHolder.relativeLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                bgIds[position % 6]));
        viewHolder.titleTV.setText(courseArrayList.get(position).getCourseName());
        // Views are recycled, so the lock icon and the checkbox are reset before the status sets
        // them for this course. Statuses outside 0 to 3 leave the text as it was.
        viewHolder.statusTV.setCompoundDrawables(null, null, null, null);
        viewHolder.checkBox.setEnabled(true);
        switch (courseArrayList.get(position).getStatus()) {
            case 0:
                Drawable drawableRight = mContext.getResources().getDrawable(R.mipmap.icon_personal_setcourse_lock);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                viewHolder.statusTV.setCompoundDrawables(drawableRight, null, null, null);
                viewHolder.statusTV.setText("未加入");
                break;
            case 1:
                viewHolder.statusTV.setText("待审核");
                viewHolder.checkBox.setEnabled(false);
                break;
            case 2:
                viewHolder.statusTV.setText("已加入");
                viewHolder.checkBox.setEnabled(false);
                break;
            case 3:
                viewHolder.statusTV.setText("默认加入");
                viewHolder.checkBox.setEnabled(false);
                break;
        }

        // A new listener is attached on each bind, so a recycled holder writes only to the course
        // it now shows. The final position is the one from this bind.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCourseIsChecked.put(courseArrayList.get(position).getCourseId(), true);
                } else {
                    mCourseIsChecked.put(courseArrayList.get(position).getCourseId(), false);
                }
            }

        });
        // Set after the new listener, so the state read from the map is written back to this
        // course only.
        viewHolder.checkBox.setChecked(mCourseIsChecked.get(courseArrayList.get(position).getCourseId()));
    }

    @Override
    public int getItemCount() {
        // The count follows the list reference passed to the constructor, so rows added to that
        // list by the caller count here too.
        return courseArrayList.size();
    }

    /**
     * Looks up the four views of the item layout once per inflated view, so binds only set their
     * contents.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relativeLayout;
        TextView titleTV;
        CheckBox checkBox;
        TextView statusTV;

        public MyViewHolder(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_set_course);
            titleTV = (TextView) itemView.findViewById(R.id.tv_set_course_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_set_textbook);
            statusTV = (TextView) itemView.findViewById(R.id.tv_set_textbook);
        }
    }
}
