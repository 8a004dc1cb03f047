/*
 * Shows the given subjects as a full-screen grid of square tiles whose size, margins and spacing
 * come from DpiUtils.getWidth(), itemOffSet and three columns. onCreate inflates the layout, runs
 * init to set up the grid and its adapter, then sizes the window and computes childWidth, which
 * getView reads when cells are bound. Tapping a tile passes that subject to the CallBack
 * registered through getSubject, so getSubject must be called before any tile is tapped. Tapping
 * the root view dismisses the dialog.
 */
package com.dorlatix.renwoxue.learning.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.SubjectList;
import com.dorlatix.renwoxue.utils.DpiUtils;

import java.util.List;

public class ChoiceSubjectDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private List<SubjectList> mSubjectList;
    private CallBack callBack;
    private View mRootView;
    /**
     * Tile backgrounds, picked by position modulo the four entries.
     */
    private int[] drawable = {R.drawable.roundsubject_b, R.drawable.roundsubject_p, R.drawable.roundsubject_y,
            R.drawable.roundsubject_r};
    /**
     * Shared by every cell: taken from the first cell's text view and resized to a childWidth
     * square.
     */
    private LinearLayout.LayoutParams layoutParams;
    private int columns = 3; //设置初始值为3
    private int childWidth;
    /**
     * Fraction of the width per tile; with three columns the remaining 1 - 0.6 = 0.4 goes to
     * margins and spacing in init.
     */
    private float itemOffSet = 0.2f;//控制item之间的间隔大小系数，

    //主方法
    public ChoiceSubjectDialog(Context context, int theme, List<SubjectList> mSubjectList) {
        super(context, R.style.Dialog_Fullscreen);
        mContext = context;
        this.mSubjectList = mSubjectList;
    }

    public ChoiceSubjectDialog(Context context, List<SubjectList> sujectList) {
        this(context, 0, sujectList);
    }

    /**
     * Refills the same list object, which the grid adapter wraps and the item click reads, so the
     * list given to the constructor must allow clear and addAll.
     */
    public void addAll(List<SubjectList> subjectList) {
        mSubjectList.clear();
        mSubjectList.addAll(subjectList);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.choice_subject_dialog, null);
        this.setContentView(mRootView);
        init();
        Window win = this.getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the content fill the window.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        // Computed after init, but getView reads it only when cells are bound. Example: a width of
        // 1080 gives 1080 * 0.2 = 216 pixels per tile side.
        childWidth = (int) (DpiUtils.getWidth() * itemOffSet);

        mRootView.setOnClickListener(this);
    }

    /***
     * 设置动画样式
     */
    protected LayoutAnimationController getAnimationController() {
        int duration = 150;
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        // Each cell fades in over 150 ms while sliding up from two of its own heights below.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(duration);
        set.addAnimation(animation);
        // A delay of 1.0 starts each cell one full duration after the previous one, in adapter
        // order, so the fourth cell starts at 450 ms.
        LayoutAnimationController controller = new LayoutAnimationController(set, 1.0f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    private void init() {
        TextView textView = (TextView) mRootView.findViewById(R.id.text);
        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        textParams.setMargins(0, DpiUtils.getHeight() / 7, 0, 0);
        GridView mGridView = (GridView) mRootView.findViewById(R.id.dialog_subject_list);
        MyGridListAdapter myAdapter = new MyGridListAdapter(mContext, 0, mSubjectList);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mGridView.getLayoutParams();
        // For a width of 1080: margin = 1080 * 0.4 / 3 = 144 and spacing = 1080 * 0.4 / 6 = 72, so
        // 2*144 + 3*216 + 2*72 = 1080 and three tiles fill the row exactly. These use the initial
        // columns of 3.
        int margin = (int) (DpiUtils.getWidth() * (1.0f - itemOffSet * columns) * 1.0f / 3.0f);
        marginLayoutParams.setMargins(margin, 50, margin, 0);
        mGridView.setLayoutAnimation(getAnimationController());
        mGridView.setHorizontalSpacing((int) (DpiUtils.getWidth() * (1.0f - itemOffSet * columns) * 1.0f / 6.0f));
        mGridView.setVerticalSpacing((int) (DpiUtils.getWidth() * (1.0f - itemOffSet * columns) * 1.0f / 6.0f));
        mGridView.setAdapter(myAdapter);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉默认点击效果
        // Keeps 3 unless the grid reports a positive count; the new value does not reach the
        // margins and spacing above.
        columns = mGridView.getNumColumns() > 0 ? mGridView.getNumColumns() : columns;
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mSubjectList, the list the adapter displays.
                callBack.CallBackAction(mSubjectList.get(position));
            }
        });
    }

    public void getSubject(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View view) {
        // Only mRootView registers this listener here, so its taps take the default branch and
        // dismiss.
        switch (view.getId()) {
            case R.id.dialog_subject_list:
                break;
            default:
                dismiss(); //其余触发事件为 隐藏界面
                break;
        }
    }


    public interface CallBack {
        void CallBackAction(SubjectList subject);
    }


    private class MyGridListAdapter extends ArrayAdapter<SubjectList> {

        public MyGridListAdapter(Context context, int resource, List<SubjectList> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.subject_gridlist_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.subjectTv = (TextView) convertView.findViewById(R.id.subject_dialog_item_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SubjectList subjectList = getItem(position);
            // Names longer than 8 characters get text size 14; others get the layout's 12 back,
            // as a recycled view may have had a long name.
            if (subjectList.getCourseName().length() > 8) {
                viewHolder.subjectTv.setTextSize(14);
            } else {
                viewHolder.subjectTv.setTextSize(12);
            }
            // The shared params are captured and resized only when position 0 binds; every other
            // cell reuses that object, so all tiles get the same square.
            if (position == 0) {
                layoutParams = (LinearLayout.LayoutParams) viewHolder.subjectTv.getLayoutParams();
                layoutParams.height = childWidth;
                layoutParams.width = childWidth;
            }
            viewHolder.subjectTv.setLayoutParams(layoutParams);
            // Backgrounds cycle every four positions: position 6 gives 6 % 4 = 2, drawable[2],
            // roundsubject_y.
            int drawableID = position % 4;
            // setBackground exists from API 16 (JELLY_BEAN); older versions use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewHolder.subjectTv.setBackground(ContextCompat.getDrawable(mContext, drawable[drawableID]));
            } else {
                viewHolder.subjectTv.setBackgroundDrawable(ContextCompat.getDrawable(mContext, drawable[drawableID]));
            }
            viewHolder.subjectTv.setText(subjectList.getCourseName());
            return convertView;
        }
    }

    class ViewHolder {
        TextView subjectTv;
    }
}
