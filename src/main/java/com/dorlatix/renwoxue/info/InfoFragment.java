/*
 * Shows a fixed menu of seven information entries in a ListView and opens a separate screen for
 * the entry tapped. onCreateView inflates the layout once and caches it, so init runs only on the
 * first call: it finds the list, attaches the adapter and click listener, then fills the entries.
 * A click maps the row position to a target fragment class. switchFragment passes that class's
 * name to BaseActivity in the Intent extra "fragment_name", and also adds a "type" extra when the
 * type is not 0. The course-notice entry opens only when checkLogin(true) returns true.
 */
package com.dorlatix.renwoxue.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.InfoListTab;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.BaseFragment;

import java.util.ArrayList;

public class InfoFragment extends BaseFragment {
    /**
     * Root view cached after the first onCreateView; while non-null, the list, adapter and entries
     * built by init are reused instead of rebuilt.
     */
    private View mRootView;
    private ListView mListView;
    private ListViewAdapter mListViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //使用缓存
        if (mRootView != null) {
            // Returning the cached view skips init, so the adapter is not recreated and the
            // entries are not added a second time.
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_info, container, false);
            init();
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, so the title is set even when onCreateView returned the
        // cached view.
        mActivity.setTitle("信息");
    }

    /**
     * 初始化各模块
     */
    private void init() {
        // The order is required: setAdapter uses mListView from findView, and loadItemData uses
        // mListViewAdapter from setAdapter.
        findView();                 //绑定控件
        setAdapter();               //设置适配器
        loadItemData();             //加载数据
    }

    /**
     * 绑定控件
     */
    private void findView() {
        mListView = (ListView) mRootView.findViewById(R.id.info_list_view);
    }


    /**
     * ListView设置适配器
     */
    private void setAdapter() {
        mListViewAdapter = new ListViewAdapter(getActivity());
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(new ItemClickListener());
    }

    /**
     * 加载数据
     */
    private void loadItemData() {
        // The order of entries must match the case numbers in ItemClickListener: position 0 is
        // college notices, 4 is specialty introduction, 6 is about the school. Every entry has the
        // new-info flag false, so getView hides each badge.
        ArrayList<InfoListTab> listViewItems = new ArrayList<InfoListTab>();
        listViewItems.add(new InfoListTab(false, "学院通知", R.mipmap.icon_info_notify_college));
        listViewItems.add(new InfoListTab(false, "课程通知", R.mipmap.icon_info_notify_course));
        listViewItems.add(new InfoListTab(false, "课程教师", R.mipmap.icon_info_teacher));
        listViewItems.add(new InfoListTab(false, "课程介绍", R.mipmap.icon_info_course));
        listViewItems.add(new InfoListTab(false, "专业介绍", R.mipmap.icon_info_specialty));
        listViewItems.add(new InfoListTab(false, "企业介绍", R.mipmap.icon_info_enterprise));
        listViewItems.add(new InfoListTab(false, "关于学校", R.mipmap.icon_info_college));
        // Clearing first keeps the adapter at exactly seven entries if this method runs again.
        mListViewAdapter.clear();
        mListViewAdapter.addAll(listViewItems);
        mListViewAdapter.notifyDataSetChanged();
    }

    private void switchFragment(Class<?> clazz) {
        // Type 0 means no "type" extra is added.
        switchFragment(clazz, 0);
    }

    /**
     * For example, row 4 calls this with TYPE_INTRODUCTION_SPECIALTY, so the Intent carries "type"
     * = 5 along with the class name of IntroductionFragment.
     */
    private void switchFragment(Class<?> clazz, int type) {
        Intent intent = new Intent(getActivity(), BaseActivity.class);
        intent.putExtra("fragment_name", clazz.getName());
        if (type != 0)
            intent.putExtra("type", type);
        getActivity().startActivity(intent);
    }

    /**
     * ListView中每个item的点击事件
     */
    private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order built in loadItemData; any other position does nothing.
            switch (position) {
                case 0:
                    switchFragment(CollegeNotifyListFragment.class);
                    break;
                case 1:
                    // If the check fails, nothing is opened from this listener.
                    if (checkLogin(true))
                        switchFragment(CourseNotifyListFragment.class);
                    break;
                case 2:
                    switchFragment(TeacherListFragment.class);
                    break;
                case 3:
                    switchFragment(CourseFragment.class);
                    break;
                case 4:
                    switchFragment(IntroductionFragment.class, IntroductionFragment.TYPE_INTRODUCTION_SPECIALTY);
                    break;
                case 5:
                    switchFragment(IntroductionFragment.class, IntroductionFragment.TYPE_INTRODUCTION_ENTERPRISE);
                    break;
                case 6:
                    switchFragment(AboutCollegeFragment.class);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ListView的适配器，用于加载信息列表中的数据
     */
    private class ListViewAdapter extends ArrayAdapter<InfoListTab> {
        /**
         * Layout resource 0 is passed because getView below inflates each row itself instead of
         * relying on ArrayAdapter's default row.
         */
        public ListViewAdapter(Context context) {
            super(context, 0);
        }

        /**
         * 适配器的实现
         * 使用ViewHolder复用控件
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            //复用holder
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_info_list_view, null);
                viewHolder = new ViewHolder();
                viewHolder.imageTV = (TextView) convertView.findViewById(R.id.tv_item_info_list_image);
                viewHolder.newTV = (TextView) convertView.findViewById(R.id.tv_item_info_list_new);
                viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_item_info_list_title);
                // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            //fill view
            InfoListTab infoListTab = getItem(position);
            // INVISIBLE rather than GONE keeps the badge's space, so rows lay out the same whether
            // or not the badge shows.
            if (infoListTab.isHasNewInfo()) {
                viewHolder.newTV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newTV.setVisibility(View.INVISIBLE);
            }
            // getImagePath holds a drawable resource id, here one of the mipmap icons from
            // loadItemData, drawn as the TextView's background.
            viewHolder.imageTV.setBackgroundDrawable(getResources().getDrawable(infoListTab.getImagePath()));
            viewHolder.titleTV.setText(infoListTab.getTitle());

            return convertView;
        }

        class ViewHolder {
            TextView imageTV;
            TextView newTV;
            TextView titleTV;
        }


    }
}
