/*
 * Shows answers and explanations as a swipeable pager over one combined question list: choice
 * questions first, then completion questions, then judgment questions. The list comes from the
 * three lists and the start index passed to newInstance. onCreate reads those arguments back.
 * findView runs each time the view is created; it builds the AnalysisAdapter, jumps to the start
 * index and registers this fragment as click and page listener. Page changes, whether by swipe or
 * by the previous/next labels, reach onPageSelected, which updates the "n/total" counter and the
 * question-type mark.
 */
package com.dorlatix.renwoxue.learning;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.AnalysisAdapter;
import com.dorlatix.renwoxue.entity.ChoiceQuestion;
import com.dorlatix.renwoxue.entity.CompletionQuestion;
import com.dorlatix.renwoxue.entity.JudgmentQuestion;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.learning.views.ScrollViewPage;

import java.io.Serializable;
import java.util.List;

public class AnalysisFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    // 页面跳转需要的变量
    private List<ChoiceQuestion> choiceQuestions;
    private List<CompletionQuestion> completionQuestions;
    private List<JudgmentQuestion> judgmentQuestions;
    private static final String CHOICES = "CHOICES";
    private static final String COMPLETIONS = "COMPLETIONS";
    private static final String JUDGMENTS = "JUDGMENTS";
    private static final String SUBHEADING = "SUBHEADING";
    private static final String POSITIONS = "POSITION";
    private String mSubheading;// 知识点标题
    private int mPosition;// 选中题目的POSITION

    // 数据源
    private AnalysisAdapter analysisAdapter;
    private int mTotalNumber;// 题目的总数量

    // 界面标签
    private TextView mNumber;// 题目的数量
    private TextView mMarkTv;// 标志题目类型的控件

    // 控件
    private View mRootView;
    private ScrollViewPage mViewPager;// 题目的页面

    /**
     * Each list is cast to Serializable, so the lists passed in must implement it or the cast
     * throws at run time. position is a global index into the combined choice, completion,
     * judgment order.
     */
    public static AnalysisFragment newInstance(List<ChoiceQuestion> choiceQuestions, List<CompletionQuestion> completionQuestions, List<JudgmentQuestion> judgmentQuestions, String subheading, int position) {
        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putSerializable(CHOICES, (Serializable) choiceQuestions);
        args.putSerializable(COMPLETIONS, (Serializable) completionQuestions);
        args.putSerializable(JUDGMENTS, (Serializable) judgmentQuestions);
        args.putString(SUBHEADING, subheading);
        args.putInt(POSITIONS, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findView reads all three list sizes, so the fragment only works when created through
        // newInstance with non-null lists.
        if (getArguments() != null) {
            choiceQuestions = (List<ChoiceQuestion>) getArguments().getSerializable(CHOICES);
            completionQuestions = (List<CompletionQuestion>) getArguments().getSerializable(COMPLETIONS);
            judgmentQuestions = (List<JudgmentQuestion>) getArguments().getSerializable(JUDGMENTS);
            mSubheading = getArguments().getString(SUBHEADING);
            mPosition = getArguments().getInt(POSITIONS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so findView runs again on the same
        // views. It removes the page listener before adding it again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_question_fragment, container, false);
        }
        findView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("答案及解析");
    }

    private void findView() {
        // 明确题目哪一章类
        TextView mKnowledgeTv = (TextView) mRootView.findViewById(R.id.question_knowledge);
        mKnowledgeTv.setText(mSubheading);

        // 获得切换的控件，并且监听
        TextView mAhead = (TextView) mRootView.findViewById(R.id.question_ahead);
        mAhead.setOnClickListener(this);
        TextView mNext = (TextView) mRootView.findViewById(R.id.question_next);
        mNext.setOnClickListener(this);

        mViewPager = (ScrollViewPage) mRootView.findViewById(R.id.question_page);
        mViewPager.setNoScroll(false);
        // 开启监听
        mTotalNumber = choiceQuestions.size() + completionQuestions.size() + judgmentQuestions.size();
        analysisAdapter = new AnalysisAdapter(mActivity, choiceQuestions, completionQuestions, judgmentQuestions);
        mViewPager.setAdapter(analysisAdapter);
        // The start page is set before the listener is attached, so this jump does not reach
        // onPageSelected, and the counter and mark are set directly below. mPosition holds the
        // argument value, so recreating the view returns to the question chosen at creation.
        mViewPager.setCurrentItem(mPosition);
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);

        mNumber = (TextView) mRootView.findViewById(R.id.question_number);
        // Shown 1-based, so index 0 of 10 reads "1/10".
        mNumber.setText((mPosition + 1) + "/" + mTotalNumber);

        mMarkTv = (TextView) mRootView.findViewById(R.id.question_mark);
        showMarkTv(mPosition);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 收藏
            case R.id.right_image:
                showToast("收藏");
                ((ImageView) v).setImageResource(R.mipmap.icon_collecting);
                break;

            // 上一题
            case R.id.question_ahead:
                // At the first page a toast is shown instead of moving to index -1.
                if (mViewPager.getCurrentItem() != 0)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                else showToast("已经到头了");
                break;

            // 下一题
            case R.id.question_next:
                // The last page is getCount() - 1; there a toast is shown instead of advancing.
                if (mViewPager.getCurrentItem() != analysisAdapter
                        .getCount() - 1)
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                else showToast("没有了");
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Same 1-based counter as in findView; swipes and the previous/next labels both land here.
        mNumber.setText((position + 1) + "/" + (mTotalNumber));
        showMarkTv(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Maps a global pager index to a type label using the order choice, completion, judgment, the
     * same offsets AnswerFragment.onItemClick adds. With 5 choice and 2 completion questions,
     * index 4 is a choice question, 5 and 6 are completion, and 7 onward are judgment. A choice
     * question counts as single-answer when its answer string has exactly one character, otherwise
     * as multiple.
     */
    private void showMarkTv(int nowPager) {
        if (nowPager < choiceQuestions.size()) {
            if (choiceQuestions.get(nowPager).getAnswer().length() == 1) {
                mMarkTv.setText("单");
            } else {
                mMarkTv.setText("多");
            }
        } else if (nowPager < choiceQuestions.size() + completionQuestions.size()) {
            mMarkTv.setText("填");
        } else {
            mMarkTv.setText("判");
        }
    }
}
