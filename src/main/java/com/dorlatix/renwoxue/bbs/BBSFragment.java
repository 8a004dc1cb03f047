/*
 * Shows a pageable list of forum boards fetched from API_PLATE_LIST and opens a posts screen for a
 * tapped board. The pages counter and the allLoaded flag drive loading, and onStart, the
 * pull-to-refresh callbacks and getData all share them. A refresh or onStart resets both and asks
 * for page 1. A load-more raises pages and asks for the next page until a short page sets
 * allLoaded. Each response either replaces the adapter's contents on page 1 or appends to them,
 * and switches between the list and an empty-state notice, which also shows error text.
 */
package com.dorlatix.renwoxue.bbs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Plate;
import com.dorlatix.renwoxue.frame.BaseActivity;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullToRefreshLayout;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullableListView;
import com.dorlatix.renwoxue.utils.TimeUtils;

import java.util.ArrayList;

public class BBSFragment extends BaseFragment {
    /**
     * Extra key under which the tapped board's id is passed to the posts screen.
     */
    private static final String PLATE_ID = "plateId";
    private PullableListView pullableListView;
    private PullToRefreshLayout pullToRefreshLayout;
    private PlateAdapter plateAdapter;
    /**
     * Set once a page returns fewer than 10 boards; later load-more pulls then skip the request.
     */
    private boolean allLoaded = false;
    /**
     * Page number last requested, starting at 1.
     */
    private int pages = 1;
    private View mNoticeView;
    private TextView tvNoticeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View mRootView = inflater.inflate(R.layout.fragment_bbs, container, false);
        mNoticeView = mRootView.findViewById(R.id.ll_no_project);
        tvNoticeView = (TextView) mRootView.findViewById(R.id.tv_no_project);
        tvNoticeView.setText("还没有任何板块~");
        pullableListView = (PullableListView) mRootView.findViewById(R.id.lv_plate_bbs_fragment);
        pullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.ptrl_bbs_fragment);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // BaseActivity is launched with the posts fragment's class name and the tapped
                // board's id as extras, so the target screen is chosen by extras rather than by
                // activity class.
                Intent postsIntent = new Intent(getActivity(), BaseActivity.class);
                postsIntent.putExtra("fragment_name", PostsFragment.class.getName());
                postsIntent.putExtra(PLATE_ID, plateAdapter.getItem(position).getId());
                startActivity(postsIntent);
            }
        });

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                allLoaded = false;
                pages = 1;
                getData(pages);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pages rises before the allLoaded check, so it keeps growing on pulls past the
                // end; the next refresh or onStart sets it back to 1.
                pages++;

                if (!allLoaded) {
                    getData(pages);
                } else {
                    showToast("没有更多了");
                    // The load-more spinner has to be closed here because no request runs to close
                    // it.
                    BBSFragment.this.pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                }
            }
        });

        plateAdapter = new PlateAdapter(mActivity);
        pullableListView.setAdapter(plateAdapter);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setTitle("互动");
    }

    @Override
    public void onStart() {

        super.onStart();
        // onStart runs again whenever the fragment returns, so the list is reloaded from page 1
        // each time.
        allLoaded = false;
        pages = 1;
        getData(pages);
    }

    /**
     * page is final and captured by the callback, so each response is handled for the page it
     * asked for even if pages has moved on since.
     */
    private void getData(final int page) {
        new ApiRequest<ArrayList<Plate>>(ApiURL.API_PLATE_LIST) {

            @Override
            public void onSuccess(ArrayList<Plate> response) {
                // Only an empty first page counts as having no boards; an empty later page takes
                // the else branch, where its size of 0 sets allLoaded and nothing is added.
                if (page == 1 && response.isEmpty()) {
                    mNoticeView.setVisibility(View.VISIBLE);
                    pullToRefreshLayout.setVisibility(View.GONE);
                } else {
                    mNoticeView.setVisibility(View.GONE);
                    pullToRefreshLayout.setVisibility(View.VISIBLE);
                    // Example: page 1 returns 10 boards and allLoaded stays false; a load-more
                    // asks for page 2, which returns 4, so allLoaded becomes true and the list
                    // holds 14.
                    if (response.size() < 10) {
                        allLoaded = true;
                    }

                    // Clearing only on page 1 makes a refresh replace the list while later pages
                    // append to it.
                    if (page == 1) {
                        plateAdapter.clear();
                    }

                    plateAdapter.addAll(response);
                }

                // Both finish calls run on every success, since this callback does not know
                // whether a refresh or a load-more started it.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                super.onError(volleyError, errorType, errMsg);
                // This checks the pages field, not the requested page; a failed load-more sets pages
                // back, so the next pull asks for the failed page again.
                if (pages == 1) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    // On a failed first page the list is hidden and the notice shown; the notice
                    // contains tvNoticeView, the same view handed to showErrByTextView below.
                    pullToRefreshLayout.setVisibility(View.GONE);
                    mNoticeView.setVisibility(View.VISIBLE);
                }else{
                    pages = page - 1;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        }.showErrByTextView(tvNoticeView).addParam("pageNumber", page).get();
    }

    /**
     * Constructed with resource id 0 because getView inflates item_bbs itself.
     */
    private class PlateAdapter extends ArrayAdapter<Plate>{

        public PlateAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are looked up once per inflated row and kept in its tag, then reused when the
            // ListView recycles that row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_bbs, parent, false);
                viewHolder.ivImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_bbs_item_bbs);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_item_bbs);
                viewHolder.tvDesc = (TextView) convertView.findViewById(R.id.tv_introduce_item_bbs);
                viewHolder.tvCreator = (TextView) convertView.findViewById(R.id.tv_creator_item_bbs);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_create_time_item_bbs);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Plate p = getItem(position);
            // Every field is reset for each position, so a recycled row shows nothing of the board
            // it held before.
            viewHolder.ivImg.setImageURI(Uri.parse(p.getImage()));
            viewHolder.tvName.setText(p.getName());
            viewHolder.tvDesc.setText(p.getDescription());
            viewHolder.tvCreator.setText(p.getCreator());
            viewHolder.tvTime.setText(TimeUtils.showTime(p.getCreateTime()));
            return convertView;
        }

        private class ViewHolder {
            SimpleDraweeView ivImg;
            TextView tvName;
            TextView tvDesc;
            TextView tvCreator;
            TextView tvTime;
        }
    }
}
