/*
 * Shows a board's posts as a paged list with pull-to-refresh, load-more and a text search, and
 * opens a post's detail page or the publish screen on tap. Every load goes through getData, which
 * asks the server for a page of 10 posts and either replaces the list (page 1) or appends to it.
 * mPage, allLoaded and mSearchText are shared by the search button, the refresh listener and
 * getData's callbacks. onStart reloads page 1 when the publish screen has set IsRefresh; otherwise
 * it loads only when the adapter is empty. initView must run before the listeners and onStart use
 * pullableListView, pullToRefreshLayout and mPostsAdapter.
 */
package com.dorlatix.renwoxue.bbs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.Post;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullToRefreshLayout;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullableListView;
import com.dorlatix.renwoxue.utils.DpiUtils;
import com.dorlatix.renwoxue.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 帖子 fragment
 */

public class PostsFragment extends BaseFragment {

    /**
     * Bundle key for the board id; its text is also the request parameter name in getData and the
     * key ReleasePostFragment uses.
     */
    private static final String PLATE_ID = "plateId";
    private String mPlateId;
    private PostsAdapter mPostsAdapter;
    /**
     * Page most recently requested, counted from 1. onLoadMore raises it, and a failed later page
     * sets it back.
     */
    private int mPage = 1;
    /**
     * Set to true by ReleasePostFragment after a successful publish, so the next onStart reloads
     * page 1 instead of keeping the cached list. That onStart resets it, so later returns keep the
     * list.
     */
    public boolean IsRefresh = false;

    /**
     * Set once a page comes back with fewer than 10 posts. While it is set, onLoadMore shows a
     * toast instead of requesting; a pull-down refresh clears it.
     */
    private boolean allLoaded = false;
    private PullableListView pullableListView;
    private PullToRefreshLayout pullToRefreshLayout;
    private View mNoticeView;
    private TextView tvNoticeView;
    private View mRootView;
    private EditText mSearchContentEd;
    private TextView mSearchTV;
    /**
     * Trimmed text taken when the search button is pressed. It stays in effect for refresh and
     * load-more until the next search; an empty value means no filter.
     */
    private String mSearchText;

