/*
 * Shows the answer sheet of a test: one grid of cells per question type, with sections for empty
 * types hidden, plus counters for answered and correct questions and, for some test types, a
 * score. Each of the three grids gets a RecycleViewAdapter tagged 1, 2 or 3, with this fragment
 * registered for clicks and for the ReturnFragment callbacks. Through those callbacks addDone and
 * addRight raise the counters, while doneNumber and rightNumber redraw them; rightNumber also
 * computes and uploads the score. Tapping a cell turns its position within its section into a
 * global index and opens AnalysisFragment on that question with the same lists.
 */
package com.dorlatix.renwoxue.learning;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.renwoxue.ApiURL;
import com.dorlatix.renwoxue.R;
import com.dorlatix.renwoxue.adapter.RecycleViewAdapter;
import com.dorlatix.renwoxue.entity.ChoiceQuestion;
import com.dorlatix.renwoxue.entity.CompletionQuestion;
import com.dorlatix.renwoxue.entity.JudgmentQuestion;
import com.dorlatix.renwoxue.frame.BaseFragment;
import com.dorlatix.renwoxue.frame.network.ApiMsg;
import com.dorlatix.renwoxue.frame.network.ApiRequest;

import java.io.Serializable;
import java.util.List;

public class AnswerFragment extends BaseFragment implements
        RecycleViewAdapter.OnItemClickListener, RecycleViewAdapter.ReturnFragment {

    // 页面跳转需要的变量
    public List<ChoiceQuestion> choiceQuestions;
    public List<CompletionQuestion> completionQuestions;
    public List<JudgmentQuestion> judgmentQuestions;
    private static final String CHOICES = "choices";
    private static final String COMPLETIONS = "completions";
    private static final String JUDGMENTS = "judgments";
    private static final String SUBHEADING = "subheading";
    private static final String ID = "id";
    private static final String TEST_TYPE_MARK = "test_type_mark";
    private String mSubheading;// 知识点标题
    private int mId;// 试卷的ID
    private int totalNumber;// 题目的总数量
    /**
     * Only 1 and 2 show the score row and lead to an upload; the value is also sent as testType.
     */
    private int mTestTypeMark;// 这份试卷的类型


    // 控件
    public View mRootView;
    private View mChoiceView;
    private View mCompletionView;
    private View mJudgmentView;
    private TextView mDone;
    private TextView mRight;
    private TextView mScore;

    // 变量
    private int mDoneNumber = 0;
    private int mRightNumber = 0;
    /**
     * Cleared in onStop, so onStart builds the grids only on the first start.
     */
    private boolean isFirst = true;

    /**
     * id and mark are sent with the score upload as testId and testType; mark also decides in
     * findView whether the score row appears.
     */
    public static AnswerFragment newInstance(List<ChoiceQuestion> choiceQuestions, List<CompletionQuestion> completionQuestions, List<JudgmentQuestion> judgmentQuestions, String subheading, int id, int mark) {
        AnswerFragment fragment = new AnswerFragment();
        Bundle args = new Bundle();
        args.putSerializable(CHOICES, (Serializable) choiceQuestions);
        args.putSerializable(COMPLETIONS, (Serializable) completionQuestions);
        args.putSerializable(JUDGMENTS, (Serializable) judgmentQuestions);
        args.putString(SUBHEADING, subheading);
        args.putInt(ID, id);
        args.putInt(TEST_TYPE_MARK, mark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            choiceQuestions = (List<ChoiceQuestion>) getArguments().getSerializable(CHOICES);
            completionQuestions = (List<CompletionQuestion>) getArguments().getSerializable(COMPLETIONS);
            judgmentQuestions = (List<JudgmentQuestion>) getArguments().getSerializable(JUDGMENTS);
            mSubheading = getArguments().getString(SUBHEADING);
            mId = getArguments().getInt(ID);
            mTestTypeMark = getArguments().getInt(TEST_TYPE_MARK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again, the same root and its already built grids are reused;
        // findView only looks the child views up again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_answer, container, false);
        }
        findView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("答案");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running initView after the first stop would add another item decoration to each retained
        // RecyclerView, so later starts keep what the first run built.
        if (isFirst) {
            initView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isFirst = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findView() {
        // 获得布局控件
        mDone = (TextView) mRootView.findViewById(R.id.answer_choice);
        mRight = (TextView) mRootView.findViewById(R.id.answer_right);
        mChoiceView = mRootView.findViewById(R.id.choice);
        mCompletionView = mRootView.findViewById(R.id.completion);
        mJudgmentView = mRootView.findViewById(R.id.judgment);
        // For other test types mScore stays null, which rightNumber checks before showing or
        // uploading a score.
        if (mTestTypeMark == 1 || mTestTypeMark == 2) {
            mRootView.findViewById(R.id.score).setVisibility(View.VISIBLE);
            mScore = (TextView) mRootView.findViewById(R.id.score_tv);
        }
    }

    private void initView() {
        // Requires all three lists to be non-null; this total is the denominator in doneNumber and
        // in the score.
        totalNumber = choiceQuestions.size() + completionQuestions.size()
                + judgmentQuestions.size();
        if (choiceQuestions == null || choiceQuestions.isEmpty()) {
            mChoiceView.setVisibility(View.GONE);
        } else {
            ((TextView) mChoiceView.findViewById(R.id.question_type))
                    .setText("选择题");
            RecyclerView mChoiceGrid = (RecyclerView) mChoiceView
                    .findViewById(R.id.question_recycler);
            // Type 1 is the value onItemClick treats as the choice section, which needs no
            // position offset.
            RecycleViewAdapter recycleViewAdapter = new RecycleViewAdapter(mActivity, 1);
            recycleViewAdapter.returnData(AnswerFragment.this);
            recycleViewAdapter.setOnItemClickLitener(AnswerFragment.this);
            mChoiceGrid.setItemAnimator(new DefaultItemAnimator());
            mChoiceGrid.addItemDecoration(new RecycleViewDecoration(mActivity));
            mChoiceGrid.setLayoutManager(new ScrollViewGridManager(mActivity, 6));
            mChoiceGrid.setAdapter(recycleViewAdapter);
        }

        if (completionQuestions == null || completionQuestions.isEmpty()) {
            mCompletionView.setVisibility(View.GONE);
        } else {
            ((TextView) mCompletionView.findViewById(R.id.question_type))
                    .setText("填空题");
            RecyclerView mCompletionGrid = (RecyclerView) mCompletionView.findViewById(R.id.question_recycler);
            // Type 2: onItemClick shifts these positions past the choice questions.
            RecycleViewAdapter recycleViewAdapter = new RecycleViewAdapter(mActivity, 2);
            recycleViewAdapter.returnData(AnswerFragment.this);
            recycleViewAdapter.setOnItemClickLitener(AnswerFragment.this);
            mCompletionGrid.setItemAnimator(new DefaultItemAnimator());
            mCompletionGrid.addItemDecoration(new RecycleViewDecoration(mActivity));
            mCompletionGrid.setLayoutManager(new ScrollViewGridManager(mActivity, 6));
            mCompletionGrid.setAdapter(recycleViewAdapter);
        }

        if (judgmentQuestions == null || judgmentQuestions.isEmpty()) {
            mJudgmentView.setVisibility(View.GONE);
        } else {
            ((TextView) mJudgmentView.findViewById(R.id.question_type))
                    .setText("判断题");
            RecyclerView mJudgmentGrid = (RecyclerView) mJudgmentView
                    .findViewById(R.id.question_recycler);
            // Type 3: onItemClick shifts these positions past the choice and completion questions.
            RecycleViewAdapter recycleViewAdapter = new RecycleViewAdapter(mActivity, 3);
            recycleViewAdapter.returnData(AnswerFragment.this);
            recycleViewAdapter.setOnItemClickLitener(AnswerFragment.this);
            mJudgmentGrid.setItemAnimator(new DefaultItemAnimator());
            mJudgmentGrid.addItemDecoration(new RecycleViewDecoration(mActivity));
            mJudgmentGrid.setLayoutManager(new ScrollViewGridManager(mActivity, 6));
            mJudgmentGrid.setAdapter(recycleViewAdapter);
        }
    }

    /**
     * Posts the test type, the given score and the test id, and shows a confirmation toast on
     * success. It runs each time rightNumber draws a score.
     */
    public void uploadScore(int score) {
        new ApiRequest<ApiMsg>(ApiURL.API_LEARNING_UPLOAD_SCORE) {
            @Override
            protected void onSuccess(ApiMsg msg) {
                AnswerFragment.this.showToast("分数已上传到服务器");
            }
        }.showErrByToast(getContext())
                .addParam("testType", mTestTypeMark)
                .addParam("score", score)
                .addParam("testId", mId)
                .post();
    }

    @Override
    public void onItemClick(View view, int position, int type) {
        // Converts the position within a section to the global pager index. With 4 choice and 3
        // completion questions, a judgment cell at position 1 becomes 1 + 4 + 3 = 8, and a
        // completion cell at 0 becomes 4.
        if (type == 2) {
            position = position + choiceQuestions.size();
        } else if (type == 3) {
            position = position + choiceQuestions.size() + completionQuestions.size();
        }
        // Passes the full lists, not only the tapped section, so the analysis pager can move
        // across all sections from the chosen index.
        mActivity.switchFragment(AnalysisFragment.newInstance(choiceQuestions, completionQuestions, judgmentQuestions, mSubheading, position), true);
    }

    @Override
    public void onItemLongClick(View view, int position, int type) {

    }

    @Override
    public void rightNumber() {
        // The text reads "答对 N 道题"; only the number keeps the default style, while the label
        // before it and the rest after it are greyed and shrunk to 70%.
        SpannableString spannableString = new SpannableString("答对" + " " + mRightNumber + " " + "道题");
        // The range 0 to 3 covers the two label characters and the following space.
        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_66)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tail starts at the space after the number. For 5 the digit sits at index 3 and the
        // tail begins at 4; for 12 the digits fill 3 and 4, so it begins at 5. Numbers of three or
        // more digits use the two-digit offset.
        if (mRightNumber / 10 >= 1) {
            spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_66)), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_66)), 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.7f), 4, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mRight.setText(spannableString);
        if (mScore != null) {
            // Integer percentage rounded down: 7 right out of 9 gives 700 / 9 = 77.
            int score = mRightNumber * 100 / totalNumber;
            SpannableString spannableString1 = new SpannableString("你的得分为" + " " + score);
            // The range 0 to 6 covers the five label characters and the space, leaving the score
            // number unstyled.
            spannableString1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_66)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new RelativeSizeSpan(0.7f), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mScore.setText(spannableString1);
            // Each redraw of the correct count while the score row exists sends another upload.
            uploadScore(score);
        }
    }

    @Override
    public void doneNumber() {
        // The text reads "已答题 N /total"; the label range 0 to 4 and the tail from the space after
        // N are styled, leaving N plain. For 3 of 20 the digit is at 4 and the tail " /20" starts
        // at 5; with two digits it starts at 6. The tail, which holds the total, uses 80% size
        // rather than 70%.
        SpannableString spannableString = new SpannableString("已答题" + " " + mDoneNumber + " " + "/" + totalNumber);
        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_66)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mDoneNumber / 10 >= 1) {
            spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_66)), 6, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), 6, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_66)), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mDone.setText(spannableString);
    }

    @Override
    public void addRight() {
        // Only counts; the visible text changes when rightNumber is called.
        mRightNumber++;
    }

    @Override
    public void addDone() {
        // Only counts; doneNumber redraws the text.
        mDoneNumber++;
    }
}
