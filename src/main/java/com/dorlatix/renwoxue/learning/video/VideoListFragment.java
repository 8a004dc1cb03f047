/*
 * Shows a paged, searchable grid of videos for the course id read from the fragment arguments.
 * downloadVideoList sends courseId, pageNumber, pageSize and an optional searchText. Its success
 * handler appends each page to both mVideoList and the grid adapter in the same order, so a grid
 * position indexes the same video in mVideoList. Further pages load when the grid stops scrolling,
 * guarded by mHasMoreData and mLoading. The search button restarts from page 1 with both lists
 * emptied, and tapping a cell opens a MediaPlayerFragment for that video.
 */
package com.dorlatix.renwoxue.learning.video;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Video;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：视频列表
 */

public class VideoListFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Argument key for mCourseId; a missing bundle or key leaves the id at 0.
     */
    private static final String ARG_PARAM1 = "subjectId";
    private GridView mGridView;
    private int mCourseId;
    private VideoListAdapter mVideoListAdapter;
    private List<Video> mVideoList;
    private static int PAGE_SIZE = 10;
    /**
     * Next page to request, 1-based. It advances after a non-empty first page or a later page of
     * at least PAGE_SIZE items, and a search resets it to 1.
     */
    private int pageNumber = 1;
    private EditText mSearchContentEd;
    private TextView mSearchTV;
    private String mSearchText;
    /**
     * Becomes false after an empty first page or a short later page, and is set true again by any
     * success that takes the last branch.
     */
    private boolean mHasMoreData = true;
    /**
     * True from sending a request until its onFinish runs, so idle scrolls do not start
     * overlapping requests.
     */
    private boolean mLoading;
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so returning to this fragment reuses
        // the filled grid instead of re-running init and its first download.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_video, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The title is set here rather than in init, which the cached root view skips on later
        // view creations.
        mActivity.setTitle("教学视频");
    }

    /**
     * Views must be found before the empty view and adapter are attached, and mVideoList must
     * exist before the download's success handler appends to it.
     */
    private void init() {
        findView();
        setEmptyView();
        setAdapter();
        mLog.e("科目Id=" + mCourseId);
        mVideoList = new ArrayList<>();
        downloadVideoList();
    }

    private void findView() {
        mSearchContentEd = (EditText) mRootView.findViewById(R.id.ed_fragment_video_list_search);
        mSearchTV = (TextView) mRootView.findViewById(R.id.tv_fragment_video_list_search);
        mSearchTV.setOnClickListener(this);
        mGridView = (GridView) mRootView.findViewById(R.id.fragment_video_list_gridview);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Every idle scroll state requests the next page while mHasMoreData is
                        // true, even when the user has not scrolled to the bottom, but not while
                        // a request is still pending, so no page is asked for twice.
                        if (mHasMoreData && !mLoading) {
                            downloadVideoList();
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setEmptyView() {
        View empty = mRootView.findViewById(R.id.layout_video_empty);
        mGridView.setEmptyView(empty);
    }

    private void setAdapter() {
        // The adapter gets its own list rather than mVideoList; the two are filled together in
        // onSuccess and cleared together in onClick.
        mVideoListAdapter = new VideoListAdapter(getActivity(), new ArrayList<Video>());
        mGridView.setAdapter(mVideoListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_fragment_video_list_search:
                // Restarts from page 1 with the trimmed query; an empty query leaves searchText
                // out of the request. Both lists are cleared first so results do not append after
                // stale items.
                pageNumber = 1;
                mSearchText = mSearchContentEd.getText().toString().trim();
                mVideoList.clear();
                mVideoListAdapter.clear();
                downloadVideoList();
                break;
            default:
                break;
        }
    }

    private void downloadVideoList() {
        showDialog();
        mLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("courseId", mCourseId);
        map.put("pageNumber", pageNumber);
        map.put("pageSize", PAGE_SIZE);
        if (!TextUtils.isEmpty(mSearchText)) {
            map.put("searchText", mSearchText);
        }
        new ApiRequest<List<Video>>(ApiURL.API_LEARNING_VIDEO_LIST, map) {
            @Override
            public void onSuccess(List<Video> videoList) {
                // Example: an empty page 1 stops paging with a no-results toast; page 3 with 4
                // items appends them and stops; page 1 with 4 items or page 2 with 10 takes the
                // last branch and advances pageNumber.
                if (videoList.isEmpty() && pageNumber == 1) {
                    mHasMoreData = false;
                    showToast("暂无相关视频");
                } else if (videoList.size() < PAGE_SIZE && pageNumber != 1) {
                    showToast("全部已加载完");
                    mHasMoreData = false;
                } else {
                    mHasMoreData = true;
                    pageNumber++;
                }
                // Every branch appends, to both lists in the same order, keeping grid positions
                // aligned with mVideoList indexes.
                mVideoList.addAll(videoList);
                mVideoListAdapter.addAll(videoList);
                mVideoListAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinish() {
                // Until this runs, idle scrolls do not start another request.
                hideDialog();
                mLoading = false;
            }

        }.showErrByToast(getContext()).get();

    }


    private class VideoListAdapter extends ArrayAdapter<Video> {

        public VideoListAdapter(Context context, ArrayList<Video> videoArrayList) {
            super(context, 0, videoArrayList);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                // The holder caches the four child views in the tag so recycled cells skip
                // findViewById.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_video_list, null);
                viewHolder = new GridViewHolder();
                viewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_image);
                viewHolder.mImage = (AutoFixView) convertView.findViewById(R.id.sv_video_image);
                viewHolder.mTimeTV = (TextView) convertView.findViewById(R.id.tv_video_time);
                viewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_video_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            Video video = getItem(position);
            viewHolder.mImage.setUri(Uri.parse(video.getImageUrl()));
            viewHolder.mTimeTV.setText(video.getCreateTime());
            viewHolder.mTitleTV.setText(video.getTitle());
            // The listener is replaced on every bind, so a recycled cell opens the video at its
            // current position, read from mVideoList at the same index.
            viewHolder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.switchFragment(MediaPlayerFragment.newInstance
                            (mVideoList.get(position)), true);
                }
            });
            return convertView;
        }

        class GridViewHolder {
            RelativeLayout mRelativeLayout;
            AutoFixView mImage;
            TextView mTimeTV;
            TextView mTitleTV;
        }
    }
}