    public PostsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPlateId stays null.
        if (getArguments() != null) {
            mPlateId = getArguments().getString(PLATE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = inflater.inflate(R.layout.fragment_posts, container, false);
        mNoticeView = mRootView.findViewById(R.id.no_data);
        tvNoticeView = (TextView) mNoticeView.findViewById(R.id.tv_no_project);
        // Default message for the empty-list view.
        tvNoticeView.setText("还没有人发贴");

        mSearchContentEd = (EditText) mRootView.findViewById(R.id.ed_fragment_posts_search);
        mSearchTV = (TextView) mRootView.findViewById(R.id.tv_fragment_posts_search);

        mSearchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search always restarts from page 1; that page decides allLoaded afresh.
                mPage = 1;
                mSearchText = mSearchContentEd.getText().toString().trim();
                getData(mPage);
            }
        });

        // Must run here, before the item-click and refresh listeners are attached, because it
        // looks up pullableListView and pullToRefreshLayout.
        initView();

        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击 ，跳转到 PostDetailFragment
                mActivity.switchFragment(PostDetailFragment.newInstance(mPostsAdapter.getItem(position)), true);
            }
        });

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh restarts from page 1 and keeps the current search text.
                allLoaded = false;
                mPage = 1;
                getData(mPage);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mPage += 1;
                // Once allLoaded is set no request is made, and the load-more spinner is closed at
                // once with SUCCEED.
                if (!allLoaded) {
                    getData(mPage);
                } else {
                    showToast("没有更多了");
                    // Qualified with PostsFragment.this because the callback's parameter of the
                    // same name hides the field.
                    PostsFragment.this.pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                }
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("学院贴吧");
        mActivity.getRightText().setText("发贴");
        // The activity's right-hand text becomes the publish button for this board;
        // ReleasePostFragment later finds this fragment by its class name to set IsRefresh.
        mActivity.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.switchFragment(ReleasePostFragment.newInstance(mPlateId), true);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked first so that a return from a successful publish reloads page 1 even though the
        // list already holds posts. Otherwise initData keeps a filled list as it is, for example
        // on returning from a detail page.
        if (IsRefresh) {
            IsRefresh = false;
            mPage = 1;
            getData(mPage);
        } else {
            initData();
        }
    }

    private void initData() {
        // An empty adapter means either a fresh view or a first page that came back empty; both
        // cases request page 1.
        if (mPostsAdapter.isEmpty()) {
            mPage = 1;
            getData(mPage);
        }
    }

    /**
     * Requests one page of 10 posts for mPlateId, filtered by the current search text when there
     * is one. The callbacks read the captured pages, so a page change during the request does not
     * make a later page's answer replace the list.
     */
    private void getData(final int pages) {
        Map<String, Object> map = new HashMap<>();
        map.put("plateId", mPlateId);
        // pageNumber counts from 1. The pageSize of 10 must match the 10 that onSuccess compares
        // against to set allLoaded.
        map.put("pageNumber", pages);
        map.put("pageSize", 10);
        // The search key is left out of the request, rather than sent empty, when there is no
        // search text.
        if (!TextUtils.isEmpty(mSearchText)){
            map.put("searchText",mSearchText );
        }

        new ApiRequest<ArrayList<Post>>(ApiURL.API_POST_LIST, map) {
            @Override
            public void onSuccess(ArrayList<Post> response) {
                // Only an empty first page switches to the notice view. An empty later page takes
                // the else branch, sets allLoaded (0 < 10) and appends nothing.
                if ((pages == 1) && response.isEmpty()) {
                    mNoticeView.setVisibility(View.VISIBLE);
                    pullToRefreshLayout.setVisibility(View.GONE);
                } else {
                    mNoticeView.setVisibility(View.GONE);
                    pullToRefreshLayout.setVisibility(View.VISIBLE);
                    // Example: a page of 7 posts sets allLoaded to true. A page of exactly 10
                    // keeps it false, so one more request is made, and that page may come back
                    // empty.
                    allLoaded = response.size() < 10;
                    if (pages == 1) {
                        // Page 1 replaces the rows, so a refresh or a new search drops the old
                        // results; later pages are appended.
                        mPostsAdapter.clear();
                    }
                    mPostsAdapter.addAll(response);
                }
                // Both finish calls run whichever gesture started the request, so whichever
                // spinner is showing stops.
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

            }

            @Override
            protected void onError(VolleyError volleyError) {
                // Failing on the first page hides the list and shows the notice view, which also
                // receives the error text through showErrByTextView. A later page reports load-more
                // failure and sets mPage back so the next pull asks for the failed page again.
                if (pages == 1) {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    pullToRefreshLayout.setVisibility(View.GONE);
                    mNoticeView.setVisibility(View.VISIBLE);
                } else {
                    mPage = pages - 1;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }
        }.showErrByTextView(tvNoticeView).get();
    }

    /**
     * Called from onCreateView, so each new view starts with an empty adapter, and initData in
     * onStart then requests page 1.
     */
    private void initView() {
        pullableListView = (PullableListView) mRootView.findViewById(R.id.lv_posts_posts_fragment);
        pullToRefreshLayout = (PullToRefreshLayout) mRootView.findViewById(R.id.ptrl_posts_fragment);
        mPostsAdapter = new PostsAdapter(mActivity);
        pullableListView.setAdapter(mPostsAdapter);
    }

    /**
     * Built with resource id 0 because getView inflates item_posts itself.
     */
    private class PostsAdapter extends ArrayAdapter<Post> {

        public PostsAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row creates its three image views once, adds them to llImage and keeps them in
            // the ViewHolder; recycled rows reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_posts, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar_item_posts);
                viewHolder.tvCreator = (TextView) convertView.findViewById(R.id.tv_posts_user_name_item_posts);
                viewHolder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_posts_time_item_posts);
                viewHolder.tvPostsNum = (TextView) convertView.findViewById(R.id.tv_posts_num_item_posts);
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_posts_title_item_posts);
                viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_posts_content_item_posts);
                viewHolder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_img_posts_content_item_posts);

                viewHolder.contentImage1 = new SimpleDraweeView(getContext());
                viewHolder.contentImage2 = new SimpleDraweeView(getContext());
                viewHolder.contentImage3 = new SimpleDraweeView(getContext());

                // Each thumbnail is a square one third of (DpiUtils.getWidth() minus dipTopx(30)).
                // Example: a width of 1080 and dipTopx(30) of 90 give (1080 - 90) / 3 = 330 on
                // each side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((DpiUtils.getWidth() - DpiUtils.dipTopx(30)) / 3,
                        (DpiUtils.getWidth() - DpiUtils.dipTopx(30)) / 3);

                // One params object is shared by all three views, so they get the same size and
                // the same 1 dp side margins.
                layoutParams.setMargins(DpiUtils.dipTopx(1), 0, DpiUtils.dipTopx(1), 0);

                viewHolder.contentImage1.setLayoutParams(layoutParams);
                viewHolder.contentImage2.setLayoutParams(layoutParams);
                viewHolder.contentImage3.setLayoutParams(layoutParams);

                viewHolder.llImage.addView(viewHolder.contentImage1);
                viewHolder.llImage.addView(viewHolder.contentImage2);
                viewHolder.llImage.addView(viewHolder.contentImage3);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Post post = getItem(position);
            Uri uriAvatar = Uri.parse(post.getAvatar());
            viewHolder.avatar.setImageURI(uriAvatar);
            viewHolder.tvCreator.setText(post.getCreator());
            String timeStr = TimeUtils.showTime(post.getCreateTime());
            viewHolder.tvCreateTime.setText(timeStr);
            viewHolder.tvPostsNum.setText(post.getReplies());
            viewHolder.tvTitle.setText(post.getTitle());
            viewHolder.tvContent.setText(post.getContent());

            String imageStr = post.getContentImage();
            // getTrimmedLength treats a blank image string the same as an empty one, and the image
            // strip is hidden.
            if (TextUtils.getTrimmedLength(imageStr) == 0) {
                viewHolder.llImage.setVisibility(View.GONE);
            } else {
                viewHolder.llImage.setVisibility(View.VISIBLE);
                // The image field holds URLs joined with ';', which is how ReleasePostFragment
                // builds it. Example: "a;b" splits into 2 entries, so the first two views show a
                // and b and the third is hidden.
                String[] images = imageStr.split(";");
                switch (images.length) {
                    case 1:
                        viewHolder.contentImage3.setVisibility(View.GONE);
                        viewHolder.contentImage2.setVisibility(View.GONE);
                        viewHolder.contentImage1.setImageURI(Uri.parse(images[0]));
                        viewHolder.llImage.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewHolder.contentImage3.setVisibility(View.GONE);
                        viewHolder.contentImage2.setVisibility(View.VISIBLE);
                        viewHolder.contentImage2.setImageURI(Uri.parse(images[1]));
                        viewHolder.contentImage1.setImageURI(Uri.parse(images[0]));
                        break;
                    case 3:
                        viewHolder.contentImage3.setVisibility(View.VISIBLE);
                        viewHolder.contentImage2.setVisibility(View.VISIBLE);
                        viewHolder.contentImage3.setImageURI(Uri.parse(images[2]));
                        viewHolder.contentImage2.setImageURI(Uri.parse(images[1]));
                        viewHolder.contentImage1.setImageURI(Uri.parse(images[0]));
                        break;
                    // Four or more URLs hide the whole strip rather than showing the first three.
                    default:
                        viewHolder.llImage.setVisibility(View.GONE);
                        break;
                }

            }
            return convertView;
        }

        /**
         * Keeps one row's views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            SimpleDraweeView avatar; // 用户头像
            TextView tvCreator; // 用户名
            TextView tvCreateTime; // 发帖时间
            TextView tvPostsNum;  //回复数
            TextView tvTitle;   //帖子标题
            TextView tvContent; //帖子内容
            LinearLayout llImage; //3张图片
            SimpleDraweeView contentImage1;
            SimpleDraweeView contentImage2;
            SimpleDraweeView contentImage3;
        }

    }

}
