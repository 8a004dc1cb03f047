/*
 * Lists the user's score records under two tabs, 综合训练 as test type 1 and 模拟考试 as test type 2, in a
 * pull-to-refresh list. Each tab keeps its own cached rows, page counter and all-loaded flag, and
 * mTestTypeId says which tab is current. Tab clicks switch mTestTypeId and then show the cache or
 * fetch page 1. Pulls and onStart call loadData for the current tab. loadData fetches one page,
 * files the rows under the tab it was sent for and swaps the list for a no-records view when page
 * 1 comes back empty.
 */
package com.dorlatix.renwoxue.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.entity.ScoreList;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiRequest;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullToRefreshLayout;
import com.dorlatix.renwoxue.frame.ui.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心-成绩
 */
public class MyScoreFragment extends BaseFragment {
    private View mRootView;

    private ScoreListAdapter scoreListAdapter;
    private RadioButton leftButton, rightButton;
    private PullToRefreshLayout ptrl;
    /**
     * Cached rows for tab 1, and mPracticeScore below for tab 2. The adapter holds whichever tab
     * is shown and is refilled from these caches on a tab switch.
     */
    private List<ScoreList> mSyntheticScore = new ArrayList<>();
    private List<ScoreList> mPracticeScore = new ArrayList<>();
    /**
     * Set to 1 by the left tab and 2 by the right. loadData sends it as testType and copies it
     * before the request to know where the result belongs.
     */
    private int mTestTypeId = 1;
    /**
     * Page counters per tab, both starting at 1. Load-more raises the counter before it asks for
     * that page.
     */
    private int mSyntheticScorePage = 1;
    private int mPracticeScorePage = 1;
    /**
     * allLoaded1 and allLoaded2 turn true when page 1 is empty or a page has fewer than 10 rows.
     * Load-more then shows a toast instead of sending a request.
     */
    private boolean allLoaded1 = false;
    private boolean allLoaded2 = false;
    private View mNoScoreView;
    private Indicator mIndicator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_my_score,
                container, false);
        initView();

        return mRootView;
    }

    private void initView() {
        PullableListView mScoreList = (PullableListView) mRootView.findViewById(R.id.score_list);
        ptrl = ((PullToRefreshLayout) mRootView.findViewById(R.id.ptrl_score_fragment));
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts the checked tab from page 1 and clears its all-loaded flag,
                // so load-more can fetch again afterwards.
                if (leftButton.isChecked()) {
                    allLoaded1 = false;
                    mSyntheticScorePage = 1;
                    loadData(mSyntheticScorePage);
                } else if (rightButton.isChecked()){
                    allLoaded2 = false;
                    mPracticeScorePage = 1;
                    loadData(mPracticeScorePage);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (leftButton.isChecked()) {
                    // The page number goes up even when nothing is loaded, so after the end it
                    // keeps climbing until a refresh or a return to the screen resets it.
                    mSyntheticScorePage++;
                    if(!allLoaded1) {
                        loadData(mSyntheticScorePage);
                    } else {
                        showToast("没有更多了");
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                } else if (rightButton.isChecked()){
                    mPracticeScorePage++;
                    if(!allLoaded2) {
                        loadData(mPracticeScorePage);
                    } else {
                        showToast("没有更多了");
                        ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }
        });

        mIndicator = (Indicator) mRootView.findViewById(R.id.indicator);

        // Resource 0 is never inflated because getView builds each row from R.layout.score_item
        // itself.
        scoreListAdapter = new ScoreListAdapter(mActivity, 0);
        mNoScoreView = mRootView.findViewById(R.id.no_score);
        ((TextView)mNoScoreView.findViewById(R.id.tv_no_project)).setText("没有做题记录");
        mScoreList.setAdapter(scoreListAdapter);


        leftButton = (RadioButton) mRootView.findViewById(R.id.fgt_action_left);
        rightButton = (RadioButton) mRootView.findViewById(R.id.fgt_action_right);
        leftButton.setText("综合训练");
        // This checked state matches the default mTestTypeId of 1. setChecked does not fire a
        // click listener, and none is attached yet, so it starts no load.
        leftButton.setChecked(true);
        rightButton.setText("模拟考试");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndicator.setCurrentItem(0);
                // The tab id is set before loadData because loadData reads it to choose the tab.
                mTestTypeId = 1;
                // Cached rows are shown without a request. An empty cache that may have more to
                // load fetches page 1. An empty cache already marked complete shows the no-records
                // view.
                if(!mSyntheticScore.isEmpty()){
                    mNoScoreView.setVisibility(View.GONE);
                    ptrl.setVisibility(View.VISIBLE);
                    scoreListAdapter.clear();
                    scoreListAdapter.addAll(mSyntheticScore);
                }else if (!allLoaded1) {
                    loadData(1);
                }else {
                    mNoScoreView.setVisibility(View.VISIBLE);
                    ptrl.setVisibility(View.GONE);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndicator.setCurrentItem(1);
                mTestTypeId = 2;
                // Same three cases as the left tab, using the practice cache and allLoaded2.
                if(!mPracticeScore.isEmpty()){
                    mNoScoreView.setVisibility(View.GONE);
                    ptrl.setVisibility(View.VISIBLE);
                    scoreListAdapter.clear();
                    scoreListAdapter.addAll(mPracticeScore);
                }else if (!allLoaded2) {
                    loadData(1);
                }else {
                    mNoScoreView.setVisibility(View.VISIBLE);
                    ptrl.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的成绩");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen reloads page 1 of the current tab,
        // and that tab's page counter and all-loaded flag start again as on a refresh.
        if (mTestTypeId == 1) {
            allLoaded1 = false;
            mSyntheticScorePage = 1;
        } else {
            allLoaded2 = false;
            mPracticeScorePage = 1;
        }
        loadData(1);
    }

    /**
     * Every request is for the tab current when it is sent. Its result is stored under that tab,
     * and shown only if the user has not switched tabs while it was pending.
     */
    private void loadData(final int page) {
        // Copied now because the user may switch tabs before the response arrives. Both callbacks
        // compare this copy with the live mTestTypeId.
        final int testTypeId = mTestTypeId;
        new ApiRequest<List<ScoreList>>(ApiURL.API_USER_SCORE_LIST) {

            @Override
            public void onSuccess(List<ScoreList> scoreListList) {
                boolean shown = testTypeId == mTestTypeId;
                // An empty first page marks the tab complete, and the no-records view replaces the
                // list only if that tab is still on screen.
                if (page == 1 && scoreListList.isEmpty()){
                    if (shown) {
                        mNoScoreView.setVisibility(View.VISIBLE);
                        ptrl.setVisibility(View.GONE);
                    }
                    if (testTypeId == 1) {
                        allLoaded1 = true;
                    }else {
                        allLoaded2 = true;
                    }
                }else {
                    if (shown) {
                        mNoScoreView.setVisibility(View.GONE);
                        ptrl.setVisibility(View.VISIBLE);
                    }
                    // A page with fewer than 10 rows is treated as the last. For example, a page
                    // of 3 rows on tab 2 sets allLoaded2, so the next load-more there only shows
                    // the toast.
                    if (scoreListList.size() < 10) {
                        if (testTypeId == 1) {
                            allLoaded1 = true;
                        }else {
                            allLoaded2 = true;
                        }
                    }
                    // Page 1 replaces the cache and, if shown, the adapter contents. Later pages
                    // append to both.
                    if (page == 1) {
                        if (testTypeId == 1) {
                            mSyntheticScore.clear();
                            mSyntheticScore.addAll(scoreListList);
                        }else if (testTypeId == 2){
                            mPracticeScore.clear();
                            mPracticeScore.addAll(scoreListList);
                        }
                        if (shown) {
                            scoreListAdapter.clear();
                            scoreListAdapter.addAll(scoreListList);
                        }
                    } else {
                        if (testTypeId == 1) {
                            mSyntheticScore.addAll(scoreListList);
                        }else if (testTypeId == 2){
                            mPracticeScore.addAll(scoreListList);
                        }
                        if (shown) {
                            scoreListAdapter.addAll(scoreListList);
                        }
                    }
                }
                // Both finish calls run whichever gesture started the request, including loads
                // started by a tab click or onStart.
                ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
                ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }

            // A failed request ends either pull gesture too, and a failed load-more takes back its
            // page step, so that page is asked for again next time.
            @Override
            protected void onError(VolleyError error) {
                // Refresh, tab clicks and onStart all request page 1 without a counter step, so
                // only later pages step back. For example, a counter raised from 2 to 3 falls back
                // to 2, and the next pull asks for 3 again.
                if (page != 1) {
                    if (testTypeId == 1) {
                        mSyntheticScorePage--;
                    } else {
                        mPracticeScorePage--;
                    }
                }
                ptrl.refreshFinish(PullToRefreshLayout.FAIL);
                ptrl.loadmoreFinish(PullToRefreshLayout.FAIL);
            }

        }.showErrByToast(getContext())
                .addParam("testType", testTypeId)
                .addParam("pageNumber", page)
                .get();
    }

    /**
     * Each row view carries its ViewHolder in its tag, so the four view lookups run once per
     * inflated row and recycled rows only reset their text.
     */
    private class ScoreListAdapter extends ArrayAdapter<ScoreList> {

        public ScoreListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(mActivity)
                        .inflate(R.layout.score_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleTv = (TextView) convertView
                        .findViewById(R.id.tv_personal_score_title);
                viewHolder.courserNameTv = (TextView) convertView
                        .findViewById(R.id.tv_personal_score_course);
                viewHolder.timeTv = (TextView) convertView
                        .findViewById(R.id.tv_personal_score_time);
                viewHolder.scoreTv = (TextView) convertView
                        .findViewById(R.id.tv_personal_score_score);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ScoreList scoreList = getItem(position);
            viewHolder.titleTv.setText(scoreList.getTestName());
            viewHolder.courserNameTv.setText(scoreList.getCourseName());
            viewHolder.timeTv.setText(scoreList.getCreateTime());
            // Html.fromHtml turns the font tags into colour spans, showing the score number in
            // #56abe4 followed by 分 in #666666.
            viewHolder.scoreTv.setText(Html.fromHtml("<font color=\"#56abe4\">" + scoreList.getScore() + "</font><font color=\"#666666\">分"));

            return convertView;
        }

    }

    /**
     * Holds the four text views of one score row and is stored as that row view's tag.
     */
    class ViewHolder {
        TextView titleTv;
        TextView courserNameTv;
        TextView timeTv;
        TextView scoreTv;
    }

}
