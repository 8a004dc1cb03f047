/*
 * Shows a paged list of college notices, fetched from the college notice API ten at a time, and
 * opens CollegeNotifyFragment for a tapped row. onCreateView inflates the layout once and runs
 * init, which binds the views, builds the adapter over mCollegeNotifyArrayList and requests page
 * 1. Pull-to-refresh resets pageNumber and empties the list before requesting again, while
 * load-more requests pageNumber as it stands. Each success appends the page to the shared list,
 * advances pageNumber and ends both pull indicators, and a progress dialog is opened at the start
 * of every request.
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
import com.dorlatix.renwoxue.entity.CollegeNotify;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullToRefreshLayout;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullableListView;

import java.util.ArrayList;

/**
 * 学院通知
 */

public class CollegeNotifyListFragment extends BaseFragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated and the first page requested only
     * once per fragment instance.
     */
    private View mRootView;

    private PullableListView mPullableListView;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListViewAdapter mListViewAdapter;
    /**
     * This ArrayList instance is also the adapter's backing list, so appending here and then
     * calling notifyDataSetChanged updates the rows, and row positions index straight into it.
     */
    private ArrayList<CollegeNotify> mCollegeNotifyArrayList;

    /**
     * 1-based page to request next; reset to 1 on pull-to-refresh and advanced after every page,
     * so a load-more after the last page asks for the next (empty) one.
     */
    private int pageNumber = 1;
    /**
     * Sent as pageSize and also used in onSuccess, where a later page shorter than this counts as
     * the last one.
     */
    private static int PAGE_SIZE = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) return mRootView;

        mRootView = inflater.inflate(R.layout.fragment_college_notify_list, container, false);

        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("学院通知");
    }

    private void init() {
        findView();
        setAdapter();
        downloadCollegeNotifyList();
    }

    private void findView() {
        mPullableListView = (PullableListView) mRootView.findViewById(R.id.fragment_college_listView);
        mPullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.fragment_college_pullAbleView);
    }

    private void setAdapter() {
        mCollegeNotifyArrayList = new ArrayList<>();
        mListViewAdapter = new ListViewAdapter(mActivity, mCollegeNotifyArrayList);
        mPullableListView.setAdapter(mListViewAdapter);

        mPullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLog.e("onItemClick");
                // The adapter renders the shared list in order, so the list view position picks
                // the same notice here.
                mActivity.switchFragment(CollegeNotifyFragment.newInstance(mCollegeNotifyArrayList.get(position)), true);
            }
        });

        mPullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mLog.e("onRefresh");
                // The order matters: pageNumber must be 1 before the request is built, because
                // addParam reads it then, and the old rows must be gone first so that the reply
                // replaces them rather than following them.
                pageNumber = 1;
                mCollegeNotifyArrayList.clear();
                mListViewAdapter.clear();
                downloadCollegeNotifyList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mLog.e("onLoadMore");
                // There is no reset here, because the pageNumber left by the previous success
                // already names the next page.
                downloadCollegeNotifyList();
            }
        });
    }

    /**
     * 从网络上获取学院通知列表
     */
    private void downloadCollegeNotifyList() {
        showDialog();//开启进度对话框
        // The page and size parameters are read from the fields now, when the request is built,
        // not when the reply arrives.
        new ApiRequest<ArrayList<CollegeNotify>>(ApiURL.API_INFO_SCHOOL_NOTICE) {
            @Override
            protected void onFinish() {
                hideDialog();//关闭进度对话框
            }

            // A failed request ends both indicators too, so the list can be pulled again.
            @Override
            protected void onError(VolleyError error) {
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            }

            // The size checks run before the new page is appended. With PAGE_SIZE 10, a reply of 4
            // items on page 3 shows the end toast and still moves pageNumber to 4, so no page is
            // asked for twice.
            @Override
            public void onSuccess(ArrayList<CollegeNotify> collegeNotifyArrayList) {
                // An empty first page means there are no notices at all, so only the no-notices
                // toast shows, because the end toast is limited to pages after the first.
                if (collegeNotifyArrayList.isEmpty() && pageNumber == 1)
                    showToast("暂无相关通知");
                if (collegeNotifyArrayList.size() < PAGE_SIZE && pageNumber != 1)
                    showToast("全部已加载完");
                pageNumber++;

                // Appending to the backing list goes around the adapter's own change notice, so
                // the explicit notifyDataSetChanged below is what redraws the rows.
                mCollegeNotifyArrayList.addAll(collegeNotifyArrayList);
                mListViewAdapter.notifyDataSetChanged();

                // Both finish calls run because this callback does not record whether a refresh or
                // a load-more started the request.
                mPullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                mPullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
                .showErrByToast(getContext())
                .addParam("pageNumber", pageNumber)
                .addParam("pageSize", PAGE_SIZE)
                .get();
    }

    /**
     * Adapter
     */
    private class ListViewAdapter extends ArrayAdapter<CollegeNotify> {

        public ListViewAdapter(Context context, ArrayList<CollegeNotify> collegeNotifies) {
            // Resource id 0 is passed because getView inflates its own row layout, and
            // ArrayAdapter keeps the given list itself as its backing list.
            super(context, 0, collegeNotifies);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A null convertView means there is no recycled row, so the row is inflated and its
            // three text views are looked up once and cached in the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_info_college_notify, null);

                viewHolder = new ViewHolder();
                viewHolder.titleTV = (TextView) convertView.findViewById(R.id.tv_item_info_college_notify_list_title);
                viewHolder.createTimeTV = (TextView) convertView.findViewById(R.id.tv_item_info_college_notify_list_time);
                viewHolder.contentTV = (TextView) convertView.findViewById(R.id.tv_item_info_college_notify_list_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CollegeNotify collegeNotify = getItem(position);
            viewHolder.titleTV.setText(collegeNotify.getTitle());
            // The body is rendered from HTML, so markup in the notice shows as styled text rather
            // than as tags.
            viewHolder.contentTV.setText(Html.fromHtml(collegeNotify.getContent()));
            viewHolder.createTimeTV.setText(collegeNotify.getCreateTime());

            return convertView;
        }

        class ViewHolder {
            TextView titleTV;
            TextView createTimeTV;
            TextView contentTV;
        }
    }
}
