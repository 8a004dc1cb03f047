/*
 * Lists course notices page by page from the course notice API and opens CourseNotifyFragment for
 * a tapped row. init binds the pull layout and the list, installs the adapter and requests page 1.
 * Refresh resets pageNumber and clears the adapter first, while load-more requests the current
 * page. Each success appends to the adapter, advances pageNumber and ends both pull indicators,
 * and a progress dialog is opened at the start of each request. Unlike the college notice list,
 * the rows live only in the adapter's own list.
 */
package com.dorlatix.renwoxue.info;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.CourseNotify;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullToRefreshLayout;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullableListView;

import java.util.ArrayList;

/**
 * 课程通知列表
 */

public class CourseNotifyListFragment extends BaseFragment{
    /**
     * Cached so that a recreated view gets the same layout with its rows, and init with its first
     * request runs once.
     */
    private View mRootView;

    private PullableListView mPullableListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListViewAdapter mListViewAdapter;

    /**
     * 1-based page to request next; reset on refresh, advanced after every page, the last one
     * too.
     */
    private int pageNumber=1;
    /**
     * Sent as pageSize and compared with each reply's size to spot the last page.
     */
    private static int PAGE_SIZE = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView !=null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_course_notify_list,container,false);

        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("课程通知");
    }

    private void init(){
        findView();
        setAdapter();
        downloadCourseNotifyList();
    }

    private void findView(){
        mPullableListView = (PullableListView) mRootView.findViewById(R.id.fragment_course_listView);
        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.fragment_course_pullAbleView);
    }

    private void setAdapter(){
        mListViewAdapter = new ListViewAdapter(mActivity);
        mPullableListView.setAdapter(mListViewAdapter);

        mPullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLog.e("onItemClick");
                // The adapter's own list holds the rows, so its item at the tapped position is the
                // notice passed on.
                mActivity.switchFragment(CourseNotifyFragment.newInstance(mListViewAdapter.getItem(position)),true);
            }
        });

        mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mLog.e("onRefresh");
                // pageNumber must be reset before the request is built, because addParam reads it
                // at build time, and clear drops the old rows and notifies the list view.
                pageNumber = 1;
                mListViewAdapter.clear();
                downloadCourseNotifyList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mLog.e("onLoadMore");
                // Uses the pageNumber left by the last success, which already points at the next
                // page.
                downloadCourseNotifyList();
            }
        });
    }

    private void downloadCourseNotifyList(){
        showDialog();
        new ApiRequest<ArrayList<CourseNotify>>(ApiURL.API_INFO_COURSE_NOTICE) {
            @Override
            protected void onFinish() {
                hideDialog();
            }

            // A failed request ends both indicators too, so the list can be pulled again.
            @Override
            protected void onError(VolleyError error) {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            }

            @Override
            protected void onSuccess(ArrayList<CourseNotify> courseNotifyArrayList) {
                // The page is appended before the checks, so the empty test below sees the whole
                // list, which on page 1 after a refresh is just this reply.
                mListViewAdapter.addAll(courseNotifyArrayList);

                // An empty first page gives only the no-notices toast, because the end toast is
                // limited to later pages.
                if(mListViewAdapter.isEmpty() && pageNumber == 1)
                    showToast("暂无相关通知");
                // With PAGE_SIZE 10, a reply of 4 items on page 2 shows the end toast and moves
                // pageNumber to 3, so the next load-more gets no page twice.
                if (courseNotifyArrayList.size() < PAGE_SIZE &&  pageNumber != 1)
                    showToast("全部已加载完");
                pageNumber++;

                // Both finish calls run because the callback does not record which gesture started
                // the request.
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
                .showErrByToast(getContext())
                .addParam("pageNumber",pageNumber)
                .addParam("pageSize",PAGE_SIZE)
                .get();
    }


    /**
     * Adapter
     */
    private class ListViewAdapter extends ArrayAdapter<CourseNotify> {

        public ListViewAdapter(Context context) {
            // Resource id 0 is passed because getView inflates item_info_course_notify itself, and
            // ArrayAdapter starts with its own empty list.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // On a fresh row the three text views are looked up once and kept in the tag, and
            // recycled rows read them back from there.
            if(convertView==null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_info_course_notify,null);

                viewHolder = new ViewHolder();
                viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_item_info_course_notify_list_title);
                viewHolder.createTimeTV = (TextView) convertView.findViewById(R.id.tv_item_info_course_notify_list_time);
                viewHolder.contentTV = (TextView) convertView.findViewById(R.id.tv_item_info_course_notify_list_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CourseNotify courseNotify = getItem(position);
            viewHolder.titleTV.setText(courseNotify.getTitle());
            // The body is parsed as HTML, so markup shows as styled text, while the title and time
            // are set as given.
            viewHolder.contentTV.setText(Html.fromHtml(courseNotify.getContent()) );
            viewHolder.createTimeTV.setText(courseNotify.getCreateTime());

            return convertView;
        }

        class ViewHolder{
            TextView titleTV;
            TextView createTimeTV;
            TextView contentTV;
        }
    }
}
