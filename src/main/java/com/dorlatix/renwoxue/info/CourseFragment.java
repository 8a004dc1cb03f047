/*
 * Shows course introductions in a drawer layout: a side list of course names and a main text view
 * holding the chosen course's description. init binds the views, registers this fragment as the
 * drawer listener, sets up the adapter and fetches the course list, and the reply fills the list,
 * opens the drawer and shows the first description. Choosing a course closes the drawer and shows
 * its description and name. The activity's right image opens the drawer and turns a quarter turn
 * while the drawer slides, with isOpenDrawer choosing the direction.
 */
package com.dorlatix.renwoxue.info;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.CourseList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

import java.util.ArrayList;

/**
 * 课程介绍
 */

public class CourseFragment extends BaseFragment implements DrawerLayout.DrawerListener {
    private View mRootView;

    private DrawerLayout mDrawerLayout;
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;
    private TextView mContentTV;

    /**
     * Set only when the drawer finishes opening or closing, so during a slide it still holds the
     * state the drawer started from.
     */
    private boolean isOpenDrawer = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the loaded list and skips a second request when the view
        // is created again.
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragmnet_info_course, container, false);

        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("课程介绍");
        // The right image is set up here, once the activity is available, and its click opens the
        // drawer that holds the course list.
        mActivity.getRightImage().setImageResource(R.mipmap.icon_course_right_spread);
        mActivity.setOnRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(mListView);
            }
        });
    }

    private void init() {
        findView();
        setOnclickListener();
        setAdapter();
        downloadCourseList();
    }

    private void findView() {
        mDrawerLayout = (DrawerLayout) mRootView.findViewById(R.id.dl_info_course);
        mContentTV = (TextView) mRootView.findViewById(R.id.tv_info_course_content);
        mListView = (ListView) mRootView.findViewById(R.id.lv_info_course_list);
    }

    private void setOnclickListener() {
        mDrawerLayout.setDrawerListener(this);
        mDrawerLayout.setFocusableInTouchMode(true);
    }

    private void setAdapter() {
        mListViewAdapter = new ListViewAdapter(getActivity());
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mListView);
                // Both values are read from the adapter at the tapped position, so they match the
                // row that was shown.
                mContentTV.setText(mListViewAdapter.getItem(position).getDescription());
                mActivity.setTitle(mListViewAdapter.getItem(position).getName());
            }
        });
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Runs on every slide event and starts a fresh rotation each time, so the icon restarts
        // its turn while the drawer is dragged.
        rotationAnimRun(mActivity.getRightImage());
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        isOpenDrawer = true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        isOpenDrawer = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * 课程介绍列表
     */
    private void downloadCourseList() {
        showDialog();
        new ApiRequest<ArrayList<CourseList>>(ApiURL.API_INFO_COURSE_INTRODUCTION) {
            @Override
            protected void onSuccess(ArrayList<CourseList> courseListArrayList) {
                // Clearing first lets a repeated download replace the list rather than add to it,
                // and ArrayAdapter notifies the list view of each change by default.
                mListViewAdapter.clear();
                mListViewAdapter.addAll(courseListArrayList);

                // The drawer opens even for an empty reply, and the description view is filled
                // only when there is a first course.
                mDrawerLayout.openDrawer(mListView);
                if (!courseListArrayList.isEmpty())
                    mContentTV.setText(courseListArrayList.get(0).getDescription());
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }
                .showErrByToast(getContext())
                .get();
    }

    private void rotationAnimRun(View view) {
        float fromDegrees, toDegrees;
        // For example, with the drawer closed a drag starts a turn from 0 to 90 degrees, and once
        // it is open a drag starts a turn from 90 back to 0.
        if (isOpenDrawer) {
            fromDegrees = 90;
            toDegrees = 0;
        } else {
            fromDegrees = 0;
            toDegrees = 90;

        }
        // The pivot at 0.5 of the view's own width and height turns the icon about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        // Keeping the end state holds the icon at its final angle after the 500 ms turn instead of
        // letting it snap back.
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    private class ListViewAdapter extends ArrayAdapter<CourseList> {

        public ListViewAdapter(Context context) {
            // No list is given, so ArrayAdapter keeps its own empty list, which clear and addAll
            // later fill.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Recycled rows reuse the holder stored in the tag, so the title view is looked up
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_info_course_list, null);

                viewHolder = new ViewHolder();
                viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_item_info_course_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CourseList courseList = getItem(position);
            viewHolder.titleTV.setText(courseList.getName());

            return convertView;
        }

        class ViewHolder {
            TextView titleTV;
        }
    }
}
